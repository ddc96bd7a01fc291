/*
 * Shows a list of stock rows under an index header, loaded as JSON over HTTP and reloaded by
 * pull-to-refresh. onCreateView uses isMain to choose one of two feed layouts and starts either
 * MOVERS (timestamp, metadata and data) or OLD_MOVERS (time, latestData and data). The task parses
 * on a worker thread into the shared header strings and a new row list, and its onPostExecute
 * binds a fresh ModelAdapter and paints the header on the main thread. ModelAdapter colours each
 * row by the sign of its change and opens StockSearchDetails on tap. getDayData and setData are a
 * third path for the older layout that parses on the main thread, and the tasks' success and
 * failure paths call dismissProgressDialog, which also stops the refresh spinner.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references and parsed header values are kept as fields so the background tasks, setData and
 * the adapter rows can all reach them; the views themselves are only touched from onPostExecute,
 * setData or posted runnables.
 */
public class NiftyBankFragment extends Fragment
{
    private TextView indice_name, i_ltp, i_pts, i_per, i_vol, i_time, i_line;
    private ModelAdapter adapter;
    /**
     * Row list shared by initList, setData and the tasks; the tasks replace it with a new list on
     * their worker thread, while setData clears and refills the same object.
     */
    private List<DataItem> dataModelList = new ArrayList<>();
    /**
     * Index header values and the feed timestamp, written by whichever parser ran last and read
     * when the header and rows are painted; all start null.
     */
    private String i_name, iltp, ipts, iper, ivol, time_value;
    private ListView stock_list;
    private TextView empty;
    private String[] indices_url_array;
    /**
     * Only holds the current element of setData's loop.
     */
    private JSONObject finalObject;
    private boolean isMain;
    private ProgressDialog progressDialog;
    private View trend;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as the indices base; onCreateView overwrites it before any task is started.
     */
    private String NEW_URL = Constants.NEW_WEB_INDICES_BASE;
    /**
     * Already URL-encoded, with %20 for the space, because it is appended verbatim to the base
     * URL.
     */
    private String shortUrl = "NIFTY%20BANK";
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate (R.layout.fragment_common, container, false);
        
        stock_list = view.findViewById (R.id.list_data);
        empty = view.findViewById (R.id.empty);
        // setEmptyView makes the empty text show whenever the bound adapter has no rows, such as
        // before the first fetch returns.
        stock_list.setEmptyView (empty);
        indice_name = view.findViewById (R.id.indices);
        i_ltp = view.findViewById (R.id.i_ltp);
        i_pts = view.findViewById (R.id.i_points);
        i_per = view.findViewById (R.id.i_per);
        i_vol = view.findViewById (R.id.i_volume);
        i_time = view.findViewById (R.id.i_time_value);
        i_line = view.findViewById (R.id.i_line);
        trend = view.findViewById (R.id.trend);
        
        swipeRefreshLayout = view.findViewById (R.id.swipeRefresh);
        // isMain is set false here and nowhere else in this class, so only the OLD_MOVERS branches
        // run, both from this method and from the refresh listener.
        isMain = false;
        
        // isMain selects the indices feed; otherwise the stock watch JSON is used
        try
        {
            if (isMain == true)
            {
                NEW_URL = Constants.NEW_WEB_INDICES_BASE;
                NEW_URL = NEW_URL + shortUrl;
            }
            else
            {
                NEW_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/bankNiftyStockWatch.json";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
        // onCreateView already runs on the main thread, so the Runnable runs at once: the task is
        // started, then initList binds an adapter over the current, still empty list so the empty
        // view shows until onPostExecute binds its own adapter.
        getActivity ().runOnUiThread (new Runnable ()
        {
            @Override
            public void run ()
            {
                if (isMain == true)
                {
                    new MOVERS ().execute (NEW_URL);
                }
                else
                {
                    new OLD_MOVERS ().execute (NEW_URL);
                }
                initList (dataModelList);
            }
        });
        
        // Each pull starts a new task only when a network is connected; otherwise the spinner is
        // stopped here, since no task will run to stop it.
        swipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener ()
        {
            @Override
            public void onRefresh ()
            {
                if (isOnline () == true)
                {
                    if (isMain == true)
                    {
                        new MOVERS ().execute (NEW_URL);
                    }
                    else
                    {
                        new OLD_MOVERS ().execute (NEW_URL);
                    }
                    initList (dataModelList);
                }
                else
                {
                    try
                    {
                        Toast.makeText (getActivity (), "Connection error", Toast.LENGTH_SHORT).show ();
                        dismissSwipe ();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace ();
                        dismissSwipe ();
                    }
                }
            }
        });
        return view;
    }
    
    /**
     * Stops the pull-to-refresh spinner if it is showing; dismissProgressDialog and the task catch
     * blocks all reach it.
     */
    public void dismissSwipe ()
    {
        // A task's failure path calls this from its worker thread, where the spinner can't be
        // stopped, so it is stopped on the main thread instead.
        if (Looper.myLooper () != Looper.getMainLooper ())
        {
            // The posted call re-enters this method on the main thread, where the looper check
            // passes and the spinner is stopped.
            swipeRefreshLayout.post (new Runnable ()
            {
                @Override
                public void run ()
                {
                    dismissSwipe ();
                }
            });
            return;
        }
        // Testing isRefreshing first makes repeated calls harmless, which matters because
        // dismissProgressDialog can call this twice in a row.
        if (swipeRefreshLayout.isRefreshing ())
        {
            try
            {
                swipeRefreshLayout.setRefreshing (false);
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }
        }
    }
    
    /**
     * Builds a fresh adapter over the given list object; a task that later swaps dataModelList for
     * a new list is not seen by this adapter, so each task's onPostExecute binds its own.
     */
    private void initList (List<DataItem> models)
    {
        adapter = new ModelAdapter (getActivity (), R.layout.common_row, models);
        stock_list.setAdapter (adapter);
    }
    
    public void display_toast (String msg)
    {
        Toast.makeText (getContext (), msg, Toast.LENGTH_SHORT).show ();
    }
    
    /**
     * Fetches the older stock-watch layout from Constants.Base_URL and hands the raw body to
     * setData on the main thread; doInBackground returns null after any failure.
     */
    private class getDayData extends AsyncTask<Void, String, String>
    {
        /**
         * Kept as fields so the finally block can release whichever of the two was opened before a
         * failure.
         */
        HttpURLConnection connection = null;
        BufferedReader bufferedReader = null;
    
        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute ();
        }
        
        @Override
        protected String doInBackground (Void... params)
        {
            try
            {
                String _URL = Constants.Base_URL + "live_watch/stock_watch/bankNiftyStockWatch.json";
                URL url = new URL (_URL);
                connection = (HttpURLConnection) url.openConnection ();
                connection.connect ();
                InputStream inputStream = connection.getInputStream ();
                bufferedReader = new BufferedReader (new InputStreamReader (inputStream));
    
                // Lines are joined without separators, which leaves the parsed JSON unchanged
                // since line breaks only separate tokens there.
                StringBuffer buffer = new StringBuffer ();
                String line;
                while ((line = bufferedReader.readLine ()) != null)
                {
                    buffer.append (line);
                }
                final String dataResponce = buffer.toString ();
                Log.e ("DataResponseOK", dataResponce);
                return dataResponce;
            }
            catch (IOException e)
            {
                // Each failure is logged and ends the loading UI from this worker thread; falling
                // through to return null tells onPostExecute there is nothing to parse.
                e.printStackTrace ();
                dismissProgressDialog ();
                dismissSwipe ();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
                dismissSwipe ();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
                dismissSwipe ();
            }
            catch (Exception e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
                dismissSwipe ();
            }
            finally
            {
                // Runs on success and failure alike, so the connection and reader are released
                // whichever way the try block ended.
                if (connection != null)
                {
                    connection.disconnect ();
                }
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close ();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace ();
                        dismissProgressDialog ();
                        dismissSwipe ();
                    }
                }
            }
            return null;
        }
    
        @Override
        protected void onPostExecute (String response)
        {
            super.onPostExecute (response);
            // setData parses and paints on the main thread; a JSONException, or a runtime
            // exception such as a short time string, lands in the catch below, which still ends
            // the loading UI.
            try
            {
                Log.e ("response", response);
                if (response != null)
                {
                    setData (response);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
                dismissSwipe ();
            }
        }
    }
    
    /**
     * ArrayAdapter over DataItem rows; it keeps its own reference to the list it was built with
     * and reads each row from it by position.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter
    {
        private List<DataItem> dataModelList;
        private int resource;
        private LayoutInflater inflater;
        public ModelAdapter (Context context, int resource, List<DataItem> objects)
        {
            super (context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            // The cast requires an Activity context; initList and both tasks pass getActivity().
            inflater = ((Activity) context).getLayoutInflater ();
        }
        @Override
        public View getView (final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A recycled convertView is reused as is, so every text and colour below is set again
            // on each bind to overwrite what the previous row left.
            if (view == null && inflater != null)
            {
                view = inflater.inflate (resource, null);
            }
            
            TextView symbol = view.findViewById (R.id.symbol);
            TextView ltp = view.findViewById (R.id.ltp);
            TextView points = view.findViewById (R.id.points);
            TextView per = view.findViewById (R.id.per);
            TextView volume = view.findViewById (R.id.volume);
            TextView time_value = view.findViewById (R.id.time_value);
            TextView i_line = view.findViewById (R.id.line);
            try
            {
                symbol.setText (dataModelList.get (position).getSymbol ());
                points.setText (dataModelList.get (position).getPtsC ());
                per.setText (dataModelList.get (position).getPer () + " %");
                // Commas are stripped so a price such as 1,234.50 shows as 1234.50.
                ltp.setText (dataModelList.get (position).getLtP ().replace (",", ""));
                volume.setText ("Vol: " + dataModelList.get (position).getTrdVolM () + " shares");
                // Every row shows the fragment's shared time_value as it stands when the row is
                // bound, not a time of its own.
                time_value.setText (NiftyBankFragment.this.time_value);
                // Sign test on the change string: exactly "0.00" is grey, any string with a minus
                // is red, the rest green; "-3.20" gives red and "4.10" gives green. With Locale.US
                // formatting, a change of -0.001 becomes "-0.00", which fails the first test and
                // shows red.
                String point_value = dataModelList.get (position).getPtsC ();
                if (point_value.equals ("0.00"))
                {
                    i_line.setBackgroundColor (Color.parseColor ("#717171"));
                    points.setTextColor (Color.parseColor ("#717171"));
                    per.setTextColor (Color.parseColor ("#717171"));
                    points.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_black_arrow, 0, 0, 0);
                }
                else if (point_value.contains ("-"))
                {
                    i_line.setBackgroundColor (Color.parseColor ("#fff7001e"));
                    points.setTextColor (Color.parseColor ("#f7001e"));
                    per.setTextColor (Color.parseColor ("#f7001e"));
                    points.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_red_arrow, 0, 0, 0);
                }
                else
                {
                    i_line.setBackgroundColor (Color.parseColor ("#009b2c"));
                    points.setTextColor (Color.parseColor ("#009b2c"));
                    per.setTextColor (Color.parseColor ("#009b2c"));
                    points.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_green_arrow, 0, 0, 0);
                }
            }
            catch (Exception e)
            {
                // A row with a missing value, such as a null change string, stops here with its
                // remaining views left as the recycled view had them.
                e.printStackTrace ();
            }
            // position is captured per bind, so when a view is recycled its listener is replaced
            // with one for the new row.
            view.setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View view)
                {
                    Intent i = new Intent (getContext (), StockSearchDetails.class);
                    // The symbol travels to StockSearchDetails under the extra key myScrip.
                    i.putExtra ("myScrip", dataModelList.get (position).getSymbol ());
                    startActivity (i);
                }
            });
            return view;
        }
    }
    
    /**
     * Closes a dialog still on screen before opening a new one, so the field refers to the dialog
     * that is showing.
     */
    public ProgressDialog showProgressDialog (boolean iscancel)
    {
        if (progressDialog != null && progressDialog.isShowing ())
        {
            progressDialog.dismiss ();
        }
        progressDialog = new ProgressDialog (getContext ());
        progressDialog.setMessage ("Please wait..");
        progressDialog.setCancelable (iscancel);
        progressDialog.setIndeterminateDrawable (getResources ().getDrawable (R.drawable.custom_progress_dialog));
        progressDialog.show ();
        return progressDialog;
    }
    
    /**
     * Same as the one-argument form but with a caller message; it does not close an earlier dialog
     * before replacing the field.
     */
    public ProgressDialog showProgressDialog (CharSequence message, boolean iscancel)
    {
        progressDialog = new ProgressDialog (getContext ());
        progressDialog.setMessage (message);
        progressDialog.setCancelable (iscancel);
        progressDialog.setIndeterminateDrawable (getResources ().getDrawable (R.drawable.custom_progress_dialog));
        progressDialog.show ();
        return progressDialog;
    }
    
    /**
     * Serves as the general end-of-loading call: it stops the refresh spinner first, even when no
     * dialog is showing, so failure paths only need to call this.
     */
    public void dismissProgressDialog ()
    {
        dismissSwipe ();
        if (progressDialog != null && progressDialog.isShowing ())
        {
            try
            {
                dismissSwipe ();
                progressDialog.dismiss ();
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }
        }
    }
    
    /**
     * Loads the newer index JSON layout from the URL in strings[0], builds the header strings and
     * a new row list on the worker thread, and returns that list, or null after a failure.
     */
    public class MOVERS extends AsyncTask<String, String, List<DataItem>>
    {
        @Override
        protected List<DataItem> doInBackground (String... strings)
        {
            HttpURLConnection connection = null;
            BufferedReader bufferedReader = null;
            String line = "";
    
            try
            {
                // Only the first argument is used, so execute must be given at least one URL.
                URL url = new URL (strings[0]);
                connection = (HttpURLConnection) url.openConnection ();
                connection.connect ();
                InputStream inputStream = connection.getInputStream ();
                bufferedReader = new BufferedReader (new InputStreamReader (inputStream));
        
                StringBuffer buffer = new StringBuffer ();
                while ((line = bufferedReader.readLine ()) != null)
                {
                    buffer.append (line);
                }
        
                try
                {
                    // Assigning a new list leaves any list an adapter already holds untouched
                    // while parsing runs.
                    dataModelList = new ArrayList<> ();
                    dataModelList.clear ();
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
                final String dataResponce = buffer.toString ();
                JSONObject jsonObject = new JSONObject (dataResponce);
                // A missing timestamp or metadata field stops this block at that point. The header
                // fields after it keep their previous values (null on the first run), while the
                // rows below still load. A null iltp then makes the replace in onPostExecute
                // throw, after the list is bound and the dialog closed, and the header stays.
                try
                {
                    time_value = jsonObject.getString ("timestamp");
                    
                    JSONObject metadata = jsonObject.getJSONObject ("metadata");
                    
                    i_name = metadata.getString ("indexName");
                    // Locale.US keeps a dot as the decimal separator, so 45231.5 becomes
                    // "45231.50" and the "0.00" and minus tests in the painters behave the same on
                    // any device locale.
                    iltp = String.format (Locale.US, "%.2f", metadata.getDouble ("last"));
                    ipts = String.format (Locale.US, "%.2f", metadata.getDouble ("change"));
                    iper = String.format (Locale.US, "%.2f", metadata.getDouble ("percChange"));
                    // Volume is kept as a whole-number string with no grouping; 1234567 stays
                    // "1234567".
                    ivol = String.valueOf (metadata.getLong ("totalTradedVolume"));
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
                // Unlike the header block, a missing data array throws out of the outer try, so
                // the task returns null and nothing is repainted.
                JSONArray dataArray = jsonObject.getJSONArray ("data");
    
                try
                {
                    dataModelList = new ArrayList<> ();
                    dataModelList.clear ();
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
                
                // Starts at 1, so element 0 of the data array never becomes a row; an array of 51
                // entries gives at most 50 rows.
                for (int i = 1; i < dataArray.length (); i++) {
                    JSONObject data_array = dataArray.getJSONObject (i);
                    DataItem dataModel = new DataItem ();
                    // A row is added only after all five fields parse, so an element missing any
                    // of them is skipped without ending the loop.
                    try
                    {
                        dataModel.setSymbol (data_array.getString ("symbol"));
                        dataModel.setTrdVolM (String.valueOf (data_array.getLong ("totalTradedVolume")));
                        dataModel.setLtP (String.format (Locale.US, "%.2f", data_array.getDouble ("lastPrice")));
                        dataModel.setPer (String.format (Locale.US, "%.2f", data_array.getDouble ("pChange")));
                        dataModel.setPtsC (String.format (Locale.US, "%.2f", data_array.getDouble ("change")));
                        dataModelList.add (dataModel);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace ();
                    }
                }
                // The returned list is the same object now held in dataModelList.
                return dataModelList;
            }
            catch (IOException e)
            {
                // dismissProgressDialog reaches dismissSwipe, which hands the spinner to the main
                // thread from here.
                e.printStackTrace ();
                dismissProgressDialog ();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
            }
            catch (Exception e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect ();
                }
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close ();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace ();
                        dismissProgressDialog ();
                    }
                }
            }
            // Reached only after a caught failure; onPostExecute then skips all UI work.
            return null;
        }
    
        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute ();
        }
    
        @Override
        protected void onPostExecute (List<DataItem> dataModelList)
        {
            super.onPostExecute (dataModelList);
            if (dataModelList != null)
            {
                try
                {
                    // The dialog and spinner close before painting, so an exception later in this
                    // block leaves the UI idle but only partly painted.
                    dismissProgressDialog ();
                    adapter = new ModelAdapter (getActivity (), R.layout.common_row, dataModelList);
                    stock_list.setAdapter (adapter);
                    indice_name.setText (i_name);
                    iltp = iltp.replace (",", "");
                    i_ltp.setText (iltp);
                    i_per.setText (iper + " %");
                    i_pts.setText (ipts);
                    i_vol.setText ("Vol: " + ivol + " shares");
                    try
                    {
                        // Keeps only the text before the first space and prefixes it, so "first
                        // second" becomes "NSE:first"; in this task only the rows show it, through
                        // the adapter's shared time_value.
                        String arr[] = time_value.split (" ");
                        time_value = "NSE:" + arr[0];
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace ();
                    }
                    // Same three-way sign test as the rows, applied to the formatted index change.
                    String point_value = ipts;
                    if (point_value.equals ("0.00"))
                    {
                        i_line.setBackgroundColor (Color.parseColor ("#717171"));
                        i_per.setTextColor (Color.parseColor ("#717171"));
                        i_pts.setTextColor (Color.parseColor ("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_black_arrow, 0, 0, 0);
                    }
                    else if (point_value.contains ("-"))
                    {
                        i_line.setBackgroundColor (Color.parseColor ("#fff7001e"));
                        i_per.setTextColor (Color.parseColor ("#f7001e"));
                        i_pts.setTextColor (Color.parseColor ("#f7001e"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_red_arrow, 0, 0, 0);
                    }
                    else
                    {
                        i_line.setBackgroundColor (Color.parseColor ("#009b2c"));
                        i_pts.setTextColor (Color.parseColor ("#009b2c"));
                        i_per.setTextColor (Color.parseColor ("#009b2c"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_green_arrow, 0, 0, 0);
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }
        }
    }
    
    /**
     * Parses the older layout on the main thread, refills dataModelList in place, paints the
     * header including the trend view, then ends the loading UI. Any JSONException or runtime
     * exception propagates to getDayData's onPostExecute.
     */
    private void setData (String response) throws JSONException
    {
        JSONObject jsonObject = new JSONObject (response);
    
        JSONArray dataArray = jsonObject.getJSONArray ("data");
        time_value = jsonObject.getString ("time");
        
        // Only the first entry of latestData is read; an empty array throws here, after time_value
        // is set but before any index field is.
        JSONArray latest_data = jsonObject.getJSONArray ("latestData");
        JSONObject latestObject = latest_data.getJSONObject (0);
        i_name = latestObject.getString ("indexName");
        iltp = latestObject.getString ("ltp");
        ipts = latestObject.getString ("ch");
        iper = latestObject.getString ("per");
        ivol = jsonObject.getString ("trdVolumesumMil");
        
        // Clears the existing list object in place, unlike the tasks, which replace it with a new
        // one.
        dataModelList.clear ();
        for (int i = 0; i < dataArray.length (); i++)
        {
            finalObject = dataArray.getJSONObject (i);
            DataItem dataModel = new DataItem ();
            dataModel.setSymbol (finalObject.getString ("symbol"));
            dataModel.setLtP (finalObject.getString ("ltP"));
            dataModel.setPer (finalObject.getString ("per"));
            dataModel.setPtsC (finalObject.getString ("ptsC"));
            dataModel.setTrdVolM (finalObject.getString ("trdVolM"));
            // Each row also gets the feed time here, which neither task sets.
            dataModel.setTime (time_value);
            dataModelList.add (dataModel);
        }
        indice_name.setText (i_name);
        if (i_ltp != null)
        {
            iltp = iltp.replace (",", "");
            i_ltp.setText (iltp);
        }
        
        i_per.setText (iper + " %");
    
        i_pts.setText (ipts);
        // Volume gets an "m" suffix here; OLD_MOVERS shows the same feed field as " M shares".
        i_vol.setText ("Vol: " + ivol + "m");
        
        if(time_value != null)
        {
            // Needs at least four space-separated tokens: "a b c 10:15:30" becomes "a b 10:15".
            // Fewer tokens, or a fourth token without a colon, throws out of setData after the
            // texts above are already set.
            String _time[] = time_value.split (" ");
            String _hrs_n_min[] = _time[3].split (":");
            String time_text = _time[0] + " " + _time[1] + " " + _hrs_n_min[0] + ":" + _hrs_n_min[1];
            i_time.setText (time_text);
        }
    
        if (ipts != null)
        {
            // Unlike the tasks' painters, this one also colours the trend view.
            String point_value = ipts.replace (",", "");
        
            if (point_value.equals ("0.00"))
            {
                i_line.setBackgroundColor (Color.parseColor ("#717171"));
                i_per.setTextColor (Color.parseColor ("#717171"));
                i_pts.setTextColor (Color.parseColor ("#717171"));
                trend.setBackgroundColor (Color.parseColor ("#717171"));
                i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_black_arrow, 0, 0, 0);
            }
            else if (point_value.contains ("-"))
            {
                i_line.setBackgroundColor (Color.parseColor ("#fff7001e"));
                i_per.setTextColor (Color.parseColor ("#f7001e"));
                i_pts.setTextColor (Color.parseColor ("#f7001e"));
                trend.setBackgroundColor (Color.parseColor ("#f7001e"));
                i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_red_arrow, 0, 0, 0);
            }
            else
            {
                i_line.setBackgroundColor (Color.parseColor ("#009b2c"));
                i_pts.setTextColor (Color.parseColor ("#009b2c"));
                i_per.setTextColor (Color.parseColor ("#009b2c"));
                trend.setBackgroundColor (Color.parseColor ("#009b2c"));
                i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_green_arrow, 0, 0, 0);
            }
        }
        // Called last, so a throw earlier in this method leaves the closing to getDayData's catch.
        dismissProgressDialog ();
        dismissSwipe ();
    }
    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     */
    protected boolean isOnline ()
    {
        ConnectivityManager cm =
                (ConnectivityManager) getContext ().getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo ();
        return netInfo != null && netInfo.isConnected ();
    }
    
    /**
     * Loads the older layout from strings[0] on a worker thread and keeps values as the feed's own
     * strings instead of reformatting numbers; it returns the row list, or null after a failure.
     */
    public class OLD_MOVERS extends AsyncTask<String, String, List<DataItem>>
    {
        @Override
        protected List<DataItem> doInBackground (String... strings)
        {
            HttpURLConnection connection = null;
            BufferedReader bufferedReader = null;
            String line = "";
    
            try
            {
                URL url = new URL (strings[0]);
                connection = (HttpURLConnection) url.openConnection ();
                connection.connect ();
                InputStream inputStream = connection.getInputStream ();
                bufferedReader = new BufferedReader (new InputStreamReader (inputStream));
        
                StringBuffer buffer = new StringBuffer ();
                while ((line = bufferedReader.readLine ()) != null)
                {
                    buffer.append (line);
                }
        
                try
                {
                    dataModelList = new ArrayList<> ();
                    dataModelList.clear ();
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
                final String dataResponce = buffer.toString ();
                JSONObject jsonObject = new JSONObject (dataResponce);
                // If latestData is empty, getJSONObject(0) throws and the index strings keep their
                // previous values, though time_value has already been updated by then.
                try
                {
                    time_value = jsonObject.getString ("time");
                    JSONArray latest_data = jsonObject.getJSONArray ("latestData");
                    JSONObject latestObject = latest_data.getJSONObject (0);
                    i_name = latestObject.getString ("indexName");
                    iltp = latest_data.getJSONObject (0).getString ("ltp");
                    // Commas are stripped here, so onPostExecute receives plain numbers;
                    // "-1,020.35" becomes "-1020.35".
                    iltp = iltp.replace (",", "");
                    ipts = latest_data.getJSONObject (0).getString ("ch");
                    ipts = ipts.replace (",", "");
                    iper = latest_data.getJSONObject (0).getString ("per");
                    iper = iper.replace (",", "");
                    ivol = jsonObject.getString ("trdVolumesumMil");
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
                JSONArray dataArray = jsonObject.getJSONArray ("data");
    
                try
                {
                    dataModelList = new ArrayList<> ();
                    dataModelList.clear ();
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
    
                // Unlike MOVERS, this loop starts at 0, so every element of the data array can
                // become a row.
                for (int i = 0; i < dataArray.length (); i++) {
                    JSONObject data_array = dataArray.getJSONObject (i);
                    DataItem dataModel = new DataItem ();
                    try
                    {
                        dataModel.setSymbol (data_array.getString ("symbol"));
                        // The volume string is taken as sent and given a " L" suffix, with no
                        // numeric parsing.
                        dataModel.setTrdVolM (data_array.getString ("trdVol") + " L");
                        dataModel.setLtP (data_array.getString ("ltP"));
                        dataModel.setPer (data_array.getString ("per"));
                        dataModel.setPtsC (data_array.getString ("ptsC"));
                        dataModelList.add (dataModel);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace ();
                    }
                }
                return dataModelList;
            }
            catch (IOException e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
            }
            catch (Exception e)
            {
                e.printStackTrace ();
                dismissProgressDialog ();
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect ();
                }
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close ();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace ();
                        dismissProgressDialog ();
                    }
                }
            }
            return null;
        }
    
        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute ();
        }
    
        @Override
        protected void onPostExecute (List<DataItem> dataModelList)
        {
            super.onPostExecute (dataModelList);
            if (dataModelList != null)
            {
                try
                {
                    dismissProgressDialog ();
                    adapter = new ModelAdapter (getActivity (), R.layout.common_row, dataModelList);
                    stock_list.setAdapter (adapter);
                    indice_name.setText (i_name);
                    iltp = iltp.replace (",", "");
                    i_ltp.setText (iltp);
                    i_per.setText (iper + " %");
                    i_pts.setText (ipts);
                    // The index volume keeps the feed's string, followed by " M shares".
                    i_vol.setText ("Vol: " + ivol + " M shares");
                    try
                    {
                        // Splits on spaces, keeps two tokens, then drops commas: "first, second
                        // third" becomes "NSE: first second". Fewer than two tokens throws here,
                        // leaving the time label and time_value unchanged while the colour step
                        // below still runs.
                        String arr[] = time_value.split (" ");
                        time_value = "NSE: " + arr[0] + " " + arr[1];
                        time_value = time_value.replace (",", "");
                        i_time.setText (time_value);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace ();
                    }
                    // ipts already lost its commas in doInBackground, so the "0.00" and minus
                    // tests see the bare number.
                    String point_value = ipts;
                    if (point_value.equals ("0.00"))
                    {
                        i_line.setBackgroundColor (Color.parseColor ("#717171"));
                        i_per.setTextColor (Color.parseColor ("#717171"));
                        i_pts.setTextColor (Color.parseColor ("#717171"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_black_arrow, 0, 0, 0);
                    }
                    else if (point_value.contains ("-"))
                    {
                        i_line.setBackgroundColor (Color.parseColor ("#fff7001e"));
                        i_per.setTextColor (Color.parseColor ("#f7001e"));
                        i_pts.setTextColor (Color.parseColor ("#f7001e"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_red_arrow, 0, 0, 0);
                    }
                    else
                    {
                        i_line.setBackgroundColor (Color.parseColor ("#009b2c"));
                        i_pts.setTextColor (Color.parseColor ("#009b2c"));
                        i_per.setTextColor (Color.parseColor ("#009b2c"));
                        i_pts.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_green_arrow, 0, 0, 0);
                    }
            
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }
        }
    }
}
