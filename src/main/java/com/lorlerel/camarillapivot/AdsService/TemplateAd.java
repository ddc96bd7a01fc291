/*
 * Loads one native ad and places it in one, two or three TemplateViews, depending on the overload
 * called. Each overload initializes the Mobile Ads SDK, builds a loader for the unit id in string
 * resources, and sets visibility both from the loaded-ad callback and from the ad listener. A
 * loaded ad is also stored in AppClass.unifiedNativeAds, the field the exit and progress dialogs
 * read when built. In the two- and three-view overloads the last view prefers
 * AppClass.unifiedNativeAds2 when that field is set.
 */
package com.lorlerel.camarillapivot.AdsService;

import android.content.Context;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lorlerel.camarillapivot.R;
import com.lorlerel.camarillapivot.application.AppClass;

public class TemplateAd {
    public void LoadTemplateAd(Context context, final TemplateView template) {
        // The completion listener is empty, so loading below goes ahead without waiting for
        // initialization to finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.initialize(context);
        // The ad unit id comes from the my_native_advance string resource; all three overloads use
        // the same one.
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.my_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAds) {
                template.setNativeAd(unifiedNativeAds);
                // Overwrites the shared field with the newest ad, so dialogs built later pick this
                // one up.
                AppClass.unifiedNativeAds = unifiedNativeAds;
                if (unifiedNativeAds != null) {
                    template.setVisibility(View.VISIBLE);
                } else {
                    template.setVisibility(View.GONE);
                }
            }

        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                template.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                template.setVisibility(View.VISIBLE);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * The first view always gets the new ad; the second gets AppClass.unifiedNativeAds2 if it is
     * set, else the same new ad.
     */
    public void LoadTemplateAd(Context context, final TemplateView template, final TemplateView template2) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.initialize(context);
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.my_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAds) {
                template.setNativeAd(unifiedNativeAds);

                // With unifiedNativeAds2 null both views show the ad just loaded; with it set they
                // show two different ads.
                if (AppClass.unifiedNativeAds2 != null) {
                    template2.setNativeAd(AppClass.unifiedNativeAds2);
                } else {
                    template2.setNativeAd(unifiedNativeAds);
                }

                // Only unifiedNativeAds is updated here; unifiedNativeAds2 is left as it was.
                AppClass.unifiedNativeAds = unifiedNativeAds;
                if (unifiedNativeAds != null) {
                    template.setVisibility(View.VISIBLE);
                    template2.setVisibility(View.VISIBLE);
                } else {
                    template.setVisibility(View.GONE);
                    template2.setVisibility(View.GONE);
                }
            }

        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                template.setVisibility(View.GONE);
                template2.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                template.setVisibility(View.VISIBLE);
                template2.setVisibility(View.VISIBLE);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * The first two views share the new ad and the third follows the same unifiedNativeAds2 rule
     * as the second view in the two-view overload.
     */
    public void LoadTemplateAd(Context context, final TemplateView template, final TemplateView template2, final TemplateView template3) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.initialize(context);
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.my_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAds) {
                template.setNativeAd(unifiedNativeAds);
                template2.setNativeAd(unifiedNativeAds);

                if (AppClass.unifiedNativeAds2 != null) {
                    template3.setNativeAd(AppClass.unifiedNativeAds2);
                } else {
                    template3.setNativeAd(unifiedNativeAds);
                }

                AppClass.unifiedNativeAds = unifiedNativeAds;
                if (unifiedNativeAds != null) {
                    template.setVisibility(View.VISIBLE);
                    template2.setVisibility(View.VISIBLE);
                    template3.setVisibility(View.VISIBLE);
                } else {
                    template.setVisibility(View.GONE);
                    template2.setVisibility(View.GONE);
                    template3.setVisibility(View.GONE);
                }
            }

        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                template.setVisibility(View.GONE);
                template2.setVisibility(View.GONE);
                template3.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                template.setVisibility(View.VISIBLE);
                template2.setVisibility(View.VISIBLE);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }
}
