/*
 * Title-less progress dialog that also shows the shared native ad held in AppClass at construction
 * time, or hides the ad template when there is none.
 */
package com.lorlerel.camarillapivot.AdsService;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lorlerel.camarillapivot.R;
import com.lorlerel.camarillapivot.application.AppClass;

public class ProgressDialogClass extends Dialog {
    private Activity activity;
    private UnifiedNativeAd unifiedNative;
    private TemplateView template;

    public ProgressDialogClass(Activity activity) {
        super(activity);
        this.activity = activity;
        this.unifiedNative = AppClass.unifiedNativeAds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, the order Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);

        template = findViewById(R.id.my_template);


        // The ad is attached only when present; otherwise the template is removed from layout.
        if (unifiedNative != null) {
            template.setNativeAd(unifiedNative);
            template.setVisibility(View.VISIBLE);
        } else {
            template.setVisibility(View.GONE);
        }
    }
}
