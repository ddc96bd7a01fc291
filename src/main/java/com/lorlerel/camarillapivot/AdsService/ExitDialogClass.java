/*
 * Exit confirmation dialog without a title: Yes finishes the host activity, No just closes the
 * dialog, and a native ad taken from the shared AppClass field fills the template when one exists.
 */
package com.lorlerel.camarillapivot.AdsService;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lorlerel.camarillapivot.R;
import com.lorlerel.camarillapivot.application.AppClass;

public class ExitDialogClass extends Dialog {

    Activity activity;
    private TemplateView adView;
    UnifiedNativeAd nativeAd;

    public ExitDialogClass(Activity activity) {
        super(activity);
        this.activity = activity;
        // Read when the dialog is built, so an ad loaded after that is not shown by this instance.
        this.nativeAd = AppClass.unifiedNativeAds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_for_exit);

        Button yes = findViewById(R.id.yes);
        Button no = findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitDialogClass.this.dismiss();
            }
        });

        adView = findViewById(R.id.my_template);
        adView.setNativeAd(nativeAd);

        // A null ad hides the template so the dialog shows only the buttons.
        if (nativeAd == null) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
