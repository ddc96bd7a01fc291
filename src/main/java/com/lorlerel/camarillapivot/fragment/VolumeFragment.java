/*
 * Shows a list of stock entries fetched as JSON from a web endpoint, with a pull-to-refresh
 * gesture that repeats the fetch. Creating the view and each refresh start a VOLUME_MOVERS task.
 * The task shows a progress dialog, then off the main thread it downloads and parses the feed into
 * a fresh dataModelList and the shared time_value. On success it binds a ModelAdapter over that
 * list. Each row is colored by the text of its percent change and opens StockSearch for its symbol
 * when tapped. Failure paths close the dialogs and stop the refresh spinner through
 * dismissProgressDialog.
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

import com.lorlerel.camarillapivot.AdsService.ProgressDialogClass;
import com.lorlerel.camarillapivot.Constants.Constants;
import com.lorlerel.camarillapivot.R;
import com.lorlerel.camarillapivot.StockSearch;
import com.lorlerel.camarillapivot.models.DataModal;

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
 * The list, dialogs, swipe layout and feed time are kept as fields so the inner task and adapter
 * classes can read and replace them.
 */
public class VolumeFragment extends Fragment {

    /**
     * VOLUME_MOVERS replaces this list rather than clearing it, so an adapter built earlier keeps
     * pointing at the previous list; setData instead appends to whatever list is current.
     */
    private List<DataModal> dataModelList = new ArrayList<>();
    private ListView stock_list;
    private JSONObject finalObject;
    /**
     * Feed time shown on every row. It is written by whichever task parsed last and read by the
     * adapters on each bind.
     */
    private String time_value;
    private ModelAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Created once by showProgressDialog(boolean) and shown again on later calls.
     */
    private ProgressDialogClass progressDialogClass;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Endpoint fetched by VOLUME_MOVERS when the view is created and on each swipe refresh.
     */
    private String NEW_URL = Constants.NEW_WEB_BEST_MOVERS + "volume";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must provide value_list and swipeRefresh, which are looked up below.
        View view = inflater.inflate(R.layout.fragment_movers, container, false);
        stock_list = view.findViewById(R.id.value_list);

        // onCreateView already runs on the main thread, so runOnUiThread runs this block at once.
        // execute returns immediately, so initList binds the list as it stood before the fetch
        // (empty on first creation) until onPostExecute binds the new one.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new VOLUME_MOVERS().execute(NEW_URL);
                initList(dataModelList);

            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        // Each pull starts a new task. The spinner stays until dismissProgressDialog reaches
        // dismissSwipe after a successful load or a caught failure.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new VOLUME_MOVERS().execute(NEW_URL);
                        initList(dataModelList);
                    }
                });
            }
        });


        return view;
    }

    /**
     * Binds a new ModelAdapter that keeps a reference to the given list rather than a copy,
     * replacing any adapter already set.
     */
    private void initList(List<DataModal> dataModelList) {

        adapter = new ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
        stock_list.setAdapter(adapter);


    }

    public void display_toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses one ProgressDialogClass for the fragment, so overlapping tasks show and dismiss the
     * same dialog.
     */
    public ProgressDialogClass showProgressDialog(boolean cancelable) {

        if (progressDialogClass == null) {
            progressDialogClass = new ProgressDialogClass(getActivity());
        }

        progressDialogClass.show();
        return progressDialogClass;
    }

    /**
     * Builds a new ProgressDialog on every call and keeps only the latest in the field, so
     * dismissProgressDialog can close only that one.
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
     * Closes whichever dialog is showing and stops the swipe indicator.
     */
    public void dismissProgressDialog() {
        // An exception thrown while dismissing a dialog is printed and also skips dismissSwipe,
        // leaving the spinner running.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (progressDialogClass != null && progressDialogClass.isShowing()) {
                progressDialogClass.dismiss();
            }
            dismissSwipe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a fixed JSON file under Constants.Base_URL and hands the body to setData. Unlike
     * VOLUME_MOVERS, it checks connectivity first and shows no dialog.
     */
    private class getDayData extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // When offline, no request is made and null is returned, which onPostExecute ignores.
            if (VolumeFragment.this.isOnline()) {

                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;

                try {

                    URL url = new URL(Constants.Base_URL + "live_analysis/most_active/allTopVolume1.json");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer buffer = new StringBuffer();
                    String line;

                    // Lines are joined without separators; JSON strings cannot hold raw line
                    // breaks, so the joined text parses the same.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    String response = buffer.toString();
                    Log.e("DataResponseOK", response);

                    return response;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();

                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Only checked exceptions not matched by the branches above reach here and
                    // close the dialogs.
                    e.printStackTrace();
                    dismissProgressDialog();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null body, from being offline or a failed read, leaves the list and adapter
                // untouched.
                if (s != null) {
                    Log.e("response", s);
                    setData(s);

                }
            } catch (Exception e) {

                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }


    /**
     * Expects a "time" string and a "data" array whose objects hold symbol, ltp, netPrice and
     * tradedQuantity. Entries are appended to the current list, which is then rebound. A missing
     * key makes getString throw JSONException, which stops the loop with earlier entries already
     * added; onPostExecute catches it and closes the dialogs.
     */
    private List<DataModal> setData(String s) throws JSONException {

        JSONObject jsonObject = new JSONObject(s);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        time_value = jsonObject.getString("time");
        for (int i = 0; i < jsonArray.length(); ++i) {
            // Each entry is kept in the field in turn, so after the loop it holds the last one
            // parsed.
            finalObject = jsonArray.getJSONObject(i);
            DataModal dataModal = new DataModal();
            dataModal.setSymbol(finalObject.getString("symbol"));
            dataModal.setLtp(finalObject.getString("ltp"));
            dataModal.setNetPrice(finalObject.getString("netPrice"));
            dataModal.setTradedQuantity(finalObject.getString("tradedQuantity"));

            dataModelList.add(dataModal);

        }
        adapter = new ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
        stock_list.setAdapter(adapter);

        return dataModelList;
    }


    protected boolean isOnline()
    {
        // getContext() must be non-null, so this may only run while the fragment is attached.
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        if (netInfo != null && netInfo.isConnected())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Fills movers_row with the symbol, last price, pChange as a percent, volume and the shared
     * feed time. The constructor casts context to Activity to get its inflater, so an Activity
     * must be passed.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {

        private List<DataModal> dataModelList;
        private int resource;
        private LayoutInflater inflater;

        public ModelAdapter(Context context, int resource, List<DataModal> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            inflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled rows are reused and fully rebound below; new rows are inflated without a
            // parent.
            if (view == null && inflater != null) {
                view = inflater.inflate(resource, null);
            }
            try {

                TextView name = view.findViewById(R.id.symbol);
                TextView ltp = view.findViewById(R.id.ltp);
                TextView m_time = view.findViewById(R.id.m_time);
                TextView quantity = view.findViewById(R.id.volume);
                TextView netPercent = view.findViewById(R.id.netP);
                TextView line = view.findViewById(R.id.line);


                name.setText(dataModelList.get(position).getSymbol());
                netPercent.setText(dataModelList.get(position).getpChange()
                        + " %");
                ltp.setText(dataModelList.get(position).getLtp());
                quantity.setText("Qty: " + dataModelList.get(position).getTradedQuantity());
                m_time.setText("NSE:" + time_value + " IST");

                // Color comes from the formatted text, not a number: "0.00" is grey, text
                // containing a minus is red, anything else is green. For pChange -0.004, %.2f
                // gives "-0.00", which is not "0.00" and contains "-", so the row is red; 0.004
                // gives "0.00" and is grey.
                String percent = dataModelList.get(position).getpChange();

                if (percent.equals("0.00")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    netPercent.setTextColor(Color.parseColor("#717171"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);

                } else if (percent.contains("-")) {
                    line.setBackgroundColor(Color.parseColor("#f7001e"));
                    netPercent.setTextColor(Color.parseColor("#f7001e"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);

                } else {
                    line.setBackgroundColor(Color.parseColor("#009b2c"));
                    netPercent.setTextColor(Color.parseColor("#009b2c"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }


            } catch (Exception e) {
                // A row that cannot be bound, such as one with a null pChange from a malformed
                // entry, is logged here. It is still returned with its click handler and keeps any
                // colors left from a recycled view.
                e.printStackTrace();
            }


            // position is final and captured, so a tap opens StockSearch with the symbol at that
            // index of this adapter's list under the "myScrip" extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), StockSearch.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });
            return view;
        }

    }


    /**
     * Binds rows like ModelAdapter, but reads the percent text and color from netPrice, which
     * setData fills; its catch also closes the dialogs.
     */
    public class ModelAdapters extends ArrayAdapter implements ListAdapter {

        private List<DataModal> dataModelList;
        private int resource;
        private LayoutInflater inflater;

        public ModelAdapters(Context context, int resource, List<DataModal> objects) {
            super(context, resource, objects);
            dataModelList = objects;
            this.resource = resource;
            inflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null && inflater != null) {
                view = inflater.inflate(resource, null);
            }
            try {

                TextView name = view.findViewById(R.id.symbol);
                TextView ltp = view.findViewById(R.id.ltp);
                TextView m_time = view.findViewById(R.id.m_time);
                TextView quantity = view.findViewById(R.id.volume);
                TextView netPercent = view.findViewById(R.id.netP);
                TextView line = view.findViewById(R.id.line);


                name.setText(dataModelList.get(position).getSymbol());
                netPercent.setText(dataModelList.get(position).getNetPrice()
                        + " %");
                ltp.setText(dataModelList.get(position).getLtp());
                quantity.setText("Qty: " + dataModelList.get(position).getTradedQuantity());
                m_time.setText("NSE:" + time_value + " IST");

                String percent = dataModelList.get(position).getNetPrice();

                // The grey case matches the exact text "0.0"; for example, "-1.5" is red and "2.3"
                // is green.
                if (percent.equals("0.0")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    netPercent.setTextColor(Color.parseColor("#717171"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);

                } else if (percent.contains("-")) {
                    line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    netPercent.setTextColor(Color.parseColor("#f7001e"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);

                } else {
                    line.setBackgroundColor(Color.parseColor("#009b2c"));
                    netPercent.setTextColor(Color.parseColor("#009b2c"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }


            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), StockSearch.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });
            return view;
        }

    }

    /**
     * Takes the URL as its only argument and returns the parsed list, or null on any failure.
     */
    public class VOLUME_MOVERS extends AsyncTask<String, String, List<DataModal>> {

        @Override
        protected List<DataModal> doInBackground(String... strings) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {

                // A malformed URL throws MalformedURLException, which is an IOException and is
                // handled below.
                URL url = new URL(strings[0]);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();

                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String response = buffer.toString();
                JSONObject jsonObject = new JSONObject(response);
                // A missing "timestamp" throws before anything changes. A missing "data" array
                // throws after time_value is updated but before the list is replaced.
                time_value = jsonObject.getString("timestamp");

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The list is swapped here on the worker thread, so the adapter bound in
                // onCreateView keeps the old list until onPostExecute rebinds.
                dataModelList = new ArrayList<>();
                dataModelList.clear();

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    DataModal dataModal = new DataModal();

                    // A malformed entry is still added, with whatever fields were parsed
                    try {
                        dataModal.setSymbol(itemObject.getString("symbol"));
                        // Values are rounded to two places with a decimal point, so 1234.5
                        // becomes "1234.50". ModelAdapter compares this text against "0.00".
                        dataModal.setLtp(String.format(Locale.US, "%.2f",itemObject.getDouble("lastPrice")));
                        dataModal.setpChange(String.format(Locale.US, "%.2f",itemObject.getDouble("pChange")));
                        // getLong truncates a fractional value, so 1520340.0 becomes "1520340".
                        dataModal.setTradedQuantity(String.valueOf(itemObject.getLong("totalTradedVolume")));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    dataModelList.add(dataModal);
                }

                // This is the same list now held in the field, which onPostExecute binds.
                return dataModelList;

            } catch (IOException e) {
                // Failures run on the worker thread. dismissSwipe moves the spinner work to the
                // main thread, and null is returned, so onPostExecute binds nothing.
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
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        dismissProgressDialog();

                    }
                }
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared dialog on the main thread before the request starts.
            showProgressDialog(true);
        }

        @Override
        protected void onPostExecute(List<DataModal> result) {
            super.onPostExecute(result);
            try {
                // On success, the dialog and spinner are closed and a new adapter over the
                // just-parsed list replaces the earlier one. On null, cleanup already ran in
                // doInBackground.
                if (result != null) {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
                    stock_list.setAdapter(adapter);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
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
        // Does nothing unless a refresh is in progress, so loads that were not started by a swipe
        // leave the layout as it is.
        if (swipeRefreshLayout.isRefreshing()) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

}
