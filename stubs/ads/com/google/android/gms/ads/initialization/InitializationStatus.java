// Stand-in for the Google Mobile Ads SDK (stubs/ads): the status handed to an initialisation
// listener, which the stand-in never calls.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
