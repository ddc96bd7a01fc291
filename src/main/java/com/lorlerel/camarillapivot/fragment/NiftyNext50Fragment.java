/*
 * Shows one stock index and its member stocks in a pull-to-refresh list built from a JSON feed
 * fetched over HTTP. onCreateView picks the feed address from isMain and starts either MOVERS or
 * OLD_MOVERS. Each task downloads and parses the feed on a worker thread into the shared header
 * fields, time_value and a new row list; its onPostExecute then binds a fresh ModelAdapter and
 * fills and colours the index header. The two tasks read differently shaped feeds: MOVERS formats
 * the numbers itself, while OLD_MOVERS copies the feed's strings. Every failure path ends in
 * dismissProgressDialog, which stops the refresh spinner from any thread.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tasks and the adapter share the fields below. The fragment has to be attached while a task
 * finishes, because onPostExecute and ModelAdapter call getActivity and getContext.
 */
public class NiftyNext50Fragment extends Fragment {

    /**
     * A new adapter replaces this one on every successful fetch and on every call to initList; the
     * old one is never updated in place.
     */
    private ModelAdapter adapter;

    private String[] indices_url_array;
    private JSONObject finalObject;
    /**
     * Header values for the index. doInBackground writes them on the worker thread and
     * onPostExecute reads them on the main thread, and AsyncTask makes those writes visible there.
     * A failed parse leaves the values from the previous fetch, or null on the first one.
     */
    private String iltp;
    private String iper;
    private String ipts;
    private String ivol;
    private String i_name;
    private boolean isMain;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ProgressDialog progressDialog;
    /**
     * Raw feed time in doInBackground, reformatted with an "NSE:" prefix in onPostExecute. Each
     * row reads this field when it is drawn, so rows show whatever value it holds at that moment.
     */
    private String time_value;

    /**
     * Each parse assigns a new list to this field on the worker thread. An adapter built earlier
     * keeps the list object it was given and does not see the new rows.
     */
    private List<DataItem> dataModelList = new ArrayList<>();

    private ListView stock_list;
    private TextView empty, indice_name, i_ltp, i_pts, i_per, i_vol, i_time, i_line;
    private View trend;
    /**
     * Starts as the base address for the newer feed; onCreateView overwrites it before any task
     * runs.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;

    /**
     * URL-encoded suffix that is appended to the base address only when isMain is true.
     */
    private String shortUrl = "NIFTY%20NEXT%2050";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View root_view = inflater.inflate(R.layout.fragment_common, viewGroup, false);
        stock_list = root_view.findViewById(R.id.list_data);
        empty = root_view.findViewById(R.id.empty);
        stock_list.setEmptyView(empty);

        indice_name = root_view.findViewById(R.id.indices);
        i_ltp = root_view.findViewById(R.id.i_ltp);
        i_pts = root_view.findViewById(R.id.i_points);
        i_per = root_view.findViewById(R.id.i_per);
        i_vol = root_view.findViewById(R.id.i_volume);
        i_time = root_view.findViewById(R.id.i_time_value);
        i_line = root_view.findViewById(R.id.i_line);

        trend = root_view.findViewById(R.id.trend);
        swipeRefreshLayout = root_view.findViewById(R.id.swipeRefresh);

        // With isMain false, the else branch below sets the fixed legacy feed address, and the
        // refresh listener below starts OLD_MOVERS.
        isMain = false;
        try {
            if (isMain == true) {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL = NEW_URL + shortUrl;
            } else {
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/juniorNiftyStockWatch.json";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onCreateView already runs on the main thread, so runOnUiThread runs this block at once.
        // AsyncTask.execute must be called from the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMain == true) {
                    new MOVERS().execute(NEW_URL);
                } else {
                    new OLD_MOVERS().execute(NEW_URL);
                }
                // Binds the current list right away so the empty view can show while the fetch
                // runs. The task's onPostExecute later swaps in a new adapter.
                initList(dataModelList);
            }
        });

        // A pull gesture turns on the spinner. Every branch here has to lead to dismissSwipe,
        // either directly or through a task's dismissProgressDialog, or the spinner keeps
        // spinning.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Checks only for an active, connected network. The request can still fail, and
                // that failure is handled inside the task.
                if (isOnline()) {
                    if (isMain == true) {
                        new MOVERS().execute(NEW_URL);
                    } else {
                        new OLD_MOVERS().execute(NEW_URL);
                    }
                    initList(dataModelList);
                } else {
                    try {
                        Toast.makeText(getActivity(), "Connection error", Toast.LENGTH_SHORT).show();
                        // Also called from the catch, so the spinner stops even when the toast
                        // cannot be shown.
                        dismissSwipe();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        dismissSwipe();
                    }
                }
            }
        });

        return root_view;
    }

    /**
     * Builds a new adapter over the list passed in. The adapter keeps that list object, so a later
     * reassignment of the dataModelList field does not change it.
     */
    private void initList(List<DataItem> dataModelList) {
        adapter = new ModelAdapter(getActivity(), R.layout.common_row, dataModelList);
        stock_list.setAdapter(adapter);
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
        // Stopping is skipped when no refresh is showing, so this is a no-op for fetches started
        // from onCreateView.
        if (swipeRefreshLayout.isRefreshing()) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one DataItem per row. Each row lists symbol, price, change, percent, volume and the
     * shared time_value, and is coloured by the sign of the change.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private List<DataItem> dataModelList;
        private int resource;
        private LayoutInflater inflater;

        public ModelAdapter(Context context, int resource, List<DataItem> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            // The context must be an Activity for this cast. The fragment always passes
            // getActivity().
            inflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they come. A new row is inflated only when none is
            // supplied.
            if (convertView == null) {
                if (inflater != null)
                    convertView = inflater.inflate(resource, null);
            }
            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            TextView points = convertView.findViewById(R.id.points);
            TextView per = convertView.findViewById(R.id.per);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView time_value_view = convertView.findViewById(R.id.time_value);
            TextView change_line = convertView.findViewById(R.id.line);
            // If a DataItem getter returns null, the exception skips the setters that follow, so
            // that row keeps partly old text.
            try {
                symbol.setText(dataModelList.get(position).getSymbol());
                points.setText(dataModelList.get(position).getPtsC());
                per.setText(dataModelList.get(position).getPer() + " %");
                // Drops thousands separators, so "1,234.50" is shown as "1234.50".
                ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
                volume.setText("Vol: " + dataModelList.get(position).getTrdVolM() + " shares");
                time_value_view.setText(time_value);

                // The exact string "0.00" is grey, anything containing "-" is red, and everything
                // else is green. For example "-12.35" is red and "4.10" is green. Each branch sets
                // line, both text colours and the arrow, so a recycled row never keeps the colours
                // of the stock it showed before.
                String trend = dataModelList.get(position).getPtsC();
                if (trend.equals("0.00")) {
                    change_line.setBackgroundColor(Color.parseColor("#717171"));
                    points.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else if (trend.contains("-")) {
                    change_line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    points.setTextColor(Color.parseColor("#f7001e"));
                    per.setTextColor(Color.parseColor("#f7001e"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    change_line.setBackgroundColor(Color.parseColor("#009b2c"));
                    points.setTextColor(Color.parseColor("#009b2c"));
                    per.setTextColor(Color.parseColor("#009b2c"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The position is captured per row. A tap opens the detail screen with that row's
            // symbol as the "myScrip" extra.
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
     * Fetches the newer feed, where index data sits under "metadata" and prices are numbers. Those
     * numbers are formatted here to two decimals.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataItem> doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader = null;

            try {
                try {
                    // Only the first argument is used as the address. A malformed address throws
                    // and ends in the catches below.
                    URL url = new URL(strings[0]);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    // Lines are joined without separators. This is harmless for JSON, which does
                    // not depend on line breaks.
                    while ((line = bufferedReader.readLine()) != null) {
                        buffer.append(line);
                    }

                    try {
                        dataModelList = new ArrayList<>();
                        dataModelList.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String jsonString = buffer.toString();
                    JSONObject jsonObject1 = new JSONObject(jsonString);
                    // The header is parsed in its own try. A missing or malformed "metadata" keeps
                    // the old header values but still lets the rows below be parsed.
                    try {
                        time_value = jsonObject1.getString("timestamp");
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("metadata");
                        i_name = jsonObject2.getString("indexName");
                        // Locale.US fixes the dot as the decimal mark with no grouping, so 1234.5
                        // becomes "1234.50" and -3.1 becomes "-3.10". Those are the forms that
                        // getView and the header colour test expect.
                        iltp = String.format(Locale.US, "%.2f", jsonObject2.getDouble("last"));
                        ipts = String.format(Locale.US, "%.2f", jsonObject2.getDouble("change"));
                        iper = String.format(Locale.US, "%.2f", jsonObject2.getDouble("percChange"));
                        ivol = String.valueOf(jsonObject2.getLong("totalTradedVolume"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONArray jsonArray = jsonObject1.getJSONArray("data");

                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                    // Starts at index 1, so the first element of "data" never becomes a row; a
                    // 51-element array yields at most 50 rows.
                    for (int i = 1; i < jsonArray.length(); i++) {
                        JSONObject innerJsonObject = jsonArray.getJSONObject(i);
                        DataItem item = new DataItem();
                        // A row with a missing or non-numeric field is dropped, and the remaining
                        // rows are still added.
                        try {
                            item.setSymbol(innerJsonObject.getString("symbol"));
                            item.setTrdVolM(String.valueOf(innerJsonObject.getLong("totalTradedVolume")));
                            item.setLtP(String.format(Locale.US, "%.2f", innerJsonObject.getDouble("lastPrice")));
                            item.setPer(String.format(Locale.US, "%.2f", innerJsonObject.getDouble("pChange")));
                            item.setPtsC(String.format(Locale.US, "%.2f", innerJsonObject.getDouble("change")));
                            dataModelList.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The finally block still runs after this return, closing the connection and
                    // reader.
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
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<DataItem> result) {
            super.onPostExecute(result);
            // A null result means the fetch or parse failed. The list and header then keep their
            // previous contents, and the spinner was already stopped in doInBackground.
            if (result != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    // The header fields are filled in a separate try in doInBackground. If one of
                    // them is still null, this replace or the equals below throws, and the catch
                    // skips the rest of the header; the list is already bound.
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: " + ivol + " shares");
                    try {
                        // Keeps only the text before the first space. For "A B" the field becomes
                        // "NSE:A".
                        String[] split_time = time_value.split(" ");
                        time_value = "NSE:" + split_time[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Because the values were formatted with "%.2f", a zero change reads "0.00"
                    // and a fall starts with "-". A tiny fall such as -0.001 formats to "-0.00"
                    // and shows red.
                    if (ipts.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (ipts.contains("-")) {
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

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the legacy feed, where index data is the first element of "latestData" and every
     * value is already a string. The strings are copied rather than reformatted.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataItem> doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader = null;

            try {
                try {
                    URL url = new URL(strings[0]);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        buffer.append(line);
                    }

                    try {
                        dataModelList = new ArrayList<>();
                        dataModelList.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String jsonString = buffer.toString();
                    JSONObject jsonObject1 = new JSONObject(jsonString);
                    try {
                        // As in MOVERS, a header parse failure keeps the old header values and
                        // lets the rows still be read.
                        time_value = jsonObject1.getString("time");
                        JSONArray jsonArray_detailed = jsonObject1.getJSONArray("latestData");

                        // Only element 0 of "latestData" is read. An empty array throws here,
                        // which abandons the header but not the rows.
                        i_name = jsonArray_detailed.getJSONObject(0).getString("indexName");
                        iltp = jsonArray_detailed.getJSONObject(0).getString("ltp");
                        iltp = iltp.replace(",", "");

                        ipts = jsonArray_detailed.getJSONObject(0).getString("ch");
                        ipts = ipts.replace(",", "");

                        iper = jsonArray_detailed.getJSONObject(0).getString("per");
                        iper = iper.replace(",", "");

                        ivol = jsonObject1.getString("trdVolumesumMil");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONArray jsonArray = jsonObject1.getJSONArray("data");

                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                    // Unlike MOVERS, this loop starts at index 0, so every element of "data"
                    // becomes a row.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject innerJsonObject = jsonArray.getJSONObject(i);
                        DataItem item = new DataItem();
                        try {
                            item.setSymbol(innerJsonObject.getString("symbol"));
                            // The feed's volume string is kept as is, with " L" appended; for
                            // example "12.5" becomes "12.5 L".
                            item.setTrdVolM(innerJsonObject.getString("trdVol") + " L");
                            item.setLtP(innerJsonObject.getString("ltP"));
                            item.setPer(innerJsonObject.getString("per"));
                            item.setPtsC(innerJsonObject.getString("ptsC"));
                            dataModelList.add(item);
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
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<DataItem> result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    // The header fields are filled in a separate try in doInBackground. If one of
                    // them is still null, this replace or the equals below throws, and the catch
                    // skips the rest of the header; the list is already bound.
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    // The volume comes straight from "trdVolumesumMil", so the unit text is added
                    // here.
                    i_vol.setText("Vol: " + ivol + " M shares");
                    try {
                        // Keeps the first two space-separated tokens and strips commas: "X, Y Z"
                        // becomes "NSE: X, Y" and then "NSE: X Y". With fewer than two tokens the
                        // index access throws, and i_time keeps its old text.
                        String[] split_time = time_value.split(" ");
                        time_value = "NSE: " + split_time[0] + " " + split_time[1];
                        time_value = time_value.replace(",", "");
                        i_time.setText(time_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // These are raw feed strings, so only a change of exactly "0.00" is grey. A
                    // value like "0" or "0.0" falls through to green.
                    if (ipts.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (ipts.contains("-")) {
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

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses getContext, which is null once the fragment is detached.
     */
    public void display_toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog that is already showing is dismissed before this one replaces it in progressDialog,
     * so only the latest dialog is tracked.
     */
    public ProgressDialog showProgressDialog(boolean cancelable) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(cancelable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Same as the one-argument form but with a caller-supplied message. It does not dismiss a
     * dialog that is already showing before it replaces the reference.
     */
    public ProgressDialog showProgressDialog(CharSequence message, boolean cancelable) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Always stops the refresh spinner first, even when no dialog exists. dismissSwipe reposts
     * itself to the main thread when called from a task's worker thread.
     */
    public void dismissProgressDialog() {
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
     * Returns false when there is no active network at all, since getActiveNetworkInfo then
     * returns null, and also when one exists but is not connected.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
