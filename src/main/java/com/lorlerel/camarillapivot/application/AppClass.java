package com.lorlerel.camarillapivot.application;

import android.app.Application;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lorlerel.camarillapivot.AdsService.AppOpenManager;

/**
 * Holds the native ads shared by the screens and dialogs, and starts the app-open ad manager.
 */
public class AppClass extends Application {
    public static UnifiedNativeAd unifiedNativeAds;
    public static UnifiedNativeAd unifiedNativeAds2;

    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
    }
}
