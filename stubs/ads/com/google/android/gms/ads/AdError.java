// Stand-in for the Google Mobile Ads SDK (stubs/ads): no ad is ever delivered, so no error is ever
// reported either. Only what the app names is here.
package com.google.android.gms.ads;

public class AdError {
}
