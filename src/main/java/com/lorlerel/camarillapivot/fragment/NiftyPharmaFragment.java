/*
 * Shows a list of stocks under a header for their index, loaded as JSON over HTTP and reloaded by
 * a swipe gesture. onCreateView picks an endpoint and a parser task by isMain, which it sets to
 * false, so OLD_MOVERS runs with the fixed URL; MOVERS reads a different JSON layout from the base
 * URL plus the index name. Either task fills shared fields (row list, index name, price, change,
 * percent, volume, time) on its worker thread, then in onPostExecute on the main thread binds a
 * new ModelAdapter and paints the header. ModelAdapter colors each row by its change and opens
 * StockSearchDetails on tap, while dismissSwipe and dismissProgressDialog stop the spinner and
 * dialog from success and failure paths.
 */
package com.lorlerel.camarillapivot.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlerel.camarillapivot.Constants.Constants;
import com.lorlerel.camarillapivot.R;
import com.lorlerel.camarillapivot.StockSearchDetails;
import com.lorlerel.camarillapivot.models.DataItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loaded state lives in instance fields that the task classes write in doInBackground and read
 * back in onPostExecute; AsyncTask makes the worker's writes visible to onPostExecute.
 */
public class NiftyPharmaFragment extends Fragment {

    /**
     * Each parse assigns a new ArrayList to this field rather than filling the old one, so an
     * adapter built earlier keeps the old list and the screen only changes when onPostExecute
     * installs a new adapter.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    private ListView stock_list;
    private ModelAdapter adapter;

    private JSONObject finalObject;
    /**
     * True selects the MOVERS endpoint and parser, false selects OLD_MOVERS; onCreateView sets it
     * before either is chosen.
     */
    private boolean isMain;
    /**
     * Overwritten in onCreateView before any task runs, so the initializer only matters until
     * then.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;
    private TextView i_ltp, i_pts, i_per, i_vol, i_time, indice_name, empty;
    /**
     * Written by a task's doInBackground and shown by its onPostExecute. time_value is also read
     * by every row in getView, so rows show whatever value it holds at the moment they are bound.
     */
    private String i_name, iltp, ipts, iper, ivol, time_value;
    private View trend;
    private TextView i_line;
    private Preferences preference;
    private String[] indices_url_array;
    /**
     * URL-encoded index name appended to the base URL for MOVERS; %20 encodes a space.
     */
    private String shortUrl = "NIFTY%20PHARMA";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by showProgressDialog; dismissProgressDialog closes only the dialog this field refers
     * to.
     */
    private ProgressDialog progressDialog;


    public NiftyPharmaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common,container,false);
        stock_list = v.findViewById(R.id.list_data);
        empty = v.findViewById(R.id.empty);
        // The empty view shows whenever the adapter has no rows, which holds from first display
        // until a load succeeds.
        stock_list.setEmptyView(empty);
        indice_name = v.findViewById(R.id.indices);
        i_ltp = v.findViewById(R.id.i_ltp);
        i_pts = v.findViewById(R.id.i_points);
        i_per = v.findViewById(R.id.i_per);
        i_vol = v.findViewById(R.id.i_volume);
        i_time = v.findViewById(R.id.i_time_value);
        i_line = v.findViewById(R.id.i_line);
        trend = v.findViewById(R.id.trend);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        isMain = false;

        // isMain was just set to false, so only the else branch runs and the response at this URL
        // must match the layout OLD_MOVERS parses.
        try {
            if (isMain) {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL = NEW_URL + shortUrl;
            } else {
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/cnxPharmaStockWatch.json";

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onCreateView already runs on the main thread, where runOnUiThread runs the Runnable at
        // once. execute returns immediately; initList then binds whatever list the field holds
        // now, empty on first load, and the task's onPostExecute later swaps in an adapter over
        // the parsed rows.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMain)
                    new MOVERS().execute(NEW_URL);
                else
                    new OLD_MOVERS().execute(NEW_URL);
                initList(dataModelList);
            }
        });

        // A swipe starts a new load only when a network is connected; otherwise the spinner the
        // gesture started has to be stopped here, because no task will reach
        // dismissProgressDialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (isOnline()) {
                    if (isMain)
                        new MOVERS().execute(NEW_URL);
                    else
                        new OLD_MOVERS().execute(NEW_URL);
                    initList(dataModelList);
                } else {
                    // If showing the toast throws, the catch still stops the spinner.
                    try {
                        Toast.makeText(getActivity(), "Connection error", Toast.LENGTH_SHORT).show();
                        dismissSwipe();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissSwipe();
                    }
                }
            }
        });
        return v;
    }
    public void dismissSwipe() {
        // A task's failure path calls this from its worker thread, where the spinner can't be
        // stopped, so it is stopped on the main thread instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    dismissSwipe();
                }
            });
            return;
        }
        // Only a running spinner is stopped, so the repeated calls made by dismissProgressDialog
        // have no further effect.
        if (swipeRefreshLayout.isRefreshing()) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The adapter keeps a reference to the list object passed here, not to the field, so later
     * reassignments of dataModelList do not reach it.
     */
    private void initList(List<DataItem> listData) {
        adapter = new ModelAdapter(getActivity(), R.layout.common_row, listData);
        stock_list.setAdapter(adapter);
    }

    /**
     * Inner class so that getView can read the fragment's time_value and call its startActivity.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private List<DataItem> dataModelList;
        private LayoutInflater inflater;
        private int resource;


        /**
         * context must be an Activity because it is cast to one to get the layout inflater; the
         * callers pass getActivity().
         */
        public ModelAdapter(Context context, int resource, List<DataItem> objects) {

            super(context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            Activity activity = (Activity) context;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when no recycled view is given; a recycled row gets its
            // text and colors set again below.
            if (convertView == null)

                if (inflater != null)
                    convertView = inflater.inflate(resource, null);

            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            TextView pts = convertView.findViewById(R.id.points);
            TextView per = convertView.findViewById(R.id.per);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView time = convertView.findViewById(R.id.time_value);
            TextView line = convertView.findViewById(R.id.line);

            // A failure on any value, such as a null string, is logged and leaves the rest of that
            // row as it was, including text left from a recycled view.
            try {
                symbol.setText(dataModelList.get(position).getSymbol());
                pts.setText(dataModelList.get(position).getPtsC());
                per.setText(dataModelList.get(position).getPer() + " %");
                String l = dataModelList.get(position).getLtP();
                // Commas are removed from the price, e.g. 1,234.50 becomes 1234.50; values
                // formatted by MOVERS never contain one.
                l = l.replace(",", "");
                ltp.setText(l);

                String vol = dataModelList.get(position).getTrdVolM();
                volume.setText("Vol: " + vol + " shares");
                time.setText(time_value);

                // Same color rule as the header: exactly 0.00 is grey, any text with a minus sign
                // is red, anything else green. A change of -2.15 gives red text, a red bar and the
                // red arrow; 3.40 gives green.
                String change = dataModelList.get(position).getPtsC();
                if (change.equals("0.00")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    pts.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else {
                    if (change.contains("-")) {
                        line.setBackgroundColor(Color.parseColor("#fff7001e"));
                        pts.setTextColor(Color.parseColor("#f7001e"));
                        per.setTextColor(Color.parseColor("#f7001e"));
                        pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                    } else {
                        line.setBackgroundColor(Color.parseColor("#009b2c"));
                        pts.setTextColor(Color.parseColor("#009b2c"));
                        per.setTextColor(Color.parseColor("#009b2c"));
                        pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // position is captured per binding, so a recycled row opens the symbol of the item it
            // was last bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), StockSearchDetails.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }


    /**
     * Parses a layout with a metadata object for the index and a data array of stocks, formatting
     * numbers to two decimals; chosen when isMain is true.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>> {
        @Override
        protected List<DataItem> doInBackground(String... strings) {
            HttpURLConnection con = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(strings[0]);
                con = (HttpURLConnection) url.openConnection();
                con.connect();

                InputStream stream = con.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                // clear dataModelList
                try {
                    // The list is replaced before parsing, so a later failure leaves the field
                    // holding an empty list.
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String responseString = buffer.toString();
                JSONObject jsonObject = new JSONObject(responseString);

                // Header values are parsed in their own try, so a missing metadata key keeps the
                // previous header values but still lets the stock rows load.
                try {
                    time_value = jsonObject.getString("timestamp");
                    JSONObject best = jsonObject.getJSONObject("metadata");
                    i_name = best.getString("indexName");
                    // Locale.US forces a dot as decimal separator and %.2f rounds, e.g. 1234.567
                    // becomes 1234.57, which gives the 0.00 form the color test compares against.
                    iltp = String.format(Locale.US, "%.2f", best.getDouble("last"));
                    ipts = String.format(Locale.US, "%.2f", best.getDouble("change"));
                    iper = String.format(Locale.US, "%.2f", best.getDouble("percChange"));
                    ivol = String.valueOf(best.getLong("totalTradedVolume"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                JSONArray array = jsonObject.getJSONArray("data");
                dataModelList = new ArrayList<>();
                dataModelList.clear();
                // Starts at index 1, so element 0 of data never becomes a row; a 5-element array
                // gives 4 rows.
                for (int i = 1; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    DataItem data = new DataItem();
                    // A stock missing any key is skipped rather than added half-filled.
                    try {
                        data.setSymbol(object.getString("symbol"));
                        data.setTrdVolM(String.valueOf(object.getLong("totalTradedVolume")));
                        data.setLtP(String.format(Locale.US, "%.2f", object.getDouble("lastPrice")));
                        data.setPer(String.format(Locale.US, "%.2f", object.getDouble("pChange")));
                        data.setPtsC(String.format(Locale.US, "%.2f", object.getDouble("change")));

                        dataModelList.add(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Success returns the list; every exception path falls through to return null,
                // which onPostExecute ignores.
                return dataModelList;
            } catch (IOException e) {
                e.printStackTrace();
                // This runs on the worker thread; dismissSwipe posts the spinner stop to the main
                // thread.
                dismissProgressDialog();
            } catch (NullPointerException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    dismissProgressDialog();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<DataItem> stockList) {
            super.onPostExecute(stockList);

            // A null result changes nothing on screen; the failure path has already stopped the
            // spinner.
            if (stockList != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, stockList);
                    stock_list.setAdapter(adapter);
                    // If header parsing failed on the first load, iltp is null and its replace
                    // throws; the catch below then skips the rest of the header, though the new
                    // list is already bound.
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: " + ivol + " shares");
                    try {
                        // Keeps only the timestamp text before the first space, prefixed with
                        // NSE:. The header time view is not set here; rows pick up the new value
                        // when they are bound.
                        String[] times = time_value.split(" ");
                        time_value = "NSE:"+times[0] ;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String pts = ipts;
                    if (pts.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else {
                        if (pts.contains("-")) {
                            i_line.setBackgroundColor(Color.parseColor("#fff7001e"));
                            i_per.setTextColor(Color.parseColor("#f7001e"));
                            i_pts.setTextColor(Color.parseColor("#f7001e"));
                            i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                        } else {
                            i_line.setBackgroundColor(Color.parseColor("#009b2c"));
                            i_pts.setTextColor(Color.parseColor("#009b2c"));
                            i_per.setTextColor(Color.parseColor("#009b2c"));
                            i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses a layout with a time string, a latestData array whose first element describes the
     * index, a summed volume in millions, and a data array of stocks whose values come as
     * preformatted strings.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>> {
        @Override
        protected List<DataItem> doInBackground(String... strings) {
            HttpURLConnection con = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(strings[0]);
                con = (HttpURLConnection) url.openConnection();
                con.connect();

                InputStream stream = con.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                // clear dataModelList
                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String responseString = buffer.toString();
                JSONObject jsonObject = new JSONObject(responseString);

                try {
                    // Values arrive as strings; commas are stripped so the header shows 12345.60
                    // rather than 12,345.60 and the sign test sees plain digits.
                    time_value = jsonObject.getString("time");
                    JSONArray best = jsonObject.getJSONArray("latestData");
                    i_name = best.getJSONObject(0).getString("indexName");
                    iltp = best.getJSONObject(0).getString("ltp");
                    iltp = iltp.replace(",", "");
                    ipts = best.getJSONObject(0).getString("ch");
                    ipts = ipts.replace(",", "");
                    iper = best.getJSONObject(0).getString("per");
                    iper = iper.replace(",", "");
                    ivol = jsonObject.getString("trdVolumesumMil");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                JSONArray array = jsonObject.getJSONArray("data");
                dataModelList = new ArrayList<>();
                dataModelList.clear();
                // Unlike MOVERS, every element of data becomes a row, starting at index 0.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    DataItem data = new DataItem();
                    try {
                        data.setSymbol(object.getString("symbol"));
                        // The server text keeps an L suffix, so the row reads Vol: value L shares.
                        data.setTrdVolM(object.getString("trdVol") + " L");
                        data.setLtP(object.getString("ltP"));
                        data.setPer(object.getString("per"));
                        data.setPtsC(object.getString("ptsC"));

                        dataModelList.add(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return dataModelList;
            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    dismissProgressDialog();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<DataItem> stockList) {
            super.onPostExecute(stockList);

            if (stockList != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, stockList);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: " + ivol + " M shares");
                    try {
                        // Keeps the first two space-separated tokens and removes commas, so a time
                        // of A, B C becomes NSE: A B. With fewer than two tokens, times[1] throws
                        // and the header time is left unset.
                        String[] times = time_value.split(" ");
                        time_value = "NSE: " + times[0] + " " + times[1];
                        time_value = time_value.replace(",", "");
                        i_time.setText(time_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String pts = ipts;
                    // These strings are not reformatted, so the grey case needs the server to send
                    // exactly 0.00; 0 or 0.0 would show green.
                    if (pts.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else {
                        if (pts.contains("-")) {
                            i_line.setBackgroundColor(Color.parseColor("#fff7001e"));
                            i_per.setTextColor(Color.parseColor("#f7001e"));
                            i_pts.setTextColor(Color.parseColor("#f7001e"));
                            i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                        } else {
                            i_line.setBackgroundColor(Color.parseColor("#009b2c"));
                            i_pts.setTextColor(Color.parseColor("#009b2c"));
                            i_per.setTextColor(Color.parseColor("#009b2c"));
                            i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses getContext(), so the fragment has to be attached when this is called.
     */
    public void display_toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog still showing is closed before the field is replaced, so the field never loses
     * track of an open one.
     */
    public ProgressDialog showProgressDialog(boolean isCancelable) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(isCancelable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Unlike the one-argument form, this does not close a dialog already showing before the field
     * is overwritten.
     */
    public ProgressDialog showProgressDialog(CharSequence message, boolean isCancelable) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        // The spinner is stopped in every case, so a caller with no dialog open still ends the
        // swipe.
        dismissSwipe();
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                dismissSwipe();
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no request is made to
     * check reachability.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else
            return false;
    }
}
