/*
 * Downloads a JSON list of stocks ranked by traded value, turns each entry into a DataModal with
 * price, percent change and turnover formatted to two decimals, and shows the rows in a ListView
 * through ModelAdapter. onCreateView starts a VALUE_MOVERS task, and each swipe-to-refresh starts
 * another. The task shows a progress dialog first, reads and parses on a worker thread, then
 * closes the dialogs and binds a new adapter. dataModelList and time_value are shared between the
 * task, which writes them, and the adapters, which read them while binding rows. Tapping a row
 * opens StockSearch with that row's symbol.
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

public class ValueFragment extends Fragment {
    private ListView stock_list;
    /**
     * Only the two-argument showProgressDialog sets this, so it may stay null;
     * dismissProgressDialog checks for that.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced with a new adapter each time data arrives, rather than updated in place.
     */
    private ModelAdapter adapter;
    /**
     * Holds the array element setData parsed last.
     */
    private JSONObject finalObject;
    /**
     * Starts as an empty list; VALUE_MOVERS later assigns a new list object, so an adapter built
     * earlier still holds the old one.
     */
    private List<DataModal> dataModelList = new ArrayList<>();
    /**
     * Created once by showProgressDialog(boolean) and reused; dismissProgressDialog dereferences
     * it without a null check, so a show must come before any dismiss.
     */
    private ProgressDialogClass progressDialogClass;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from "timestamp" by VALUE_MOVERS or from "time" by setData, and read at bind time, so
     * every row shows the same stamp.
     */
    private String time_value;
    /**
     * The endpoint is a constant prefix with "value" appended, fixed when the fragment is built.
     */
    private String NEW_URL = Constants.NEW_WEB_BEST_MOVERS+"value";

    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments
     * can't be passed here.
     */
    public ValueFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_movers, container, false);
        stock_list = view.findViewById(R.id.value_list);




        // onCreateView runs on the main thread, so runOnUiThread runs this at once; the empty list
        // is bound right after the download starts, so the list has an adapter before any data
        // comes back.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new VALUE_MOVERS().execute(NEW_URL);
                initList(dataModelList);
            }
        });


        // Each pull-to-refresh starts a new download; the spinner keeps turning until
        // dismissProgressDialog reaches dismissSwipe.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new VALUE_MOVERS().execute(NEW_URL);
                        initList(dataModelList);
                    }
                });
            }
        });


        return view;
    }

    /**
     * The adapter keeps the list reference it is given, so it shows whatever that list holds when
     * rows are bound.
     */
    private void initList(List<DataModal> dataModelList) {
        adapter = new ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
        stock_list.setAdapter(adapter);
    }


    public void display_toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is built with the host activity on the first call and shown on every call; the
     * same instance is returned so it can be closed later.
     */
    public ProgressDialogClass showProgressDialog(boolean isCancelable) {
        if (progressDialogClass == null) {
            progressDialogClass = new ProgressDialogClass(getActivity());
        }
        progressDialogClass.show();
        return progressDialogClass;
    }

    /**
     * Builds a new dialog on each call, replacing the previous reference, with the given message,
     * cancel flag and a custom spinner drawable.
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
     * Closes the standard dialog if it is showing, then the custom dialog, then the refresh
     * spinner; exceptions from the first dismiss are only logged.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        if (progressDialogClass.isShowing()) {
            progressDialogClass.dismiss();
        }
        dismissSwipe();
    }



    /**
     * Fetches a fixed JSON file and returns its raw text, or null on any exception; onPostExecute
     * hands the text to setData.
     */
    private class getDayData extends AsyncTask<Void, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                // The address is the base constant plus a fixed path, so the task takes no
                // parameters.
                URL url = new URL(Constants.Base_URL+ "live_analysis/most_active/allTopValue1.json");
                // Create the request, and open the connection
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                // Read the input stream into a String

                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine strips line breaks, so the lines are joined without newlines, which
                // JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    //Appending the response into buffer
                    buffer.append(line);
                }

                String finalJson = buffer.toString();
                Log.e("DataResponseOK", finalJson);

                return finalJson;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException npEx) {
                npEx.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {

                    if (reader != null)
                        reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

            }
            // Reached only after one of the catches above, which signals failure to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the download failed, so parsing is skipped.
            if (result != null) {
                try {
                    Log.e("response", result);
                    setData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }
        }
    }



    /**
     * Binds each DataModal into a movers_row layout, reusing recycled row views when the list
     * supplies them.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private List<DataModal> dataModelList;
        private int resource;
        private LayoutInflater inflater;

        public ModelAdapter(Context context, int resource, List<DataModal> dataModelList) {
            super(context, resource, dataModelList);
            this.dataModelList = dataModelList;
            this.resource = resource;
            // The cast needs an Activity context; the fragment passes getActivity().
            inflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View view = v;
            // A row layout is inflated only when there is no recycled view to reuse.
            if (view == null) {
                if (inflater != null) {
                    view = inflater.inflate(resource, null);
                }
            }

            // Binding is wrapped so that a missing view or a null field is logged and the row is
            // still returned.
            try {
                TextView symbol = view.findViewById(R.id.symbol);
                TextView ltp = view.findViewById(R.id.ltp);
                TextView mTime = view.findViewById(R.id.m_time);
                TextView volume = view.findViewById(R.id.volume);
                final TextView netP = view.findViewById(R.id.netP);
                TextView line = view.findViewById(R.id.line);

                symbol.setText(dataModelList.get(position).getSymbol());
                netP.setText(dataModelList.get(position).getpChange()+" %");
                ltp.setText(dataModelList.get(position).getLtp());
                volume.setText("Value in Lakh: " +dataModelList.get(position).getTurnoverInLakhs());
                // Every row shows the shared time_value, so all rows carry the stamp of the last
                // download.
                mTime.setText("NSE:" + time_value + " IST");

                // The colour is chosen from the text: "0.00" gives grey with a black arrow,
                // "-1.25" red, "2.10" green; a tiny loss such as -0.001 formats to "-0.00", which
                // is not "0.00" and contains "-", so it shows red.
                String change = dataModelList.get(position).getpChange();
                if (change.equals("0.00")){
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    netP.setTextColor(Color.parseColor("#717171"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow,0,0,0);
                }else {
                    if (change.contains("-")){
                        line.setBackgroundColor(Color.parseColor("#f7001e"));
                        netP.setTextColor(Color.parseColor("#f7001e"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow,0,0,0);
                    }else {
                        line.setBackgroundColor(Color.parseColor("#009b2c"));
                        netP.setTextColor(Color.parseColor("#009b2c"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow,0,0,0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is set on every bind, so a recycled view opens the symbol at its
            // current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), StockSearch.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });

            return view;
        }
    }


    /**
     * Same binding as ModelAdapter, but it reads getNetPrice, shows a shortened time and has no
     * try around the binding.
     */
    public class ModelAdapters extends ArrayAdapter implements ListAdapter {
        private List<DataModal> dataModelList;
        private int resource;
        private LayoutInflater inflater;

        public ModelAdapters(Context context, int resource, List<DataModal> dataModelList) {
            super(context, resource, dataModelList);
            this.dataModelList = dataModelList;
            this.resource = resource;
            inflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View view = v;
            if (view == null) {
                if (inflater != null) {
                    view = inflater.inflate(resource, null);
                }
            }

            TextView symbol = view.findViewById(R.id.symbol);
            TextView ltp = view.findViewById(R.id.ltp);
            TextView mTime = view.findViewById(R.id.m_time);
            TextView volume = view.findViewById(R.id.volume);
            final TextView netP = view.findViewById(R.id.netP);
            TextView line = view.findViewById(R.id.line);

            symbol.setText(dataModelList.get(position).getSymbol());
            netP.setText(dataModelList.get(position).getNetPrice()+" %");
            ltp.setText(dataModelList.get(position).getLtp());
            volume.setText("Value in Lakh: " +dataModelList.get(position).getTurnoverInLakhs());

            // Shortens the time stamp to its first two words plus hours and minutes
            if (time_value != null){
                // Needs at least four space-separated words with a colon in the fourth; for
                // example "w1 w2 w3 09:45:10" gives "w1 w2 09:45", and a shorter stamp throws
                // ArrayIndexOutOfBoundsException.
                String[] times = time_value.split(" ");
                String[] time_split_point = times[3].split(":");

                String shownTime = times[0] + " " + times[1] + " " + time_split_point[0] + ":" +time_split_point[1];
                mTime.setText("NSE: "+ shownTime);
            }

            String change = dataModelList.get(position).getNetPrice();
            if (change.equals("0.00")){
                line.setBackgroundColor(Color.parseColor("#717171"));
                netP.setTextColor(Color.parseColor("#717171"));
                ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow,0,0,0);
            }else {
                if (change.contains("-")){
                    // parseColor accepts #AARRGGBB, so the leading ff gives the same opaque red as
                    // the text colour.
                    line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    netP.setTextColor(Color.parseColor("#f7001e"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow,0,0,0);
                }else {
                    line.setBackgroundColor(Color.parseColor("#009b2c"));
                    netP.setTextColor(Color.parseColor("#009b2c"));
                    ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow,0,0,0);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), StockSearch.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });

            return view;
        }
    }

    /******************************************************************************************
     *********************************  Parsing and Creating of JSON........................***
     *******************************************************************************************/

    private void setData(String response) throws JSONException {
        // Any missing key throws JSONException to the caller; rows are appended to whatever
        // dataModelList already holds.
        JSONObject jsonObject = new JSONObject(response);
        JSONArray dataArray = jsonObject.getJSONArray("data");
        time_value = jsonObject.getString("time");

        for (int i = 0; i < dataArray.length(); i++) {
            finalObject = dataArray.getJSONObject(i);
            DataModal model_data = new DataModal();

            model_data.setSymbol(finalObject.getString("symbol"));
            model_data.setLtp(finalObject.getString("ltp"));
            model_data.setNetPrice(finalObject.getString("netPrice"));
            model_data.setTurnoverInLakhs(finalObject.getString("turnoverInLakhs"));
            model_data.setTimeValue(time_value);


            dataModelList.add(model_data);
        }

        // The list is bound again and the dialogs closed only after every entry has parsed.
        adapter = new ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
        stock_list.setAdapter(adapter);
        dismissProgressDialog();
    }



    /**
     * Takes the endpoint as params[0] and returns the parsed rows, or null if the download or
     * top-level parsing fails.
     */
    public class VALUE_MOVERS extends AsyncTask<String, String, List<DataModal>> {

        @Override
        protected List<DataModal> doInBackground(String... params) {
            //Declaring objects
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                //Get the  URL
                URL url = new URL(params[0]);

                // Create the request, and open the connection
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                // Read the input stream into a String
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    //Appending the response into buffer
                    buffer.append(line);
                }

                String finalJson = buffer.toString();
                JSONObject parentObject = new JSONObject(finalJson);

                // This feed's stamp key is "timestamp", while setData reads "time".
                time_value = parentObject.getString("timestamp");

                JSONArray parentArray = parentObject.getJSONArray("data");

                // A new list is assigned on the worker thread, so the adapter bound earlier keeps
                // the old rows until onPostExecute binds this one.
                dataModelList = new ArrayList<>();
                dataModelList.clear();

                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    //Creating a data object and giving it the values from json object

                    DataModal data = new DataModal();

                    // Each entry has its own try, so a malformed entry is skipped and the rest are
                    // kept.
                    try {

                        data.setSymbol(finalObject.getString("symbol"));
                        // Locale.US keeps a dot as the decimal mark, which the "0.00" test in the
                        // adapter relies on.
                        data.setLtp(String.format(Locale.US, "%.2f", finalObject.getDouble("lastPrice")));
                        data.setpChange(String.format(Locale.US, "%.2f", finalObject.getDouble("pChange")));

                        // Example: 123456789.456 rounds to 123456789.46, divided by 100000 gives
                        // 1234.5678946, stored as "1234.57".
                        double tradedValue = finalObject.getDouble("totalTradedValue");
                        double roundedValue = Double.parseDouble(String.format(Locale.US, "%.2f", tradedValue));
                        double valueInLakhs = roundedValue / 100000;

                        data.setTurnoverInLakhs(String.format(Locale.US, "%.2f", valueInLakhs));

                        dataModelList.add(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The returned list is the same object as the field, which onPostExecute binds.
                return dataModelList;

            } catch (IOException e) {
                // On a failure the dialogs are closed from this worker thread and null is
                // returned; dismissSwipe moves its own work to the main thread.
                e.printStackTrace();
                dismissProgressDialog();
            } catch (NullPointerException npEx) {
                npEx.printStackTrace();
                dismissProgressDialog();
            } catch (RuntimeException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            } finally {
                if (urlConnection != null) {
                    //Close the connection
                    urlConnection.disconnect();
                }
                try {

                    if (reader != null)

                        //Close the reader
                        reader.close();

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

            }
            // Reached only after a caught exception.
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected void onPostExecute(List<DataModal> bestModal) {

            super.onPostExecute(bestModal);
            // Only a successful download closes the dialogs here and binds the new list; on null
            // the catch blocks above have already closed them.
            if (bestModal != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
                    stock_list.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns true only when there is an active network that reports itself connected;
     * getActiveNetworkInfo returns null when there is none.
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

    public void dismissSwipe() {
        // A task's failure path calls this from its worker thread, where the spinner can't be
        // stopped, so it is stopped on the main thread instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted task runs this same method again on the main thread, where the thread
            // check passes.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    dismissSwipe();
                }
            });
            return;
        }
        // Turning the spinner off only when it is on keeps repeated calls harmless.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
