/*
 * Builds a banner AdView from the ad unit id in resources and makes it the only child of the given
 * frame. The frame is hidden first and made visible in onAdLoaded, so if loading fails the frame
 * stays hidden.
 */
package com.lorlerel.camarillapivot.AdsService;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorlerel.camarillapivot.R;

/**
 * Places a banner ad in a frame. The frame stays hidden until an ad has loaded.
 */
public class Ads_Service {
    public void LoadBannerAd(Context context, final FrameLayout frameLayout) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.Add_banner));
        adView.setAdSize(AdSize.BANNER);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        // Hiding the frame before the listener is attached and the load starts keeps an empty
        // frame from taking space.
        frameLayout.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                frameLayout.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
