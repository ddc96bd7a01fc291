/*
 * Shows a sector index header and a list of its constituent stocks, fetched as JSON over HTTP and
 * reloaded by pull-to-refresh. onCreateView picks an endpoint by isMain, starts one of two
 * AsyncTask parsers and binds the current list at once. Each task's doInBackground fills the
 * shared header fields and a fresh row list. Its onPostExecute then rebinds the list and colors
 * the header by the sign of the change. Rows are drawn by the inner ModelAdapter, which colors
 * each row the same way and opens a detail screen on tap, while network and parse failures in the
 * tasks end in dismissProgressDialog, which always stops the refresh spinner.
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

public class NiftyFmcgFragment extends Fragment {

    private TextView empty;
    private ListView stock_list;
    /**
     * Endpoint handed to every task; set once in onCreateView and reused by each swipe refresh.
     */
    private String NEW_URL;
    /**
     * Chooses between the MOVERS parser (true) and the OLD_MOVERS parser (false) for both the
     * first load and every refresh, and the URL below is built to match that choice.
     */
    private boolean isMain;
    /**
     * Row list shared by initList and both tasks; each task points it at a new list from its
     * worker thread, so an adapter bound earlier keeps showing its own older list.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    private ModelAdapter adapter;

    private String[] indices_url_array;
    private ProgressDialog progressDialog;
    private JSONObject finalObject;
    private TextView indice_name, i_ltp, i_pts, i_per, i_vol, i_line, i_time;
    /**
     * Header values written by a task's doInBackground and read by its onPostExecute, which
     * AsyncTask runs afterwards on the main thread; time_value is also read by every row the
     * adapter draws.
     */
    private String i_name, ipts, iper, iltp, ivol, time_value, shortUrl;

    private View trend;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All header and list views are looked up here, before any task starts, because both tasks
        // write to them in onPostExecute.
        View rootView = inflater.inflate(R.layout.fragment_common, container, false);
        stock_list = rootView.findViewById(R.id.list_data);
        empty = rootView.findViewById(R.id.empty);
        stock_list.setEmptyView(empty);

        indice_name = rootView.findViewById(R.id.indices);
        i_ltp = rootView.findViewById(R.id.i_ltp);
        i_pts = rootView.findViewById(R.id.i_points);
        i_per = rootView.findViewById(R.id.i_per);
        i_vol = rootView.findViewById(R.id.i_volume);
        i_time = rootView.findViewById(R.id.i_time_value);
        i_line = rootView.findViewById(R.id.i_line);
        trend = rootView.findViewById(R.id.trend);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);

        NEW_URL = Constants.NEW_WEB_INDICES_BASE;
        shortUrl = "NIFTY%20FMCG";
        isMain = false;

        // With isMain true the index name in shortUrl is appended to the base address; otherwise a
        // fixed stock-watch JSON address is used, whose layout is the one OLD_MOVERS parses.
        try {
            if (isMain) {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL = NEW_URL + shortUrl;
            } else {
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/cnxFMCGStockWatch.json";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onCreateView already runs on the main thread, so this runs at once: the task starts, and
        // the list is bound right away to the current, possibly empty, dataModelList until the
        // task's onPostExecute sets a new adapter.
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

        // A pull starts a new task only when a network is up; otherwise a toast is shown and the
        // spinner is stopped here, since no task will reach dismissProgressDialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                boolean isOnline = isOnline();
                if (isOnline) {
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

        return rootView;
    }

    public void dismissSwipe() {
        // A task's failure path calls this from its worker thread, where the spinner can't be
        // stopped, so it is stopped on the main thread instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters this method from the view's message queue, where the main-thread branch
            // below runs.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    dismissSwipe();
                }
            });
            return;
        }
        // Calling this when no refresh is running is a no-op, so it can be called from several
        // paths in one load.
        if (swipeRefreshLayout.isRefreshing()) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds a new adapter over the given list; the adapter keeps that list reference, so later
     * reassignment of dataModelList doesn't change what it shows.
     */
    private void initList(List<DataItem> dataModelList1) {
        adapter = new ModelAdapter(getActivity(), R.layout.common_row, dataModelList1);
        stock_list.setAdapter(adapter);
    }

    /**
     * Parses a response with a metadata object for the index header and a data array of stocks
     * with numeric fields, formatting the numbers itself.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataItem> doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops line breaks, which the JSON parser doesn't need.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                try {
                    // The field is reset before parsing, so a failure after this point leaves
                    // dataModelList empty instead of holding the last rows.
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String myRes = buffer.toString();
                JSONObject mainApiObject = new JSONObject(myRes);

                // Header fields are parsed in their own try, so a missing metadata key keeps the
                // previous load's header values but still lets the rows be built.
                try {
                    time_value = mainApiObject.getString("timestamp");
                    JSONObject arrayIndex = mainApiObject.getJSONObject("metadata");
                    i_name = arrayIndex.getString("indexName");
                    // Locale.US keeps a dot as decimal separator whatever the device locale, so
                    // the change can later be compared with the literal "0.00"; a change of
                    // -1.234, for example, becomes "-1.23".
                    iltp = String.format(Locale.US, "%.2f", arrayIndex.getDouble("last"));
                    ipts = String.format(Locale.US, "%.2f", arrayIndex.getDouble("change"));
                    iper = String.format(Locale.US, "%.2f", arrayIndex.getDouble("percChange"));
                    ivol = String.valueOf(arrayIndex.getLong("totalTradedVolume"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray jsonArray = mainApiObject.getJSONArray("data");

                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // Starts at index 1, so the first entry of data never becomes a row. Each entry
                // has its own try, so one with a missing or non-numeric field is skipped while the
                // others still load.
                for (int k = 1; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    DataItem dataItem = new DataItem();
                    try {
                        dataItem.setSymbol(jsonObject.getString("symbol"));
                        dataItem.setTrdVolM(String.valueOf(jsonObject.getLong("totalTradedVolume")));
                        dataItem.setLtP(String.format(Locale.US, "%.2f", jsonObject.getDouble("lastPrice")));
                        dataItem.setPer(String.format(Locale.US, "%.2f", jsonObject.getDouble("pChange")));
                        dataItem.setPtsC(String.format(Locale.US, "%.2f", jsonObject.getDouble("change")));
                        dataModelList.add(dataItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return dataModelList;

            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException re) {
                re.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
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
            String points;
            super.onPostExecute(result);

            if (result != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: " + ivol + " shares");

                    try {
                        // Keeps only the text before the first space of the timestamp and adds a
                        // prefix; rows drawn after this read the new time_value.
                        String[] time_array1 = time_value.split(" ");
                        time_value = "NSE:" + time_array1[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The sign of the formatted change picks the header color and arrow: exactly
                    // "0.00" is neutral, any "-" is negative, anything else is positive.
                    points = ipts;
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
     * Parses a layout where the index header sits in the first element of latestData and every
     * stock value is already a string, which may carry thousands separators.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataItem> doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String myRes = buffer.toString();
                JSONObject mainApiObject = new JSONObject(myRes);

                try {
                    time_value = mainApiObject.getString("time");
                    JSONArray arrayIndex = mainApiObject.getJSONArray("latestData");
                    // Commas are stripped so that, say, "12,345.60" shows as "12345.60"; ch keeps
                    // its sign, which onPostExecute uses to pick colors.
                    i_name = arrayIndex.getJSONObject(0).getString("indexName");
                    iltp = arrayIndex.getJSONObject(0).getString("ltp");
                    iltp = iltp.replace(",", "");
                    ipts = arrayIndex.getJSONObject(0).getString("ch");
                    ipts = ipts.replace(",", "");
                    iper = arrayIndex.getJSONObject(0).getString("per");
                    iper = iper.replace(",", "");
                    // Total volume is read from the top-level object, not from latestData.
                    ivol = mainApiObject.getString("trdVolumesumMil");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray jsonArray = mainApiObject.getJSONArray("data");

                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // Starts at index 0, unlike MOVERS; an entry failing any key lookup is skipped on
                // its own.
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    DataItem dataItem = new DataItem();
                    try {
                        dataItem.setSymbol(jsonObject.getString("symbol"));
                        // trdVol stays as text with " L" appended, so a row shows, for example,
                        // "Vol: 12.5 L shares".
                        dataItem.setTrdVolM(jsonObject.getString("trdVol") + " L");
                        dataItem.setLtP(jsonObject.getString("ltP"));
                        dataItem.setPer(jsonObject.getString("per"));
                        dataItem.setPtsC(jsonObject.getString("ptsC"));
                        dataModelList.add(dataItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return dataModelList;

            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException re) {
                re.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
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
            String points;
            if (result != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    // The volume here is a millions figure, hence the " M" before the unit.
                    i_vol.setText("Vol: " + ivol + " M shares");

                    try {
                        // Keeps the first two space-separated parts of time and drops commas, so
                        // "a, b c" becomes the prefix plus "a b"; a value with a single part
                        // throws before time_value is reassigned, leaving i_time unchanged.
                        String[] time_array1 = time_value.split(" ");
                        time_value = "NSE: " + time_array1[0] + " " + time_array1[1];
                        time_value = time_value.replace(",", "");
                        i_time.setText(time_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    points = ipts;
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

    public void display_toast(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces any dialog already showing with a new indeterminate one and stores it in
     * progressDialog, so dismissProgressDialog can close it.
     */
    public ProgressDialog showProgressDialog(boolean isCancelable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(isCancelable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Same as the overload above but with a custom message, and it doesn't close a dialog already
     * showing before overwriting the field.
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
     * Both tasks call this on the worker thread after a failure and on the main thread after
     * success; the spinner is stopped first, and the dialog is closed only if one is showing.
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
     * Draws one row per DataItem from the given layout; the context must be an Activity, since its
     * layout inflater is taken by cast.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {

        /**
         * The adapter's own reference to the list given at construction, separate from the
         * fragment's field of the same name.
         */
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

            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (convertView == null) {
                if (inflater != null) {
                    convertView = inflater.inflate(resource, null);
                }
            }

            final TextView symbol = convertView.findViewById(R.id.symbol);
            final TextView ltp = convertView.findViewById(R.id.ltp);
            final TextView points = convertView.findViewById(R.id.points);
            final TextView per = convertView.findViewById(R.id.per);
            final TextView vol = convertView.findViewById(R.id.volume);
            final TextView time = convertView.findViewById(R.id.time_value);
            final TextView trend = convertView.findViewById(R.id.line);

            // All row text comes from the item at position, except time_value, the fragment's
            // shared field, so every row shows the same time as the last load left it.
            try {
                symbol.setText(dataModelList.get(position).getSymbol());
                points.setText(dataModelList.get(position).getPtsC());
                per.setText(dataModelList.get(position).getPer() + " %");
                ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
                vol.setText("Vol: " + dataModelList.get(position).getTrdVolM() + " shares");
                time.setText(time_value);

                final String pointValue = dataModelList.get(position).getPtsC();
                // Same sign rule as the header: "0.00" neutral, "-" negative, anything else
                // positive. Each branch sets both color and arrow, so a recycled view never keeps
                // the previous row's style.
                if (pointValue.equals("0.00")) {
                    trend.setBackgroundColor(Color.parseColor("#717171"));
                    points.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else if (pointValue.contains("-")) {
                    trend.setBackgroundColor(Color.parseColor("#fff7001e"));
                    points.setTextColor(Color.parseColor("#f7001e"));
                    per.setTextColor(Color.parseColor("#f7001e"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    trend.setBackgroundColor(Color.parseColor("#009b2c"));
                    points.setTextColor(Color.parseColor("#009b2c"));
                    per.setTextColor(Color.parseColor("#009b2c"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set on every bind because a recycled view moves between positions; it opens
            // StockSearchDetails with the row's symbol under "myScrip".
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
     * Reports false when there is no active network or it isn't connected; the swipe-refresh
     * listener checks it before starting a task.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
