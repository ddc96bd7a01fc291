/*
 * Shows a full-screen app-open ad each time the app as a whole returns to the foreground, and
 * keeps one loaded ad ready for the next time. The constructor registers the instance both for
 * per-activity callbacks, which track the activity the ad is shown over, and for process lifecycle
 * events, whose ON_START calls showAdIfAvailable. That method shows the cached ad or else starts a
 * load; dismissing a shown ad clears it and loads the next. The static isShowingAd flag is shared
 * by every instance.
 */
package com.lorlerel.camarillapivot.AdsService;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lorlerel.camarillapivot.application.AppClass;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Set true once an ad is on screen and false when it is dismissed, so a second start during
     * display does not show it again.
     */
    private static boolean isShowingAd = false;

    private final AppClass appClass;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;

    /**
     * Time of the last successful load in milliseconds since the epoch; 0 until then, which makes
     * any age check fail.
     */
    private long loadTime = 0;

    public AppOpenManager(AppClass appClass) {
        this.appClass = appClass;
        appClass.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad is cleared before fetching because fetchAd returns early
                            // while an unexpired ad is still held.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }

                        // A failed show changes no state, so the same ad stays cached for the next
                        // start.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            // Also reached while an ad is showing; fetchAd then returns at once because the held
            // ad is still fresh.
            fetchAd();
        }
    }

    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        super.onAppOpenAdLoaded(ad);
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();

                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(int i) {
                        super.onAppOpenAdFailedToLoad(i);
                    }
                };
        AdRequest request = getAdRequest();
        // Loads through the application context in portrait orientation; the result arrives later
        // in loadCallback.
        AppOpenAd.load(
                appClass, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // With numHours 4 the limit is 14,400,000 ms: a load 3 h 59 min ago passes, one 4 h ago
        // does not.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    // A loaded ad is only shown within four hours of loading.
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, whichever one it is; the next start or resume
        // sets it again.
        currentActivity = null;
    }
}
