// Stand-in for the Google Mobile Ads SDK (stubs/ads): the native-ad type. The stand-in never makes
// one, so the app only ever holds null.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
