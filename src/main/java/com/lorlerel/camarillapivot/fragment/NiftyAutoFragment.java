/*
 * Fetches stock rows and an index header as JSON over HTTP on AsyncTask worker threads, and shows
 * them through one of two ArrayAdapter subclasses. onCreateView finds the views, picks a URL and
 * starts a fetch, and swipe-to-refresh repeats that fetch when the device reports a connected
 * network. Each task parses the response in doInBackground into DataItem rows and header strings.
 * Its onPostExecute then runs on the main thread, installs a new adapter and paints the header
 * grey, red or green by the sign of the point change. The header strings, time_value and
 * dataModelList are fragment fields shared by worker threads, UI code and the adapters, which read
 * time_value again each time a row is drawn.
 */
package com.lorlerel.camarillapivot.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.lorlerel.camarillapivot.Chart;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to an Activity while it works, because the tasks, adapters, dialogs and the
 * connectivity check all call getActivity(), getContext() or getResources().
 */
public class NiftyAutoFragment extends Fragment {

    private ListView stock_list;
    private ProgressDialog progressDialog;
    /**
     * adapter holds the ModelAdapter built by initList and by both tasks, and adapters holds the
     * ModelAdapters built by setData. Each load builds a new adapter and sets it on the list
     * instead of changing the old one.
     */
    private ModelAdapter adapter;
    private ModelAdapters adapters;
    private JSONObject finalObject;
    /**
     * The row list shared by all the loaders. MOVERS and OLD_MOVERS point it at a fresh ArrayList
     * on their worker thread, while setData clears and refills it in place. An adapter built over
     * an older list object therefore keeps that older content.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    private TextView empty;

    private TextView indice_name,i_vol,i_per,i_ltp,i_pts,i_line,i_time;
    /**
     * Header values parsed on the worker thread and written to the TextViews later in
     * onPostExecute. If a header parse step throws, the previous values stay, and before the first
     * successful parse they are null.
     */
    private String iper,iltp,ivol,ipts,time_value,i_name;

    /**
     * Picks the feed. True means MOVERS with NEW_WEB_INDICES_BASE plus shortUrl, and false means
     * OLD_MOVERS with a fixed URL. onCreateView sets it to false before either branch reads it.
     */
    private boolean isMain;
    private View trend;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Appended to Constants.NEW_WEB_INDICES_BASE only when isMain is true. The %20 is the URL
     * encoding of a space.
     */
    private String shortUrl="NIFTY%20AUTO";
    /**
     * Chosen once in onCreateView and reused unchanged by every swipe refresh.
     */
    private String NEW_URL;
    private String[] indices_url_array;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must provide every id looked up below. findViewById returns null for an
        // absent id, and the later setText calls on that view would then throw.
        View view = inflater.inflate(R.layout.fragment_common, container, false);

        stock_list = view.findViewById(R.id.list_data);
        empty = view.findViewById(R.id.empty);
        // With an empty view set, the list hides itself and shows the empty text whenever its
        // adapter has no rows, for example the adapter initList builds before the first fetch
        // returns.
        stock_list.setEmptyView(empty);
        indice_name=view.findViewById(R.id.indices);
        i_ltp=view.findViewById(R.id.i_ltp);
        i_pts=view.findViewById(R.id.i_points);
        i_per=view.findViewById(R.id.i_per);
        i_vol=view.findViewById(R.id.i_volume);
        i_time=view.findViewById(R.id.i_time_value);
        i_line=view.findViewById(R.id.i_line);
        trend=view.findViewById(R.id.trend);
        swipeRefreshLayout=view.findViewById(R.id.swipeRefresh);

        // Because isMain is forced to false here, only the else branch below runs, so each load in
        // the shown code goes through OLD_MOVERS.
        isMain = false;
        try {
            if(isMain){

                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL=NEW_URL+shortUrl;
            }

            else
                NEW_URL="https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/cnxAutoStockWatch.json";
        }catch (Exception e){e.printStackTrace();}


        // onCreateView already runs on the main thread, so runOnUiThread runs this Runnable at
        // once. That matters because AsyncTask.execute has to be called from the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isMain) {new MOVERS().execute(NEW_URL);}

                else new OLD_MOVERS().execute(NEW_URL);

                // initList runs right after execute, before the task can finish, so it shows
                // whatever rows the field holds now (none on a first load). The task's
                // onPostExecute later replaces this adapter with one over the fetched list.
                initList(dataModelList);

            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, no task starts, so nothing would turn off the spinner that the
                // swipe gesture started. The else branch stops it after the toast.
                if(isOnline()) {
                    if (isMain) {new MOVERS().execute(NEW_URL);}

                    else new OLD_MOVERS().execute(NEW_URL);

                    // Shows the previous fetch's rows while the new request runs. The field still
                    // refers to that list until the task replaces it on its worker thread.
                    initList(dataModelList);
                }  else{
                    try{
                        Toast.makeText(getActivity(), "Connection error",Toast.LENGTH_SHORT).show();
                        dismissSwipe();
                    }catch(Exception e){e.printStackTrace();dismissSwipe();}
                }
            }
        });

        return view;
    }

    /**
     * Stops the pull-to-refresh spinner. It only acts while the spinner is refreshing, so the
     * repeated calls from setData and the failure paths change nothing after the first one.
     */
    public void dismissSwipe(){
        // A task's failure path calls this from its worker thread, where the spinner can't be
        // stopped, so it is stopped on the main thread instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // post queues the Runnable on the view's main-thread queue, so the repeated call
            // passes the Looper check and reaches the refreshing test below.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    dismissSwipe();
                }
            });
            return;
        }
        if(swipeRefreshLayout.isRefreshing()){
            try{
                swipeRefreshLayout.setRefreshing(false);
            }catch(Exception e){e.printStackTrace();}
        }
    }

    /**
     * The ArrayAdapter keeps this list object itself. Refilling that same object shows up once the
     * list redraws, but a list the field is later pointed at does not.
     */
    private void initList(List<DataItem> dataModelList) {
        adapter=new ModelAdapter(getActivity(), R.layout.common_row, dataModelList);
        stock_list.setAdapter(adapter);
    }

    public void display_toast(String message){
        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();

    }

    /**
     * Closes any dialog already showing, then opens a new one with the fixed wait message and the
     * custom indeterminate drawable. isCancelble sets whether the back key can close it, and the
     * dialog is also kept in progressDialog so dismissProgressDialog can close it.
     */
    public ProgressDialog showProgressDialog(boolean isCancelble)
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(isCancelble);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_progress_dialog);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
        return progressDialog;

    }

    /**
     * Builds the same dialog with caller-supplied text. It differs from the one-argument form in
     * that it skips the check for a dialog already held in progressDialog before overwriting that
     * field.
     */
    public ProgressDialog showProgressDialog(CharSequence contentText,boolean isCancelble) {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(contentText);
        progressDialog.setCancelable(isCancelble);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_progress_dialog);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Also stops the refresh spinner, so the tasks' failure paths can call this one method from a
     * worker thread. In that case dismissSwipe reposts its own work to the main thread.
     */
    public void dismissProgressDialog()
    {
        dismissSwipe();
        if (progressDialog != null && progressDialog.isShowing())
        {
            try {
                dismissSwipe();
                progressDialog.dismiss();
            } catch (Exception e)
            { e.printStackTrace(); }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo returns null when there is none, which gives false. getContext() must
     * be non-null here, so the fragment has to be attached.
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


    /**
     * Parses a response keyed by data, time, latestData and trdVolumesumMil, refills dataModelList
     * in place, binds it through ModelAdapters and paints the header. All header keys are read
     * before the list is cleared, so a missing one throws JSONException with the old rows still in
     * place.
     */
    private void setData(String result) throws JSONException {
        JSONArray jsonArray;
        JSONArray jsonArray_market;
        JSONObject obj = new JSONObject(result);
        jsonArray = obj.getJSONArray("data");
        time_value=obj.getString("time");
        jsonArray_market=obj.getJSONArray("latestData");


           // Only the first latestData entry feeds the header. An empty array makes
           // getJSONObject(0) throw JSONException here.
           JSONObject object = jsonArray_market.getJSONObject(0);
            i_name=object.getString("indexName");
            iltp=object.getString("ltp");
            ipts=object.getString("ch");
            iper=object.getString("per");
            // The volume comes from the top-level object, not from the latestData entry.
            ivol=obj.getString("trdVolumesumMil");




        // Cleared in place, so any adapter already holding this same list object sees the new rows
        // on its next redraw.
        dataModelList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            finalObject = jsonArray.getJSONObject(i);
            DataItem dataItem = new DataItem();
            dataItem.setSymbol(finalObject.getString("symbol"));
            dataItem.setLtP(finalObject.getString("ltP")); //ltP
            dataItem.setPer(finalObject.getString("per")); //per
            dataItem.setPtsC(finalObject.getString("ptsC")); //ptsC
            dataItem.setTrdVolM(finalObject.getString("trdVolM")); //trdVolM
            // Every row gets the same feed-wide time string.
            dataItem.setTime(time_value);
            dataModelList.add(dataItem);
        }
        // Rows of ModelAdapters open Chart when tapped, while the ModelAdapter used by initList
        // and the tasks opens StockSearchDetails.
        adapters = new ModelAdapters(getActivity(), R.layout.common_row, dataModelList);
        stock_list.setAdapter(adapters);

        indice_name.setText(i_name);

        if (i_ltp!=null) {
            // Stripping commas turns a price of 1,234.50 into 1234.50 before it is shown.
            iltp = iltp.replace(",", "");
            i_ltp.setText(iltp);
        }


        i_per.setText(iper+" %");
        i_pts.setText(ipts);
        i_vol.setText("Vol: "+ivol+"m");

        if (time_value!=null) {
            // Needs at least four space-separated tokens. It keeps the first two tokens and the
            // hour and minute of the fourth, so "t0 t1 t2 10:15:30" becomes "t0 t1 10:15". With
            // fewer tokens, ArrayIndexOutOfBoundsException leaves setData before the colours are
            // set.
            String[] test = time_value.split(" ");
            String[] ts = test[3].split(":");
            String result1 = test[0]+" "+test[1]+" "+ts[0]+":"+ts[1];
            i_time.setText(result1);
        }

        if (ipts!=null){
            String value = ipts.replace(",", "");
            // Only the exact text 0.00 counts as unchanged. Any text with a minus sign is red and
            // anything else is green, so 12.40 is green and -3.10 is red. Unlike the tasks, this
            // path also colours the trend view.
            if (value.equals("0.00")) {
                i_line.setBackgroundColor(Color.parseColor("#717171"));
                i_per.setTextColor(Color.parseColor("#717171"));
                i_pts.setTextColor(Color.parseColor("#717171"));
                trend.setBackgroundColor(Color.parseColor("#717171"));
                i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
            } else {
                if (value.contains("-")) {
                    i_line.setBackgroundColor(Color.parseColor("#fff7001e")); //F7001E
                    i_per.setTextColor(Color.parseColor("#f7001e"));
                    i_pts.setTextColor(Color.parseColor("#f7001e"));
                    trend.setBackgroundColor(Color.parseColor("#f7001e"));
                    i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    i_line.setBackgroundColor(Color.parseColor("#009b2c")); //009B2C
                    i_pts.setTextColor(Color.parseColor("#009b2c"));
                    i_per.setTextColor(Color.parseColor("#009b2c"));
                    trend.setBackgroundColor(Color.parseColor("#009b2c"));
                    i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }
            }
        }





        // Closing the dialog already stops the spinner, so the dismissSwipe call after it finds
        // nothing refreshing and does nothing.
        dismissProgressDialog();
        dismissSwipe();

    }

    /**
     * Row adapter built only by setData. Each row's time is formatted from the fragment's
     * time_value at draw time, and a tap on a row opens Chart.
     */
    public class ModelAdapters extends ArrayAdapter implements ListAdapter {
        private List<DataItem> dataModelList;

        private LayoutInflater inflater;
        private int resource; // row layout to inflate

        public ModelAdapters(Context context, int resource, List<DataItem> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource=resource;
            // Takes the inflater from the fragment's Activity, so the adapter has to be built
            // while the fragment is attached.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {  // this check in case recycled view is null else it may or may not contain a view
                if(inflater != null) {
                    // Inflating with a null parent means the row root's layout params from the XML
                    // are not applied.
                    convertView = inflater.inflate(resource, null);
                }
            }
            // A recycled row keeps its old text and colours, so every view below is set again on
            // each call to overwrite what the previous row left.
            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            TextView points = convertView.findViewById(R.id.points);
            TextView per = convertView.findViewById(R.id.per);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView time_value = convertView.findViewById(R.id.time_value);
            TextView line = convertView.findViewById(R.id.line);

            symbol.setText(dataModelList.get(position).getSymbol());
            points.setText(dataModelList.get(position).getPtsC());
            per.setText(dataModelList.get(position).getPer()+" %");
            ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
            volume.setText("Vol: "+dataModelList.get(position).getTrdVolM()+"m");

            // Reads the outer fragment field, not the local TextView of the same name. Like
            // setData it needs four tokens, and with no try here a shorter time string throws out
            // of getView.
            String[] test = NiftyAutoFragment.this.time_value.split(" ");
            String[] ts = test[3].split(":");
            String result = test[0]+" "+test[1]+" "+ts[0]+":"+ts[1];
            time_value.setText("NSE: "+result);


            String value = dataModelList.get(position).getPtsC();
            if (value.equals("0.00")) {
                line.setBackgroundColor(Color.parseColor("#717171"));
                points.setTextColor(Color.parseColor("#717171"));
                per.setTextColor(Color.parseColor("#717171"));
                points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
            } else {
                if (value.contains("-")) {
                    line.setBackgroundColor(Color.parseColor("#fff7001e")); //F7001E
                    points.setTextColor(Color.parseColor("#f7001e")); //F7001E
                    per.setTextColor(Color.parseColor("#f7001e"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    line.setBackgroundColor(Color.parseColor("#009b2c")); //009B2C
                    points.setTextColor(Color.parseColor("#009b2c")); //009B2C
                    per.setTextColor(Color.parseColor("#009b2c"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }
            }


            // The listener is set again on each bind, so a recycled row opens the symbol for its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getContext(),Chart.class);
                    in.putExtra("myScrip",dataModelList.get(position).getSymbol());
                    startActivity(in);
                }
            });

            return convertView;
        }
    }

    /**
     * Row adapter built by initList and by both tasks. Its binding sits inside a try, so a row
     * that throws is logged and left partly filled instead of ending getView.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private List<DataItem> dataModelList;

        private LayoutInflater inflater;
        private int resource; // row layout to inflate

        public ModelAdapter(Context context, int resource, List<DataItem> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource=resource;
            // Casts the adapter's context, so that context must be an Activity; every caller here
            // passes getActivity().
            inflater = ((Activity) getContext()).getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {  // this check in case recycled view is null else it may or may not contain a view
                if(inflater != null) {
                    convertView = inflater.inflate(resource, null);
                }
            }
            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            TextView points = convertView.findViewById(R.id.points);
            TextView per = convertView.findViewById(R.id.per);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView time_value = convertView.findViewById(R.id.time_value);
            TextView line = convertView.findViewById(R.id.line);

            try {
                symbol.setText(dataModelList.get(position).getSymbol());
                points.setText(dataModelList.get(position).getPtsC());

                per.setText(dataModelList.get(position).getPer() + " %");
                ltp.setText(dataModelList.get(position).getLtP().replace(",", ""));
                // The volume text comes from the task. OLD_MOVERS stores trdVol 12.3 as "12.3 L",
                // so the row reads "Vol: 12.3 L shares".
                volume.setText("Vol: " + dataModelList.get(position).getTrdVolM() + " shares");
                // Shows time_value as it is when the row is drawn. After a task's onPostExecute,
                // that is the rewritten NSE form, not the raw feed time.
                time_value.setText(NiftyAutoFragment.this.time_value);

                // Same colour rule as the header: exactly 0.00 is grey, text with a minus sign is
                // red, and anything else is green.
                String value = dataModelList.get(position).getPtsC();
                if (value.equals("0.00")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    points.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else {
                    if (value.contains("-")) {
                        line.setBackgroundColor(Color.parseColor("#fff7001e")); //F7001E
                        points.setTextColor(Color.parseColor("#f7001e")); //F7001E
                        per.setTextColor(Color.parseColor("#f7001e"));
                        points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                    } else {
                        line.setBackgroundColor(Color.parseColor("#009b2c")); //009B2C
                        points.setTextColor(Color.parseColor("#009b2c")); //009B2C
                        per.setTextColor(Color.parseColor("#009b2c"));
                        points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                    }
                }
            }catch(Exception e){e.printStackTrace();}


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens StockSearchDetails with the row's symbol under the myScrip key.
                    Intent in = new Intent(getContext(),StockSearchDetails.class);
                    in.putExtra("myScrip",dataModelList.get(position).getSymbol());
                    startActivity(in);
                }
            });

            return convertView;
        }
    }

    /**
     * Fetches Constants.Base_URL plus a fixed path and passes the body to setData. Unlike MOVERS
     * and OLD_MOVERS, it takes no URL argument.
     */
    private class getDayData extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            HttpURLConnection urlConnection = null;
            BufferedReader bReader = null;
            StringBuffer result = null;
            String response = null;

            try {
                String endPoint =Constants.Base_URL +"live_watch/stock_watch/cnxAutoStockWatch.json";
                URL url = new URL(endPoint);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();
                // getInputStream throws IOException for an HTTP error status, which lands in the
                // first catch below with response still null.
                InputStream inStream = urlConnection.getInputStream();
                bReader = new BufferedReader(new InputStreamReader(inStream));

                String temp = null;
                result = new StringBuffer();
                // readLine drops line terminators, so the lines are joined without separators; the
                // JSON parse does not need them.
                while ((temp = bReader.readLine()) != null)
                {
                    result.append(temp);
                }
                response = result.toString();
                Log.e("DataResponseOK", response);

            } catch (IOException e) {
                // The four catches do the same thing, and Java requires the subclasses to come
                // before Exception. On any of them response stays null, which onPostExecute treats
                // as nothing to show.
                e.printStackTrace();
                dismissProgressDialog();
                dismissSwipe();
            } catch (NullPointerException e) {
                e.printStackTrace();
                dismissProgressDialog();
                dismissSwipe();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
                dismissSwipe();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                dismissSwipe();
            }
            finally
            {
                // Runs on success as well, after the body has been read in full.
                if(urlConnection!=null)
                {
                    urlConnection.disconnect();
                }

                if(bReader!=null)
                {
                    try {
                        bReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        dismissSwipe();

                    }
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);

            try {
                Log.e("response", result1);
                // A null result skips setData, so the list and header keep their previous content.
                if (result1 != null)
                    setData(result1);
            } catch (Exception e) {
                // Errors from setData, such as a missing key or a short time string, end here and
                // only close the dialog and spinner.
                e.printStackTrace();
                dismissProgressDialog();
                dismissSwipe();
            }
        }
    }

    /**
     * Parses the metadata/data form of the feed. Every number is formatted with two decimals under
     * Locale.US, so the decimal separator is a point on any device.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<DataItem> doInBackground(String... strings) {

            HttpURLConnection urlConnection = null;
            StringBuffer result = null;
            BufferedReader bReader = null;
            InputStream inStream = null;
            String temp = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();// connection Made here
                urlConnection.connect();
                inStream = urlConnection.getInputStream();
                bReader = new BufferedReader(new InputStreamReader(inStream));

                result = new StringBuffer();
                while ((temp = bReader.readLine()) != null) {
                    result.append(temp);
                }

                try {
                    // Points the shared field at a new list on the worker thread. The adapter
                    // already on screen keeps its own older list object.
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                }catch (Exception e){e.printStackTrace();}

                String response = result.toString();
                // A body that is not valid JSON throws JSONException here, which the final catch
                // turns into a null result.
                JSONObject obj = new JSONObject(response);

                // Header parsing has its own try, so a missing header key leaves the previous
                // header strings in place but still lets the rows load.
                try{
                    time_value = obj.getString("timestamp");

                    JSONObject metadata = obj.getJSONObject("metadata");
                    i_name = metadata.getString("indexName");


                    double ltp = metadata.getDouble("last");
                    // For example, 18234.567 becomes 18234.57. The format adds no thousands
                    // separators, so the later comma stripping finds nothing.
                    iltp= String.format(Locale.US, "%.2f",ltp); // 2 decimal places


                    double change = metadata.getDouble("change");
                    ipts= String.format(Locale.US, "%.2f",change);

                    double per_change = metadata.getDouble("percChange");
                    iper= String.format(Locale.US, "%.2f",per_change);

                    long tradedVolume = metadata.getLong("totalTradedVolume");
                    // The volume is kept as the raw integer count, and onPostExecute adds "
                    // shares" to it.
                    ivol=String.valueOf(tradedVolume);
                }catch (Exception e){e.printStackTrace();}

                JSONArray dataArray = obj.getJSONArray("data");

                String symbol, ltP, per, ptsC, trdVolM;
                dataModelList = new ArrayList<>();

                dataModelList.clear();

                // Starts at index 1, so the first element of data never becomes a row. With one or
                // zero elements, the result is an empty list.
                for (int i = 1; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    DataItem dataModel = new DataItem();




                    // Each row has its own try, so a row with a missing or non-numeric field is
                    // left out while the other rows still load.
                    try{
                        symbol=object.getString("symbol");
                        dataModel.setSymbol(symbol);

                        long volume = object.getLong("totalTradedVolume");
                        trdVolM=String.valueOf(volume);
                        dataModel.setTrdVolM(trdVolM);

                        double lastPrice = object.getDouble("lastPrice");
                        ltP= String.format(Locale.US, "%.2f",lastPrice);
                        dataModel.setLtP(ltP);

                        double pChange = object.getDouble("pChange");
                        per= String.format(Locale.US, "%.2f",pChange);
                        dataModel.setPer(per);

                        double change = object.getDouble("change");
                        ptsC= String.format(Locale.US, "%.2f",change);
                        dataModel.setPtsC(ptsC);

                        dataModelList.add(dataModel);
                    }catch (Exception e){e.printStackTrace();}


                }
                // Returns the same list object that dataModelList now refers to, so onPostExecute
                // binds exactly what this thread filled.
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
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (bReader != null) {
                    try {
                        bReader.close();// closing the stream
                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(List<DataItem> dataModels) {
            super.onPostExecute(dataModels);
            // A null result means the fetch or parse failed, so the screen keeps the old list and
            // header.
            if(dataModels!=null)
            {
                try{
                    // Done first so that the dialog and spinner close even if painting the header
                    // below throws.
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, dataModels);
                    stock_list.setAdapter(adapter);

                    indice_name.setText(i_name);

                    // If header parsing has never succeeded, iltp is null and this throws. The
                    // outer catch then stops the header update after the list has already been
                    // swapped.
                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);


                    i_per.setText(iper+" %");
                    i_pts.setText(ipts);
                    i_vol.setText("Vol: "+ivol+" shares");
                    try{
                        // Rewrites time_value to "NSE:" plus its first token, with no space, so
                        // "t0 t1" becomes "NSE:t0". This task never puts it in i_time, but
                        // ModelAdapter rows read it when drawn.
                        String[] test = time_value.split(" ");
                        time_value = "NSE:"+test[0];
                    }catch (Exception e){e.printStackTrace();}




                    // ipts comes from %.2f with a decimal point, whatever the device's locale. A
                    // tiny negative change prints as "-0.00" and turns red, not grey.
                    if (ipts.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else {
                        if (ipts.contains("-")) {
                            i_line.setBackgroundColor(Color.parseColor("#fff7001e")); //F7001E
                            i_per.setTextColor(Color.parseColor("#f7001e"));
                            i_pts.setTextColor(Color.parseColor("#f7001e"));
                            i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                        } else {
                            i_line.setBackgroundColor(Color.parseColor("#009b2c")); //009B2C
                            i_pts.setTextColor(Color.parseColor("#009b2c"));
                            i_per.setTextColor(Color.parseColor("#009b2c"));
                            i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                        }
                    }



                }catch (Exception e){e.printStackTrace();}
            }
        }
    }


    /**
     * Parses the time/latestData/data form of the feed. It keeps every value as the feed's own
     * text instead of reformatting the numbers.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<DataItem> doInBackground(String... strings) {

            HttpURLConnection urlConnection = null;
            StringBuffer result = null;
            BufferedReader bReader = null;
            InputStream inStream = null;
            String temp = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();// connection Made here
                urlConnection.connect();
                inStream = urlConnection.getInputStream();
                bReader = new BufferedReader(new InputStreamReader(inStream));

                result = new StringBuffer();
                while ((temp = bReader.readLine()) != null) {
                    result.append(temp);
                }

                try {
                    dataModelList = new ArrayList<>();
                    dataModelList.clear();
                }catch (Exception e){e.printStackTrace();}

                String response = result.toString();
                JSONObject obj = new JSONObject(response);

                try{
                    // The header uses the first latestData entry only. Commas are stripped from
                    // price, change and percent, so 1,234.50 becomes 1234.50.
                    time_value = obj.getString("time");
                    JSONArray array_data_d = obj.getJSONArray("latestData");

                    JSONObject metadata = array_data_d.getJSONObject(0);
                    i_name = metadata.getString("indexName");

                    iltp = metadata.getString("ltp");
                    iltp = iltp.replace(",", "");


                    ipts = metadata.getString("ch");
                    ipts = ipts.replace(",", "");


                    iper = metadata.getString("per");
                    iper = iper.replace(",", "");


                    // The volume is a top-level key, shown later as "Vol: value M shares".
                    ivol = obj.getString("trdVolumesumMil");

                }catch (Exception e){e.printStackTrace();}

                JSONArray dataArray = obj.getJSONArray("data");

                String symbol, ltP, per, ptsC, trdVolM;
                dataModelList = new ArrayList<>();

                dataModelList.clear();

                // Unlike MOVERS, starts at index 0, so every element of data can become a row.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    DataItem dataModel = new DataItem();




                    try{
                        symbol=object.getString("symbol");
                        dataModel.setSymbol(symbol);

                        // The L suffix is stored in the row itself, so ModelAdapter shows it
                        // before its own " shares" text.
                        trdVolM = object.getString("trdVol")+" L";
                        dataModel.setTrdVolM(trdVolM);

                        // ltP keeps any commas at this point; ModelAdapter strips them when it
                        // draws the row.
                        ltP = object.getString("ltP");
                        dataModel.setLtP(ltP);

                        per = object.getString("per");
                        dataModel.setPer(per);

                        ptsC = object.getString("ptsC");
                        dataModel.setPtsC(ptsC);

                        dataModelList.add(dataModel);
                    }catch (Exception e){e.printStackTrace();}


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
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (bReader != null) {
                    try {
                        bReader.close();// closing the stream
                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(List<DataItem> dataModels) {
            super.onPostExecute(dataModels);
            if(dataModels!=null)
            {
                try{
                    dismissProgressDialog();
                    // Rows read time_value when they are drawn, after it is rewritten below, so
                    // ModelAdapter rows show the "NSE: " form, not the raw feed time.
                    adapter = new ModelAdapter(getActivity(), R.layout.common_row, dataModels);
                    stock_list.setAdapter(adapter);

                    indice_name.setText(i_name);

                    iltp = iltp.replace(",", "");
                    i_ltp.setText(iltp);


                    i_per.setText(iper+" %");
                    i_pts.setText(ipts);
                    // For example, a trdVolumesumMil of 45.6 shows as "Vol: 45.6 M shares".
                    i_vol.setText("Vol: "+ivol+" M shares");
                    try{
                        // Keeps the first two space-separated tokens and then drops every comma,
                        // so "AA, BB CC" becomes "NSE: AA BB". With fewer than two tokens, this
                        // inner catch leaves time_value raw and i_time unchanged, and the colour
                        // step still runs.
                        String[] test = time_value.split(" ");
                        time_value = "NSE: "+test[0]+" "+test[1];
                        time_value=time_value.replace(",","");
                        i_time.setText(time_value);
                    }catch (Exception e){e.printStackTrace();}




                    // ipts here is the feed's own text with commas removed, so only exactly 0.00
                    // is grey. A value written as 0 falls through to green, and any minus sign
                    // gives red.
                    if (ipts.equals("0.00")) {
                        i_line.setBackgroundColor(Color.parseColor("#717171"));
                        i_per.setTextColor(Color.parseColor("#717171"));
                        i_pts.setTextColor(Color.parseColor("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else {
                        if (ipts.contains("-")) {
                            i_line.setBackgroundColor(Color.parseColor("#fff7001e")); //F7001E
                            i_per.setTextColor(Color.parseColor("#f7001e"));
                            i_pts.setTextColor(Color.parseColor("#f7001e"));
                            i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                        } else {
                            i_line.setBackgroundColor(Color.parseColor("#009b2c")); //009B2C
                            i_pts.setTextColor(Color.parseColor("#009b2c"));
                            i_per.setTextColor(Color.parseColor("#009b2c"));
                            i_pts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                        }
                    }

                }catch (Exception e){e.printStackTrace();}
            }
        }
    }
}
