/*
 * Shows a list of stock rows under one index header, filled from a JSON feed fetched over HTTP.
 * onCreateView binds the views and picks a feed address and parser task by isMain. It starts that
 * task once and wires pull-to-refresh to start a fresh one when the device reports a connection.
 * Each task reads the response on a worker thread, writes the header values into shared fragment
 * fields and builds a new DataItem list. On the main thread it then swaps in a new ModelAdapter
 * over that list and paints the header, choosing grey, red or green from the change text; on
 * failure it returns null and only stops the spinner and dialog.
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

public class NiftyPvtFragment extends Fragment {
    private JSONObject finalObject;
    /**
     * Starts empty and is replaced by a fresh list inside each task's doInBackground, so an
     * adapter bound earlier keeps pointing at the older list object.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    private ListView stock_list;
    private ModelAdapter adapter;
    private ProgressDialog progressDialog;
    private TextView empty;

    /**
     * Header values written by a task on its worker thread and read by that task's onPostExecute
     * on the main thread; they keep the last parsed values if a later parse of the header fails.
     */
    private String i_name;
    private TextView i_ltp;
    private TextView i_pts;
    private TextView i_per;
    private TextView i_vol;
    private TextView i_time;
    private TextView i_line;
    /**
     * Raw feed timestamp, rewritten into a shorter display form in onPostExecute; rows read this
     * field when they are drawn.
     */
    private String time_value;
    private String iltp;
    private String ipts;
    private String iper;
    private String ivol;
    private String[] indices_url_array;
    /**
     * True picks the MOVERS parser with the base address plus shortUrl; false picks OLD_MOVERS
     * with a fixed address.
     */
    private boolean isMain;

    private TextView indice_name;
    private View trend;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Overwritten in onCreateView before any task runs, so this initial value is never fetched.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;
    private String shortUrl = "NIFTY%20PRIVATE%20BANK";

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

        // Set to false here, so the branch below picks the fixed address and the OLD_MOVERS
        // parser.
        isMain = false;

        try {
            if (isMain)
            {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL = NEW_URL + shortUrl;
            }
            else
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/niftyPvtBankStockWatch.json";

        }catch (Exception e){e.printStackTrace();}

        // onCreateView runs on the main thread, so the runnable runs at once rather than being
        // queued.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An AsyncTask instance can execute only once, so each load and each refresh
                // creates a new task.
                if (isMain)
                    new NiftyPvtFragment.MOVERS().execute(NEW_URL);
                else
                    new NiftyPvtFragment.OLD_MOVERS().execute(NEW_URL);

                // Binds an adapter to whatever list the field holds right now, empty on first
                // load; the task's onPostExecute later replaces it with an adapter over the
                // fetched rows.
                initList(dataModelList);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, the spinner is stopped later by the task: through
                // dismissProgressDialog in onPostExecute on success, or in doInBackground's catch
                // blocks on failure.
                if (isOnline())
                {
                    if (isMain)
                        new NiftyPvtFragment.MOVERS().execute(NEW_URL);
                    else
                        new NiftyPvtFragment.OLD_MOVERS().execute(NEW_URL);

                    initList(dataModelList);
                }
                else {
                    try {

                        // When offline no task starts, so the spinner must be stopped here or it
                        // would keep spinning.
                        Toast.makeText(getActivity(), "Connection error", Toast.LENGTH_SHORT).show();
                        dismissSwipe();

                    }catch (Exception e){e.printStackTrace(); dismissSwipe();}
                }

            }
        });

        return view;
    }

    /**
     * Safe to call from any thread: off the main thread it posts itself to the layout, and the
     * posted call then passes the looper check and runs the body below.
     */
    public void dismissSwipe()
    {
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
        if (swipeRefreshLayout.isRefreshing()) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new adapter each time rather than updating the old one, so the list shows exactly
     * the list object passed in.
     */
    private void initList(List<DataItem> list) {
        adapter = new ModelAdapter(getActivity(), R.layout.common_row, list);
        stock_list.setAdapter(adapter);
    }

    /**
     * Renders one DataItem per row and opens a detail screen for the tapped symbol; it keeps its
     * own reference to the list it was built with.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private int resource;
        private LayoutInflater inflater;
        private List<DataItem> dataModelList;

        public ModelAdapter(Context context, int resource, List<DataItem> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            // The context must be an Activity, since the cast throws otherwise; every caller in
            // this fragment passes getActivity().
            inflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are; only a null convertView is inflated fresh.
            if (convertView == null) {
                if (inflater != null)
                    convertView = inflater.inflate(resource, null);
            }
            TextView txt_symbol = convertView.findViewById(R.id.symbol);
            TextView txt_ltp = convertView.findViewById(R.id.ltp);
            TextView txt_pts = convertView.findViewById(R.id.points);
            TextView txt_per = convertView.findViewById(R.id.per);
            TextView txt_volume = convertView.findViewById(R.id.volume);
            TextView txt_time = convertView.findViewById(R.id.time_value);
            TextView txt_line = convertView.findViewById(R.id.line);

            // Any failure while filling the row is printed and skipped; views not yet set keep
            // their earlier text, which on a recycled view is a previous row's values.
            try {
                txt_symbol.setText(dataModelList.get(position).getSymbol());
                txt_pts.setText(dataModelList.get(position).getPtsC());
                txt_per.setText(dataModelList.get(position).getPer() + " %");
                // Strips thousands separators for display, so a price such as "1,234.50" shows as
                // "1234.50".
                txt_ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
                txt_volume.setText("Vol: " + dataModelList.get(position).getTrdVolM() + " shares");
                // Every row shows the same fragment-wide timestamp, not a per-symbol time.
                txt_time.setText(time_value);

                String ipts = dataModelList.get(position).getPtsC();
                // The zero test is an exact string match, so "0.00" is grey, "-1.25" is red and
                // "3.10" is green. A zero sent as "0" falls through to green, and a value
                // formatted as "-0.00" takes the red branch.
                if (ipts.equals("0.00"))
                {
                    txt_line.setBackgroundColor(Color.parseColor("#717171"));
                    txt_pts.setTextColor(Color.parseColor("#717171"));
                    txt_per.setTextColor(Color.parseColor("#717171"));

                    txt_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else if (ipts.contains("-")) {
                    txt_line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    txt_pts.setTextColor(Color.parseColor("#f7001e"));
                    txt_per.setTextColor(Color.parseColor("#f7001e"));

                    txt_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    txt_line.setBackgroundColor(Color.parseColor("#009b2c"));
                    txt_pts.setTextColor(Color.parseColor("#009b2c"));
                    txt_per.setTextColor(Color.parseColor("#009b2c"));

                    txt_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }

            }catch (Exception e){e.printStackTrace();
            }

            // The listener is set again on each getView, so a recycled view always opens the
            // symbol for its current position rather than an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i=new Intent(getContext(), StockSearchDetails.class);
                    // StockSearchDetails receives the row's symbol under the "myScrip" extra.
                    i.putExtra("myScrip",dataModelList.get(position).getSymbol());
                    startActivity(i);

                }
            });

            return convertView;
        }
    }

    public void display_toast(String msg)
    {
        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Any dialog already showing is dismissed first, so the field tracks the only visible dialog
     * from this overload.
     */
    public ProgressDialog showProgressDialog(boolean cancelable) {

        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(cancelable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));

        progressDialog.show();
        return progressDialog;
    }

    /**
     * Unlike the other overload, this one replaces the field without first dismissing a dialog
     * that is already showing.
     */
    public ProgressDialog showProgressDialog(CharSequence msg, boolean cancelable) {
        progressDialog = new ProgressDialog(getContext());

        progressDialog.setMessage(msg);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Called from both worker and main threads, so it always stops the refresh spinner even when
     * no dialog was ever shown.
     */
    public void dismissProgressDialog() {
        dismissSwipe();

        // Null when no showProgressDialog overload has run, which in this fragment is every load
        // and refresh path.
        if (progressDialog != null) {

            if (progressDialog.isShowing()) {
                try {
                    dismissSwipe();
                    progressDialog.dismiss();
                }catch (Exception e){e.printStackTrace();}
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; it says nothing about
     * whether the feed itself answers.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Parser for the feed whose header sits in a "metadata" object and whose numbers arrive as
     * JSON numbers, formatted here to two decimals.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataItem> doInBackground(String... params) {
            HttpURLConnection conn = null;
            StringBuffer  jsonResults = new StringBuffer();
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);

                // No timeouts are set on the connection, so a stalled server keeps this worker
                // thread waiting.
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String jsonString = "";
                String line;
                // Lines are joined without separators, which JSON tolerates because line breaks
                // between tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    jsonResults.append(line);
                }

                try{

                    // Replaces the shared list field from the worker thread; the adapter bound in
                    // onCreateView still holds the previous list.
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();

                }catch (Exception e){e.printStackTrace();}

                jsonString = jsonResults.toString();
                JSONObject object = new JSONObject(jsonString);

                // Header fields are parsed in their own try, so a bad or missing header still lets
                // the row list load.
                try {

                    time_value = object.getString("timestamp");
                    JSONObject m = object.getJSONObject("metadata");
                    i_name = m.getString("indexName");

                    // Locale.US fixes the decimal point, so the exact "0.00" test keeps working on
                    // devices whose locale uses a comma; for example 0.0 formats as "0.00" and
                    // 15.5 as "15.50".
                    iltp = String.format(Locale.US, "%.2f", m.getDouble("last"));
                    ipts = String.format(Locale.US, "%.2f", m.getDouble("change"));
                    iper = String.format(Locale.US, "%.2f", m.getDouble("percChange"));
                    ivol = String.valueOf(m.getLong("totalTradedVolume"));

                }catch (Exception e){e.printStackTrace();}

                // A missing "data" array or malformed JSON throws a JSONException, which the
                // generic catch below turns into a null result.
                JSONArray jsonArray = object.getJSONArray("data");

                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // Starts at index 1, so element 0 is skipped and an array of n entries yields at
                // most n-1 rows.
                for (int i = 1; i < jsonArray.length(); i++)
                {
                    JSONObject objData = jsonArray.getJSONObject(i);
                    DataItem dataItem = new DataItem();

                    // A row with a missing or mistyped field is dropped on its own while the
                    // others still load.
                    try{
                        dataItem.setSymbol(objData.getString("symbol"));

                        dataItem.setTrdVolM(String.valueOf(objData.getLong("totalTradedVolume")));
                        dataItem.setLtP(String.format(Locale.US, "%.2f", objData.getDouble("lastPrice")));
                        dataItem.setPer(String.format(Locale.US, "%.2f", objData.getDouble("pChange")));
                        dataItem.setPtsC(String.format(Locale.US, "%.2f", objData.getDouble("change")));

                        dataModelList.add(dataItem);
                    }catch (Exception e){e.printStackTrace();}

                }

                return dataModelList;

            } catch (IOException e) {
                // Every catch stops the spinner from this worker thread and returns null, which
                // tells onPostExecute to leave the screen unchanged.
                e.printStackTrace();
                dismissProgressDialog();

                return null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                dismissProgressDialog();

                return null;
            } catch (final RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();

                return null;
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();

                return null;
            } finally {
                // Runs on both the success and failure paths; a close failure only stops the
                // spinner and does not change the value already being returned.
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    dismissProgressDialog();
                }
            }
        }

        @Override
        protected void onPostExecute(final List<DataItem> symbolList) {
            super.onPostExecute(symbolList);
            // Null means doInBackground already stopped the spinner, so nothing else is needed
            // here.
            if (symbolList != null) {

                try{
                    dismissProgressDialog();
                    // The list is swapped in before the header is painted, so a header failure
                    // below still leaves the new rows visible.
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, symbolList);
                    stock_list.setAdapter(adapter);

                    indice_name.setText(i_name);

                    // If the header never parsed, iltp is still null and this throws; the catch
                    // below then skips only the header update.
                    iltp = iltp.replace(",","");
                    i_ltp.setText(iltp);
                    i_per.setText(iper+" %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: "+ivol + " shares");

                    try{

                        // Keeps only the first space-separated token of the stamp, for example "A
                        // B" becomes "A" with the fixed prefix in front; this path does not write
                        // i_time, and rows show the new value when they are drawn.
                        String split[] = time_value.split(" ");
                        time_value = "NSE:" + split[0];

                    }catch (Exception e){e.printStackTrace();}

                    // Same three-way rule as the rows: exact "0.00" is grey, any "-" is red,
                    // anything else is green.
                    if (ipts.equals("0.00"))
                    {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));

                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    }else if (ipts.contains("-")) {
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


                }catch (Exception e){e.printStackTrace();}

            }
        }
    }

    /**
     * Parser for the feed whose header sits in element 0 of "latestData" and whose numbers already
     * arrive as strings, used as sent apart from comma stripping.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataItem> doInBackground(String... params) {
            HttpURLConnection conn = null;
            StringBuffer  jsonResults = new StringBuffer();
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String jsonString = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonResults.append(line);
                }

                try{

                    dataModelList = new ArrayList<>();
                    dataModelList.clear();

                }catch (Exception e){e.printStackTrace();}

                jsonString = jsonResults.toString();
                JSONObject object = new JSONObject(jsonString);

                try {

                    // Header values here are strings with thousands separators, so commas are
                    // removed for display and for the sign test.
                    time_value = object.getString("time");
                    JSONArray m = object.getJSONArray("latestData");
                    i_name = m.getJSONObject(0).getString("indexName");

                    iltp = m.getJSONObject(0).getString("ltp");
                    iltp = iltp.replace(",","");
                    ipts = m.getJSONObject(0).getString("ch");
                    ipts = ipts.replace(",","");
                    iper = m.getJSONObject(0).getString("per");
                    iper = iper.replace(",","");

                    // Volume for the header comes from a top-level field, not from the
                    // "latestData" entry.
                    ivol = object.getString("trdVolumesumMil");

                }catch (Exception e){e.printStackTrace();}

                JSONArray jsonArray = object.getJSONArray("data");

                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // Unlike MOVERS, this loop starts at index 0 and keeps every element of "data".
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject objData = jsonArray.getJSONObject(i);
                    DataItem dataItem = new DataItem();

                    try{
                        dataItem.setSymbol(objData.getString("symbol"));
                        // The feed's volume string is shown with a " L" suffix appended.
                        dataItem.setTrdVolM(objData.getString("trdVol") + " L");
                        dataItem.setLtP(objData.getString("ltP"));
                        dataItem.setPer(objData.getString("per"));
                        // Taken as sent, so the grey branch in getView applies only if the feed
                        // writes zero exactly as "0.00".
                        dataItem.setPtsC(objData.getString("ptsC"));

                        dataModelList.add(dataItem);
                    }catch (Exception e){e.printStackTrace();}
                }

                // Returned as the same object now held by the shared field, so onPostExecute's
                // adapter and the field share one list.
                return dataModelList;

            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();

                return null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                dismissProgressDialog();

                return null;
            } catch (final RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();

                return null;
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();

                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    dismissProgressDialog();
                }
            }
        }

        @Override
        protected void onPostExecute(final List<DataItem> symbolList) {
            super.onPostExecute(symbolList);
            if (symbolList != null) {

                try{
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, symbolList);
                    stock_list.setAdapter(adapter);

                    indice_name.setText(i_name);

                    iltp = iltp.replace(",","");
                    i_ltp.setText(iltp);
                    i_per.setText(iper+" %");
                    i_pts.setText(ipts);
                    // Labelled in millions, matching the field this volume was read from.
                    i_vol.setText("Vol: "+ivol + " M shares");

                    try{

                        // Keeps the first two tokens and strips commas: a stamp "X, Y Z" splits
                        // into "X,", "Y", "Z", giving the prefix then "X, Y" and finally "X Y". A
                        // stamp with no space throws on split[1], leaving time_value raw and
                        // i_time unset.
                        String split[] = time_value.split(" ");
                        time_value = "NSE: " + split[0] + " " + split[1];
                        time_value = time_value.replace(",","");

                        // Set only after the stamp is rebuilt, so the header time stays blank if
                        // that step failed.
                        i_time.setText(time_value);

                    }catch (Exception e){e.printStackTrace();}

                    // Same grey, red and green rule as the rows, applied to the header change
                    // string.
                    if (ipts.equals("0.00"))
                    {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));

                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    }else if (ipts.contains("-")) {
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


                }catch (Exception e){e.printStackTrace();}

            }
        }
    }
}
