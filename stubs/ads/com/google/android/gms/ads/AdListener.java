// Stand-in for the Google Mobile Ads SDK (stubs/ads): the callbacks an app overrides. The stand-in
// never loads an ad, so it never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
