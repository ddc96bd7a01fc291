/*
 * Lets the user pick a stock symbol from an autocomplete list, or takes one from the "myScrip"
 * intent extra, then fetches the quote and order book as JSON in two chained background requests
 * and shows them in a grid of text views. loadData cleans up the typed symbol and starts
 * STOCK_INFO, which parses the quote into activity fields. On success its onPostExecute starts
 * TRADE_SECTIONS_INFO, whose result goes through setSTOCK_TRADE_INFO before the stored quote
 * fields are written to the views, so the second task relies on the first having filled those
 * fields. The progress dialog shown before the first request is dismissed on the end paths of the
 * chain through dismissProgressDialog, which also stops the pull-to-refresh spinner. Banner and
 * native ads are set up in onCreate, and the interstitial is shown on back press only if it has
 * loaded.
 */
package com.lorlerel.camarillapivot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lorlerel.camarillapivot.AdsService.Ads_Service;
import com.lorlerel.camarillapivot.AdsService.ProgressDialogClass;
import com.lorlerel.camarillapivot.application.AppClass;
import com.lorlerel.camarillapivot.stocks.LoadSymbols;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockSearch extends AppCompatActivity {

    /**
     * Autocomplete input whose current text is what loadData reads as the symbol to fetch; direct
     * launches fill it from the intent extra.
     */
    private AutoCompleteTextView spinner;
    /**
     * Same list object that LoadSymbols.symbols_list holds after readSymbols; it backs the
     * autocomplete adapter.
     */
    private ArrayList<String> spinner_list;
    private Button search;
    private ImageView clear,chart_icon;
    private LinearLayout spLay;
    private SwipeRefreshLayout swipe;


    private ProgressDialog progressDialog;
    private ProgressDialogClass progressDialogClass;

    /**
     * Quote values parsed by STOCK_INFO on its background thread and read later on the UI thread
     * by TRADE_SECTIONS_INFO.onPostExecute; they are never reset between searches.
     */
    private String symbol,sName,last_update,series,company,pe,spe,sIndexName,sPrice,pCprice,open,face,close,vwap,changepts,cPer,low,
            high,isin,hDate,lDate,lband,uband,weekhigh, weeklow, volume, value, crores;

    private String STOCK_TEXT,TRADE_TEXT;
    /**
     * STOCK_URL is rebuilt from STOCK_BASE and the cleaned symbol on every loadData call.
     */
    private String STOCK_URL,INFO_URL;

    private String STOCK_BASE = "https://www.nseindia.com/api/quote-equity?symbol=";
    /**
     * The trade request URL is formed as this base, then the symbol, then STOCK_TRADE_INFO_BASE2,
     * so the symbol sits between the two parts.
     */
    private String STOCK_TRADE_INFO_BASE = "https://www.nseindia.com/api/quote-equity?symbol=";
    private String STOCK_TRADE_INFO_BASE2= "&section=trade_info";

    private String title= "Stock Search";

    /**
     * Order-book levels one to five: index 0 of the JSON bid or ask array fills level 1, and so on
     * up to index 4.
     */
    private String buyP1,buyP2,buyP3,buyP4,buyP5;
    private String buyQ1,buyQ2,buyQ3,buyQ4,buyQ5;
    private String sellP1,sellP2,sellP3,sellP4,sellP5;
    private String sellQ1,sellQ2,sellQ3,sellQ4,sellQ5;
    private String buyTotal,sellTotal;

    private String companyText;

    private TextView stName,stPrice,stPts,e_text,bp1,bp2,bp3,bp4,bp5,bq1,bq2,bq3,bq4,bq5,sp1,sp2,sp3,sp4,sp5,sq1,sq2,sq3,sq4,
            sq5,bqTotal,sqTotal,lastTime,spercent,bpercent,empty_text,
            cName,seriesname,pClose,openp,highp,lowp,closep,vwapp,facevale,volumev,valuep,amount,wkl,wkldate,wkh,wkhdate,priceLb,priceUb,isinNumber,pestock,sectorPe,sector;

    private int progress,min,max;

    private SeekBar seekBar;

    private TextView lable;

    /**
     * Reassigned by every loadBanner call, so the lifecycle methods below act on the newest banner
     * only.
     */
    private AdView adView;
    private InterstitialAd interstitialAd;

    private FrameLayout adContainerView;

    private FrameLayout native_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search);

        getSupportActionBar().setTitle(title);

        getSupportActionBar().setElevation(0);

        // Must run before spinner_list is read below, because that list is taken from
        // LoadSymbols.symbols_list.
        LoadSymbols.readSymbols(this,"symbols.csv");

        stName = findViewById(R.id.stockName);
        stPrice = findViewById(R.id.stockPrice);
        stPts = findViewById(R.id.changePts);
        cName = findViewById(R.id.cName);
        seriesname = findViewById(R.id.series);
        pClose = findViewById(R.id.pclose);
        openp = findViewById(R.id.oPrice);
        highp = findViewById(R.id.hPrice);
        lowp = findViewById(R.id.lPrice);
        closep = findViewById(R.id.cPrice);
        vwapp = findViewById(R.id.vwap);
        facevale = findViewById(R.id.faceValue);
        volumev = findViewById(R.id.Volume);
        valuep = findViewById(R.id.value);
        amount= findViewById(R.id.crs);

        wkh = findViewById(R.id.whigh);
        wkhdate = findViewById(R.id.whighDate);
        wkl = findViewById(R.id.wlow);
        wkldate = findViewById(R.id.wlowDate);
        priceLb = findViewById(R.id.lBand);
        priceUb = findViewById(R.id.uBand);
        isinNumber = findViewById(R.id.isinvalue);
        pestock = findViewById(R.id.peValue);
        sectorPe = findViewById(R.id.spV);
        sector = findViewById(R.id.sindexvalue);

        e_text = findViewById(R.id.jstock);
        spinner = findViewById(R.id.spinner);

        search = findViewById(R.id.search);
        spLay = findViewById(R.id.spinnerL);
        clear = findViewById(R.id.clear);

        bq1= findViewById(R.id.bQ1);
        bq2= findViewById(R.id.bQ2);
        bq3= findViewById(R.id.bQ3);
        bq4= findViewById(R.id.bQ4);
        bq5= findViewById(R.id.bQ5);

        bp1= findViewById(R.id.bP1);
        bp2= findViewById(R.id.bP2);
        bp3= findViewById(R.id.bP3);
        bp4= findViewById(R.id.bP4);
        bp5= findViewById(R.id.bP5);

        sq1= findViewById(R.id.sQ1);
        sq2= findViewById(R.id.sQ2);
        sq3= findViewById(R.id.sQ3);
        sq4= findViewById(R.id.sQ4);
        sq5= findViewById(R.id.sQ5);

        sp1= findViewById(R.id.sP1);
        sp2= findViewById(R.id.sP2);
        sp3= findViewById(R.id.sP3);
        sp4= findViewById(R.id.sP4);
        sp5= findViewById(R.id.sP5);

        bqTotal= findViewById(R.id.tBqty);
        sqTotal= findViewById(R.id.tSqty);

        lastTime = findViewById(R.id.lastTime);

        spercent = findViewById(R.id.sellPercent);
        bpercent = findViewById(R.id.buyPercent);

        chart_icon = findViewById(R.id.chart);

        empty_text = findViewById(R.id.empty_view);


        swipe = findViewById(R.id.swipeRefresh);
        // Results stay hidden until a lookup succeeds; TRADE_SECTIONS_INFO.onPostExecute reveals
        // them.
        swipe.setVisibility(View.GONE);


        spinner_list = LoadSymbols.symbols_list;

        clear.setVisibility(View.INVISIBLE);

        // Created here only when native ads exist; otherwise showProgressDialog(boolean) creates
        // it on first use.
        if(AppClass.unifiedNativeAds != null) {
            progressDialogClass = new ProgressDialogClass(StockSearch.this);
        }

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.setText("");
            }
        });

        chart_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOnline()){
                    // Uses the symbol shown by the last successful response, not the text
                    // currently typed in the search box.
                    String myScrip= stName.getText().toString();
                    Intent intent = new Intent(StockSearch.this,Chart.class);
                    intent.putExtra("myScrip", myScrip);
                    startActivity(intent);
                }else{
                    message("Network Connection error");
                }
            }
        });


        ArrayAdapter s_adapter = new ArrayAdapter(StockSearch.this, R.layout.spinner_row, spinner_list);
        spinner.setAdapter(s_adapter);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        adContainerView = findViewById(R.id.ad_view_container);

        // This first banner is swapped out straight away by loadBanner, which builds another
        // AdView sized to the container.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainerView.addView(adView);
        loadBanner();

        // The parent is adContainerView; it stays hidden until a banner reports that it loaded.
        FrameLayout layout = (FrameLayout) adView.getParent();
        layout.setVisibility(View.GONE);
        // The listener is attached to the banner that loadBanner has just created, since that call
        // reassigned adView.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);

                Animation in = AnimationUtils.makeInChildBottomAnimation(adView.getContext());
                layout.startAnimation(in);
            }
            @Override
            public void onAdFailedToLoad(int errorCode){
                // A failed load requests a fresh banner through loadBanner.
                loadBanner();
            }

        });


        native_lay = findViewById(R.id.native_ad);

        Ads_Service ads_service = new Ads_Service();
        ads_service.LoadBannerAd(StockSearch.this,native_lay);


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Add_interstitial));

        // An empty "myScrip" value opens the screen in search mode; any other value loads that
        // symbol straight away.
        Bundle bundle = getIntent().getExtras();
        symbol = bundle.getString("myScrip");
        spinner.setText(symbol);

        // Only search mode shows the search bar and loads the interstitial, so adShow can display
        // it only after a launch in this mode.
        if (symbol.equals("")){
            spLay.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            swipe.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Stock Search");
        }else {
            getSupportActionBar().setTitle(symbol);

            spLay.setVisibility(View.GONE);

            // loadData reads the spinner text, which was just set to the passed symbol, so that
            // symbol is fetched.
            loadData();

        }


        spinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the clear button only while there is text, then filters the suggestion
                // list with the new text.
                if (spinner.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.INVISIBLE);
                }

                s_adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(StockSearch.this);
                if(isOnline()){
                    // Hides the previous result and company text before a new lookup, so stale
                    // data is not shown while loading.
                    if(swipe.isShown()){
                        swipe.setVisibility(View.GONE);
                    }
                    e_text.setText("");
                    loadData();
                }else{
                    message("Connection Error");
                    // Stops any running refresh spinner and dialog, because no request is started
                    // when offline.
                    swipe.setRefreshing(false);
                    dismissProgressDialog();
                }
            }
        });


        // Pull-to-refresh reloads whatever the search box holds; in direct mode that box is hidden
        // but still holds the passed symbol.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hideSoftKeyBoard(StockSearch.this);
                loadData();
            }
        });


    }

    /**
     * Checks connectivity and input, turns the typed text into a URL-ready symbol and starts the
     * first request. For example, "m&m " becomes "M&M ", then "M%26M ", then "M%26M". The cleaned
     * value stays in the symbol field, and TRADE_SECTIONS_INFO reuses it.
     */
    public void loadData(){

        if(isOnline()){

            symbol = spinner.getText().toString();

            if(symbol.isEmpty()){
                message("Search field empty");
                swipe.setRefreshing(false);
            }else{
                e_text.setText("");

                symbol = symbol.toUpperCase();

                // An encoded ampersand keeps the symbol from being read as a separator between
                // query parameters.
                symbol= symbol.replace("&","%26");

                symbol= symbol.replace(" ","");

                STOCK_URL = STOCK_BASE + symbol;

                // A new task object is needed on every call, since an AsyncTask instance can be
                // executed only once.
                new STOCK_INFO().execute();

            }

        }else{
            message("Connection Error");
            swipe.setRefreshing(false);
        }

    }

    /**
     * First request: downloads the quote JSON and parses it into the activity fields. It returns
     * the raw text only when every required field was read, and null on any failure.
     */
    public class STOCK_INFO extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            // This overload reuses or creates progressDialogClass and shows it; the dialog stays
            // up until a later dismissProgressDialog call.
            showProgressDialog(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection con = null;
            BufferedReader br = null;

            String temp = null;


            try {
                URL url = new URL(STOCK_URL);

                con = (HttpURLConnection) url.openConnection();

                con.connect();

                InputStream is = con.getInputStream();

                br = new BufferedReader(new InputStreamReader(is));

                StringBuffer sb = new StringBuffer();

                String line = "";

                // Lines are joined without separators, which is harmless for JSON.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }


                String text = sb.toString();

                // A missing "info" or "metadata" object throws JSONException, caught below, so the
                // task returns null and the user sees "Stock name not found".
                JSONObject tempObj = new JSONObject(text);

                JSONObject infoObj = tempObj.getJSONObject("info");
                company = infoObj.getString("companyName");

                JSONObject metaObj = tempObj.getJSONObject("metadata");
                series = metaObj.getString("series");
                sName = metaObj.getString("symbol");
                last_update = metaObj.getString("lastUpdateTime");
                isin = metaObj.getString("isin");
                // The three P/E-related values are optional; any failure sets all three to "NA"
                // together, even ones already read.
                try {
                    pe = String.valueOf(metaObj.getDouble("pdSymbolPe"));
                    spe = String.valueOf(metaObj.getDouble("pdSectorPe"));
                    sIndexName= metaObj.getString("pdSectorInd");
                }catch (Exception e){
                    pe= "NA";
                    spe= "NA";
                    sIndexName= "NA";

                    e.printStackTrace();

                }



                JSONObject priceObj = tempObj.getJSONObject("priceInfo");

                try{

                    // Locale.US with "%.2f" always gives a dot decimal and two places, e.g. 1234.5
                    // becomes "1234.50"; previousClose, lowerCP and upperCP are kept as the raw
                    // JSON strings instead.
                    sPrice = String.format(Locale.US, "%.2f",priceObj.getDouble("lastPrice"));

                    cPer = String.format(Locale.US, "%.2f",priceObj.getDouble("pChange"));
                    changepts = String.format(Locale.US, "%.2f",priceObj.getDouble("change"));

                    pCprice = priceObj.getString("previousClose");

                    open = String.format(Locale.US, "%.2f",priceObj.getDouble("open"));
                    close = String.format(Locale.US, "%.2f",priceObj.getDouble("close"));

                    vwap = String.format(Locale.US, "%.2f",priceObj.getDouble("vwap"));

                    lband = priceObj.getString("lowerCP");
                    uband = priceObj.getString("upperCP");

                    JSONObject intraDay = priceObj.getJSONObject("intraDayHighLow");
                    low = String.format(Locale.US, "%.2f",intraDay.getDouble("min"));
                    high = String.format(Locale.US, "%.2f",intraDay.getDouble("max"));


                    JSONObject weekHL = priceObj.getJSONObject("weekHighLow");

                    weekhigh= String.format(Locale.US, "%.2f",weekHL.getDouble("max"));
                    hDate= weekHL.getString("maxDate");
                    weeklow= String.format(Locale.US, "%.2f",weekHL.getDouble("min"));
                    lDate= weekHL.getString("minDate");


                    // securityInfo is read inside the price block, so a missing face value also
                    // makes the lookup fail.
                    JSONObject secyInfo = tempObj.getJSONObject("securityInfo");
                    face = String.valueOf(secyInfo.getDouble("faceValue"));


                }catch (Exception e){
                    e.printStackTrace();
                    // incomplete price data counts as a failed lookup
                    return null;
                }

                // temp is assigned only after all parsing, so a non-null result means every
                // required field was filled.
                temp = text;

            }
            catch (MalformedURLException e){
                // Every catch leaves temp null, which onPostExecute reports as a stock that was
                // not found.
                e.printStackTrace();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }


            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Runs on every path, including the early return null from the price block.
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return temp;
        }

        @Override
        protected void onPostExecute(String s) {

            // On success the dialog stays up and connectivity is checked again before the second
            // request; on failure the result area is replaced by the empty view.
            if(s!= null) {
                if (isOnline()) {
                    new TRADE_SECTIONS_INFO().execute();
                } else {
                    message("Connection Error");
                    dismissProgressDialog();
                }
            }else{
                swipe.setVisibility(View.GONE);
                empty_text.setVisibility(View.VISIBLE);
                message("Stock name not found");
                dismissProgressDialog();
            }
            super.onPostExecute(s);

        }




    }

    /**
     * Second request: downloads the trade-info section for the same symbol. Its onPostExecute
     * fills the order book through setSTOCK_TRADE_INFO, then writes the quote fields that
     * STOCK_INFO stored.
     */
    public class TRADE_SECTIONS_INFO extends AsyncTask<String,String,String>{


        @Override
        protected void onPreExecute() {


            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection con = null;
            BufferedReader br = null;

            String temp = null;


            try {
                // Uses the symbol field as loadData left it, already upper-cased and with "&"
                // encoded.
                URL url = new URL(STOCK_TRADE_INFO_BASE+ symbol + STOCK_TRADE_INFO_BASE2);

                con = (HttpURLConnection) url.openConnection();

                con.connect();

                InputStream is = con.getInputStream();

                br = new BufferedReader(new InputStreamReader(is));

                StringBuffer sb = new StringBuffer();

                String line = "";

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }


                // TRADE_TEXT keeps the raw text of the latest trade response.
                TRADE_TEXT = sb.toString();

                temp = TRADE_TEXT;

            }
            catch (MalformedURLException e){
                e.printStackTrace();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }


            catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return temp;
        }

        @Override
        protected void onPostExecute(String s) {


            if(s!= null){

                super.onPostExecute(s);

                // The order book is filled first; if it throws, its own catch dismisses the dialog
                // and the quote fields below are still written.
                setSTOCK_TRADE_INFO(s);

                seriesname.setText(series);
                // previousClose was read as a raw string, so any grouping commas are removed here;
                // the "%.2f" values carry none.
                pCprice = pCprice.replace(",","");
                pClose.setText(pCprice);
                open = open.replace(",","");
                openp.setText(open);
                high = high.replace(",","");
                highp.setText(high);
                low = low.replace(",","");
                lowp.setText(low);
                close = close.replace(",","");
                closep.setText(close);
                vwapp.setText(vwap);

                facevale.setText(face);

                volumev.setText(volume);
                valuep.setText(value);
                amount.setText(crores);

                wkl.setText(weeklow);
                wkh.setText(weekhigh);
                priceLb.setText(lband);
                priceUb.setText(uband);
                isinNumber.setText(isin);
                wkhdate.setText(hDate);
                wkldate.setText(lDate);
                sector.setText(sIndexName);
                sectorPe.setText(spe);
                pestock.setText(pe);


                cName.setText(company);

                stName.setText(sName);
                e_text.setText(company);
                sPrice = sPrice.replace(",","");
                stPrice.setText(sPrice);


                // Only an exact "-" is replaced; "-1.25" is left alone because equals compares the
                // whole string.
                if (changepts.equals("-")){
                    changepts= changepts.replace("-","0.00");
                }

                stPts.setText( changepts + " (" +  cPer+  " %)");

                lastTime.setText("Last Update - " + last_update);


                // Colour is chosen from cPer first. Any minus sign gives red, so a tiny drop
                // formatted as "-0.00" is red. Otherwise a change of "0.00" gives grey, and
                // anything else gives green.
                if (cPer.contains("-")){
                    stPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                    stPts.setTextColor(Color.parseColor("#f7001e"));
                    stPrice.setTextColor(Color.parseColor("#f7001e"));
                }else {
                    if (changepts.equals("0.00")){
                        stPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                        stPts.setTextColor(Color.parseColor("#717171"));
                        stPrice.setTextColor(Color.parseColor("#717171"));
                    }else{
                        stPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                        stPts.setTextColor(Color.parseColor("#009b2c"));
                        stPrice.setTextColor(Color.parseColor("#009b2c"));
                    }

                }

                if(!swipe.isShown()){
                    swipe.setVisibility(View.VISIBLE);
                    empty_text.setVisibility(View.GONE);
                }

                dismissProgressDialog();

                // The company text acts as a final check: if it is empty, the reveal above is
                // undone and the lookup counts as not found.
                companyText= e_text.getText().toString();

                if (companyText.isEmpty()){
                    swipe.setVisibility(View.GONE);
                    empty_text.setVisibility(View.VISIBLE);
                    message("Stock name not found");
                    dismissProgressDialog();
                }else {
                    swipe.setVisibility(View.VISIBLE);
                    empty_text.setVisibility(View.GONE);
                }


            }else{
                message("Connection Error");
                dismissProgressDialog();
            }

        }
    }


    /**
     * Parses the order-book JSON into the buy and sell fields, writes them to the views, then
     * shows the buyer and seller percentages. The inner try blocks let trade-info parsing go ahead
     * even when the book levels fail. A missing "marketDeptOrderBook" or missing totals fall to
     * the outer catches, so nothing is written.
     */
    public void setSTOCK_TRADE_INFO(String s){
        try {
            JSONObject obj = new JSONObject(s);

            JSONObject tradeObj = obj.getJSONObject("marketDeptOrderBook");

            buyTotal = String.valueOf(tradeObj.getLong("totalBuyQuantity"));

            sellTotal = String.valueOf(tradeObj.getLong("totalSellQuantity"));


            // If bid or ask has fewer than five entries, the first missing index throws, and the
            // later levels keep whatever the previous search left there (null shows as empty
            // text).
            try {
                JSONArray bidObj = tradeObj.getJSONArray("bid");

                buyQ1 = String.valueOf(bidObj.getJSONObject(0).getLong("quantity"));
                buyP1 = String.format(Locale.US, "%.2f",bidObj.getJSONObject(0).getDouble("price"));


                buyQ2 = String.valueOf(bidObj.getJSONObject(1).getLong("quantity"));
                buyP2 = String.format(Locale.US, "%.2f",bidObj.getJSONObject(1).getDouble("price"));

                buyQ3 = String.valueOf(bidObj.getJSONObject(2).getLong("quantity"));
                buyP3 = String.format(Locale.US, "%.2f",bidObj.getJSONObject(2).getDouble("price"));

                buyQ4 = String.valueOf(bidObj.getJSONObject(3).getLong("quantity"));
                buyP4 = String.format(Locale.US, "%.2f",bidObj.getJSONObject(3).getDouble("price"));

                buyQ5 = String.valueOf(bidObj.getJSONObject(4).getLong("quantity"));
                buyP5 = String.format(Locale.US, "%.2f",bidObj.getJSONObject(4).getDouble("price"));


                JSONArray askObj = tradeObj.getJSONArray("ask");

                sellQ1 = String.valueOf(askObj.getJSONObject(0).getLong("quantity"));
                sellP1 = String.format(Locale.US, "%.2f",askObj.getJSONObject(0).getDouble("price"));


                sellQ2 = String.valueOf(askObj.getJSONObject(1).getLong("quantity"));
                sellP2 = String.format(Locale.US, "%.2f",askObj.getJSONObject(1).getDouble("price"));

                sellQ3 = String.valueOf(askObj.getJSONObject(2).getLong("quantity"));
                sellP3 = String.format(Locale.US, "%.2f",askObj.getJSONObject(2).getDouble("price"));

                sellQ4 = String.valueOf(askObj.getJSONObject(3).getLong("quantity"));
                sellP4 = String.format(Locale.US, "%.2f",askObj.getJSONObject(3).getDouble("price"));

                sellQ5 = String.valueOf(askObj.getJSONObject(4).getLong("quantity"));
                sellP5 = String.format(Locale.US, "%.2f",askObj.getJSONObject(4).getDouble("price"));


            }catch (Exception e){

                e.printStackTrace();
            }


            try {
                JSONObject tinfoObj = tradeObj.getJSONObject("tradeInfo");

                volume = String.valueOf(tinfoObj.getLong("totalTradedVolume"));
                value= String.format(Locale.US, "%.2f",tinfoObj.getDouble("totalTradedValue"));
                // ffmc is divided by 100 before formatting, e.g. 250000.0 becomes "2500.00".
                crores= String.format(Locale.US, "%.2f",tinfoObj.getDouble("ffmc")/100);

                // replace swaps every hyphen for "0", so a total of "-5" becomes "05", which still
                // parses as 5.
                buyTotal= buyTotal.replace("-","0");
                sellTotal = sellTotal.replace("-","0");


            }catch (Exception e){
                e.printStackTrace();
            }


            bq1.setText(buyQ1);
            bq2.setText(buyQ2);
            bq3.setText(buyQ3);
            bq4.setText(buyQ4);
            bq5.setText(buyQ5);

            sq1.setText(sellQ1);
            sq2.setText(sellQ2);
            sq3.setText(sellQ3);
            sq4.setText(sellQ4);
            sq5.setText(sellQ5);

            bp1.setText(buyP1);
            bp2.setText(buyP2);
            bp3.setText(buyP3);
            bp4.setText(buyP4);
            bp5.setText(buyP5);

            sp1.setText(sellP1);
            sp2.setText(sellP2);
            sp3.setText(sellP3);
            sp4.setText(sellP4);
            sp5.setText(sellP5);

            bqTotal.setText(buyTotal);
            sqTotal.setText(sellTotal);


            sellTotal = sellTotal.replace("-","0");
            buyTotal= buyTotal.replace("-","0");

            buyTotal = buyTotal.replace(",","");
            sellTotal = sellTotal.replace(",","");

            // The percentages are skipped only when both totals are "0". For example, buy 300 and
            // sell 100 give a total of 400, so 75 % and 25 %. Each is rounded on its own, so 1 and
            // 7 give 12.5→13 % and 87.5→88 %. Non-numeric totals throw NumberFormatException,
            // which the last catch handles.
            if (!buyTotal.equals("0") || !sellTotal.equals("0")){

                float buy = Float.parseFloat(buyTotal);
                float sell = Float.parseFloat(sellTotal);

                float totalQty= buy + sell;

                int buyPer = Math.round((buy*100)/totalQty);

                int sellPer = Math.round((sell*100)/totalQty);



                bpercent.setText("Buyers : " + buyPer + " %");
                spercent.setText("Sellers : " + sellPer + " %");

            }else{
                bpercent.setText("Buyers : " + 0 + " %");
                spercent.setText("Sellers : " + 0 + " %");
            }



         }catch (NullPointerException e){
            // The catches dismiss the dialog here; the caller dismisses it again later, which has
            // no further effect.
            e.printStackTrace();
            dismissProgressDialog();
        }
            catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
            catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }


    }

    /**
     * Short toast centred on screen, built with the application context.
     */
    public void message(String s){
        Toast toast = Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * True only when an active network exists and reports itself both available and connected;
     * getActiveNetworkInfo is queried once per check.
     */
    public boolean isOnline(){
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo()!= null && manager.getActiveNetworkInfo().isAvailable() && manager.getActiveNetworkInfo().isConnected() ;
    }

    public static void hideSoftKeyBoard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        // With nothing focused, a fresh View stands in so there is a view to take a window token
        // from.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }

        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {

        // Shows the interstitial first if it has loaded, then continues with the normal back
        // handling.
        adShow();

        super.onBackPressed();
    }


    public void adShow(){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a new banner each time and clears the container first, so the container holds only
     * one ad view. The size is worked out from the container width at call time.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the available width from pixels to density-independent units for an adaptive
     * banner. Before layout the container width is 0, so the screen width is used: 1080 px at
     * density 2.75 gives 392.7, cast to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) ((adWidthPixels) / density);
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }




    /**
     * Shows the shared custom dialog, creating it on first use; the cancelable flag is not read
     * here.
     */
    public void showProgressDialog(boolean cancelable){

        if (progressDialogClass == null){
            progressDialogClass = new ProgressDialogClass(StockSearch.this);
        }

        progressDialogClass.show();
    }

    /**
     * Builds a new stock ProgressDialog with the custom spinner drawable, stores it in
     * progressDialog so dismissProgressDialog can find it, and returns it.
     */
    public ProgressDialog showProgressDialog(CharSequence message, boolean cancelable){

        progressDialog = new ProgressDialog(StockSearch.this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return  progressDialog;
    }

    /**
     * Both dialog kinds are dismissed, since either one may be the one currently showing, and a
     * pull's refresh spinner is stopped.
     */
    public void dismissProgressDialog(){

        dismissSwipe();

        // Dismissed only while showing, so calling this when nothing is on screen is harmless.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if (progressDialogClass != null){
            progressDialogClass.dismiss();
        }

    }

    /**
     * Stops the pull-to-refresh indicator only while it is running.
     */
    public void dismissSwipe(){

        if (swipe.isRefreshing()){
            if (swipe != null){
                swipe.setRefreshing(false);
            }
        }

    }


}
