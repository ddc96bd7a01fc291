/*
 * Shows a list of losing stocks fetched over HTTP, one row per stock with symbol, last price,
 * percentage change and traded quantity. onCreateView picks one of two background tasks by the
 * isMain flag. The task downloads JSON, parses it into DataModal objects held in the shared
 * dataModelList field, records the feed's timestamp in time_value, and then, on the main thread,
 * swaps a fresh ModelAdapter into the ListView. The adapters read time_value each time a row is
 * bound, so the timestamp has to be set before rows are drawn. A progress dialog is shown before
 * each fetch and dismissed on success or failure, and tapping a row starts an activity with that
 * row's symbol.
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
import android.util.Log;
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

import com.lorlerel.camarillapivot.AdsService.ProgressDialogClass;
import com.lorlerel.camarillapivot.Chart;
import com.lorlerel.camarillapivot.Constants.Constants;
import com.lorlerel.camarillapivot.R;
import com.lorlerel.camarillapivot.StockSearchDetails;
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
 * Owns the ListView, the shared row list and the dialogs; the nested tasks and adapters are inner
 * classes, so they read and write these fields directly.
 */
public class LosersFragment extends Fragment {
    private ListView stock_list;
    private ModelAdapter adapter;
    /**
     * time_value holds the timestamp of the most recent feed and is read by the adapters whenever
     * a row is bound; NEW_URL keeps the address last passed to a task.
     */
    private String time_value, NEW_URL;
    /**
     * Scratch reference used by setData; after it runs it points at the last parsed row.
     */
    private JSONObject finalObject;
    private ProgressDialog progressDialog;
    private ProgressDialogClass progressDialogClass;
    /**
     * Starts empty, so the first adapter shows nothing; each fetch task replaces this reference
     * with a new list, and its onPostExecute builds the adapter over this field, which is the same
     * list the task returns.
     */
    private List<DataModal> dataModelList = new ArrayList<>();
    /**
     * Chooses the feed: true uses the market-movers endpoint and LOSERS_MOVERS, false (the initial
     * value) uses the older endpoint and OLD_WEB_LOSERS.
     */
    private boolean isMain = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.loser_fragment, container, false);
        stock_list = view.findViewById(R.id.listView);
        // runOnUiThread runs the block at once when called on the main thread, which onCreateView
        // is; AsyncTask.execute must be called from the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMain) {
                    NEW_URL = Constants.NEW_WEB_MARKET_MOVERS + "loosers";
                    new LOSERS_MOVERS().execute(NEW_URL);
                } else {
                    NEW_URL = Constants.OLD_WEB_NIFTY_LOSERS;
                    new OLD_WEB_LOSERS().execute(NEW_URL);
                }
                // Binds an adapter over the current, possibly empty, list right away so the
                // ListView has one before the task finishes; the task later sets its own adapter
                // over the refreshed list.
                initList(dataModelList);
            }
        });
        return view;
    }

    /**
     * Passes getActivity as the context because ModelAdapter casts its context to Activity to get
     * an inflater.
     */
    private void initList(List<DataModal> dataModelList) {
        adapter = new ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
        stock_list.setAdapter(adapter);
    }

    public void display_toast(String text) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(getContext(), text, duration);
        toast.show();
    }

    /**
     * Creates the custom dialog once and reuses it on later calls, so repeated fetches show the
     * same instance.
     */
    public ProgressDialogClass showProgressDialog(boolean isCancelable) {
        if (progressDialogClass == null) {
            progressDialogClass = new ProgressDialogClass(getActivity());
        }
        progressDialogClass.show();
        return progressDialogClass;
    }

    /**
     * Builds a new ProgressDialog on every call and overwrites the field, so dismissProgressDialog
     * can only close the most recent one.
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
     * Does nothing for a dialog that is null or not showing, so callers may invoke it after any
     * outcome; both dialog kinds are checked because either showProgressDialog variant may have
     * been used.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (progressDialogClass != null && progressDialogClass.isShowing()) {
            progressDialogClass.dismiss();
        }
    }

    /**
     * Alternative row adapter that trims the timestamp and opens Chart on tap; unlike ModelAdapter
     * its binding is not wrapped in a try, so a missing view or a short timestamp throws.
     */
    public class ModelAdapters extends ArrayAdapter implements ListAdapter {
        private int resource;
        private List<DataModal> dataModelList;
        private LayoutInflater inflater;

        public ModelAdapters(Context context, int resource, List<DataModal> dataModelList) {
            super(context, resource, dataModelList);
            this.dataModelList = dataModelList;

            this.resource = resource;
            // The cast requires an Activity context; any other Context kind throws
            // ClassCastException.
            inflater = ((Activity) context).getLayoutInflater();
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the ListView supplies one and inflates the layout only
            // otherwise; inflating with a null parent means no ListView layout params are applied
            // to the row root.
            View view = convertView;
            if (view == null) {
                if (inflater != null) {
                    view = inflater.inflate(resource, null);
                }
            }
            TextView Text_symbol = view.findViewById(R.id.symbol);
            TextView Text_ltp = view.findViewById(R.id.ltp);
            TextView m_time = view.findViewById(R.id.m_time);
            TextView m_volume = view.findViewById(R.id.volume);
            TextView np = view.findViewById(R.id.netP);
            TextView t_line = view.findViewById(R.id.line);

            Text_symbol.setText(dataModelList.get(position).getSymbol());
            String netp = dataModelList.get(position).getNetPrice() + " %";
            np.setText(netp);
            Text_ltp.setText(dataModelList.get(position).getLtp());
            String quantity = "Qty: " + dataModelList.get(position).getTradedQuantity();
            m_volume.setText(quantity);

            if (time_value != null) {
                // keep the first two words of the timestamp and the hours:minutes of its fourth word
                String[] t_parts = time_value.split(" ");
                // For a timestamp like "A B C 15:30:45", t_parts[3] is "15:30:45", its parts give
                // "15" and "30", and the label reads "NSE: A B 15:30"; fewer than four
                // space-separated words, or a fourth word with no colon, throws
                // ArrayIndexOutOfBoundsException.
                String s_t = t_parts[3];
                String[] s_t_part = s_t.split(":");
                String wr_t = t_parts[0] + " " + t_parts[1] + " " + s_t_part[0] + ":" + s_t_part[1];
                m_time.setText("NSE: " + wr_t);
            }

            String netPrice = dataModelList.get(position).getNetPrice();
            // Colour comes from the text of the change: exactly "0.00" is grey, any minus sign is
            // red, anything else is green, so "-0.00" is red and "0.0" is green.
            if (netPrice.equals("0.00")) {
                t_line.setBackgroundColor(Color.parseColor("#717171"));
                np.setTextColor(Color.parseColor("#717171"));
                Text_ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
            } else if (netPrice.contains("-")) {
                // The eight-digit form is ARGB with full alpha, the same red as the text below.
                t_line.setBackgroundColor(Color.parseColor("#fff7001e"));
                np.setTextColor(Color.parseColor("#f7001e"));
                Text_ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
            } else {
                t_line.setBackgroundColor(Color.parseColor("#009b2c"));
                np.setTextColor(Color.parseColor("#009b2c"));
                Text_ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
            }

            // position is captured as final so a tap reads the row it was bound for; each rebind
            // of a reused view replaces the previous listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), Chart.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });
            // Runs on every row bind, so the dialog closes as soon as the first row is drawn.
            dismissProgressDialog();
            return view;
        }
    }

    /**
     * Fetches a fixed losers JSON file and hands the raw text to setData on the main thread.
     */
    private class getDayData extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(Constants.Base_URL + "live_analysis/losers/niftyLosers1.json");
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                // Lines are joined without separators, which the JSON parser tolerates.
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                String data = buffer.toString();
                Log.e("DataResponseOK", data);
                return data;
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
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                Log.e("response", data);
                if (data != null) {
                    setData(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }

    /**
     * Expects an object with a "time" string and a "data" array whose items carry symbol, ltp,
     * netPrice and tradedQuantity; a missing key throws JSONException to the caller. Rows are
     * appended to the existing dataModelList rather than replacing it, so calling this twice lists
     * the first batch twice.
     */
    private void setData(String data) throws JSONException {

        JSONObject parentObject = new JSONObject(data);
        JSONArray parentArray = parentObject.getJSONArray("data");
        time_value = parentObject.getString("time");
        for (int i = 0; i < parentArray.length(); i++) {
            finalObject = parentArray.getJSONObject(i);
            DataModal dataModal = new DataModal();
            dataModal.setSymbol(finalObject.getString("symbol"));
            dataModal.setLtp(finalObject.getString("ltp"));
            dataModal.setNetPrice(finalObject.getString("netPrice"));
            dataModal.setTradedQuantity(finalObject.getString("tradedQuantity"));
            // Each row also keeps the feed time, unlike the rows built by the two fetch tasks.
            dataModal.setTimeValue(this.time_value);
            dataModelList.add(dataModal);
        }
        // A new adapter is set instead of notifying the old one, so the ListView rebinds from the
        // top.
        adapter = new ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
        stock_list.setAdapter(adapter);

    }

    /**
     * Loads the older losers feed: a top-level "time" string and a "data" array of rows read as
     * strings.
     */
    public class OLD_WEB_LOSERS extends AsyncTask<String, String, List<DataModal>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts; the success and failure paths
            // both dismiss it.
            showProgressDialog(true);
        }

        @Override
        protected List<DataModal> doInBackground(String... strings) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                // Only the first argument is read, so execute must be given the URL.
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                String data = buffer.toString();

                JSONObject object = new JSONObject(data);
                // time_value is written on the background thread before any new adapter is set, so
                // rows bound afterwards show this feed's time.
                time_value = object.getString("time");
                JSONArray DataArray = object.getJSONArray("data");
                // A fresh list is assigned to the field; the adapter bound in onCreateView still
                // refers to the previous list, which is why onPostExecute sets a new adapter.
                dataModelList = new ArrayList<>();
                dataModelList.clear();
                for (int i = 0; i < DataArray.length(); i++) {
                    JSONObject obj = DataArray.getJSONObject(i);
                    DataModal dataModal = new DataModal();
                    // A row missing a key is skipped and the others are kept; for example, three
                    // items where the second lacks "ltp" yield two rows, because add runs only
                    // after every setter succeeds.
                    try {
                        dataModal.setSymbol(obj.getString("symbol"));
                        dataModal.setLtp(obj.getString("ltp"));
                        dataModal.setNetPrice(obj.getString("netPrice"));
                        dataModal.setTradedQuantity(obj.getString("tradedQuantity"));
                        dataModelList.add(dataModal);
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
            // Reached only after a caught failure.
            return null;
        }

        @Override
        protected void onPostExecute(List<DataModal> dataModelList) {
            super.onPostExecute(dataModelList);
            // null means the fetch or parse failed and the dialog was already dismissed; an empty
            // list still sets an adapter and shows no rows.
            if (dataModelList != null) {
                try {
                    dismissProgressDialog();
                    // Binds the field, which after a successful run is the same list passed in as
                    // the parameter.
                    adapter = new ModelAdapter(getActivity(), R.layout.movers_row, LosersFragment.this.dataModelList);
                    stock_list.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Loads the market-movers feed, whose rows sit under a "NIFTY" object with a "timestamp" and
     * numeric fields.
     */
    public class LOSERS_MOVERS extends AsyncTask<String, String, List<DataModal>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected List<DataModal> doInBackground(String... strings) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {

                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                String data = buffer.toString();

                JSONObject root = new JSONObject(data);
                // A missing "NIFTY" key throws JSONException, which is caught below and yields
                // null.
                JSONObject object = root.getJSONObject("NIFTY");

                // The key here is "timestamp", not "time" as in the older feed.
                time_value = object.getString("timestamp");
                JSONArray DataArray = object.getJSONArray("data");
                dataModelList = new ArrayList<>();
                dataModelList.clear();
                for (int i = 0; i < DataArray.length(); i++) {
                    JSONObject obj = DataArray.getJSONObject(i);
                    DataModal dataModal = new DataModal();
                    try {
                        dataModal.setSymbol(obj.getString("symbol"));
                        // Numbers are formatted with two decimals in Locale.US, so the separator
                        // is a dot and a zero change becomes exactly "0.00", the value
                        // ModelAdapter greys out; for example, ltp 1234.5 becomes "1234.50" and
                        // net_price -1.5 becomes "-1.50".
                        dataModal.setLtp(String.format(Locale.US, "%.2f", obj.getDouble("ltp")));
                        dataModal.setNetPrice(String.format(Locale.US, "%.2f", obj.getDouble("net_price")));
                        // getLong drops any fraction, so a quantity of 1500.9 becomes "1500".
                        dataModal.setTradedQuantity(String.valueOf(obj.getLong("trade_quantity")));
                        dataModelList.add(dataModal);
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
        protected void onPostExecute(List<DataModal> dataModelList) {
            super.onPostExecute(dataModelList);
            // As in the older task, null means failure and leaves the current adapter in place.
            if (dataModelList != null) {
                try {
                    dismissProgressDialog();
                    adapter = new ModelAdapter(getActivity(), R.layout.movers_row, LosersFragment.this.dataModelList);
                    stock_list.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Row adapter used wherever this class sets an adapter: it fills the row from a DataModal,
     * colours it by the sign of the change, and opens StockSearchDetails with the symbol on tap.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private int resource;
        private List<DataModal> dataModelList;
        private LayoutInflater inflater;

        public ModelAdapter(Context context, int resource, List<DataModal> dataModelList) {
            super(context, resource, dataModelList);
            this.dataModelList = dataModelList;

            this.resource = resource;
            inflater = ((Activity) context).getLayoutInflater();
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one and inflates the layout only otherwise.
            View view = convertView;
            if (view == null) {
                if (inflater != null) {
                    view = inflater.inflate(resource, null);
                }
            }
            // Binding errors, such as a missing view id, are printed, and the row is returned
            // partly filled instead of stopping the list.
            try {
                TextView Text_symbol = view.findViewById(R.id.symbol);
                TextView Text_ltp = view.findViewById(R.id.ltp);
                TextView m_time = view.findViewById(R.id.m_time);
                TextView m_volume = view.findViewById(R.id.volume);
                TextView np = view.findViewById(R.id.netP);
                TextView t_line = view.findViewById(R.id.line);

                Text_symbol.setText(dataModelList.get(position).getSymbol());
                String netp = dataModelList.get(position).getNetPrice() + " %";
                np.setText(netp);
                Text_ltp.setText(dataModelList.get(position).getLtp());
                String quantity = "Qty: " + dataModelList.get(position).getTradedQuantity();
                m_volume.setText(quantity);

                // Reads the fragment's time_value at bind time, so every row shows the latest
                // feed's timestamp; before any fetch sets it, the label reads "NSE:null IST".
                m_time.setText("NSE:" + time_value + " IST");

                String netPrice = dataModelList.get(position).getNetPrice();
                // Same colour rule as ModelAdapters: exactly "0.00" is grey, any minus sign is
                // red, anything else is green.
                if (netPrice.equals("0.00")) {
                    t_line.setBackgroundColor(Color.parseColor("#717171"));
                    np.setTextColor(Color.parseColor("#717171"));
                    Text_ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                } else if (netPrice.contains("-")) {
                    t_line.setBackgroundColor(Color.parseColor("#f7001e"));
                    np.setTextColor(Color.parseColor("#f7001e"));
                    Text_ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    t_line.setBackgroundColor(Color.parseColor("#009b2c"));
                    np.setTextColor(Color.parseColor("#009b2c"));
                    Text_ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opens StockSearchDetails rather than Chart; the symbol travels in the "myScrip"
            // extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), StockSearchDetails.class);
                    intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Returns false both when getActiveNetworkInfo gives null because no network is active and
     * when a network exists but is not connected.
     */
    protected boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

}
