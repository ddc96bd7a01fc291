/*
 * Lets the user look up a stock symbol and shows its quote details, scraped from a Yahoo Finance
 * quote page, with banner, template and interstitial ads around it. The symbol suggestions come
 * from a Preference cache, or are downloaded as JSON by STOCKS_LOAD when no cached set exists.
 * Every fetch first rebuilds the shared builder field from SYMBOL plus an exchange suffix (".NS"
 * or ".BO"). It then starts GET_STOCK_DETAILS, whose background step fills the s_ string fields
 * and whose onPostExecute copies them into the TextViews. Both tasks open the shared progress
 * dialog in onPreExecute and close it through dismissProgressDialog.
 */
package com.lorlerel.camarillapivot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lorlerel.camarillapivot.AdsService.ProgressDialogClass;
import com.lorlerel.camarillapivot.AdsService.TemplateAd;
import com.lorlerel.camarillapivot.Constants.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class StockSearchDetails extends AppCompatActivity {
    /**
     * Backing list for the autocomplete adapter. It is replaced by the cached set here, and by the
     * freshly stored set when STOCKS_LOAD finishes, which is why that task builds a new adapter
     * instead of reusing s_adapter.
     */
    private ArrayList<String> spinner_list = new ArrayList<>();
    private TemplateView template,template2;
    private ArrayAdapter<String> s_adapter;
    private TextView stock_change, stock_name, stock_ltp, last, stock_per, stock_pClose, realSymbol, stock_open,
            stock_yrTarget,stock_volume,stock_turnover,stock_DayHigh, stock_DayLow,
            stock_YearHigh,stock_YearLow,stock_pe,stock_eps,stock_ask,stock_bid,stock_dividendDate,stock_dividend_yield,
            stock_beta,stock_avgVolume,stock_earningDate;
    private LinearLayout empty_view;
    private ScrollView scrollView;
    private RadioGroup switch_exchange;
    private RadioButton ex_bse, ex_nse;
    private ImageView clear;
    private Button search;
    private AutoCompleteTextView spinner;
    /**
     * SYMBOL is the bare symbol, without an exchange suffix, and EX is the "NSE" or "BSE" label
     * handed to Chart. The s_ fields are written on the background thread by GET_STOCK_DETAILS and
     * read on the UI thread in its onPostExecute, so they carry the latest fetch's values until
     * the next one overwrites them.
     */
    private String SYMBOL, EX, s_Name, s_Ltp, s_Per, s_Change, s_Time, s_pClose, s_open, s_bid, s_ask, s_dayMoveLow,
            s_dayMoveHigh, s_yearMoveLow, s_yearMoveHigh, s_volume, s_avg_volume, s_turnover, s_pe, s_earningDate,
            s_dividend_yield, s_dividendDate, s_targetPrice, s_beta, s_eps, forChart,nse_symbol;
    private ProgressDialog progressDialog;
    private ProgressDialogClass progressDialogClass;
    private AdView adView;
    private FrameLayout adContainerView;
    private InterstitialAd interstitialAd;
    /**
     * Holds SYMBOL plus the exchange suffix that GET_STOCK_DETAILS puts into its URL. Every caller
     * replaces it just before starting the task, so the task reads whatever suffix was chosen
     * last.
     */
    private StringBuilder builder;
    private Preference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search_details);

        // Must exist before the cached symbol list is read a few lines below.
        preference = new Preference(StockSearchDetails.this);
        // Assigns switch_exchange and the detail TextViews, which the symbol branch below and the
        // listeners depend on, so it has to run first.
        initViews();

        search = findViewById(R.id.search);
        spinner = findViewById(R.id.spinner);
        ex_nse = findViewById(R.id.nse);
        ex_bse = findViewById(R.id.bse);
        clear = findViewById(R.id.clear);
        builder = new StringBuilder();

        // Created on both paths so that adShow on back press always has an object to query, but an
        // ad is only requested when no symbol was passed in.
        interstitialAd = new InterstitialAd(this);
        try {
            // A cached set wins. Otherwise the list is downloaded only when a network is up. If
            // reading the cache throws, the same download is tried. Offline with no cache, the
            // suggestions stay empty.
            if (preference.getStringSet() != null) {
                spinner_list = preference.getStringSet();
            } else {
                if (isOnline()) {
                    new STOCKS_LOAD().execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (isOnline()) {
               new STOCKS_LOAD().execute();
            }
        }
        // Until STOCKS_LOAD completes, this adapter shows whatever spinner_list held at this
        // moment, which is empty when a download was just started.
        s_adapter = new ArrayAdapter<>(this, R.layout.spinner_row, spinner_list);
        spinner.setAdapter(s_adapter);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        try {
            // When the activity is started without extras, getExtras returns null and the
            // resulting exception is caught, so SYMBOL stays null and the screen opens in
            // search-only mode.
            Bundle bundle = getIntent().getExtras();
            SYMBOL = bundle.getString("myScrip");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A passed symbol opens directly on NSE; for example "ABC" becomes "ABC.NS". The exchange
        // listener is attached further down, so the check call here does not start a second fetch.
        if (SYMBOL != null) {
            spinner.setText(SYMBOL);
            builder = new StringBuilder();
            builder.append(SYMBOL);builder.append(".NS");
            EX = "NSE";
            clear.setVisibility(View.VISIBLE);
            switch_exchange.check(R.id.nse);

            new GET_STOCK_DETAILS().execute();
        } else {
            // The interstitial is loaded only on this no-symbol path, so adShow shows nothing when
            // the screen was opened for a given symbol.
            interstitialAd.setAdUnitId(getString(R.string.Add_interstitial));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A search needs a network and non-empty text. Each search resets the exchange to
                // NSE, whatever radio button was checked before.
                if(isOnline() && spinner.getText().toString() !=null && !spinner.getText().toString().isEmpty()) {
                    SYMBOL = spinner.getText().toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isOnline()) {
                                // The keyboard is hidden before the fetch so that the result area
                                // is not covered while the dialog runs.
                                hideSoftKeyBoard(StockSearchDetails.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        builder = new StringBuilder();
                                        builder.append(SYMBOL);builder.append(".NS");
                                        EX = "NSE";
                                        // If BSE was checked, this also fires the exchange
                                        // listener's NSE branch, which rebuilds builder with the
                                        // same ".NS" value and starts a fetch of its own.
                                        switch_exchange.check(R.id.nse);
                                        new GET_STOCK_DETAILS().execute();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        // The AdView made here is replaced inside loadBanner, which clears the container and adds
        // a fresh one. After that call, the adView field refers to the new banner.
        adContainerView = findViewById(R.id.ad_view_container);
        // Create an ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        // Add the AdView to the view hierarchy.
        adContainerView.addView(adView);
        // Request an ad.
        loadBanner();

        // The parent is the ad container that loadBanner filled. It stays hidden until the banner
        // reports a successful load.
        final FrameLayout frameLayout = (FrameLayout) adView.getParent();
        frameLayout.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });

        // Switching exchange refetches the current symbol with the other suffix: ".BO" for BSE and
        // ".NS" for NSE. With no symbol yet, only EX changes. EX is not read by the fetch, so
        // setting it after the task starts in the BSE branch does not affect the request.
        switch_exchange.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i) {
                    case R.id.bse:
                        if(SYMBOL !=null && !SYMBOL.isEmpty()) {
                            builder = new StringBuilder();
                            builder.append(SYMBOL);builder.append(".BO");
                            new GET_STOCK_DETAILS().execute();
                        }
                        EX = "BSE";
                        break;
                    case R.id.nse:
                        EX= "NSE";
                        if(SYMBOL !=null && !SYMBOL.isEmpty()) {
                            builder = new StringBuilder();
                            builder.append(SYMBOL);builder.append(".NS");
                            new GET_STOCK_DETAILS().execute();
                        }
                        break;
                }
            }
        });

        // Keeps the clear icon visible exactly while the field holds text.
        spinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s !=null){
                    if(spinner.getText().length()>0){
                        clear.setVisibility(View.VISIBLE);
                    }else{
                        clear.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void clearText(View view) {
        // Emptying the field makes the text watcher hide the clear icon again.
        spinner.setText("");
    }

    /**
     * Reports only that an active network is connected, not that the quote page or the symbol
     * service can be reached.
     */
    protected boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Looks up every view the fetch results are written to, and starts the three native template
     * ads. The third template is kept only as a local variable.
     */
    private void initViews() {
        empty_view = findViewById(R.id.empty_view);
        scrollView = findViewById(R.id.scrollable);
        template = findViewById(R.id.my_template);
        template2 = findViewById(R.id.my_template2);
        TemplateView template3 = findViewById(R.id.my_template3);
        new TemplateAd().LoadTemplateAd(this,template,template2,template3);

        stock_name = findViewById(R.id.stock_name);
        stock_ltp = findViewById(R.id.stock_ltp);
        stock_change = findViewById(R.id.stock_change);
        stock_per = findViewById(R.id.stock_per);
        stock_open = findViewById(R.id.stock_open);
        stock_yrTarget = findViewById(R.id.stock_yrTarget);
        realSymbol = findViewById(R.id.realSymbol);
        last = findViewById(R.id.last);
        stock_volume = findViewById(R.id.stock_volume);
        stock_pClose = findViewById(R.id.stock_pClose);
        stock_turnover = findViewById(R.id.stock_turnover);
        stock_DayHigh = findViewById(R.id.stock_DayHigh);
        stock_DayLow = findViewById(R.id.stock_DayLow);
        stock_YearHigh = findViewById(R.id.stock_YearHigh);
        stock_YearLow = findViewById(R.id.stock_YearLow);
        stock_pe = findViewById(R.id.stock_pe);
        stock_eps = findViewById(R.id.stock_eps);
        stock_ask = findViewById(R.id.stock_ask);
        stock_bid = findViewById(R.id.stock_bid);
        stock_dividendDate = findViewById(R.id.stock_dividendDate);
        stock_dividend_yield = findViewById(R.id.stock_dividend_yield);
        stock_beta = findViewById(R.id.stock_beta);
        stock_avgVolume = findViewById(R.id.stock_avgVolume);
        stock_earningDate = findViewById(R.id.stock_earningDate);
        switch_exchange =  findViewById(R.id.exchange_toggle);
    }

    /**
     * Opens Chart with the bare symbol and the EX label; nothing happens before a symbol has been
     * set.
     */
    public void getChart(View view) {
        if(SYMBOL !=null){
            Intent intent = new Intent(StockSearchDetails.this,Chart.class);
            intent.putExtra("myScrip",SYMBOL);
            intent.putExtra("EX",EX);
            startActivity(intent);
        }
    }

    /**
     * Refetches for whichever exchange radio button is checked, using the same suffix rules as the
     * exchange listener. If neither button is checked, nothing happens.
     */
    public void getRefrsh(View view) {
        if(ex_bse.isChecked()){
            if(SYMBOL !=null && !SYMBOL.isEmpty()) {
                builder = new StringBuilder();
                builder.append(SYMBOL);builder.append(".BO");
                new GET_STOCK_DETAILS().execute();
            }
            EX = "BSE";
        }
        else if(ex_nse.isChecked()){
            EX= "NSE";
            if(SYMBOL !=null && !SYMBOL.isEmpty()) {
                builder = new StringBuilder();
                builder.append(SYMBOL);builder.append(".NS");
                new GET_STOCK_DETAILS().execute();
            }
        }
    }

    /**
     * Creates the ProgressDialogClass lazily and reuses that one instance for both tasks, so
     * repeated fetches share a single dialog.
     */
    public void showProgressDialog(boolean cancel) {
        if (progressDialogClass == null) {
            progressDialogClass = new ProgressDialogClass(this);
        }
        progressDialogClass.show();
    }

    /**
     * Unlike the overload above, this builds a new ProgressDialog on each call and keeps the
     * latest one in the field so that dismissProgressDialog can close it.
     */
    public ProgressDialog showProgressDialog(CharSequence message, boolean cancelable) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Closes whichever dialogs are showing. The second check expects progressDialogClass to exist,
     * which holds once either task's onPreExecute has run showProgressDialog(boolean).
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (progressDialogClass.isShowing()) {
            progressDialogClass.dismiss();
        }
    }

    /**
     * When no view has focus, a newly created View supplies the window token passed to the input
     * manager.
     */
    public static void hideSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        // Banner lifecycle calls follow the activity: pause before super.onPause, resume after
        // super.onResume, destroy before super.onDestroy.
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null){
            adView.resume();
        }
    }
    @Override
    public void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Replaces any banner in the container with a new AdView that is sized for the container's
     * width and then loaded.
     */
    private void loadBanner() {
        // Create an ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to density-independent units for an adaptive
     * banner. For example, with an unmeasured container on a 1080-pixel-wide screen at density
     * 2.75, the width falls back to 1080 and gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    @Override
    public void onBackPressed() {
            // Shows the interstitial only if one finished loading, then lets the activity close as
            // usual.
            adShow();
            super.onBackPressed();
    }
    public void adShow(){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Fetches the quote page for the suffixed symbol in builder, scrapes fixed page positions into
     * the s_ fields on the background thread, and applies them to the views on the UI thread.
     */
    private class GET_STOCK_DETAILS extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // The suffixed symbol goes into both the path and the p query parameter; for
                // example "ABC.NS" is placed in both.
                String url = "https://in.finance.yahoo.com/quote/"+ builder.toString()+"?p="+ builder.toString()+"";
                // The name is reset first so that a failed lookup, the page's request included,
                // leaves it empty. onPostExecute then shows the empty view instead of the previous
                // stock.
                s_Name ="";
                Document document = Jsoup.connect(url).get();

                // Each group of fields is read inside its own try, so a missing element stops only
                // that group. Fields already assigned in that group keep their values, and the
                // later groups are still attempted.
                try{
                    s_Name = document.getElementsByClass("D(ib) Fz(18px)").get(0).text();
                    // Removes the exchange suffix from the displayed name, so "ABC.NS" shows as
                    // "ABC".
                    s_Name = s_Name.replace(".NS","");
                    s_Name = s_Name.replace(".BO","");

                    s_Ltp =document.getElementsByClass("Trsdu(0.3s) Fw(b) Fz(36px) Mb(-4px) D(ib)").text();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // The eleventh match holds the change and the percentage. For example, "+12.50
                    // (+1.20%)" loses its brackets and plus signs to become "12.50 1.20%", which
                    // splits into change "12.50" and percentage "1.20%".
                    Elements elements = document.getElementsByClass("Trsdu(0.3s)");

                    s_Change = elements.get(10).text();
                    s_Change = s_Change.replace("(","");
                    s_Change = s_Change.replace(")","");
                    s_Change = s_Change.replace("+","");

                    String[] changeParts = s_Change.split(" ");
                    s_Change = changeParts[0];
                    s_Per = "";s_Per = changeParts[1];

                    // When the notice element is absent, getElementById returns null, the
                    // exception is caught and s_Time stays empty.
                    s_Time = "";s_Time = document.getElementById("quote-market-notice").text();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                // These matches are read by fixed position, from index 0 to index 15, across the
                // following blocks. A page with fewer matches throws an IndexOutOfBoundsException
                // that ends only the block it occurs in.
                Elements elements = document.getElementsByClass("Ta(end) Fw(600) Lh(14px)");
                try{
                        // Each field is cleared before it is read, so a failed read leaves it
                        // empty instead of showing the previous stock's value.
                        s_pClose = "";s_pClose = elements.get(0).text();
                        s_open = "";s_open = elements.get(1).text();
                        s_bid = "";s_bid = elements.get(2).text();
                        s_ask = "";s_ask = elements.get(3).text();

                }
                catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // A range such as "100.00 - 110.00" splits on the hyphen into "100.00 " and "
                    // 110.00", which trim to the low and high values.
                    String[] rangeOfDay = elements.get(4).text().split("-");
                    s_dayMoveLow = rangeOfDay[0].trim();
                    s_dayMoveHigh = rangeOfDay[1].trim();

                    Log.e("s_dayMoveLow",rangeOfDay[0]);
                    Log.e("s_dayMoveHigh",rangeOfDay[1]);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // Same hyphen split as the day range. A range text without a hyphen throws at
                    // index 1 and ends this block before the volume and later fields are read.
                    String[] rangeOfYear = elements.get(5).text().split("-");
                    s_yearMoveLow = rangeOfYear[0].trim();
                    s_yearMoveHigh = rangeOfYear[1].trim();

                    s_volume = "";s_volume = elements.get(6).text();

                    s_avg_volume = "";s_avg_volume = elements.get(7).text();
                    s_turnover = "";s_turnover = elements.get(8).text();
                    s_beta = "";s_beta = elements.get(9).text();
                    s_pe = "";s_pe = elements.get(10).text();
                    s_eps = "";s_eps = elements.get(11).text();
                    s_earningDate = "";s_earningDate = elements.get(12).text();
                    s_dividend_yield ="";s_dividend_yield = elements.get(13).text();
                    s_dividendDate = "";s_dividendDate = elements.get(14).text();
                    s_targetPrice = elements.get(15).text();

                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }catch (NullPointerException e){
                e.printStackTrace();
                dismissProgressDialog();
            }catch (Exception e){
                e.printStackTrace();
                dismissProgressDialog();
            }
            // Reached on every path out of the try, so the dialog is dismissed whether or not the
            // page was read.
            dismissProgressDialog();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try{
            stock_name.setText(s_Name);
            stock_ltp.setText(s_Ltp);
            stock_per.setText(s_Per);
            stock_pClose.setText(s_pClose);
            stock_open.setText(s_open);
            last.setText("Last Traded : "+s_Time);

            stock_volume.setText(s_volume);
            stock_turnover.setText(s_turnover);
            stock_DayHigh.setText(s_dayMoveHigh);
            stock_DayLow.setText(s_dayMoveLow);
            stock_YearHigh.setText(s_yearMoveHigh);
            stock_YearLow.setText(s_yearMoveLow);

            stock_pe.setText(s_pe);
            stock_eps.setText(s_eps);
            stock_ask.setText(s_ask);
            stock_bid.setText(s_bid);
            stock_beta.setText(s_beta);
            stock_yrTarget.setText(s_targetPrice);

            stock_dividendDate.setText(s_dividendDate);
            stock_dividend_yield.setText(s_dividend_yield);
            stock_avgVolume.setText(s_avg_volume);
            stock_earningDate.setText(s_earningDate);

            stock_change.setText(s_Change);

                if(stock_name.getText().toString().isEmpty()){
                    empty_view.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
                else{
                    empty_view.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }

                dismissProgressDialog();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Styles the change by its text: any "-" gives the red-arrow drawable, exactly "0.00"
            // removes the drawable, and anything else gives the green-arrow drawable. A value such
            // as "-0.00" counts as negative, and a null change leaves the previous styling.
            if(s_Change !=null) {
                if (s_Change.contains("-")) {
                    stock_change.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                    stock_change.setTextColor(Color.parseColor("#f7001e"));
                } else if (s_Change.equals("0.00")) {
                    stock_change.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    stock_change.setTextColor(Color.parseColor("#717171"));
                } else {
                    stock_change.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                    stock_change.setTextColor(Color.parseColor("#009b2c"));
                }
            }
            dismissProgressDialog();
        }
    }

    /**
     * Downloads the full symbol list as JSON, stores it through Preference, and rebuilds the
     * autocomplete adapter from what Preference then returns.
     */
    public class STOCKS_LOAD extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }


        @Override
        protected void onPostExecute(ArrayList<String> myScrips_list) {
            // A null result means the device was offline or the load failed. In that case nothing
            // is stored, but the adapter is still rebuilt from whatever Preference already holds.
            if (myScrips_list != null) {
                try {
                    preference.setStocks_list(myScrips_list);
                    super.onPostExecute(myScrips_list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dismissProgressDialog();
            try {
                // Reading the list back from Preference instead of using myScrips_list directly
                // means the adapter always shows the stored form of the list.
                spinner_list = preference.getStringSet();
                s_adapter = new ArrayAdapter<>(StockSearchDetails.this, R.layout.spinner_row, spinner_list);
                spinner.setAdapter(s_adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {

            BufferedReader br = null;
            HttpURLConnection connection = null;
            ArrayList<String> strings_list = new ArrayList<>();
            try {
                if(isOnline()) {
                    URL url = new URL(Constants.MY_WEB_STOCKS_LOAD);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    InputStream stream = connection.getInputStream();

                    br = new BufferedReader(new InputStreamReader(stream));

                    StringBuffer buffer = new StringBuffer();

                    String line;
                    strings_list.clear();
                    // The whole body is joined without line breaks before parsing, which is enough
                    // for JSON because line breaks between its tokens are optional.
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }

                    String response = buffer.toString();

                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject symbolObject = jsonArray.getJSONObject(i);
                        String symbols = symbolObject.getString("SYMBOLS");
                        strings_list.add(symbols);
                    }

                    // The finally block still runs after this return, so the connection and the
                    // reader are closed on success as well as on failure.
                    return strings_list;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                // Cleanup runs on every path. A failure while closing the reader is only logged,
                // and the method still returns its result.
                if (connection != null) {
                    connection.disconnect();
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }

            // Offline or failed load
            return null;
        }
    }
}
