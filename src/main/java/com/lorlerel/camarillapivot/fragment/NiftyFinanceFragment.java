/*
 * Shows a list of index constituents under a header that summarises the index, filled from a JSON
 * feed fetched over HTTP. onCreateView binds the views and picks the feed URL by isMain. It then
 * starts one of two AsyncTask subclasses and hooks swipe-to-refresh to start the same task again
 * while a network is active. Each task downloads and parses on a worker thread, stores the header
 * values in the fragment's string fields and returns a new row list. onPostExecute then builds a
 * fresh ModelAdapter from that list and writes the header. MOVERS reads a feed with a metadata
 * object and numeric values, OLD_MOVERS one with a latestData array and text values, and
 * time_value is shared by the header code and every row.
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

import androidx.annotation.Nullable;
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

public class NiftyFinanceFragment extends Fragment {
    private boolean isMain;
    private ModelAdapter adapter;
    /**
     * Replaced by a new ArrayList inside each task's doInBackground, on the worker thread. An
     * adapter built earlier keeps the list it was given, so a finished load appears only through
     * the adapter that onPostExecute builds from the returned list.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView stock_list;
    private TextView empty, i_ltp, i_per, i_pts, i_vol, indice_name, i_time, i_line;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread.
     * They hold the last header values parsed, because a header parse that fails partway leaves
     * the remaining ones unchanged.
     */
    private String i_name, iltp, iper, ipts, ivol, time_value;
    /**
     * Holds only the base address at construction; onCreateView overwrites it before any task
     * runs.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;
    private View trend;
    private String []indices_url_array;
    private JSONObject finalObject;
    /**
     * Percent-encoded index name, appended to the base address when isMain is true.
     */
    private String shortUrl="NIFTY%20FINANCIAL%20SERVICES";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // fragment_common supplies both the header views and the list, so every id looked up below
        // must exist in it.
        View view = inflater.inflate(R.layout.fragment_common, container, false);
        indice_name = view.findViewById(R.id.indices);
        stock_list = view.findViewById(R.id.list_data);
        empty = view.findViewById(R.id.empty);
        i_ltp = view.findViewById(R.id.i_ltp);
        i_pts = view.findViewById(R.id.i_points);
        i_per = view.findViewById(R.id.i_per);
        i_vol = view.findViewById(R.id.i_volume);
        i_time = view.findViewById(R.id.i_time_value);
        i_line = view.findViewById(R.id.i_line);
        trend = view.findViewById(R.id.trend);
        // While the adapter's list is empty, the list hides and this view shows, which covers the
        // time before the first task returns.
        stock_list.setEmptyView(empty);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        isMain = false;
        // isMain is set to false just before this check, so the else branch runs: the fixed feed
        // address is used and OLD_MOVERS is the task started below.
        try {
            if (isMain) {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL += shortUrl;
            } else {
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/cnxFinanceStockWatch.json";
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // onCreateView runs on the main thread, where runOnUiThread runs the Runnable at once, so
        // the task starts before the view is returned; AsyncTask.execute has to be called from the
        // main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMain)
                    new MOVERS().execute(NEW_URL);
                else
                    new OLD_MOVERS().execute(NEW_URL);
                // Attaches an adapter over the current field list right after execute returns,
                // before doInBackground replaces that field. The downloaded rows arrive later
                // through the adapter that onPostExecute builds.
                initList(dataModelList);

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh starts no task, so the spinner the gesture started is stopped
                // here. An online refresh relies on the task's success or failure path to reach
                // dismissSwipe through dismissProgressDialog.
                if (isOnline()) {
                    if (isMain) {
                        // A new task instance is created every time, because an AsyncTask can be
                        // executed only once.
                        new MOVERS().execute(NEW_URL);
                    }else{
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
        // Acting only while refreshing makes repeated calls harmless, for example one from the
        // failure path and one from the offline branch.
        if (swipeRefreshLayout.isRefreshing()) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so the list view shows
     * exactly the list passed in.
     */
    private void initList(List<DataItem> optionList) {
        adapter = new ModelAdapter(getActivity(), R.layout.common_row, optionList);
        stock_list.setAdapter(adapter);
    }
    public void display_toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Dismisses a dialog that is still showing before replacing the field, so this overload leaves
     * at most one of its dialogs on screen.
     */
    public ProgressDialog showProgressDialog(boolean cancellable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(cancellable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }


    /**
     * Unlike the overload above, it does not dismiss a dialog already showing before the field is
     * replaced. dismissProgressDialog acts only on the dialog the field currently holds.
     */
    public ProgressDialog showProgressDialog(CharSequence title, boolean cancellable) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(title);
        progressDialog.setCancelable(cancellable);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }


    /**
     * Stops the swipe spinner as well, so this one call, made by both tasks on success and on
     * failure, ends both kinds of loading indicator.
     */
    public void dismissProgressDialog() {
        dismissSwipe();
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline. A
     * network that exists but is not yet connected also gives false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }





    /**
     * Binds each DataItem to a common_row view and opens the detail screen on tap. The context
     * passed in must be an Activity, because the constructor casts it to get the inflater.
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
            // A recycled row is reused as it is, and only a missing one is inflated. Passing null
            // as the parent inflates the row without layout params from the list.
            if (convertView == null) {
                if (inflater != null)
                    convertView = inflater.inflate(resource, null);
            }
            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            TextView pts = convertView.findViewById(R.id.points);
            TextView per = convertView.findViewById(R.id.per);
            TextView vol = convertView.findViewById(R.id.volume);
            TextView vol_nse = convertView.findViewById(R.id.time_value);
            TextView line = convertView.findViewById(R.id.line);

            // Any exception while filling one row, such as a null field in its DataItem, is
            // printed and swallowed. The row keeps whatever text was already set, which on a
            // recycled row includes values from the item it showed before.
            try {
                symbol.setText(dataModelList.get(position).getSymbol());
                pts.setText(dataModelList.get(position).getPtsC());
                per.setText(dataModelList.get(position).getPer() + " %");
                // Strips thousands separators, so "1,234.50" shows as "1234.50".
                ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
                vol.setText("Vol: " + dataModelList.get(position).getTrdVolM()+" shares");
                // time_value is shared by every row and is read when the row is drawn. The tasks
                // reformat it before the rows are drawn, so rows show the "NSE:" form.
                vol_nse.setText(time_value);
                String pts_str= dataModelList.get(position).getPtsC();
                // The color is chosen from the change text, not a number. Exactly "0.00" is grey,
                // any text containing "-" is red and anything else green, so "-12.35" is red and
                // "4.10" green. "0" would count as green, and "-0.00", which String.format gives
                // for -0.001, as red.
                if (pts_str.equals("0.00")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    pts.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else if (pts_str.contains("-")) {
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
            // The listener is set again on every bind, so a recycled row opens the symbol at its
            // current position, not the one it showed before.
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
     * Reads a feed whose header sits in a metadata object and whose values are JSON numbers,
     * turning each into text before the rows reach the adapter.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>> {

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

                // Lines are joined without separators; JSON needs none, so the whole body still
                // parses as one object.
                StringBuffer buifer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buifer.append(line);
                }
                try {
                    // The field is replaced before parsing, so even if parsing fails below it no
                    // longer holds the previous rows. The visible adapter still shows them,
                    // because it keeps the list it was built with.
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String finalJson = buifer.toString();

                JSONObject parent = new JSONObject(finalJson);
                // The header is parsed in its own try, so a missing key stops only the header and
                // the rows are still parsed. Keys read before the failing one are already updated.
                try {
                    time_value = parent.getString("timestamp");
                    JSONObject metadata = parent.getJSONObject("metadata");
                    i_name = metadata.getString("indexName");
                    // Locale.US fixes the decimal point as '.', which the "0.00" checks in the
                    // header and rows depend on. For example, a change of -3.456 becomes "-3.46"
                    // and 0 becomes "0.00".
                    iltp = String.format(Locale.US, "%.2f", metadata.getDouble("last"));
                    ipts = String.format(Locale.US, "%.2f", metadata.getDouble("change"));
                    iper = String.format(Locale.US, "%.2f", metadata.getDouble("percChange"));
                    ivol = String.valueOf(metadata.getLong("totalTradedVolume"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A missing "data" key throws here and reaches the general catch, so the task
                // returns null and the screen keeps its old rows.
                JSONArray parentArray = parent.getJSONArray("data");

                dataModelList = new ArrayList<>();
                dataModelList.clear();
                // The loop starts at index 1, so the first element of "data" never becomes a row;
                // an array of 5 objects gives at most 4 rows.
                for (int i = 1; i < parentArray.length(); i++) {
                    DataItem model = new DataItem();
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    // A row with a missing or non-numeric key is printed and dropped, and the rest
                    // of the array is still read.
                    try {
                        model.setSymbol(finalObject.getString("symbol"));
                        model.setTrdVolM(String.valueOf(finalObject.getLong("totalTradedVolume")));
                        model.setLtP(String.format(Locale.US, "%.2f", finalObject.getDouble("lastPrice")));
                        model.setPer(String.format(Locale.US, "%.2f", finalObject.getDouble("pChange")));
                        model.setPtsC(String.format(Locale.US, "%.2f", finalObject.getDouble("change")));
                        dataModelList.add(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return dataModelList;
            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                // Runs on success too, after the return value has been computed, so the connection
                // is dropped and the reader closed in every case.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }

                } catch (final IOException e) {
                    e.printStackTrace();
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
        protected void onPostExecute(List<DataItem> result) {
            super.onPostExecute(result);
            // A null result means doInBackground failed, and the list and header are left as they
            // were.
            if (result != null) {
                // Any exception in this block, for example iltp still null after a failed first
                // header parse, skips the rest of the header; the list and the dialog come first.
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
                        // Keeps only the text before the first space, prefixed with "NSE:" and no
                        // space, so a timestamp "A B" becomes "NSE:A". The result goes back into
                        // time_value for the rows and is not written to i_time here.
                        String [] times=time_value.split(" ");
                        time_value="NSE:"+times [0];
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The header is colored by the same text rule the rows use, applied to the
                    // index change.
                    String pts = ipts;
                    if (pts.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (pts.contains("-")) {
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
     * Reads a feed whose header comes from the first latestData entry and whose values are already
     * text, so they are shown without reformatting.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>> {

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

                StringBuffer buifer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buifer.append(line);
                }
                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String finalJson = buifer.toString();

                JSONObject parent = new JSONObject(finalJson);
                try {
                    // The key here is "time", not "timestamp" as in MOVERS, and onPostExecute
                    // keeps two of its space-separated parts instead of one.
                    time_value = parent.getString("time");
                    JSONArray metadata = parent.getJSONArray("latestData");
                    i_name = metadata.getJSONObject(0).getString("indexName");
                    // Header strings lose their thousands separators here, so "1,234.50" is stored
                    // as "1234.50" and the same replace in onPostExecute finds nothing left to
                    // change.
                    iltp =metadata.getJSONObject(0).getString("ltp");
                    iltp=  iltp.replace(",","");
                    ipts =metadata.getJSONObject(0).getString("ch");
                    ipts=  ipts.replace(",","");
                    iper =metadata.getJSONObject(0).getString("per");
                    iper=  iper.replace(",","");
                    // Read from the top level, not from latestData, and shown with an " M shares"
                    // suffix.
                    ivol =parent.getString("trdVolumesumMil");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray parentArray = parent.getJSONArray("data");

                dataModelList = new ArrayList<>();
                dataModelList.clear();
                // Unlike the MOVERS loop, this one starts at 0, so every element of "data" becomes
                // a row.
                for (int i = 0; i < parentArray.length(); i++) {
                    DataItem model = new DataItem();
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    try {
                        model.setSymbol(finalObject.getString("symbol"));
                        // The " L" suffix is added here, so the adapter shows "Vol: 12.5 L shares"
                        // for a trdVol of "12.5".
                        model.setTrdVolM(finalObject.getString("trdVol")+" L");
                        model.setLtP(finalObject.getString("ltP"));
                        model.setPer(finalObject.getString("per"));
                        // Kept exactly as the feed writes it. The color rule in getView compares
                        // text, so a zero change shows grey only when the feed writes "0.00".
                        model.setPtsC(finalObject.getString("ptsC"));
                        dataModelList.add(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return dataModelList;
            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }

                } catch (final IOException e) {
                    e.printStackTrace();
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
        protected void onPostExecute(List<DataItem> result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // The order matches MOVERS: the indicators stop and the new adapter is set
                    // before any header field that may be null is touched.
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);
                    i_per.setText(iper + " %");
                    i_pts.setText(ipts);
                    // ivol here is the feed's volume total, already in millions, so the suffix
                    // differs from the MOVERS header.
                    i_vol.setText("Vol: " + ivol + " M shares");
                    try {
                        // Keeps the first two space-separated parts and then drops commas, so "A,
                        // B C" becomes "NSE: A, B" and then "NSE: A B". A value with only one part
                        // throws at times[1], which the inner catch absorbs, leaving i_time and
                        // time_value unchanged.
                        String [] times=time_value.split(" ");
                        time_value="NSE: "+times [0]+" "+times[1];
                        time_value=time_value.replace(",","");
                        i_time.setText(time_value);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The header change takes the same three-way rule as the rows, read from the
                    // text of ipts after its commas were removed.
                    String pts = ipts;
                    if (pts.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (pts.contains("-")) {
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
