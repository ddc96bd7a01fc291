/*
 * Fetches a list of top-gaining stocks over HTTP on a background task, parses the JSON into
 * DataModal rows and shows them in a ListView, colour-coded by net change. onCreateView picks one
 * of two feeds from isMain, starts the matching AsyncTask and binds an adapter over the current
 * (empty) list. When the task finishes, onPostExecute binds a new adapter over the list that the
 * task built. The fields dataModelList, time_value, progressDialog and adapter are shared: the
 * tasks write them, and the adapters read them when each row is drawn. Tapping a row opens another
 * screen, passing the stock symbol.
 */
package com.lorlerel.camarillapivot.fragment;

import android.annotation.SuppressLint;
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

public class GainersFragment extends Fragment {
  /**
   * Feed URL chosen in onCreateView and passed to the task as its only argument.
   */
  private String NEW_URL;
  /**
   * The one dialog shared by every task: showProgressDialog replaces it and dismissProgressDialog
   * closes whichever is current.
   */
  private ProgressDialog progressDialog;
  private ModelAdapter adapter;
  private ListView stock_list;
  /**
   * Starts empty so initList can bind an adapter before any data arrives. GAINERS_MOVERS and
   * OLD_WEB_GAINERS assign a new list here rather than filling this one, so the adapter bound
   * earlier keeps pointing at the old list.
   */
  private List<DataModal> dataModelList = new ArrayList<>();
  private JSONObject finalObject;
  private ProgressDialogClass progressDialogClass;
  /**
   * Timestamp text from the last parsed response. The adapters read it when a row is drawn, so
   * every row shows the latest fetch's time.
   */
  private String time_value;
  /**
   * Starts false, so onCreateView takes the OLD_WEB_NIFTY_GAINERS branch unless this is set to
   * true first.
   */
  private boolean isMain = false;


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.gainers_fragment, container, false);
    stock_list = view.findViewById(R.id.listView);
    // Activity.runOnUiThread runs the action at once when called on the UI thread, as onCreateView
    // is. AsyncTask.execute needs that thread, and getActivity() must be non-null, so the fragment
    // must be attached.
    this.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The two feeds have different JSON shapes. GAINERS_MOVERS reads a "NIFTY" object with
        // numeric fields, and OLD_WEB_GAINERS reads top-level "time" and "data" with string
        // fields.
        if (isMain) {
          NEW_URL = Constants.NEW_WEB_MARKET_MOVERS+"gainers";
          new GAINERS_MOVERS().execute(NEW_URL);
        } else {
          NEW_URL = Constants.OLD_WEB_NIFTY_GAINERS;
          new OLD_WEB_GAINERS().execute(NEW_URL);
        }
        // Binds the still-empty list so the ListView has an adapter while the task runs; the
        // task's onPostExecute swaps in a new adapter.
        initList(dataModelList);
      }
    });
    return view;
  }


  /**
   * Builds a ModelAdapter over the given list with the movers_row layout; getActivity() must be an
   * Activity because the adapter casts its context.
   */
  private void initList(List<DataModal> dataModelList) {
    adapter = new GainersFragment.ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
    stock_list.setAdapter(adapter);
  }

  public void display_toast(String msg) {
    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Dismisses any dialog already showing before creating a new one, so only one is on screen;
   * cancelable lets the user close it with back.
   */
  public ProgressDialog showProgressDialog(boolean cancelable) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = new ProgressDialog(getContext());
    progressDialog.setMessage("Please wait..");
    progressDialog.setCancelable(cancelable);
    progressDialog.setIndeterminateDrawable(getResources().getDrawable((R.drawable.custom_progress_dialog)));
    progressDialog.show();
    return progressDialog;
  }

  /**
   * Unlike the one-argument overload, this does not dismiss a dialog already showing before
   * replacing the field.
   */
  public ProgressDialog showProgressDialog(CharSequence msg, boolean cancelable) {
    progressDialog = new ProgressDialog(getContext());
    progressDialog.setMessage(msg);
    progressDialog.setIndeterminateDrawable(getResources().getDrawable((R.drawable.custom_progress_dialog)));
    progressDialog.setCancelable(cancelable);
    progressDialog.show();
    return progressDialog;
  }

  /**
   * Does nothing when no dialog is showing. An exception from dismiss is printed and swallowed, so
   * callers can invoke this on any failure path.
   */
  public void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      try {
        progressDialog.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Fetches a fixed JSON path under Constants.Base_URL and hands the raw body to setData on the UI
   * thread; setData appends to the existing dataModelList.
   */
  private class getDayData extends AsyncTask<Void, String, String> {
    @Override
    protected void onPreExecute() {
      showProgressDialog(true);
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
      HttpURLConnection connection = null;
      BufferedReader reader = null;
      try {
        URL url = new URL(Constants.Base_URL + "live_analysis/gainers/niftyGainers1.json");
        connection = (HttpURLConnection) url.openConnection();
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer buffer = new StringBuffer();
        String line = null;
        // readLine strips line breaks, so the body is joined without newlines, which does not
        // change how the JSON parses.
        while ((line = reader.readLine()) != null) {
          buffer.append(line);
        }
        String response = buffer.toString();
        Log.e("DataResponseOK", response);
        return response;

      } catch (IOException e) {
        e.printStackTrace();
        dismissProgressDialog();
      } catch (NullPointerException ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } catch (RuntimeException ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } catch (Exception ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      // A null result means the fetch failed and the dialog was already dismissed, so nothing is
      // drawn.
      if (s != null) {
        try {
          Log.e("response", s);
          setData(s);
        } catch (Exception e) {
          e.printStackTrace();
          dismissProgressDialog();
        }
      }
    }
  }

  /**
   * Expects an object with a "time" string and a "data" array whose items carry symbol, ltp,
   * netPrice and tradedQuantity. Rows are appended to dataModelList, so a second call adds
   * duplicates. A missing key throws to the caller after earlier rows were already added, and
   * before the dialog is dismissed.
   */
  private void setData(String data) throws JSONException {
    JSONObject parentObject = new JSONObject(data);
    JSONArray data_array = parentObject.getJSONArray("data");
    time_value = parentObject.getString("time");
    for (int i = 0; i < data_array.length(); i++) {
      // The field keeps only the last item parsed.
      finalObject = data_array.getJSONObject(i);
      DataModal dataModal = new DataModal();
      dataModal.setSymbol(finalObject.getString("symbol"));
      dataModal.setLtp(finalObject.getString("ltp"));
      dataModal.setNetPrice(finalObject.getString("netPrice"));
      dataModal.setTradedQuantity(finalObject.getString("tradedQuantity"));
      dataModal.setTimeValue(time_value);
      dataModelList.add(dataModal);
    }
    adapter = new GainersFragment.ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
    stock_list.setAdapter(adapter);
    dismissProgressDialog();
  }

  /**
   * Draws one movers_row per DataModal. The constructor casts its context to Activity to get a
   * LayoutInflater, so passing any other Context fails.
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Reuses a recycled row when the ListView offers one and inflates only when convertView is
      // null, with no parent attached.
      if (convertView == null) {
        if (inflater != null)
          convertView = inflater.inflate(resource, null);
      }

      // A binding error, such as a missing view id or a null net price, is printed and the row is
      // returned partly filled.
      try {
        TextView symbol = convertView.findViewById(R.id.symbol);
        TextView ltp = convertView.findViewById(R.id.ltp);
        TextView mTime_value = convertView.findViewById(R.id.m_time);
        TextView volume = convertView.findViewById(R.id.volume);
        TextView netP = convertView.findViewById(R.id.netP);
        TextView line = convertView.findViewById(R.id.line);

        symbol.setText(dataModelList.get(position).getSymbol());
        netP.setText((dataModelList.get(position).getNetPrice()) + " %");
        ltp.setText(dataModelList.get(position).getLtp());
        volume.setText("Qty: " + dataModelList.get(position).getTradedQuantity());
        // Uses the fragment's time_value rather than the row's own time value, so every row shows
        // the latest fetch's time.
        mTime_value.setText("NSE:" + time_value + " IST");

        String netPrice = dataModelList.get(position).getNetPrice();
        // The choice is made on the text. Exactly "0.00" gives grey with a black arrow, any minus
        // sign gives red, and anything else gives green. For example, "-1.25" is red, "2.10" is
        // green and "0" is green because it is not "0.00".
        if (netPrice.equals("0.00")) {
          line.setBackgroundColor(Color.parseColor("#717171"));
          netP.setTextColor(Color.parseColor("#717171"));
          ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
        } else if (netPrice.contains("-")) {
          line.setBackgroundColor(Color.parseColor("#f7001e"));
          netP.setTextColor(Color.parseColor("#f7001e"));
          ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
        } else {
          line.setBackgroundColor(Color.parseColor("#009b2c"));
          netP.setTextColor(Color.parseColor("#009b2c"));
          ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The listener is set again on every bind, so a recycled view opens the row now at position.
      // StockSearchDetails receives the symbol under "myScrip".
      convertView.setOnClickListener(new View.OnClickListener() {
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
   * Binds rows like ModelAdapter but shortens the time text and opens Chart on tap; it has no try
   * block, so a binding error propagates.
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        if (inflater != null)
          convertView = inflater.inflate(resource, null);
      }

      TextView symbol = convertView.findViewById(R.id.symbol);
      TextView ltp = convertView.findViewById(R.id.ltp);
      TextView mTimeV = convertView.findViewById(R.id.m_time);
      TextView volume = convertView.findViewById(R.id.volume);
      TextView netP = convertView.findViewById(R.id.netP);
      TextView line = convertView.findViewById(R.id.line);

      symbol.setText(dataModelList.get(position).getSymbol());
      netP.setText((dataModelList.get(position).getNetPrice()) + " %");
      ltp.setText(dataModelList.get(position).getLtp());
      volume.setText("Qty: " + dataModelList.get(position).getTradedQuantity());

      // Needs at least four space-separated tokens, with a colon in the fourth. It keeps tokens
      // one and two plus hour and minute, so "A B C 09:15:30" becomes "NSE: A B 09:15".
      if (time_value != null) {
        String[] totalTime_Value = time_value.split(" ");
        String mTimeValue = totalTime_Value[3];
        String[] onlyTimeValue = mTimeValue.split(":");
        String updateTime = onlyTimeValue[0] + ":" + onlyTimeValue[1];
        String amTime = totalTime_Value[0] + " " + totalTime_Value[1] + " " + updateTime;
        mTimeV.setText("NSE: " + amTime);
      }
      String netPrice = dataModelList.get(position).getNetPrice();
      if (netPrice.equals("0.00")) {
        line.setBackgroundColor(Color.parseColor("#717171"));
        netP.setTextColor(Color.parseColor("#717171"));
        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
      } else if (netPrice.contains("-")) {
        // parseColor reads eight hex digits as ARGB, so "#fff7001e" is the same red as "#f7001e"
        // with full opacity.
        line.setBackgroundColor(Color.parseColor("#fff7001e"));
        netP.setTextColor(Color.parseColor("#f7001e"));
        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
      } else {
        line.setBackgroundColor(Color.parseColor("#009b2c"));
        netP.setTextColor(Color.parseColor("#009b2c"));
        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
      }

      // Opens Chart instead of StockSearchDetails, with the symbol under the same "myScrip" key.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getContext(), Chart.class);
          intent.putExtra("myScrip", dataModelList.get(position).getSymbol());
          startActivity(intent);
        }
      });
      return convertView;
    }
  }

  /**
   * Parses a "NIFTY" object holding a "timestamp" and a "data" array whose items carry numeric
   * ltp, net_price and trade_quantity, and formats them as strings for the adapter.
   */
  public class GAINERS_MOVERS extends AsyncTask<String, String, List<DataModal>> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgressDialog(true);
    }

    @Override
    protected List<DataModal> doInBackground(String... strings) {
      HttpURLConnection httpURLConnection = null;
      BufferedReader bufferedReader = null;
      try {
        URL url = new URL(strings[0]);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.connect();
        InputStream stream = httpURLConnection.getInputStream();
        bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuffer buffer = new StringBuffer();
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
          buffer.append(line);
        }
        String jsonData = buffer.toString();
        JSONObject jsonObject = new JSONObject(jsonData);
        JSONObject dataObject = jsonObject.getJSONObject("NIFTY");
        time_value = dataObject.getString("timestamp");
        JSONArray dataArray = dataObject.getJSONArray("data");
        // Replaces the shared field with a fresh list; the adapter bound in initList still holds
        // the old one, which is why onPostExecute rebinds.
        dataModelList = new ArrayList<>();
        dataModelList.clear();
        for (int i = 0; i < dataArray.length(); i++) {
          JSONObject itemObject = dataArray.getJSONObject(i);
          DataModal dataModal = new DataModal();
          // An item with a missing or non-numeric field is printed and skipped, and the remaining
          // items are still parsed.
          try {
            dataModal.setSymbol(itemObject.getString("symbol"));
            // Rounds to two decimals with a decimal point. For example, 123.456 becomes
            // "123.46" and 0.004 becomes "0.00", which the adapter then draws grey.
            dataModal.setLtp(String.format(Locale.US, "%.2f", itemObject.getDouble("ltp")));
            dataModal.setNetPrice(String.format(Locale.US, "%.2f", itemObject.getDouble("net_price")));
            // The quantity is read as a whole number, so 1500 is stored as "1500".
            dataModal.setTradedQuantity(String.valueOf(itemObject.getLong("trade_quantity")));
            dataModelList.add(dataModal);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Returns the shared field itself; onPostExecute binds the field, which is the same list
        // as its argument.
        return dataModelList;

      } catch (IOException e) {
        e.printStackTrace();
        dismissProgressDialog();
      } catch (NullPointerException ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } catch (RuntimeException ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } catch (Exception ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } finally {
        if (httpURLConnection != null) {
          httpURLConnection.disconnect();
        }
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(List<DataModal> dataModals) {
      super.onPostExecute(dataModals);
      // null means the fetch or parse failed and the dialog was already closed. Otherwise the
      // dialog is closed and a new adapter shows the new list.
      if (dataModals != null) {
        try {
          dismissProgressDialog();
          adapter = new GainersFragment.ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
          stock_list.setAdapter(adapter);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Same fetch as GAINERS_MOVERS, but it reads top-level "time" and "data" with string fields and
   * replaces the shared list rather than appending.
   */
  public class OLD_WEB_GAINERS extends AsyncTask<String, String, List<DataModal>> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgressDialog(true);
    }

    @Override
    protected List<DataModal> doInBackground(String... strings) {
      HttpURLConnection httpURLConnection = null;
      BufferedReader bufferedReader = null;
      try {
        URL url = new URL(strings[0]);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.connect();
        InputStream stream = httpURLConnection.getInputStream();
        bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuffer buffer = new StringBuffer();
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
          buffer.append(line);
        }
        String jsonData = buffer.toString();
        JSONObject Parent_object = new JSONObject(jsonData);
        time_value = Parent_object.getString("time");
        JSONArray dataArray = Parent_object.getJSONArray("data");
        dataModelList = new ArrayList<>();
        dataModelList.clear();
        for (int i = 0; i < dataArray.length(); i++) {
          JSONObject jsonObject = dataArray.getJSONObject(i);
          DataModal dataModal = new DataModal();
          try {
            dataModal.setSymbol(jsonObject.getString("symbol"));
            // Values are kept exactly as sent, so the grey case in the adapter applies only when
            // netPrice is literally "0.00".
            dataModal.setLtp(jsonObject.getString("ltp"));
            dataModal.setNetPrice(jsonObject.getString("netPrice"));
            dataModal.setTradedQuantity(jsonObject.getString("tradedQuantity"));
            dataModelList.add(dataModal);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return dataModelList;

      } catch (IOException e) {
        e.printStackTrace();
        dismissProgressDialog();
      } catch (NullPointerException ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } catch (RuntimeException ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } catch (Exception ex) {
        ex.printStackTrace();
        dismissProgressDialog();
      } finally {
        if (httpURLConnection != null) {
          httpURLConnection.disconnect();
        }
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(List<DataModal> dataModals) {
      super.onPostExecute(dataModals);
      if (dataModals != null) {
        try {
          dismissProgressDialog();
          adapter = new GainersFragment.ModelAdapter(getActivity(), R.layout.movers_row, dataModelList);
          stock_list.setAdapter(adapter);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * True only when there is an active network and it reports being connected; getContext() must be
   * non-null, meaning the fragment is attached.
   */
  protected boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnected();
  }
}
