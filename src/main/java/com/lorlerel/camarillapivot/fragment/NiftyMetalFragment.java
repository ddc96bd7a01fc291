/*
 * Shows a market index's header figures and a list of its member stocks, fetched as JSON over
 * HTTP. onCreateView picks the URL, starts one of two AsyncTask parsers on it and installs a list
 * adapter. A swipe gesture repeats that, but only while a network is connected. Each task reads
 * the whole response on a worker thread, stores header values in the fragment's fields and returns
 * a new list of DataItem rows. onPostExecute hands that list to a fresh ModelAdapter and colors
 * the header by the sign of the change, and the adapter styles each row the same way and opens
 * StockSearchDetails on a tap. Each failure path stops the swipe spinner and any progress dialog.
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

public class NiftyMetalFragment extends Fragment {
    private JSONObject finalObject;
    /**
     * Shared row list: initList binds it, and each task replaces the field with a new list, so an
     * adapter built earlier keeps pointing at the old list.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    private ModelAdapter adapter;
    private String[] indices_url_array;
    /**
     * This start value is replaced in onCreateView before any task reads it.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;
    private TextView empty;
    private ListView stock_list;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Chooses the parser: true starts MOVERS, false starts OLD_MOVERS.
     */
    private boolean isMain;
    private TextView i_ltp, i_pts, i_per, i_vol, i_time,i_line,indice_name;
    private View trend;
    /**
     * shortUrl is appended to the base only in the first branch of onCreateView. time_value,
     * i_name, iltp, ipts, iper and ivol are written in a task's doInBackground and read in its
     * onPostExecute; ModelAdapter also reads time_value for every row.
     */
    private String shortUrl = "NIFTY%20METAL", time_value, i_name, iltp, ipts, iper, ivol;
    /**
     * Holds the latest dialog from either showProgressDialog overload, so dismissProgressDialog
     * can close it.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common, container, false);
        stock_list = v.findViewById(R.id.list_data);
        empty = v.findViewById(R.id.empty);
        // With the empty view attached, the list shows the empty text whenever the adapter has no
        // rows, including before the first fetch returns.
        stock_list.setEmptyView(empty);
        indice_name= v.findViewById(R.id.indices);
        i_ltp = v.findViewById(R.id.i_ltp);
        i_pts = v.findViewById(R.id.i_points);
        i_per = v.findViewById(R.id.i_per);
        i_vol = v.findViewById(R.id.i_volume);
        i_time = v.findViewById(R.id.i_time_value);
        i_line = v.findViewById(R.id.i_line);
        trend = v.findViewById(R.id.trend);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        // Set here, before the runnable and refresh listener read it, so both of them start
        // OLD_MOVERS.
        isMain = false;


        // the old server is always used
        try {
            if (0 != 0) {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL += shortUrl;
            } else {
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/cnxMetalStockWatch.json";

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // onCreateView already runs on the main thread, so runOnUiThread runs this at once instead
        // of queueing it. The task starts first, then initList binds the current, possibly empty,
        // list so the empty view shows until onPostExecute installs the result.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMain) {
                    new MOVERS().execute(NEW_URL);
                } else {
                    new OLD_MOVERS().execute(NEW_URL);
                }

                initList(dataModelList);
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task starts only with a connected network; otherwise a toast appears and
                // the spinner is stopped so it does not keep turning.
                if (isOnline()) {

                    if (isMain) {
                        new MOVERS().execute(NEW_URL);
                    } else {
                        new OLD_MOVERS().execute(NEW_URL);
                    }

                    // Rebinds the list held before this refresh; the task's own result replaces
                    // this adapter when it completes.
                    initList(dataModelList);
                } else {

                    // The toast needs an attached activity; if making it throws, the catch still
                    // stops the spinner.
                    try {
                        Toast.makeText(getActivity(), "Connection error", Toast.LENGTH_SHORT).show();
                        dismissSwipe();
                    } catch (Exception ex) {
                        ex.printStackTrace();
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
                    // The posted call runs on the main thread, where the looper check passes and
                    // the refreshing state can be read and cleared.
                    dismissSwipe();
                }
            });
            return;
        }
        // The spinner is cleared only when it is showing, so repeated calls from several failure
        // paths do nothing more.
        if (swipeRefreshLayout.isRefreshing()) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initList(List<DataItem> dataModelList) {
        // ModelAdapter keeps the list it is given by reference, so later changes to that same list
        // object show in this adapter.
        adapter = new ModelAdapter(getActivity(), R.layout.common_row, dataModelList);
        stock_list.setAdapter(adapter);
    }


    public void display_toast(String message) {
        // Uses getContext(), so it must run while the fragment is attached.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public ProgressDialog showProgressDialog(boolean cancel) {
        // A dialog still showing is closed before a new one is created, so this overload leaves
        // only one on screen; cancel decides whether the user can close it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(getContext());

        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(cancel);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }

    public ProgressDialog showProgressDialog(CharSequence message, boolean cancel) {

        // Unlike the overload above, this replaces the field without closing a dialog already
        // showing, so dismissProgressDialog can reach only the newest one.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.setCancelable(cancel);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        // The swipe spinner is stopped first, even when no dialog is showing, because failure
        // paths use this one call to end both indicators.
        dismissSwipe();
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                dismissSwipe();

                progressDialog.dismiss();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected boolean isOnline() {
        // Returns true only when an active network exists and reports itself connected; with no
        // active network the result is null, giving false.
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses the new-server JSON: header values come from the metadata object and rows from the
     * data array, with prices and changes formatted to two decimals.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataItem> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;


            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // Reads the whole body line by line; readLine drops the line breaks, which JSON
                // parsing does not need.
                while ((line = reader.readLine()) != null) {

                    buffer.append(line);
                }

                try {
                    // The field is replaced on the worker thread; the adapter bound in
                    // onCreateView still holds the earlier list.
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);


                // Header fields are read in their own try, so a missing key leaves them at the
                // previous fetch's values (null on the first fetch) while the rows are still
                // parsed.
                try {

                    time_value = parentObject.getString("timestamp");

                    JSONObject Object = parentObject.getJSONObject("metadata");
                    i_name = Object.getString("indexName");
                    // Example: a last value of 7123.456 formats as "7123.46"; Locale.US keeps a
                    // dot as the decimal mark whatever the device locale.
                    iltp = String.format(Locale.US, "%.2f", Object.getDouble("last"));
                    ipts = String.format(Locale.US, "%.2f", Object.getDouble("change"));
                    iper = String.format(Locale.US, "%.2f", Object.getDouble("percChange"));
                    ivol = String.valueOf(Object.getLong("totalTradedVolume"));


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                JSONArray parentArray = parentObject.getJSONArray("data");


                dataModelList = new ArrayList<>();
                dataModelList.clear();


                // The loop starts at 1, so the first element of data never becomes a row; a data
                // array of 16 entries gives at most 15 rows.
                for (int i = 1; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    DataItem item = new DataItem();
                    // Each row has its own try, so an entry missing a key is dropped and the rest
                    // are still added.
                    try {
                        item.setSymbol(finalObject.getString("symbol"));
                        item.setTrdVolM(String.valueOf(finalObject.getLong("totalTradedVolume")));
                        item.setLtP(String.format(Locale.US, "%.2f", finalObject.getDouble("lastPrice")));
                        item.setPer(String.format(Locale.US, "%.2f", finalObject.getDouble("pChange")));
                        item.setPtsC(String.format(Locale.US, "%.2f", finalObject.getDouble("change")));

                        dataModelList.add(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


                return dataModelList;

            } catch (java.io.IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
                dismissProgressDialog();
            } finally {
                // Runs on success as well, after the return value is computed, closing the
                // connection and then the reader.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<DataItem> result) {
            // Runs on the main thread, and AsyncTask makes the fields written in doInBackground
            // visible here.
            super.onPostExecute(result);
            if (result != null) {
                try {
                    dismissProgressDialog();
                    // A fresh adapter over the returned list replaces the one from initList, whose
                    // list the background step no longer shares.
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);

                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: " + ivol + " shares");



                    try {
                        // Keeps only the text before the first space of the timestamp, so "A B"
                        // becomes "NSE:A". The value is stored for the rows; i_time is not set
                        // here.
                        String[] time = time_value.split(" ");
                        time_value = "NSE:" + time[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The header style follows the formatted change string: exactly "0.00" picks
                    // the neutral color and black arrow, any "-" the red arrow, anything else the
                    // green arrow. For example, "-12.35" shows red and "4.10" shows green.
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


                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }
    }

    /**
     * Parses the feed that onCreateView selects. Header values come from the first entry of
     * latestData plus the top-level time and trdVolumesumMil, and rows come from the data entries,
     * kept as the server's strings.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataItem> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;


            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {

                    buffer.append(line);
                }

                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);


                try {

                    time_value = parentObject.getString("time");
                    JSONArray Object = parentObject.getJSONArray("latestData");
                    i_name = Object.getJSONObject(0).getString("indexName");
                    iltp = Object.getJSONObject(0).getString("ltp");
                    // Commas are stripped so "7,123.45" shows as "7123.45"; ch and per get the
                    // same treatment, which also lets the "0.00" comparison in onPostExecute
                    // match.
                    iltp = iltp.replace(",", "");

                    ipts = Object.getJSONObject(0).getString("ch");
                    ipts = ipts.replace(",", "");

                    iper = Object.getJSONObject(0).getString("per");
                    iper = iper.replace(",", "");

                    ivol = parentObject.getString("trdVolumesumMil");


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                JSONArray parentArray = parentObject.getJSONArray("data");


                dataModelList = new ArrayList<>();
                dataModelList.clear();


                // Unlike in MOVERS, the loop starts at 0, so every data entry can become a row.
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    DataItem item = new DataItem();
                    try {
                        item.setSymbol(finalObject.getString("symbol"));
                        // The volume text gets " L" appended to the server value.
                        item.setTrdVolM(finalObject.getString("trdVol") + " L");
                        item.setLtP(finalObject.getString("ltP"));
                        item.setPer(finalObject.getString("per"));
                        item.setPtsC(finalObject.getString("ptsC"));

                        dataModelList.add(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


                return dataModelList;

            } catch (java.io.IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
                dismissProgressDialog();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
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
                    // The header price was already stripped of commas in doInBackground, so this
                    // second replace leaves it unchanged.
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);

                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: " + ivol + " M shares");



                    try {
                        // Takes the first two space-separated tokens and drops commas, so a time
                        // "A, B C" gives "NSE: A B". With fewer than two tokens the access throws
                        // and is caught below, leaving i_time unchanged while the header is still
                        // colored.
                        String[] time = time_value.split(" ");
                        time_value = "NSE: " + time[0] + " " + time[1];
                        time_value = time_value.replace(",", "");
                        i_time.setText(time_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same sign rule as in MOVERS, applied to the comma-stripped ch string.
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


                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }
    }

    /**
     * Binds DataItem rows to R.layout.common_row using its own reference to the list passed in;
     * the context must be an Activity, because the constructor casts it to get a LayoutInflater.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private List<DataItem> dataModelList;
        private LayoutInflater inflater;
        private int resource;

        public ModelAdapter(Context context, int resource, List<DataItem> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            inflater = ((Activity) context).getLayoutInflater();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses convertView when the list recycles a row and inflates only for a new one,
            // with no parent given.
            if (view == null && inflater != null) {
                view = inflater.inflate(resource, null);
            }
            TextView symbol = view.findViewById(R.id.symbol);
            TextView ltp = view.findViewById(R.id.ltp);
            TextView per_pts = view.findViewById(R.id.points);
            TextView per = view.findViewById(R.id.per);
            TextView volume = view.findViewById(R.id.volume);
            TextView time = view.findViewById(R.id.time_value);
            TextView line = view.findViewById(R.id.line);
            String pts;
            // All text and color setting shares one try, so a row with a null field stops partway
            // and keeps what the recycled view showed for the rest.
            try {
                symbol.setText(dataModelList.get(position).getSymbol());
                per_pts.setText(dataModelList.get(position).getPtsC());
                per.setText(dataModelList.get(position).getPer() + " %");
                ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
                volume.setText("Vol: " + dataModelList.get(position).getTrdVolM() + " shares");

                // Every row shows the same fragment-level time_value from the latest fetch.
                time.setText(time_value);

                pts = dataModelList.get(position).getPtsC();

                // Same sign rule as the header: "0.00" is neutral, a "-" is red, anything else is
                // green.
                if (pts.equals("0.00")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    per_pts.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    per_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);

                } else if (pts.contains("-")) {
                    line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    per_pts.setTextColor(Color.parseColor("#f7001e"));
                    per.setTextColor(Color.parseColor("#f7001e"));
                    per_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    line.setBackgroundColor(Color.parseColor("#009b2c"));
                    per_pts.setTextColor(Color.parseColor("#009b2c"));
                    per.setTextColor(Color.parseColor("#009b2c"));
                    per_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // position is captured as final, so a tap opens StockSearchDetails with this row's
            // symbol under the "myScrip" extra; each bind sets a new listener, replacing the one
            // on a recycled view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), StockSearchDetails.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
