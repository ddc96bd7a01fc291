/*
 * Shows a stock index and its member stocks from a downloaded JSON feed, as a header row plus a
 * clickable list. onCreateView finds the views, picks the feed address and starts one of two
 * AsyncTasks, OLD_MOVERS unless isMain is set to true. Each task shows a progress dialog,
 * downloads and parses on a worker thread into the fragment's shared fields (the header strings,
 * time_value and a new dataModelList), then binds a new ModelAdapter and fills the header on the
 * main thread. Swipe-to-refresh repeats the same fetch, but only when a network is connected.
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
import android.util.Log;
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
 * Every view field is assigned in onCreateView, and that must happen before any task finishes,
 * because onPostExecute writes straight into these views.
 */
public class NiftyFragment extends Fragment {

    private ListView stock_list;
    private ModelAdapter adapter;
    private TextView empty;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private JSONObject finalObject;
    /**
     * Raw feed time written by the worker thread, then rewritten into display form in
     * OLD_MOVERS.onPostExecute; each list row reads it when drawn.
     */
    private String time_value;

    private String[] indices_url_array;
    private TextView indice_name;
    private TextView i_ltp;
    private TextView i_pts;
    private TextView i_per;
    private TextView i_vol;
    private TextView i_time;
    private TextView i_line;
    private View trend;
    private List<DataItem> dataModelList = new ArrayList<>();
    /**
     * Header values filled by doInBackground and read by onPostExecute; they stay null until a
     * header parse succeeds.
     */
    private String i_name, iltp, ipts, iper, ivol;
    /**
     * This starting value is replaced in onCreateView before any task runs.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;
    private String shortUrl = "NIFTY%2050";
    /**
     * Chooses the task: true starts MOVERS, false starts OLD_MOVERS; onCreateView resets it to
     * false.
     */
    private boolean isMain = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_common, container, false);
        stock_list = view.findViewById(R.id.list_data);
        empty = view.findViewById(R.id.empty);
        // The empty view is shown while the adapter has no rows, for example before the first
        // download finishes.
        stock_list.setEmptyView(empty);

        indice_name = view.findViewById(R.id.indices);
        i_ltp = view.findViewById(R.id.i_ltp);
        i_pts = view.findViewById(R.id.i_points);
        i_per = view.findViewById(R.id.i_per);
        i_vol = view.findViewById(R.id.i_volume);
        i_time = view.findViewById(R.id.i_time_value);
        i_line = view.findViewById(R.id.i_line);
        trend = view.findViewById(R.id.trend);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);

        isMain = false;
        try {
            // The older stock-watch feed is always used
            if (false) {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;

                NEW_URL = NEW_URL + shortUrl;
            } else {
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/niftyStockWatch.json";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // execute only queues the download, so initList runs first and binds the current, possibly
        // empty, list; the task's onPostExecute later binds its own adapter.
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

        // When offline no task is started, so the toast path has to stop the spinner itself; when
        // online the task's dismissProgressDialog stops it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isOnline()) {
                    if (isMain) {
                        new MOVERS().execute(NEW_URL);
                    } else {
                        new OLD_MOVERS().execute(NEW_URL);
                    }
                    initList(dataModelList);
                } else {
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

        return view;
    }

    /**
     * Builds a new adapter over the list passed in. The tasks later assign a new ArrayList to
     * dataModelList, so this adapter keeps the list it was given, and fresh data appears only
     * through the adapter built in onPostExecute.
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
        // The spinner is only cleared when it is actually showing.
        if (swipeRefreshLayout.isRefreshing()) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void display_toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog that is already showing is closed first, so only one stays on screen and the field
     * always holds the one dismissProgressDialog will close.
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
     * Same setup with a caller-chosen message; the field then refers to this new dialog.
     */
    public ProgressDialog showProgressDialog(CharSequence message, boolean isCancelable) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * One call ends both indicators, the swipe spinner and the dialog. The tasks' failure paths
     * call it from the worker thread, and dismissSwipe moves its own part onto the main thread.
     */
    public void dismissProgressDialog() {
        dismissSwipe();
        if (progressDialog != null && progressDialog.isShowing())
            try {
                dismissSwipe();
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns false when there is no active network (null) as well as when it exists but is not
     * connected.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * Binds each DataItem to a common_row view. The context must be an Activity, because the
     * constructor casts it to get the inflater; callers pass getActivity().
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private List<DataItem> dataModelList;
        private int resource;
        private LayoutInflater inflater;

        public ModelAdapter(Context context, int resource, List<DataItem> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            inflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ListView passes back a recycled row when it has one; a new row is inflated only when
            // none is given.
            if (convertView == null) {
                if (inflater != null)
                    convertView = inflater.inflate(resource, null);
            }
            TextView symbol = convertView.findViewById(R.id.symbol);
            final TextView ltp = convertView.findViewById(R.id.ltp);
            TextView pts = convertView.findViewById(R.id.points);
            TextView per = convertView.findViewById(R.id.per);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView r_time = convertView.findViewById(R.id.time_value);

            final TextView line = convertView.findViewById(R.id.line);

            try {

                symbol.setText(dataModelList.get(position).getSymbol());
                pts.setText(dataModelList.get(position).getPtsC());
                per.setText(dataModelList.get(position).getPer() + " %");
                // Commas are stripped from the price, so "1,234.50" is shown as "1234.50".
                ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
                volume.setText("Vol: " + dataModelList.get(position).getTrdVolM() + " shares");
                // Every row shows the same feed time. onPostExecute rewrites time_value into its
                // "NSE" form before the rows are drawn.
                r_time.setText(time_value);
                // The sign rule matches the text exactly. "0.00" is neutral, "-12.35" contains "-"
                // and is falling, and "15.40" is rising. "0" or "0.0" would also fall through to
                // rising, since only the exact string "0.00" counts as neutral.
                String points = dataModelList.get(position).getPtsC();

                if (points.equals("0.00")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    pts.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else if (points.contains("-")) {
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
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is set again on every bind, replacing the one on a recycled row, so the
            // captured position always matches the row now shown. It opens StockSearchDetails with
            // the symbol in the "myScrip" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), StockSearchDetails.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * Fetches the feed at params[0] and reads the keys "time", "latestData" and "data". It returns
     * the parsed list, or null after any failure.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can close it while the download is still
            // running.
            showProgressDialog(true);
        }

        @Override
        protected List<DataItem> doInBackground(String... params) {
            HttpURLConnection connection = null;

            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                // HttpURLConnection throws an IOException here for error status codes, and that
                // leads to the null result below.
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // readLine drops the line breaks, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String finalJson = buffer.toString();

                // A malformed body throws a JSONException, which the last catch turns into a null
                // result.
                JSONObject parentObject = new JSONObject(finalJson);
                // The header is parsed in its own try so that a missing header key still lets the
                // list be parsed. Fields assigned before the failing key keep their new values,
                // and the others keep earlier values or null.
                try {
                    time_value = parentObject.getString("time");

                    JSONArray array = parentObject.getJSONArray("latestData");
                    // The header comes from the first latestData entry, with commas removed, so
                    // "12,345.60" becomes "12345.60".
                    i_name = array.getJSONObject(0).getString("indexName");
                    iltp = array.getJSONObject(0).getString("ltp");
                    iltp = iltp.replace(",", "");
                    ipts = array.getJSONObject(0).getString("ch");
                    ipts = ipts.replace(",", "");
                    iper = array.getJSONObject(0).getString("per");
                    iper = iper.replace(",", "");
                    // Volume is read from a top-level key, not from the array.
                    ivol = parentObject.getString("trdVolumesumMil");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing "data" key throws here, and the whole task returns null.
                JSONArray finalResult = parentObject.getJSONArray("data");

                // The returned list is this field as well, so after the task dataModelList and the
                // result are the same list.
                dataModelList = new ArrayList<>();
                dataModelList.clear();

                for (int i = 0; i < finalResult.length(); i++) {

                    JSONObject object = finalResult.getJSONObject(i);

                    DataItem dataModel = new DataItem();

                    try {
                        dataModel.setSymbol(object.getString("symbol"));
                        // With the " L" suffix a row reads "Vol: <trdVol> L shares".
                        dataModel.setTrdVolM(object.getString("trdVol") + " L");
                        dataModel.setLtP(object.getString("ltP"));
                        dataModel.setPer(object.getString("per"));
                        dataModel.setPtsC(object.getString("ptsC"));

                        // An entry is added only if all five keys were read; a bad entry is
                        // skipped and the rest are kept.
                        dataModelList.add(dataModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                return dataModelList;

            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
                return null;
            } catch (NullPointerException np) {
                np.printStackTrace();
                dismissProgressDialog();
                return null;
            } catch (RuntimeException r) {
                r.printStackTrace();
                dismissProgressDialog();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                return null;
            } finally {
                // The finally block runs on success too, after the return value is computed,
                // releasing the connection and the reader.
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

        }

        /**
         * Runs on the main thread. A null result means the failure was already handled in
         * doInBackground.
         */
        @Override
        protected void onPostExecute(List<DataItem> result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    dismissProgressDialog();
                    // The adapter wraps result, which is also the dataModelList field.
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    // If the header parse failed, iltp is null here. The exception then ends this
                    // block after the list is bound.
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    // The header volume gets an " M shares" suffix, unlike the rows.
                    i_vol.setText("Vol: " + ivol + " M shares");
                    // Keeps the first two space-separated tokens and drops commas, so "a, b c"
                    // becomes "NSE: a b". With fewer than two tokens the index throws; the catch
                    // then leaves time_value raw and i_time unchanged.
                    try {
                        String date = time_value;
                        String[] split_date = date.split(" ");
                        date = split_date[0] + " " + split_date[1];
                        time_value = "NSE: " + date;
                        time_value = time_value.replace(",", "");
                        i_time.setText(time_value);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("onPostExecute: ", e.getMessage());
                    }
                    // Same three-way sign rule as the rows, applied to the header change and its
                    // line.
                    String points = ipts;
                    if (points.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (points.contains("-")) {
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
     * Reads the feed's newer layout, with keys "timestamp", "metadata" and "data", where the
     * numbers come as JSON numbers instead of text.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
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

                while ((line = reader.readLine()) != null)
                    buffer.append(line);

                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);
                try {
                    time_value = parentObject.getString("timestamp");
                    JSONObject metaData = parentObject.getJSONObject("metadata");
                    i_name = metaData.getString("indexName");
                    // String.format is given Locale.US, so the decimal separator is a point on
                    // every device.
                    iltp = String.format(Locale.US, "%.2f", metaData.getDouble("last"));
                    ipts = String.format(Locale.US, "%.2f", metaData.getDouble("change"));
                    iper = String.format(Locale.US, "%.2f", metaData.getDouble("percChange"));

                    // Volume is an integer string with no suffix; onPostExecute adds " shares".
                    ivol = "" + metaData.getLong("totalTradedVolume");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray finalResult = parentObject.getJSONArray("data");

                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // The first entry is skipped
                for (int i = 1; i < finalResult.length(); i++) {

                    JSONObject object = finalResult.getJSONObject(i);
                    DataItem dataModel = new DataItem();

                    try {

                        dataModel.setSymbol(object.getString("symbol"));
                        // Unlike OLD_MOVERS, no " L" suffix is added here.
                        dataModel.setTrdVolM("" + object.getLong("totalTradedVolume"));
                        // Each value is formatted to two decimals, so 123.456 becomes "123.46" and
                        // 0.0 becomes "0.00", the exact text the adapter's neutral test looks for.
                        dataModel.setLtP(String.format(Locale.US, "%.2f", object.getDouble("lastPrice")));
                        dataModel.setPer(String.format(Locale.US, "%.2f", object.getDouble("pChange")));
                        dataModel.setPtsC(String.format(Locale.US, "%.2f", object.getDouble("change")));

                        dataModelList.add(dataModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return dataModelList;

            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
                return null;
            } catch (NullPointerException np) {
                np.printStackTrace();
                dismissProgressDialog();
                return null;
            } catch (RuntimeException r) {
                r.printStackTrace();
                dismissProgressDialog();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                return null;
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

        }

        @Override
        protected void onPostExecute(List<DataItem> result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    dismissProgressDialog();
                    // The adapter wraps result, which is also the dataModelList field.
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: " + ivol + " shares");
                    // Keeps only the first space-separated token, joined to "NSE:" without a
                    // space, so "a b" becomes "NSE:a". The value is read only by the rows, which
                    // draw after this runs.
                    try {
                        String date = time_value;
                        String[] split_date = date.split(" ");
                        date = split_date[0];
                        time_value = "NSE:" + date;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same three-way sign rule as the rows; a value formatted from 0.0 matches
                    // "0.00" and is shown as neutral.
                    String points = ipts;
                    if (points.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (points.contains("-")) {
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
}
