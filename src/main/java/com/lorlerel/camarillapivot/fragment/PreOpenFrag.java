/*
 * Shows a pre-open market table for one chosen market segment, fetched over HTTP as JSON and
 * turned into DataModal rows. Picking a spinner entry clears stock_list and calls loadData with a
 * segment code. loadData starts PRE_OPEN_NEW_WEB, which parses the rows in the background while
 * adding every symbol to stock_list. On the UI thread it then attaches an autocomplete adapter
 * over stock_list and a ModelAdapter over the rows. Text typed in the search box filters both the
 * suggestions and the table, and tapping a row opens StockSearch for that symbol. Progress dialogs
 * open before each fetch and close on success or on failure.
 */
package com.lorlerel.camarillapivot.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares state between the UI callbacks and the tasks. stock_list is written by a task's
 * background work and then read by the autocomplete adapter, so each new load clears it first.
 */
public class PreOpenFrag extends Fragment {

    private ListView listData;
    /**
     * Last URL built by loadData. The posted Runnable reads this field, not a local copy.
     */
    private String full_url;
    /**
     * Null until the first successful load. The text watcher checks for null before filtering.
     */
    private ModelAdapter mAdapter;
    private ProgressDialog progressDialog;
    /**
     * The two dialog kinds are tracked separately, and dismissProgressDialog closes whichever of
     * them exist.
     */
    private ProgressDialogClass progressDialogClass;
    private ArrayAdapter adapter;
    /**
     * arrayList holds the spinner labels. stock_list collects the symbols from the latest fetch.
     */
    private ArrayList<String> arrayList, stock_list;
    private Spinner search_spinner;
    private ImageView search_img;
    /**
     * Null until a fetch completes, and onTextChanged skips filtering while it is null.
     */
    private ArrayAdapter stock_adapter;
    private AutoCompleteTextView autoText;
    /**
     * Each successful PRE_OPEN_NEW_WEB load appends its rows here without clearing, so rows from
     * earlier segments stay in this list.
     */
    List<DataModal> mylist = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment machinery.
        View rootView = inflater.inflate(R.layout.fragment_preopen, container, false);
        listData = rootView.findViewById(R.id.listView);
        search_spinner = rootView.findViewById(R.id.spinner);
        search_img = rootView.findViewById(R.id.search);
        autoText = rootView.findViewById(R.id.autoText);
        // The search box starts hidden and is toggled by the search icon.
        autoText.setVisibility(View.GONE);

        stock_list = new ArrayList<>();
        arrayList = new ArrayList<>();
        // The label order must match the index checks in onItemSelected. Index 0 to 5 send NIFTY,
        // BANKNIFTY, SME, FO, OTHERS and ALL, so the label "EMERGE" at index 2 sends "SME".
        arrayList.add("NIFTY");
        arrayList.add("NIFTY BANK");
        arrayList.add("EMERGE");
        arrayList.add("SECURITIES in F&O");
        arrayList.add("OTHERS");
        arrayList.add("ALL");
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, arrayList);
        search_spinner.setAdapter(adapter);

        search_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing the text fires afterTextChanged, which filters the old table with an
                // empty string and so restores it fully before the new load starts.
                if (autoText.isShown()) {
                    autoText.setText("");
                    autoText.setVisibility(View.GONE);
                }
                // When offline nothing happens for the selection: stock_list is kept and no toast
                // is shown, because isOnline is checked before loadData is called.
                if (i == 0) {
                    if (isOnline()) {
                        // Cleared before loading because the background task only appends symbols,
                        // and old ones would otherwise stay in the suggestions.
                        stock_list.clear();
                        loadData("NIFTY");
                    }
                }
                if (i == 1) {
                    if (isOnline()) {
                        stock_list.clear();
                        loadData("BANKNIFTY");
                    }
                }
                if (i == 2) {
                    if (isOnline()) {
                        stock_list.clear();
                        loadData("SME");
                    }
                }
                if (i == 3) {
                    if (isOnline()) {
                        stock_list.clear();
                        loadData("FO");
                    }
                }
                if (i == 4) {
                    if (isOnline()) {
                        stock_list.clear();
                        loadData("OTHERS");
                    }
                }
                if (i == 5) {
                    if (isOnline()) {
                        stock_list.clear();
                        loadData("ALL");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the search box between shown and hidden.
                hideShow();
            }
        });

        autoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Narrows the dropdown suggestions. The table itself is filtered separately in
                // afterTextChanged.
                if (stock_adapter != null) {
                    if (s != null)
                        stock_adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAdapter != null) {
                    if (s != null) {
                        // Uppercased here and again inside filter, so matching does not depend on
                        // letter case.
                        String text = autoText.getText().toString().toUpperCase(Locale.getDefault());
                        mAdapter.filter(text);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Hiding the box also empties it. Through the text watcher, that brings back the full table.
     */
    public void hideShow() {
        if (autoText.isShown()) {
            autoText.setText("");
            autoText.setVisibility(View.GONE);
        } else {
            autoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The URL is the PRE_OPEN_URL constant with the segment code appended, so "FO" produces
     * PRE_OPEN_URL followed by "FO". The task is started through runOnUiThread because an
     * AsyncTask has to be executed from the UI thread.
     */
    public void loadData(final String search_param) {
        full_url = Constants.PRE_OPEN_URL + search_param;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOnline()) {
                    try {
                        // A new task object is created for each load because an AsyncTask instance
                        // can only be executed once.
                        new PreOpenFrag.PRE_OPEN_NEW_WEB().execute(full_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // Reached only when the network goes away between the spinner's check and this
                    // one.
                    Toast.makeText(getActivity(), "No Internet, Please connect the Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item id is read but not used, so every menu item is handled by the superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when an active network exists and is both available and connected. It
     * returns false while the fragment has no activity.
     */
    public boolean isOnline() {
        if (getActivity() != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Shows a short toast centred on the screen.
     */
    public void message(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Creates the dialog lazily, then reuses the same instance on every later call.
     */
    public ProgressDialogClass showProgressDialog(boolean cancelable) {
        if (progressDialogClass == null) {
            progressDialogClass = new ProgressDialogClass(getActivity());
        }
        progressDialogClass.show();
        return progressDialogClass;
    }

    /**
     * Builds a new ProgressDialog on every call and stores it, replacing the earlier reference.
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
     * Can be called when neither dialog exists or is showing. The null and isShowing checks make
     * that call do nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressDialogClass != null) {
            progressDialogClass.dismiss();
        }
    }

    /**
     * Fetches the pre-open JSON for one URL, builds one DataModal per entry of the "data" array,
     * and hands the list to the UI thread.
     */
    public class PRE_OPEN_NEW_WEB extends AsyncTask<String, String, List<DataModal>> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible while the
            // request is in flight.
            showProgressDialog(true);
            super.onPreExecute();
        }

        @Override
        protected List<DataModal> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                // params[0] is the full_url passed by loadData.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Lines are joined without separators, which leaves the JSON text intact.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                String finalJson = buffer.toString();
                JSONObject parentObject = new JSONObject(finalJson);
                // Expects the shape {"data":[{"metadata":{"symbol":..., "iep":..., ...}}]}. A
                // missing key throws JSONException, and the method then returns null.
                JSONArray parentArray = parentObject.getJSONArray("data");
                List<DataModal> dataModelList = new ArrayList<>();
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    DataModal dataModal = new DataModal();
                    JSONObject metadata = finalObject.getJSONObject("metadata");
                    metadata.getString("symbol");
                    dataModal.setSymbol(metadata.getString("symbol"));
                    // Symbols are added to stock_list in the same order as the rows, and the
                    // adapter over stock_list is only built afterwards in onPostExecute.
                    stock_list.add(metadata.getString("symbol"));
                    // Numbers are rendered with two decimals and a decimal point, e.g. 1234.5
                    // becomes "1234.50".
                    dataModal.setIep(String.format(Locale.US, "%.2f", metadata.getDouble("iep")));
                    dataModal.setChn(String.format(Locale.US, "%.2f", metadata.getDouble("change")));
                    dataModal.setPerChn(String.format(Locale.US, "%.2f", metadata.getDouble("pChange")));
                    dataModal.setpCls(String.format(Locale.US, "%.2f", metadata.getDouble("previousClose")));
                    // Quantity is kept as a whole number, so 15000 stays "15000" without decimals.
                    dataModal.setTrdQnty(String.valueOf(metadata.getLong("finalQuantity")));
                    dataModelList.add(dataModal);
                }
                // The finally block still disconnects and closes the reader before this list
                // reaches onPostExecute.
                return dataModelList;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Each failure path dismisses the dialog and falls through to return null.
                dismissProgressDialog();
            } catch (IOException e) {
                e.printStackTrace();
                dismissProgressDialog();
            } catch (JSONException e) {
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
            // Reached only after an exception was caught above.
            return null;
        }

        @Override
        protected void onPostExecute(final List<DataModal> result) {
            super.onPostExecute(result);

            // On failure, or once the fragment has left its activity, the old autocomplete adapter
            // and list stay as they were.
            if (result != null && getActivity() != null) {
                // The autocomplete adapter is rebuilt over the new symbols each time, replacing
                // the previous one.
                stock_adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, stock_list);
                autoText.setAdapter(stock_adapter);

                mylist.addAll(result);
                // result becomes the adapter's live list. filter clears and refills it in place,
                // so result.get(i) in the click listener matches what is on screen.
                mAdapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                if (mAdapter != null) {
                    listData.setAdapter(mAdapter);
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                }

                // A new click listener replaces the old one on every load, so each tap reads the
                // latest result.
                listData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (isOnline()) {
                            // result is the adapter's (possibly filtered) backing list
                            String scrip = result.get(i).getSymbol();
                            Intent intent = new Intent(getActivity(), StockSearch.class);
                            // StockSearch receives the symbol under the key "myScrip".
                            intent.putExtra("myScrip", scrip);
                            startActivity(intent);
                        } else {
                            message("Network Connection error");
                        }
                    }
                });
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Same fetch-and-show flow, but for a flat shape where each "data" entry holds string fields
     * named symbol, iep, chn, perChn, pCls and trdQnty.
     */
    public class JSONTask extends AsyncTask<String, String, List<DataModal>> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(true);
            super.onPreExecute();
        }

        @Override
        protected List<DataModal> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            // The network is checked here in the background. When offline the task dismisses the
            // dialog and returns null.
            if (isOnline()) {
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
                    String finalJson = buffer.toString();
                    JSONObject parentObject = new JSONObject(finalJson);
                    JSONArray parentArray = parentObject.getJSONArray("data");
                    List<DataModal> dataModelList = new ArrayList<>();
                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject finalObject = parentArray.getJSONObject(i);
                        DataModal dataModal = new DataModal();
                        finalObject.getString("symbol");
                        dataModal.setSymbol(finalObject.getString("symbol"));
                        stock_list.add(finalObject.getString("symbol"));
                        // Values are stored exactly as the server formats them, so the "0.00"
                        // comparison in getView depends on that format.
                        dataModal.setIep(finalObject.getString("iep"));
                        dataModal.setChn(finalObject.getString("chn"));
                        dataModal.setPerChn(finalObject.getString("perChn"));
                        dataModal.setpCls(finalObject.getString("pCls"));
                        dataModal.setTrdQnty(finalObject.getString("trdQnty"));
                        dataModelList.add(dataModal);
                    }
                    return dataModelList;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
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
                    }
                }
            } else {
                dismissProgressDialog();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<DataModal> result) {
            super.onPostExecute(result);

            // Unlike PRE_OPEN_NEW_WEB, the autocomplete adapter is set even when result is null.
            stock_adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, stock_list);
            autoText.setAdapter(stock_adapter);

            // The network is checked again, so a connection lost during the fetch leaves the old
            // table in place.
            if (isOnline() && result != null) {
                mAdapter = new ModelAdapter(getActivity(), R.layout.common_row, result);
                if (mAdapter != null) {
                    listData.setAdapter(mAdapter);
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                }

                listData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (isOnline()) {
                            String scrip = result.get(i).getSymbol();
                            Intent intent = new Intent(getActivity(), StockSearch.class);
                            intent.putExtra("myScrip", scrip);
                            startActivity(intent);
                        } else {
                            message("Network Connection error");
                        }
                    }
                });
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Renders DataModal rows and supports in-place filtering. dataModelList is the list the
     * ArrayAdapter displays, and full_list is a fixed copy taken at construction.
     */
    public class ModelAdapter extends ArrayAdapter implements ListAdapter {
        private List<DataModal> dataModelList;
        private int resource;
        private LayoutInflater inflater;
        List<DataModal> full_list;

        public ModelAdapter(Context context, int resource, List<DataModal> objects) {
            super(context, resource, objects);
            // This is the same list object passed to super, so clearing or refilling it changes
            // what getCount and getItem report after notifyDataSetChanged.
            dataModelList = objects;
            this.resource = resource;
            inflater = getActivity().getLayoutInflater();
            // A separate copy, so filtering can always rebuild from every row the adapter was
            // created with.
            full_list = new ArrayList<>();
            full_list.addAll(dataModelList);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled row views are reused, and only a missing view is inflated.
            if (view == null) {
                view = inflater.inflate(resource, null);
            }
            TextView textSymbol = view.findViewById(R.id.symbol);
            TextView textChange = view.findViewById(R.id.points);
            TextView textIcp = view.findViewById(R.id.ltp);
            TextView textPChange = view.findViewById(R.id.per);
            TextView textPClose = view.findViewById(R.id.time_value);
            TextView textTQty = view.findViewById(R.id.volume);
            TextView line = view.findViewById(R.id.line);

            try {
                textSymbol.setText(dataModelList.get(position).getSymbol());
                // Commas are removed from the price before it is shown.
                textIcp.setText(dataModelList.get(position).getIep().replace(",", ""));
                textChange.setText(dataModelList.get(position).getChn());
                textPChange.setText(dataModelList.get(position).getPerChn() + " %");
                textTQty.setText("Qty: " + dataModelList.get(position).getTrdQnty());
                textPClose.setText("Pclose: " + dataModelList.get(position).getpCls());

                // The row style is chosen from the change text: "0.00" gets the neutral style with
                // no arrow, text containing "-" such as "-3.25" gets the falling style with the
                // red arrow, and anything else such as "1.40" gets the rising style. A value
                // formatted as "-0.00" counts as falling.
                String change = dataModelList.get(position).getChn();
                if (change.equals("0.00")) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    textChange.setTextColor(Color.parseColor("#717171"));
                    textPChange.setTextColor(Color.parseColor("#717171"));
                    textChange.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (change.contains("-")) {
                    line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    textChange.setTextColor(Color.parseColor("#f7001e"));
                    textPChange.setTextColor(Color.parseColor("#f7001e"));
                    textChange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                } else {
                    line.setBackgroundColor(Color.parseColor("#009b2c"));
                    textChange.setTextColor(Color.parseColor("#009b2c"));
                    textPChange.setTextColor(Color.parseColor("#009b2c"));
                    textChange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                }
            } catch (Exception e) {
                // A row that fails to bind is still returned, and the progress dialog is closed.
                e.printStackTrace();
                dismissProgressDialog();
            }
            return view;
        }

        // Rebuilds the shown list from full_list, keeping symbols that contain the text
        public void filter(String charText) {
            // A null text leaves the list unchanged.
            if (charText != null) {
                try {
                    charText = charText.toUpperCase(Locale.getDefault());
                    // Clearing in place also empties the result list captured by the click
                    // listener, which is then refilled below.
                    dataModelList.clear();
                    // An empty text restores every row. Otherwise matching is a substring check,
                    // so "inf" becomes "INF" and keeps a symbol such as "INFY".
                    if (charText.length() == 0) {
                        dataModelList.addAll(full_list);
                    } else {
                        for (DataModal modal : full_list) {
                            if (modal.getSymbol().toUpperCase(Locale.getDefault()).contains(charText)) {
                                dataModelList.add(modal);
                            }
                        }
                    }
                    // Tells the ListView to redraw from the refilled list.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
