/*
 * Shows one market index as a header and its member stocks as a list, both filled from a JSON feed
 * fetched over HTTP. onCreateView finds the views, picks a feed URL and starts one of two
 * AsyncTasks; swipe-to-refresh starts the same task again when a network is connected. Each task
 * downloads and parses on a worker thread, storing header values in the fragment's string fields
 * and rows in dataModelList. Its onPostExecute then runs on the main thread, replaces the list
 * adapter and paints the header. isMain picks which JSON layout is read; ModelAdapter draws each
 * DataItem and opens a detail screen on tap.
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

import androidx.annotation.NonNull;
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

public class NiftyItFragment extends Fragment {

    public NiftyItFragment(){

    }
    private View trend;
    private ModelAdapter adapter;

    private TextView i_pts;
    private TextView i_line;
    private TextView i_per;
    private TextView i_ltp;
    private TextView i_vol;
    private TextView i_time;
    private TextView empty;
    private TextView indice_name;

    /**
     * Header values for the index. A task writes them on its worker thread and its onPostExecute
     * reads them on the main thread; they are null until a download parses its header.
     */
    private String i_name;
    private String ipts;
    private String iper;
    private String iltp;
    private String ivol;

    /**
     * Timestamp text from the feed, reformatted in onPostExecute. Every ModelAdapter row reads
     * this shared field when it is drawn, so all rows show the same value.
     */
    private String time_value;

    private ListView stock_list;

    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts empty, so the first initList shows the empty view. Each task replaces this field with
     * fresh lists while parsing, so a later refresh's initList binds whatever list the field
     * refers to at that moment.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    private String[] indices_url_array;
    /**
     * Feed URL; onCreateView sets it before any task runs.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;
    /**
     * Index key appended to the base URL when isMain is true; %20 is the URL-encoded space.
     */
    private String shortUrl = "NIFTY%20IT";
    /**
     * Picks both the URL and the parser. True uses MOVERS with the base URL plus shortUrl; false
     * uses OLD_MOVERS with a fixed URL.
     */
    private boolean isMain = false;
    private JSONObject finalObject;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common, container, false);

        stock_list = view.findViewById(R.id.list_data);
        empty =  view.findViewById(R.id.empty);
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

        try{
            if (isMain){
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL = NEW_URL + shortUrl;
            }    else{
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/cnxitStockWatch.json";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


        // runOnUiThread runs the block at once when already on the main thread, as onCreateView
        // is. The task runs asynchronously, so initList here binds the list as it is now, which is
        // empty on first load. The task's onPostExecute later sets a new adapter over the
        // downloaded rows.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMain){
                    new MOVERS().execute(NEW_URL);
                }
                else {
                    new OLD_MOVERS().execute(NEW_URL);
                }
                initList(dataModelList);
            }
        });

        // An offline refresh only shows a toast and stops the spinner. An online one stops it
        // later through dismissProgressDialog, which runs on task failure or in onPostExecute.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(isOnline()) {
                        if (isMain){
                            new MOVERS().execute(NEW_URL);
                        }
                        else {
                            new OLD_MOVERS().execute(NEW_URL);
                        }
                        initList(dataModelList);
                    } else {
                        try{
                            Toast.makeText(getActivity(), "Connection error", Toast.LENGTH_SHORT).show();
                            dismissSwipe();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            dismissSwipe();
                        }

                }

            }
        });

        return view;
    }

    public void dismissSwipe(){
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
        // Only a running spinner is stopped, so a second call, as dismissProgressDialog makes, has
        // no further effect.
        if(swipeRefreshLayout.isRefreshing()){
            try{
                swipeRefreshLayout.setRefreshing(false);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A new adapter is built on each call instead of updating the old one. ArrayAdapter keeps a
     * reference to the passed list, not a copy.
     */
    private void initList(List<DataItem> list){
        adapter = new ModelAdapter(getActivity(),R.layout.common_row,list);
        stock_list.setAdapter(adapter);
    }

    public void display_toast(String message){
        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws DataItem rows into R.layout.common_row. It reads from its own reference to the list
     * given at construction, which shadows the fragment's dataModelList field.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {

        private List<DataItem> dataModelList;
        private int resource;
        private LayoutInflater inflater;
        public ModelAdapter(Context context,int res, List<DataItem> rows)
        {
            super(context, res,rows);
            dataModelList = rows;
            resource = res;
            // The context must be an Activity for this cast; the fragment passes getActivity().
            inflater = (( Activity )context).getLayoutInflater();
        }

        @Override
        public View  getView(final int position, View convertView, ViewGroup parent)
        {
            // A recycled row view is reused as it is; only a missing one is inflated.
            if(convertView == null && inflater != null){
                convertView=inflater.inflate(resource, null);
            }
            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            TextView points = convertView.findViewById(R.id.points);
            TextView per = convertView.findViewById(R.id.per);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView timeValue = convertView.findViewById(R.id.time_value);
            TextView line = convertView.findViewById(R.id.line);
            // An exception here stops the rest of this row's binding. A view recycled from another
            // row may then keep that row's text or colours.
            try{
                symbol.setText(dataModelList.get(position).getSymbol());
                points.setText(dataModelList.get(position).getPtsC());
                per.setText(dataModelList.get(position).getPer()+" %");
                // Commas are stripped from the price, so "1,234.50" shows as "1234.50".
                ltp.setText(dataModelList.get(position).getLtP().replace(",",""));
                volume.setText("Vol: "+dataModelList.get(position).getTrdVolM()+" shares");
                timeValue.setText(time_value);

                String change = dataModelList.get(position).getPtsC();

                // The colour comes from the change text, not a parsed number. Exactly "0.00" is
                // grey, any text containing "-" (for example "-12.35") is red, and everything
                // else, such as "12.35", is green.
                if(change.equals("0.00")){
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    points.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow,0,0,0);
                }
                else if(change.contains("-")){
                    line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    points.setTextColor(Color.parseColor("#f7001e"));
                    per.setTextColor(Color.parseColor("#f7001e"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow,0,0,0);
                }
                else{
                    line.setBackgroundColor(Color.parseColor("#009b2c"));
                    points.setTextColor(Color.parseColor("#009b2c"));
                    per.setTextColor(Color.parseColor("#009b2c"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow,0,0,0);
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
            // A new listener is set on every bind, so a recycled view opens the symbol of the row
            // it now shows. position is final so the inner class can read it.
            convertView.setOnClickListener(new View.OnClickListener()
            {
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
     * A dialog that is already showing is dismissed first, so only one is on screen. b decides
     * whether the user can cancel it.
     */
    public ProgressDialog showProgressDialog(boolean b){
        if(progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(b);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Unlike the one-argument overload, a dialog that is already showing is not dismissed before
     * the field is pointed at the new one.
     */
    public ProgressDialog showProgressDialog(CharSequence charSequence, boolean b){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(charSequence);
        progressDialog.setCancelable(b);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Also stops the swipe spinner, so task failure paths and onPostExecute end both indicators
     * with one call. When this is called from the worker thread, dismissSwipe moves the spinner
     * part to the main thread.
     */
    public void dismissProgressDialog(){
        dismissSwipe();
        if(progressDialog!=null && progressDialog.isShowing()){
            try{
                dismissSwipe();
                progressDialog.dismiss();
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Reads the feed layout that has a "latestData" header array and a "data" rows array, with all
     * values as strings. It returns the rows, or null after any failure.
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

                // Lines are joined without separators, which JSON parsing does not need.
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

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);

                // Header fields have their own try, so a missing header key still lets the rows
                // below be parsed. Fields set before the failing key keep their new values; the
                // rest keep the previous download's values.
                try {
                    time_value = parentObject.getString("time");
                    JSONArray subArray1 = parentObject.getJSONArray("latestData");
                    i_name = subArray1.getJSONObject(0).getString("indexName");
                    iltp = subArray1.getJSONObject(0).getString("ltp");
                    iltp = iltp.replace(",","");
                    ipts = subArray1.getJSONObject(0).getString("ch");
                    ipts = ipts.replace(",","");
                    iper = subArray1.getJSONObject(0).getString("per");
                    iper = iper.replace(",","");
                    // The volume comes from the top-level object, not from the latestData entry.
                    ivol = parentObject.getString("trdVolumesumMil");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray subArray = parentObject.getJSONArray("data");
                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // Each row has its own try, and add runs only after every setter succeeds. A row
                // missing a key is therefore left out while the rest still load.
                for (int i = 0; i < subArray.length(); i++) {

                    JSONObject innerObject = subArray.getJSONObject(i);

                    DataItem item = new DataItem();
                    try {
                        item.setSymbol(innerObject.getString("symbol"));
                        // " L" is appended to the raw trdVol text, so a row reads "Vol: <n> L
                        // shares".
                        item.setTrdVolM(innerObject.getString("trdVol") + " L");
                        item.setLtP(innerObject.getString("ltP"));
                        item.setPer(innerObject.getString("per"));
                        item.setPtsC(innerObject.getString("ptsC"));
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
            // A null result means the download or parse failed, and both indicators were already
            // stopped in doInBackground.
            if (result != null) {
                try {
                    dismissProgressDialog();
                    // Replaces the adapter built by initList. time_value is reformatted below,
                    // before the rows are drawn, so the rows show the shortened form.
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    // If header parsing failed before iltp was ever set, this throws. The outer
                    // catch then skips the rest of the header.
                    iltp = iltp.replace(",","");
                    i_ltp.setText(iltp);
                    i_per.setText(iper+" %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: "+ivol+" M shares");
                    try{
                        // Keeps the first two space-separated words after an "NSE: " prefix, then
                        // strips commas, so "a, b c" becomes "NSE: a b". With fewer than two words
                        // the index throws, the catch leaves i_time unchanged, and time_value
                        // keeps its raw text.
                        String[] split = time_value.split(" ");
                        time_value =  "NSE: "+split[0]+" "+split[1];
                        time_value = time_value.replace(",","");
                        i_time.setText(time_value);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                    // The same colour rule as the rows, applied to the index's change in points.
                    String change = ipts;

                    if(change.equals("0.00")){
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow,0,0,0);
                    }
                    else if(change.contains("-")){
                        i_line.setBackgroundColor(Color.parseColor("#fff7001e"));
                        i_per.setTextColor(Color.parseColor("#f7001e"));
                        i_pts.setTextColor(Color.parseColor("#f7001e"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow,0,0,0);
                    }
                    else{
                        i_line.setBackgroundColor(Color.parseColor("#009b2c"));
                        i_pts.setTextColor(Color.parseColor("#009b2c"));
                        i_per.setTextColor(Color.parseColor("#009b2c"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow,0,0,0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads the feed layout that has a "metadata" header object and numeric values. It formats the
     * numbers as text so the shared display and colour code can use them, and returns the rows or
     * null on failure.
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

                JSONObject parentObject = new JSONObject(finalJson);

                try {
                    time_value = parentObject.getString("timestamp");
                    JSONObject subObject = parentObject.getJSONObject("metadata");
                    i_name = subObject.getString("indexName");
                    // Locale.US keeps a dot as the decimal separator on any device locale. So
                    // 1234.5 becomes "1234.50", and a zero change becomes "0.00", which matches
                    // the grey case.
                    iltp = String.format(Locale.US, "%.2f",subObject.getDouble("last"));
                    ipts = String.format(Locale.US, "%.2f",subObject.getDouble("change"));
                    iper = String.format(Locale.US, "%.2f",subObject.getDouble("percChange"));
                    // The volume is kept as a whole number; getLong throws if the key is missing,
                    // and the catch below absorbs that.
                    ivol = String.valueOf(subObject.getLong("totalTradedVolume"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray subArray = parentObject.getJSONArray("data");
                dataModelList = new ArrayList<>();
                dataModelList.clear();

                // the first entry is skipped
                for (int i = 1; i < subArray.length(); i++) {

                    JSONObject innerObject = subArray.getJSONObject(i);

                    DataItem item = new DataItem();
                    try {
                        item.setSymbol(innerObject.getString("symbol"));
                        // Rows get the raw traded-share count, so no unit suffix is added as in
                        // OLD_MOVERS.
                        item.setTrdVolM(String.valueOf(innerObject.getLong("totalTradedVolume")));
                        item.setLtP(String.format(Locale.US, "%.2f",innerObject.getDouble("lastPrice")));
                        item.setPer(String.format(Locale.US, "%.2f",innerObject.getDouble("pChange")));
                        // The change is formatted the same way as the header, so a row with zero
                        // change also reads "0.00" and is drawn grey.
                        item.setPtsC(String.format(Locale.US, "%.2f",innerObject.getDouble("change")));
                        dataModelList.add(item);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return dataModelList;


            } catch (IOException e) {
                // As in OLD_MOVERS, every failure logs, stops both indicators and returns null.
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
                    // The new adapter is drawn after this method returns, so its rows read the
                    // time_value set below.
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                    stock_list.setAdapter(adapter);
                    indice_name.setText(i_name);
                    iltp = iltp.replace(",","");
                    i_ltp.setText(iltp);
                    i_per.setText(iper+" %");
                    i_pts.setText(ipts);
                    // No " M" unit is added here, because ivol holds the raw share count.
                    i_vol.setText("Vol: "+ivol+" shares");
                    try{
                        // time_value becomes "NSE:" plus its first space-separated word. Rows
                        // drawn after this read the new text from the shared field; on an
                        // exception the raw timestamp stays.
                        String[] split = time_value.split(" ");
                        time_value =  "NSE:"+split[0];
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                    String change = ipts;

                    if(change.equals("0.00")){
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow,0,0,0);
                    }
                    else if(change.contains("-")){
                        i_line.setBackgroundColor(Color.parseColor("#fff7001e"));
                        i_per.setTextColor(Color.parseColor("#f7001e"));
                        i_pts.setTextColor(Color.parseColor("#f7001e"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow,0,0,0);
                    }
                    else{
                        i_line.setBackgroundColor(Color.parseColor("#009b2c"));
                        i_pts.setTextColor(Color.parseColor("#009b2c"));
                        i_per.setTextColor(Color.parseColor("#009b2c"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow,0,0,0);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
