/*
 * Shows pivot levels for an index or a stock. It computes a classic pivot with three resistances,
 * three supports and the midpoints between them, plus a Fibonacci set, all in calculate() from the
 * previous session's high, low and close held in three input fields. Those inputs can be typed by
 * hand or filled by a chain of two AsyncTasks, chosen by the Indices/Stocks radio buttons and by
 * whether the saved channel is "NSE". The first task fetches today's quote into String fields; the
 * second fetches the previous session, writes both to the views and calls calculate(). The tasks
 * share data only through the activity's String fields, so the second task shows values the first
 * one left behind, and clearAll() resets them to empty. A progress dialog opened by the first task
 * is normally closed by the second, and banner, native and interstitial ads are set up in
 * onCreate.
 */
package com.lorlerel.camarillapivot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.lorlerel.camarillapivot.AdsService.Ads_Service;
import com.lorlerel.camarillapivot.AdsService.ProgressDialogClass;
import com.lorlerel.camarillapivot.AdsService.TemplateAd;
import com.lorlerel.camarillapivot.Constants.Constants;
import com.lorlerel.camarillapivot.Handler.HttpHandler;
import com.lorlerel.camarillapivot.application.AppClass;
import com.lorlerel.camarillapivot.stocks.LoadSymbols;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Also serves as the click listener for the three buttons; onClick tells them apart by comparing
 * view identity.
 */
public class PivotPoint extends AppCompatActivity implements View.OnClickListener {
    private Button btnClear, btnCalculate, btnData;
    /**
     * Inputs for the previous session's high, low and close; calculate() reads only these three,
     * whether they were typed or filled by a task.
     */
    private EditText close, high, low;
    /**
     * Views for today's quote; stock_name's text is the picked symbol or index name that every
     * fetch task looks up.
     */
    private TextView open, ltp, change, s_name, todayHigh, stock_name, prv_data;
    /**
     * Output views: s/r/pp hold the classic levels, sm/rm the midpoints between neighbouring
     * levels, and the f-prefixed ones the Fibonacci set, all written by calculate() with two
     * decimals.
     */
    private TextView todayLow, sellers, buyers, last_update, s1, s2, s3, r1, r2, r3, pp, sm1, sm2, sm3, rm1, rm2, rm3,
            fs1, fs2, fs3, fr1, fr2, fr3, fpp, fsm1, fsm2, fsm3, frm1, frm2, frm3;
    /**
     * layout1 and layout2 hold the result tables; clearAll() hides them and calculate() shows them
     * again.
     */
    private LinearLayout layout1, layout2;
    private RelativeLayout lOpen, stock_strength;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    /**
     * Strings passed between tasks. highp, lowp, closep and data_last carry the previous session;
     * openp, ltpP, tHigh, tLow, changep, per, POINTS and update carry today's quote; the
     * upper-case group is filled from the equity quote JSON. clearAll() sets most of them to ""
     * rather than null.
     */
    private String data_last, highp, lowp, closep, COMPANY_NAME, LAST_UPDATE, LAST_DATA_DATE,
            SPRICE, CPER, POINTS, TLOW, THIGH, OPEN, changep, per,
            symbol, ltpP, openp, tHigh, tLow, SYMBOL, sellTotal, buyTotal;
    private Preference preference;
    /**
     * CHANNEL_NAME comes from the saved preference; isChannel is true only when it equals "NSE"
     * and selects the JSON tasks over the page-scraping ones.
     */
    private String CHANNEL_NAME;
    private boolean isChannel = false;
    /**
     * Quote-page symbol for the chosen index, taken from R.array.yahoo_items at the row of the
     * index name; only INDICES_TODAY reads it.
     */
    private String Y_SYMBOL;
    /**
     * One builder is reused for every picker dialog, so each dropDown_list() call must set its
     * negative button again.
     */
    private AlertDialog.Builder mBuilder;
    private AlertDialog search_dialog;
    private ArrayAdapter<String> adp;
    private View dialogLayout;
    private EditText filterText;
    private ListView mylist;
    private Menu menu;
    private RadioGroup rgroup;
    private RadioButton radioIndics, radioStocks;
    /**
     * stock_list starts empty and is replaced from preferences in onCreate or after STOCKS_LOAD;
     * indices_list is the list read from indicesnew.csv.
     */
    private ArrayList<String> stock_list = new ArrayList<>(),
            indices_list, yahoo_list;
    private String[] yahoo_indices, mlist, list;
    private FrameLayout native_lay, adContainerView;
    /**
     * toDay and CURRENT_DATE hold today's date in dd-MMM-yyyy form, used to spot a data row that
     * already belongs to today.
     */
    private String toDay, details_url, update, series, toDayForIndicesy, yahoo_item, CURRENT_DATE, R_URL;
    /**
     * result holds the text of every table cell on the stock history page, in page order.
     */
    private List<String> indices_y_result, result;
    /**
     * mySymbol is the index name matched against the "index" field of both indices JSON feeds;
     * SYMBOL is the stock symbol used in URLs.
     */
    private String stock_data, mySymbol;
    private AdView adView;
    private ProgressDialogClass progressDialogClass;
    private TemplateView template, template2;
    private String indices_url, QUERY_URL = "https://raw.githubusercontent.com/example-owner/MarketData/master/data.json";
    private String myjson;
    private String url;
    private AdRequest adRequest;
    private JSONObject finalObject;
    private StringBuffer buffer;
    private String elist;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pivot_point);
        getSupportActionBar().setTitle("Pivot Points");

        template2 = findViewById(R.id.my_template2);
        new TemplateAd().LoadTemplateAd(this, template2);

        // A ProgressDialogClass is made up front only when AppClass holds native ads; otherwise
        // showProgressDialog creates it on first use.
        if (AppClass.unifiedNativeAds != null) {
            progressDialogClass = new ProgressDialogClass(this);
        }

        preference = new Preference(this);
        // If reading the saved symbols throws, the symbol list is fetched again when online;
        // stock_list stays empty until that task finishes.
        try {
            if (preference.getStringSet() != null) {
                stock_list = preference.getStringSet();
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (isOnline()) {
                new STOCKS_LOAD().execute();
            }
        }

        CHANNEL_NAME = preference.getCHANNEL();
        if (CHANNEL_NAME.equals("NSE")) {
            isChannel = true;
        } else {
            isChannel = false;
        }

        // Rows of indicesnew.csv must be in the same order as R.array.yahoo_items, because the
        // row of a picked name selects Y_SYMBOL.
        LoadSymbols.readSymbols(PivotPoint.this, "indicesnew.csv");
        // indices_list points at the list LoadSymbols has just filled, so the picker and the
        // Y_SYMBOL lookup use the same rows.
        indices_list = LoadSymbols.symbols_list;

        mBuilder = new AlertDialog.Builder(PivotPoint.this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        //Banner
        adContainerView = findViewById(R.id.ad_view_container);
        // The AdView made here is replaced inside loadBanner(), so the listener below is attached
        // to the AdView loadBanner created, and its container stays hidden until that ad arrives.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainerView.addView(adView);
        loadBanner();
        final FrameLayout frameLayout = (FrameLayout) adView.getParent();
        frameLayout.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // After a failed load, a fresh banner is requested, which replaces the view inside
                // the container.
                loadBanner();
            }
        });

        // interstitial ad
        interstitialAd = new InterstitialAd(this);

        high = findViewById(R.id.high);
        low = findViewById(R.id.low);
        close = findViewById(R.id.close);
        open = findViewById(R.id.open);
        ltp = findViewById(R.id.ltp);
        change = findViewById(R.id.change);
        change.setVisibility(View.GONE);
        btnData = findViewById(R.id.btnData);
        stock_name = findViewById(R.id.stock_name);
        todayHigh = findViewById(R.id.tHigh);
        todayLow = findViewById(R.id.tLow);
        buyers = findViewById(R.id.buyers);
        sellers = findViewById(R.id.sellers);
        prv_data = findViewById(R.id.prv_data);
        s_name = findViewById(R.id.s_name);
        last_update = findViewById(R.id.last_update);
        btnClear = findViewById(R.id.btnClear);
        btnCalculate = findViewById(R.id.btnCalculate);
        layout1 = findViewById(R.id.lMain1);
        layout2 = findViewById(R.id.lL3);
        lOpen = findViewById(R.id.lOpen);
        stock_strength = findViewById(R.id.strength);

        r3 = findViewById(R.id.r3);
        rm3 = findViewById(R.id.tmid3);

        r2 = findViewById(R.id.r2);
        rm2 = findViewById(R.id.tmid2);

        r1 = findViewById(R.id.r1);
        rm1 = findViewById(R.id.tmid1);

        pp = findViewById(R.id.pp);

        sm1 = findViewById(R.id.lmid1);
        s1 = findViewById(R.id.s1);

        sm2 = findViewById(R.id.lmid2);
        s2 = findViewById(R.id.s2);

        sm3 = findViewById(R.id.lmid3);
        s3 = findViewById(R.id.s3);

        fr3 = findViewById(R.id.fr3);
        frm3 = findViewById(R.id.ftmid3);

        fr2 = findViewById(R.id.fr2);
        frm2 = findViewById(R.id.ftmid2);

        fr1 = findViewById(R.id.fr1);
        frm1 = findViewById(R.id.ftmid1);

        fpp = findViewById(R.id.fpp);

        fsm1 = findViewById(R.id.flmid1);
        fs1 = findViewById(R.id.fs1);

        fsm2 = findViewById(R.id.flmid2);
        fs2 = findViewById(R.id.fs2);

        fsm3 = findViewById(R.id.flmid3);
        fs3 = findViewById(R.id.fs3);

        rgroup = findViewById(R.id.select);
        radioIndics = findViewById(R.id.rIndics);
        radioStocks = findViewById(R.id.rStocks);

        btnClear.setOnClickListener(this);
        btnCalculate.setOnClickListener(this);
        btnData.setOnClickListener(this);
        // clearAll() must run after every view it touches has been looked up above; called earlier
        // it would hit null fields.
        clearAll();

        dialogLayout = getLayoutInflater().inflate(R.layout.serach_view, null);
        mylist = dialogLayout.findViewById(R.id.stocks_list);

        // A picker list is prepared here with the indices, although dropDown_list() inflates a new
        // layout each time it opens.
        adp = new ArrayAdapter<>(PivotPoint.this, R.layout.spinner_row, indices_list);
        mylist.setAdapter(adp);

        yahoo_indices = getResources().getStringArray(R.array.yahoo_items);
        // Indices mode starts on NIFTY 50 with the first yahoo_items entry, so that name must be
        // the first row of the CSV for the label and Y_SYMBOL to agree.
        stock_name.setText("NIFTY 50");
        Y_SYMBOL = yahoo_indices[0];

        try {
            // Adding zero days leaves the calendar at the current time. The pattern uses the
            // default locale's month abbreviations, and later string comparisons against feed
            // dates depend on that.
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 0);
            toDay = simpleDateFormat.format(cal.getTime());
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }

        try {
            // CURRENT_DATE is formatted the same way and is what STOCK_YEST compares with the
            // first historical row.
            SimpleDateFormat time = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 0);
            CURRENT_DATE = time.format(cal.getTime());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        native_lay = findViewById(R.id.native_ad);
        new Ads_Service().LoadBannerAd(this, native_lay);

        // Tapping the name label opens the searchable picker for whichever mode is checked.
        stock_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDown_list();
            }
        });

        // Switching mode clears all data and resets the label to a default entry. Only the indices
        // branch resets Y_SYMBOL, because the stocks tasks use the label text itself.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rIndics:
                        clearAll();
                        stock_name.setText("NIFTY 50");
                        Y_SYMBOL = yahoo_indices[0];
                        break;
                    case R.id.rStocks:
                        clearAll();
                        stock_name.setText("20MICRONS");
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Fetch button: picks one of four task chains from the mode and isChannel. Each chain ends
        // by filling the inputs and calling calculate().
        if (v == btnData) {
            if (!isOnline()) {
                Toast.makeText(getApplicationContext(), "Please connect to the Internet", Toast.LENGTH_SHORT).show();
            } else if (radioIndics.isChecked()) {
                // mySymbol is read here and again inside the Runnable; the task later reads it on
                // its background thread.
                mySymbol = stock_name.getText().toString();
                try {
                    // onClick already runs on the UI thread, so runOnUiThread runs the Runnable at
                    // once, which also meets AsyncTask's need to be executed from that thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mySymbol = stock_name.getText().toString();
                            if (isChannel) {
                                new NEW_INDICES_TODAY().execute();
                            } else {
                                new INDICES_TODAY().execute();
                            }
                        }
                    });

                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            } else if (radioStocks.isChecked()) {
                try {
                    SYMBOL = stock_name.getText().toString();
                    // Ampersands are encoded for the URL query, so A&B becomes A%26B. The
                    // page-scraping tasks place this same encoded text in the URL path.
                    SYMBOL = SYMBOL.replace("&", "%26");
                    SYMBOL = SYMBOL.trim();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isChannel) {
                                new STOCK_YEST().execute();
                            } else {
                                new SToday().execute();
                            }
                        }
                    });

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        if (v == btnClear) {
            clearAll();
        }
        // Calculate works only from the three input fields, so it also recomputes after the user
        // edits a fetched value.
        if (v == btnCalculate) {
            adShow();
            calculate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pivot_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // info opens the details screen for the current stock label; search opens it with no
        // extra. Only the online search path reports the item as handled; every other path returns
        // false.
        int id = item.getItemId();
        if (id == R.id.info) {
            if (isOnline()) {

                if (radioStocks.isChecked()) {
                    Intent intent = new Intent(PivotPoint.this, StockSearchDetails.class);
                    intent.putExtra("myScrip", stock_name.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else {
                    display_toast("Indices details not available");
                }

            } else {
                display_toast("Connection failed, Try again!");
            }
        }
        if (id == R.id.search) {

            if (isOnline()) {
                Intent intent = new Intent(PivotPoint.this, StockSearchDetails.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                return true;

            } else {
                display_toast("Connection failed...!");
            }
        }
        return false;
    }

    /**
     * Builds a new picker dialog on each call: a fresh list over stock_list or indices_list, a
     * filter box bound to that adapter, and buttons set on the shared builder. If neither radio
     * button is checked, mylist and adp keep the views from the previous call.
     */
    public void dropDown_list() {
        if (radioStocks.isChecked()) {
            dialogLayout = getLayoutInflater().inflate(R.layout.serach_view, null);
            mylist = dialogLayout.findViewById(R.id.stocks_list);
            adp = new ArrayAdapter<>(PivotPoint.this, R.layout.spinner_row, stock_list);
            mylist.setAdapter(adp);
        } else if (radioIndics.isChecked()) {
            dialogLayout = getLayoutInflater().inflate(R.layout.serach_view, null);
            mylist = dialogLayout.findViewById(R.id.stocks_list);
            adp = new ArrayAdapter<>(PivotPoint.this, R.layout.spinner_row, indices_list);
            mylist.setAdapter(adp);
        }

        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads from the filtered adapter, so the position matches the
                // row the user tapped even while a filter is active.
                stock_name.setText(mylist.getItemAtPosition(position).toString());

                if (radioIndics.isChecked()) {
                    // Only indices need Y_SYMBOL; stocks are looked up by their displayed name.
                    // The list may be filtered, so the name's row in indicesnew.csv is used.
                    Y_SYMBOL = yahoo_indices[indices_list.indexOf(stock_name.getText().toString())];
                }
                // Clearing after the pick drops any data fetched for the previous name.
                clearAll();
                // search_dialog is read at click time, after create() below has assigned it.
                search_dialog.dismiss();
            }
        });

        filterText = dialogLayout.findViewById(R.id.filterText);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke refilters the adapter bound to mylist; ArrayAdapter filters off
                // the UI thread and then refreshes the list.
                adp.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Because mBuilder is shared, the indices branch overwrites a reload action left by an
        // earlier stocks picker with an empty, no-op button.
        if (radioStocks.isChecked()) {
            mBuilder.setNegativeButton("Reload stocks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (isOnline()) {
                        // Reload runs STOCKS_LOAD, which saves the fetched symbols and re-reads
                        // stock_list. The button closes this dialog, and the next picker shows the
                        // new list.
                        new STOCKS_LOAD().execute();
                    } else {
                        display_toast("Connection error");
                    }
                }
            });
        } else {
            mBuilder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        mBuilder.setPositiveButton("Close", null);
        mBuilder.setView(dialogLayout);
        search_dialog = mBuilder.create();
        search_dialog.setCancelable(true);
        search_dialog.show();
    }

    /**
     * Downloads the stock symbol list as JSON from Constants.MY_WEB_STOCKS_LOAD, keeps the
     * "SYMBOLS" string of each entry under "data", saves the list to preferences and reloads
     * stock_list from there.
     */
    public class STOCKS_LOAD extends AsyncTask<String, String, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            ArrayList<String> loadData = new ArrayList<>();

            try {
                // When offline, it returns null before connecting, so onPostExecute leaves the
                // saved list alone and only re-reads it.
                if (!isOnline())
                    return null;
                URL url = new URL(Constants.MY_WEB_STOCKS_LOAD);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                // Lines are joined without separators, which JSON parsing does not need.
                StringBuffer buffer = new StringBuffer();
                String line;

                loadData.clear();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                String response = buffer.toString();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray data_array = jsonObject.getJSONArray("data");

                // Entries keep the feed's order. An entry without SYMBOLS throws JSONException,
                // and the whole fetch then returns null.
                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject values = data_array.getJSONObject(i);
                    String symbol = values.getString("SYMBOLS");
                    loadData.add(symbol);
                }
                return loadData;

            } catch (MalformedURLException malformedURLException) {
                malformedURLException.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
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
                // This runs on both the success and failure paths, so the connection and reader
                // are released either way.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> dataArrayList) {
            // Only a non-null list is saved, so a failed fetch keeps the previously stored
            // symbols.
            if (dataArrayList != null) {
                try {
                    preference.setStocks_list(dataArrayList);
                    super.onPostExecute(dataArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            dismissProgressDialog();

            try {
                // stock_list is re-read from preferences rather than taken from the result, so it
                // matches what was stored.
                stock_list = preference.getStringSet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the three inputs and the text labels, resets the shared quote strings to "" and
     * hides the result and today panels, leaving focus on the high field. Because values become ""
     * rather than null, the null checks in STOCK_HISTORY still pass on a cleared field.
     */
    public void clearAll() {
        high.setText("");
        low.setText("");
        close.setText("");
        open.setText("");
        prv_data.setText("");
        s_name.setText("");
        change.setText("");
        last_update.setText("");
        high.setFocusable(true);
        high.requestFocus();

        openp = "";
        ltpP = "";
        closep = "";
        tHigh = "";
        tLow = "";
        data_last = "";
        highp = "";
        lowp = "";
        update = "";
        symbol = "";
        POINTS = "";
        per = "";
        changep = "";
        CPER = "";
        THIGH = "";
        TLOW = "";
        OPEN = "";
        SPRICE = "";
        SYMBOL = "";
        LAST_DATA_DATE = "";
        LAST_UPDATE = "";

        lOpen.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout1.setVisibility(View.GONE);
        stock_strength.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard using the focused view's window token; with nothing focused, it falls
     * back to a new, unattached View so the call still has a view to read from.
     */
    public static void hideSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (null == view) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Computes both level sets from the three inputs and formats them with two decimals in
     * Locale.US, so the decimal mark is a point. Empty input shows "Please fill all data". Text
     * that Double.parseDouble rejects shows "Price format wrong" after the result layouts have
     * already been made visible.
     */
    public void calculate() {
        adShow();
        if (!high.getText().toString().isEmpty() && !low.getText().toString().isEmpty() && !close.getText().toString().isEmpty()) {

            try {
                adShow();
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                double _high = Double.parseDouble(high.getText().toString());
                double _low = Double.parseDouble(low.getText().toString());
                double _close = Double.parseDouble(close.getText().toString());

                // Worked example for high 110, low 90 and close 100: pp 100, r1 110, s1 90, r2
                // 120, s2 80, r3 140, s3 60.
                double _pp = (_high + _low + _close) / 3;

                double _r1 = (2 * _pp) - _low;
                double _s1 = (2 * _pp) - _high;

                // r1 - s1 reduces to high - low, so r2 and s2 sit one full range from pp and r3
                // and s3 sit two ranges away.
                double _r2 = _pp + (_r1 - _s1);
                double _s2 = _pp - (_r1 - _s1);

                double _r3 = _pp + (_high - _low) * 2;
                double _s3 = _pp - (_high - _low) * 2;

                r3.setText(String.format(Locale.US, "%.2f", _r3));
                // Each mid level lies halfway between two neighbouring levels; in the example rm3
                // is 130, rm2 115, rm1 105, sm1 95, sm2 85 and sm3 70.
                rm3.setText(String.format(Locale.US, "%.2f", _r2 + (_r3 - _r2) / 2));

                r2.setText(String.format(Locale.US, "%.2f", _r2));
                rm2.setText(String.format(Locale.US, "%.2f", _r1 + (_r2 - _r1) / 2));

                r1.setText(String.format(Locale.US, "%.2f", _r1));
                rm1.setText(String.format(Locale.US, "%.2f", _pp + (_r1 - _pp) / 2));

                pp.setText(String.format(Locale.US, "%.2f", _pp));

                sm1.setText(String.format(Locale.US, "%.2f", _pp - (_pp - _s1) / 2));
                s1.setText(String.format(Locale.US, "%.2f", _s1));

                sm2.setText(String.format(Locale.US, "%.2f", _s1 - (_s1 - _s2) / 2));
                s2.setText(String.format(Locale.US, "%.2f", _s2));

                sm3.setText(String.format(Locale.US, "%.2f", _s2 - (_s2 - _s3) / 2));
                s3.setText(String.format(Locale.US, "%.2f", _s3));

                //Fibonacci calculation
                double fP = (_high - _low) * 1;
                // Fibonacci offsets are the fractions 0.382, 0.618 and 1 of the range high - low,
                // added to pp for resistances and subtracted for supports; with a range of 20 they
                // are 7.64, 12.36 and 20.
                double fH1 = (_high - _low) * 0.618;
                double fH2 = (_high - _low) * 0.382;
                double fl1 = (_high - _low) * .382;
                double fl2 = (_high - _low) * 0.618;
                double fL = (_high - _low) * 1;

                //Fib resistances
                double fr_3 = _pp + fP;
                // In the example fr1 is 107.64, fr2 112.36 and fr3 120, with mids frm1 103.82,
                // frm2 110.00 and frm3 116.18.
                double fr_2 = _pp + fH1;
                double fr_1 = _pp + fH2;

                fr3.setText(String.format(Locale.US, "%.2f", fr_3));
                frm3.setText(String.format(Locale.US, "%.2f", fr_2 + (fr_3 - fr_2) / 2));

                fr2.setText(String.format(Locale.US, "%.2f", fr_2));
                frm2.setText(String.format(Locale.US, "%.2f", fr_1 + (fr_2 - fr_1) / 2));

                fr1.setText(String.format(Locale.US, "%.2f", fr_1));
                // (_pp + fH2 - _pp) is simply fH2, so frm1 is pp plus half the smallest offset.
                frm1.setText(String.format(Locale.US, "%.2f", _pp + (_pp + fH2 - _pp) / 2));

                fpp.setText(String.format(Locale.US, "%.2f", _pp));

                // In the example fs1 is 92.36, fs2 87.64 and fs3 80, with mids fsm1 96.18, fsm2
                // 90.00 and fsm3 83.82.
                double fs_1 = _pp - fl1;
                double fs_2 = _pp - fl2;
                double fs_3 = _pp - fL;

                fsm1.setText(String.format(Locale.US, "%.2f", _pp - (_pp - fs_1) / 2));
                fs1.setText(String.format(Locale.US, "%.2f", fs_1));

                fsm2.setText(String.format(Locale.US, "%.2f", fs_1 - (fs_1 - fs_2) / 2));
                fs2.setText(String.format(Locale.US, "%.2f", fs_2));

                fsm3.setText(String.format(Locale.US, "%.2f", fs_2 - (fs_2 - fs_3) / 2));
                fs3.setText(String.format(Locale.US, "%.2f", fs_3));

                adShow();
                // The keyboard is hidden only after a calculation succeeds.
                hideSoftKeyBoard(PivotPoint.this);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                display_toast("Price format wrong");
            }

        } else {
            display_toast("Please fill all data");
        }
    }

    /**
     * First step of the channel indices chain: fetches the allIndices JSON through HttpHandler and
     * copies today's open, high, low, last, percent change, point change and feed timestamp for
     * the entry whose "index" equals mySymbol.
     */
    public class NEW_INDICES_TODAY extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpHandler httpHandler = new HttpHandler();
                String allIndicesURL = "https://www.nseindia.com/api/allIndices";
                String jsonStr = httpHandler.makeServiceCall(allIndicesURL);

                if (jsonStr != null) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray data_array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject values = data_array.getJSONObject(i);
                        // Matching is an exact, case-sensitive comparison with the picker label,
                        // and the first match ends the loop.
                        if (values.getString("index").equals(mySymbol)) {
                            symbol = values.getString("index");
                            openp = String.format(Locale.US, "%.2f", values.getDouble("open"));
                            tHigh = String.format(Locale.US, "%.2f", values.getDouble("high"));
                            tLow = String.format(Locale.US, "%.2f", values.getDouble("low"));
                            ltpP = String.format(Locale.US, "%.2f", values.getDouble("last"));
                            // per is built as text such as "( 0.45 % )" and is later appended to
                            // POINTS on the change line.
                            per = "( " + String.format(Locale.US, "%.2f", values.getDouble("percentChange")) + " % )";
                            POINTS = String.format(Locale.US, "%.2f", values.getDouble("variation"));
                            update = jsonObject.getString("timestamp");
                            return jsonStr;
                        }
                    }
                } else {
                    return null;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No match and a parse error both end here with null.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // MY_WEB_URL runs whether or not the index was found here; it alone decides whether
            // the views are filled.
            if(isOnline()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MY_WEB_URL().execute();
                    }
                });
            } else {
                display_toast("Connection error");
                dismissProgressDialog();
            }
        }
    }

    /**
     * Second step of both indices chains: reads Constants.MY_WEB_INDICES_JSON and takes the
     * matching entry's last, high and low as the previous close, high and low, with the date part
     * of the feed timestamp as data_last.
     */
    private class MY_WEB_URL extends AsyncTask<Void, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... strings) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String jsonStr = null;

            try {
                URL url = new URL(Constants.MY_WEB_INDICES_JSON);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                jsonStr = buffer.toString();

                JSONObject jsonObject = new JSONObject(jsonStr);
                // The timestamp is read before the loop, so a feed without it throws JSONException
                // and returns null even when the index is present.
                String x_timeStamp = jsonObject.getString("timestamp");
                JSONArray data_array = jsonObject.getJSONArray("data");

                Log.e("Ok", jsonStr);

                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject innerJSONObject = data_array.getJSONObject(i);
                    if (innerJSONObject.getString("index").equals(mySymbol)) {
                        String datePart = "";
                        try {
                            // Everything before the first space is kept; a timestamp with no space
                            // is kept whole.
                            datePart = x_timeStamp.split(" ")[0];
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        symbol = innerJSONObject.getString("index");
                        // Values are reformatted to two decimals, which calculate() parses back
                        // into doubles.
                        closep = String.format(Locale.US, "%.2f", innerJSONObject.getDouble("last"));
                        highp = String.format(Locale.US, "%.2f", innerJSONObject.getDouble("high"));
                        lowp = String.format(Locale.US, "%.2f", innerJSONObject.getDouble("low"));
                        data_last = datePart;
                        return jsonStr;
                    }
                }

            } catch (MalformedURLException malformedURLException) {
                malformedURLException.printStackTrace();
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            // Fields are filled only when the index was found in this file. The today values shown
            // come from whichever task ran before. Otherwise only the dialog is closed.
            if (s != null) {
                s_name.setText(symbol);
                todayHigh.setText("High : " + tHigh);
                todayLow.setText("Low : " + tLow);
                high.setText(highp);
                low.setText(lowp);
                close.setText(closep);
                open.setText("Open : " + openp);
                ltp.setText("LTP : " + ltpP);
                prv_data.setText("( " + data_last + " - Data Updated )");
                last_update.setText("Last Update : " + update);
                lOpen.setVisibility(View.VISIBLE);

                change.setText(POINTS + per);

                // A POINTS value of "0.00" shows grey, a value containing a minus sign shows red,
                // and any other value shows green.
                if (POINTS.equals("0.00")) {
                    change.setTextColor(Color.parseColor("#717171"));
                    change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_black_arrow, 0);
                } else {
                    if (POINTS.contains("-")) {
                        change.setTextColor(Color.parseColor("#f7001e"));
                        change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_arrow, 0);
                    } else {
                        change.setTextColor(Color.parseColor("#009b2c"));
                        change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_arrow, 0);
                    }
                }
                dismissProgressDialog();
                // calculate() runs after the inputs are set, so the levels use the fetched
                // previous-session values.
                calculate();
                hideSoftKeyBoard(PivotPoint.this);
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * First step of the non-channel indices chain: loads the quote page for Y_SYMBOL with Jsoup
     * and picks today's values out of elements found by class name.
     */
    public class INDICES_TODAY extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String Yahoo_Details = "https://in.finance.yahoo.com/quote/";
            try {
                String yahoo_symbol = Y_SYMBOL;
                Log.e("RGa", "doInBackground: " + Y_SYMBOL);
                String Type = "?p=";
                String source = "&.tsrc=fin-srch";
                // The URL repeats the symbol as the p query parameter.
                Document document = Jsoup.connect(Yahoo_Details + yahoo_symbol + Type + yahoo_symbol + source).get();

                String tagCurrentProcise = "D(ib) Fz(18px)";
                String tagClose = "Trsdu(0.3s) Fw(b) Fz(36px) Mb(-4px) D(ib)";
                Element tagUpdate = document.getElementById("quote-market-notice");
                String tagChange = "Trsdu(0.3s) Fw(500) Pstart(10px) Fz(24px)";
                String tagTodayRange = "Ta(end) Fw(600) Lh(14px)";
                String attTodayRange = "data-test";
                String attValTodayRange = "DAYS_RANGE-value";

                Elements tClose = document.getElementsByClass(tagClose);
                // Jsoup's Elements.attr(key, value) sets that attribute on every matched element
                // and returns the same list, so the indexes below count all elements with that
                // class.
                Elements tTodayRange = document.getElementsByClass(tagTodayRange).attr(attTodayRange, attValTodayRange);
                // Match 3 is read as the day's range and match 1 as the open. A page with fewer
                // matches throws, the error is logged, and the fields keep their earlier values.
                String tagTodayRangeValue = tTodayRange.get(3).text();
                String tagSymbol = document.getElementsByClass(tagCurrentProcise).text();
                // A range such as "100.00 - 110.00" splits into tLow "100.00" and tHigh "110.00".
                String[] split = tagTodayRangeValue.split(" - ");
                ltpP = tClose.text();
                String tagChangeN = document.getElementsByClass(tagChange).text();
                changep = tagChangeN;
                openp = tTodayRange.get(1).text();
                tLow = split[0];
                tHigh = split[1];
                symbol = tagSymbol;
                // The exchange suffix is removed from the displayed symbol.
                symbol = symbol.replace(".NS", "");
                update = tagUpdate.text();
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
                dismissProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
                dismissProgressDialog();
            }
            // The result is always null; onPostExecute moves on without looking at it.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // MY_WEB_URL supplies the previous-session inputs and fills the views.
            if(isOnline()){
                new MY_WEB_URL().execute();
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * First step of the non-channel stocks chain: the same scraping as INDICES_TODAY, but for
     * SYMBOL with ".NS" appended and with the day range read from match 4 instead of 3.
     */
    public class SToday extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String Yahoo_Details = "https://in.finance.yahoo.com/quote/";
            try {
                String yahoo_symbol = SYMBOL;

                String source = ".NS";
                Document document = Jsoup.connect(Yahoo_Details + yahoo_symbol + source + "?p=" + yahoo_symbol + source).get();

                String tagCurrentProcise = "D(ib) Fz(18px)";
                String tagClose = "Trsdu(0.3s) Fw(b) Fz(36px) Mb(-4px) D(ib)";
                Element tagUpdate = document.getElementById("quote-market-notice");
                String tagChange = "Trsdu(0.3s) Fw(500) Pstart(10px) Fz(24px)";
                String tagTodayRange = "Ta(end) Fw(600) Lh(14px)";
                String attTodayRange = "data-test";
                String attValTodayRange = "DAYS_RANGE-value";

                Elements tClose = document.getElementsByClass(tagClose);
                Elements tTodayRange = document.getElementsByClass(tagTodayRange).attr(attTodayRange, attValTodayRange);
                String tagTodayRangeValue = tTodayRange.get(4).text();
                String tagSymbol = document.getElementsByClass(tagCurrentProcise).text();
                String[] split = tagTodayRangeValue.split(" - ");
                ltpP = tClose.text();
                String tagChangeN = document.getElementsByClass(tagChange).text();
                changep = tagChangeN;
                openp = tTodayRange.get(1).text();
                tLow = split[0];
                tHigh = split[1];
                symbol = tagSymbol;
                symbol = symbol.replace(".NS", "");
                update = tagUpdate.text();
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
                dismissProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
                dismissProgressDialog();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            adShow();
            if(isOnline()){
                // STOCK_HISTORY then fills in the previous session and all the views.
                new STOCK_HISTORY().execute();
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Second step of the non-channel stocks chain: scrapes the history table for SYMBOL and fills
     * the views from the previous complete row.
     */
    public class STOCK_HISTORY extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // toDay is refreshed before each run, so a screen left open into a new day still
            // compares against the current date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 0);
            String date = simpleDateFormat.format(cal.getTime());
            toDay = date;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String Yahoo_Details = "https://in.finance.yahoo.com/quote/";
            try {
                String yahoo_symbol = SYMBOL;

                String source = ".NS";
                String hisURL = "/history/";
                // result is replaced before the page is requested, so a failed request or an
                // empty page leaves an empty list rather than the previous one.
                result = new ArrayList<>();
                Document document = Jsoup.connect(Yahoo_Details + yahoo_symbol + source + hisURL).get();

                String innerClass = "td";
                // Every td cell on the page is collected, so the column positions used later
                // assume the table's first row starts at cell 0.
                Elements values = document.getElementsByTag(innerClass);

                for (int i = 0; i < values.size(); i++) {
                    result.add(values.get(i).text());
                }

                // values.get(0) throws on a page without cells, and result is then left empty.
                stock_data = values.get(0).text();
                return stock_data;

            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // result holds every table cell of the history page in document order. When the
                // first cell equals today's date, reading starts at cell 7 instead of 0, which
                // passes over today's row. High, low and close are then read from cells
                // rowStart+2, rowStart+3 and rowStart+4, for example 9, 10 and 11. If the page
                // failed or had no cells, result is empty, get(0) throws, and the "Sufficient data
                // not available" toast is shown.
                if (result != null) {
                    int rowStart = 0;
                    data_last = result.get(rowStart);
                    if (toDay != null) {
                        if (data_last.equals(toDay)) {
                            rowStart = 7;
                        }
                        data_last = result.get(rowStart);
                    }

                    // Commas are stripped so that calculate() can parse the numbers: "1,234.50"
                    // becomes "1234.50".
                    highp = result.get(rowStart + 2).trim().replace(",", "");
                    lowp = result.get(rowStart + 3).trim().replace(",", "");
                    closep = result.get(rowStart + 4).trim().replace(",", "");

                    if (openp != null) {
                        openp = openp.replace(",", "");
                    }
                    if (tLow != null) {
                        tLow = tLow.replace(",", "");
                    }
                    if (tHigh != null) {
                        tHigh = tHigh.replace(",", "");
                    }
                    if (ltpP != null) {
                        ltpP = ltpP.replace(",", "");
                    }
                    if (changep != null) {
                        changep = changep.replace(",", "");
                    }

                    // prv_data is written twice, and the second text is the one shown.
                    prv_data.setText(data_last);
                    s_name.setText(symbol);
                    todayHigh.setText("High : " + tHigh);
                    todayLow.setText("Low : " + tLow);
                    high.setText(highp);
                    low.setText(lowp);
                    close.setText(closep);
                    open.setText("Open : " + openp);
                    ltp.setText("LTP : " + ltpP);
                    prv_data.setText("( " + data_last + " - Data Updated )");
                    lOpen.setVisibility(View.VISIBLE);
                    last_update.setText("Status : " + update);
                    change.setText(changep);

                    // changep is scraped text: exactly "0.0" shows grey, text containing a minus
                    // sign shows red, and anything else shows green.
                    if (changep.equals("0.0")) {
                        change.setTextColor(Color.parseColor("#717171"));
                        change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_black_arrow, 0);
                    } else {
                        if (changep.contains("-")) {
                            change.setTextColor(Color.parseColor("#f7001e"));
                            change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_arrow, 0);
                        } else {
                            change.setTextColor(Color.parseColor("#009b2c"));
                            change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_arrow, 0);
                        }
                    }

                    dismissProgressDialog();
                    calculate();
                }
            } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                indexOutOfBoundsException.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sufficient data not available", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }

        }
    }

    /**
     * Second step of the channel stocks chain: reads the equity quote JSON for SYMBOL into the
     * upper-case fields, then writes both today's quote and the previous-session values left by
     * STOCK_YEST to the views and runs calculate().
     */
    private class STOCK_TODAY_PRICE extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {

            String NSE = "https://www.nseindia.com/api/quote-equity?symbol=";
            String stockURL = NSE + SYMBOL;
            try {

                HttpHandler httpHandler = new HttpHandler();
                String jsonStr = httpHandler.makeServiceCall(stockURL);

                if (jsonStr != null) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The info, metadata and priceInfo blocks are parsed in separate try blocks,
                    // so a missing block leaves only its own fields at their earlier values.
                    try {
                        JSONObject info = jsonObject.getJSONObject("info");
                        COMPANY_NAME = info.getString("companyName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject metaData = jsonObject.getJSONObject("metadata");
                        LAST_UPDATE = metaData.getString("lastUpdateTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject priceInfo = jsonObject.getJSONObject("priceInfo");
                        double spriceD = priceInfo.getDouble("lastPrice");
                        SPRICE = String.format(Locale.US, "%.2f", spriceD);
                        double cperD = priceInfo.getDouble("pChange");
                        CPER = String.format(Locale.US, "%.2f", cperD);
                        double pointsD = priceInfo.getDouble("change");
                        POINTS = String.format(Locale.US, "%.2f", pointsD);
                        double openD = priceInfo.getDouble("open");
                        OPEN = String.format(Locale.US, "%.2f", openD);

                        // Today's low and high come from the min and max of intraDayHighLow.
                        JSONObject intraDayHighLow = priceInfo.getJSONObject("intraDayHighLow");
                        TLOW = String.format(Locale.US, "%.2f", intraDayHighLow.getDouble("min"));
                        THIGH = String.format(Locale.US, "%.2f", intraDayHighLow.getDouble("max"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The raw JSON is returned whenever a response arrived, even if some blocks
                    // failed to parse.
                    return jsonStr;
                } else {
                    return null;
                }
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            adShow();
            // onPostExecute fills the views even when the request failed, using whatever the
            // fields hold.
            s_name.setText(COMPANY_NAME + " (" + symbol + ")");
            todayHigh.setText("High : " + THIGH);
            todayLow.setText("Low : " + TLOW);

            high.setText(highp);
            low.setText(lowp);
            close.setText(closep);
            open.setText("Open : " + OPEN);
            ltp.setText("LTP : " + SPRICE);
            prv_data.setText("( " + LAST_DATA_DATE + " - Data Updated )");
            lOpen.setVisibility(View.VISIBLE);
            last_update.setText("Status : " + LAST_UPDATE);
            // Example: POINTS "-12.40" with CPER "-0.85" shows "-12.40 (-0.85%)" in red.
            change.setText(POINTS + " (" + CPER + "%)");

            if (POINTS.equals("0.00")) {
                change.setTextColor(Color.parseColor("#717171"));
                change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_black_arrow, 0);
            } else {
                if (POINTS.contains("-")) {
                    change.setTextColor(Color.parseColor("#f7001e"));
                    change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_arrow, 0);
                } else {
                    change.setTextColor(Color.parseColor("#009b2c"));
                    change.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_arrow, 0);
                }
            }

            dismissProgressDialog();
            adShow();
            calculate();
            super.onPostExecute(response);
        }
    }

    /**
     * First step of the channel stocks chain: fetches the historical equity JSON for SYMBOL and
     * takes high, low and close from the most recent row that is not today's.
     */
    private class STOCK_YEST extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            String NSE = "https://www.nseindia.com/api/historical/cm/equity?symbol=";
            R_URL = NSE + SYMBOL;
            try {

                HttpHandler httpHandler = new HttpHandler();
                String jsonStr = httpHandler.makeServiceCall(R_URL);

                if (jsonStr != null) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.e("Ok", jsonStr);
                    int _index;

                    // Skip today's row when it is already present
                    if (jsonArray.getJSONObject(0).getString("mTIMESTAMP").equals(CURRENT_DATE)) {
                        _index = 1;
                    } else {
                        _index = 0;
                    }
                    try {
                        LAST_DATA_DATE = jsonArray.getJSONObject(_index).getString("mTIMESTAMP");
                        JSONObject values = jsonArray.getJSONObject(_index);

                        String _symbol = values.getString("CH_SYMBOL");
                        double highD = values.getDouble("CH_TRADE_HIGH_PRICE");
                        double lowD = values.getDouble("CH_TRADE_LOW_PRICE");
                        double closeD = values.getDouble("CH_CLOSING_PRICE");

                        symbol = _symbol;
                        // String.valueOf keeps the plain double text, for example 1234.5, which
                        // calculate() parses directly.
                        highp = String.valueOf(highD);
                        lowp = String.valueOf(lowD);
                        closep = String.valueOf(closeD);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return null;
                }
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is always null; the next task runs whenever the device is online.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOnline()) {
                        new STOCK_TODAY_PRICE().execute();
                    } else {
                        dismissProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * The device counts as online when an active network exists and reports both available and
     * connected; the network info is fetched three times.
     */
    public boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable() && connectivity.getActiveNetworkInfo().isConnected();
    }

    public void display_toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Shows a loaded interstitial, then closes the screen with the slide animation.
        adShow();
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void adShow() {
        // Shows the interstitial only when an ad has finished loading; otherwise nothing happens.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public ProgressDialogClass showProgressDialog(boolean isCancellable) {
        // Creates the ProgressDialogClass once and reuses it for every task chain.
        if (progressDialogClass == null) {
            progressDialogClass = new ProgressDialogClass(this);
        }
        progressDialogClass.show();
        return progressDialogClass;
    }

    public ProgressDialog showProgressDialog(CharSequence text, boolean isCancellable) {
        // Builds a new ProgressDialog with the given message and custom spinner on each call,
        // storing it where dismissProgressDialog() can close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.setCancelable(isCancellable);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        // Closes whichever progress dialogs exist. Tasks call this on errors and on completion, so
        // it may run more than once in one chain.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressDialogClass != null) {
            progressDialogClass.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Forwards the activity's pause to the current banner before the activity itself pauses.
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
        // Destroys the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadBanner() {
        // Replaces the banner with a new AdView sized to the container and starts loading it;
        // removeAllViews keeps a single banner in the container.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates, so 392.7 becomes 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }
}
