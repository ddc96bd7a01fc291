/*
 * Shows a stock index's headline figures and a list of its member stocks, fetched as JSON over
 * HTTP and refreshed by a swipe. onCreateView binds the views, picks a URL and one of two
 * AsyncTask parsers by isMain, and starts it. The task's doInBackground reads the body, fills the
 * headline string fields and builds a new DataItem list; onPostExecute puts that list in a fresh
 * ModelAdapter and colours the headline by the sign of the change. Those fields are written on the
 * worker thread and read on the main thread, and any failure calls dismissProgressDialog, which
 * stops the refresh spinner on the main thread.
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

public class NiftyPsuFragment extends Fragment {


    /**
     * Backing list for the rows; each task run replaces it with a new list, so an adapter built
     * from an earlier list never sees later rows.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    private ModelAdapter adapter;
    private JSONObject finalObject;
    private ListView stock_list;
    private TextView empty, indice_name, i_ltp, i_pts, i_per, i_vol, i_time, i_line;
    private View trend;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Timestamp text set by the tasks and shown in every row by getView, so all rows show the same
     * time.
     */
    private String time_value;
    /**
     * Headline values for the index, parsed on the worker thread and written to the header views
     * in onPostExecute.
     */
    private String i_name, iltp, ipts, iper, ivol;
    private ProgressDialog progressDialog;
    /**
     * Starts as the base indices address and is overwritten in onCreateView before any task uses
     * it.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;
    /**
     * Chooses both the address and the parser: true pairs the base address plus shortUrl with
     * MOVERS, false pairs a fixed stock-watch JSON address with OLD_MOVERS, whose field names
     * differ.
     */
    private boolean isMain = false;
    private String shortUrl = "NIFTY%20PSU%20BANK";
    private String[] indices_url_array;


    /**
     * Inflates the shared layout, caches the header and list views, then starts the first load;
     * the list's empty view shows until an adapter has rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common, container, false);
        stock_list = view.findViewById(R.id.list_data);
        empty = view.findViewById(R.id.empty);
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
            if (isMain) {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL = NEW_URL + shortUrl;
            } else {
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/cnxPSUStockWatch.json";

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // onCreateView runs on the main thread, and runOnUiThread runs its action at once there,
        // so the task starts before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                if (isMain) {
                    new MOVERS().execute(NEW_URL);
                } else {
                    new OLD_MOVERS().execute(NEW_URL);
                }
                // Binds the list as it stands now so the ListView has an adapter at once; the
                // task's onPostExecute later puts in a new adapter over the fetched list.
                initList(dataModelList);

            }
        });

        // Swipe to Refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the refresh path checks connectivity; offline, no task starts, so the
                // spinner the swipe started has to be stopped here.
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

        // Clearing only while refreshing makes repeat calls harmless, since both a failing task
        // and dismissProgressDialog may call this.
        if (swipeRefreshLayout.isRefreshing()) {
            try {
                swipeRefreshLayout.setRefreshing(false);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a new adapter over the given list rather than notifying the old one, matching how the
     * tasks swap in new lists.
     */
    private void initList(List<DataItem> dataModelList) {

        adapter = new ModelAdapter(getActivity(), R.layout.common_row, dataModelList);
        stock_list.setAdapter(adapter);
    }

    /**
     * Binds DataItem rows to common_row views, colours each row by its change and opens the
     * stock's details on tap.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {


        private List<DataItem> dataModelList;
        private int resource;
        private LayoutInflater inflater;

        public ModelAdapter(Context context, int resource, List<DataItem> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            // The cast assumes the context is an Activity; getActivity() is what the shown code
            // passes.
            inflater = ((Activity) context).getLayoutInflater();
        }

        /**
         * Reuses convertView when the ListView supplies one and inflates common_row otherwise,
         * then fills every field again, because a reused view still holds the previous row's text
         * and colours.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                if (inflater != null) {
                    convertView = inflater.inflate(resource, null);
                }
            }

            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            TextView points = convertView.findViewById(R.id.points);
            TextView per = convertView.findViewById(R.id.per);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView time = convertView.findViewById(R.id.time_value);
            TextView line = convertView.findViewById(R.id.line);

            // Any exception while filling a row is caught and printed, so a bad row keeps whatever
            // fields were set before the failure instead of breaking the list.
            try {
                symbol.setText(dataModelList.get(position).getSymbol());
                points.setText(dataModelList.get(position).getPtsC());
                per.setText(dataModelList.get(position).getPer() + " %");
                // Drops thousands separators, so a price of "1,234.50" is shown as "1234.50".
                ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
                volume.setText("Vol: " + dataModelList.get(position).getTrdVolM() + " shares");
                time.setText(time_value);

                String symbol_point = dataModelList.get(position).getPtsC();


                // The colour follows the change text: exactly "0.00" is grey, text containing "-"
                // such as "-1.25" is red, and anything else such as "3.40" is green. "-0.00" does
                // not equal "0.00", so it takes the red branch.
                if (symbol_point.equals("0.00")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    points.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else if (symbol_point.contains("-")) {
                    line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    points.setTextColor(Color.parseColor("#f7001e"));
                    per.setTextColor(Color.parseColor("#f7001e"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    line.setBackgroundColor(Color.parseColor("#009b2c"));
                    points.setTextColor(Color.parseColor("#009b2c"));
                    per.setTextColor(Color.parseColor("#009b2c"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // position is final and captured, so the tap reads the symbol at that index from this
            // adapter's list when the click happens.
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
     * Parses the response shape with a "metadata" object for the index and numeric fields in
     * "data", and formats numbers itself.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Reads the whole body into one string, joining lines with no separator, which is enough
         * for JSON. Any exception in the outer block returns null after stopping the spinner. The
         * finally block disconnects and closes the reader on both the success and the failure
         * path.
         */
        @Override
        protected List<DataItem> doInBackground(String... strings) {
            HttpURLConnection conn = null;
            BufferedReader br = null;
            String strJSON = "";
            try {
                URL url = new URL(strings[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream in = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuffer buffer = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                // Resets the shared list field from the worker thread before parsing, so the field
                // already points at an empty list while the fetch is being handled.
                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                strJSON = buffer.toString();
                JSONObject finalObject = new JSONObject(strJSON);
                // Headline parsing has its own catch, so a missing metadata key leaves the earlier
                // headline values in place and the stock rows are still parsed.
                try {
                    time_value = finalObject.getString("timestamp");
                    JSONObject metadata = finalObject.getJSONObject("metadata");
                    i_name = metadata.getString("indexName");
                    // Locale.US forces a '.' decimal point on every device, e.g. 1234.5 becomes
                    // "1234.50", so the "0.00" colour check and the comma stripping work the same
                    // everywhere.
                    iltp = String.format(Locale.US, "%.2f", metadata.getDouble("last"));
                    ipts = String.format(Locale.US, "%.2f", metadata.getDouble("change"));
                    iper = String.format(Locale.US, "%.2f", metadata.getDouble("percChange"));
                    ivol = String.valueOf(metadata.getLong("totalTradedVolume"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray ja = finalObject.getJSONArray("data");
                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // the first entry of "data" is skipped
                for (int o = 1; o < ja.length(); o++) {

                    JSONObject jsonObject = ja.getJSONObject(o);
                    DataItem now_dataSet = new DataItem();
                    // Per-row catch: a stock missing any key is left out and the remaining stocks
                    // are still added.
                    try {
                        now_dataSet.setSymbol(jsonObject.getString("symbol"));
                        now_dataSet.setTrdVolM(String.valueOf(jsonObject.getLong("totalTradedVolume")));
                        now_dataSet.setLtP(String.format(Locale.US, "%.2f", jsonObject.getDouble("lastPrice")));
                        now_dataSet.setPer(String.format(Locale.US, "%.2f", jsonObject.getDouble("pChange")));
                        now_dataSet.setPtsC(String.format(Locale.US, "%.2f", jsonObject.getDouble("change")));
                        dataModelList.add(now_dataSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The finally block still runs before this return, so the connection and reader
                // are closed on success too.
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
                if (conn != null) {
                    conn.disconnect();
                }

                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread; a null result means doInBackground failed and already stopped
         * the spinner, so nothing is updated.
         */
        @Override
        protected void onPostExecute(List<DataItem> dataItems) {
            super.onPostExecute(dataItems);

            if (dataItems != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, dataItems);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: " + ivol + " shares");

                    try {
                        // Keeps only the first space-separated token of the timestamp and prefixes
                        // "NSE:"; the result is left in time_value for getView.
                        String[] nest_time = time_value.split(" ");
                        time_value = "NSE:" + nest_time[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same three-way colour rule as the rows, applied to the header line, points
                    // and percent views.
                    String ipts_color = ipts;
                    if (ipts_color.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (ipts_color.contains("-")) {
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
     * Parses the older stock-watch shape: headline from the first "latestData" entry, rows from
     * "data" as pre-formatted strings.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Same fetch, error and cleanup path as MOVERS.doInBackground, but values are kept as the
         * server's strings, with commas stripped from the headline numbers, so "1,234.50" becomes
         * "1234.50".
         */
        @Override
        protected List<DataItem> doInBackground(String... strings) {
            HttpURLConnection conn = null;
            BufferedReader br = null;
            String strJSON = "";
            try {
                URL url = new URL(strings[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream in = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuffer buffer = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                strJSON = buffer.toString();
                JSONObject finalObject = new JSONObject(strJSON);
                try {
                    time_value = finalObject.getString("time");
                    JSONArray bse_lowArray = finalObject.getJSONArray("latestData");
                    // The index headline is taken from element 0 of "latestData"; an empty array
                    // throws, which the catch just below swallows, so the previous headline stays.
                    i_name = bse_lowArray.getJSONObject(0).getString("indexName");
                    iltp = bse_lowArray.getJSONObject(0).getString("ltp");
                    iltp = iltp.replace(",", "");
                    ipts = bse_lowArray.getJSONObject(0).getString("ch");
                    ipts = ipts.replace(",", "");
                    iper = bse_lowArray.getJSONObject(0).getString("per");
                    iper = iper.replace(",", "");
                    ivol = finalObject.getString("trdVolumesumMil");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray ja = finalObject.getJSONArray("data");
                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // Unlike MOVERS, every entry of "data" from index 0 becomes a row.
                for (int o = 0; o < ja.length(); o++) {

                    JSONObject jsonObject = ja.getJSONObject(o);

                    DataItem now_dataSet = new DataItem();
                    try {
                        now_dataSet.setSymbol(jsonObject.getString("symbol"));
                        // Volume text gets a " L" suffix, and getView wraps it as "Vol: … shares".
                        now_dataSet.setTrdVolM(jsonObject.getString("trdVol") + " L");
                        now_dataSet.setLtP(jsonObject.getString("ltP"));
                        now_dataSet.setPer(jsonObject.getString("per"));
                        now_dataSet.setPtsC(jsonObject.getString("ptsC"));
                        dataModelList.add(now_dataSet);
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
                if (conn != null) {
                    conn.disconnect();
                }

                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<DataItem> dataItems) {
            super.onPostExecute(dataItems);

            // As in MOVERS, a null result leaves the screen unchanged because the failure path has
            // already stopped the spinner.
            if (dataItems != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, dataItems);
                    stock_list.setAdapter(adapter);

                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    // The volume here is the "trdVolumesumMil" figure, hence the " M shares"
                    // label.
                    i_vol.setText("Vol: " + ivol + " M shares");

                    // Keeps the first two space-separated tokens of "time", prefixes "NSE: " and
                    // removes commas, so "A B, C" gives "NSE: A B". With fewer than two tokens the
                    // index throws before the assignment, so time_value and i_time keep their old
                    // values.
                    try {
                        String[] nest_time = time_value.split(" ");
                        time_value = "NSE: " + nest_time[0] + " " + nest_time[1];
                        time_value = time_value.replace(",", "");
                        i_time.setText(time_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The colour depends on the server's exact text: only "0.00" is grey, and any
                    // text containing "-" is red.
                    String ipts_color = ipts;
                    if (ipts_color.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (ipts_color.contains("-")) {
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
     * Shows a short toast using the fragment's current context.
     */
    public void display_toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Dismisses any dialog still showing before creating a new one, so only the one held in
     * progressDialog stays on screen.
     */
    public ProgressDialog showProgressDialog(boolean setCancelable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(setCancelable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Same as the other overload but with a custom message; it replaces the progressDialog field
     * with a new dialog.
     */
    public ProgressDialog showProgressDialog(CharSequence message, boolean setCancelable) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.setCancelable(setCancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * dismissSwipe runs first so the refresh spinner stops whether or not a dialog is showing; the
     * tasks call this from their worker threads, where dismissSwipe re-posts itself to the main
     * thread.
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
     * getActiveNetworkInfo returns null when no network is active, so true needs both an active
     * network and a connected state; the refresh listener calls this before fetching.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


}
