package com.lorlerel.camarillapivot;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stored settings: the downloaded stock list and the data channel. Both live in the shared
 * preferences file PREFS_NAME; the channel is the plain string under CHANNEL, which nothing in the
 * app writes ("NSE" when unset; any other value selects the quote-page path).
 */
public class Preference {
    public static final String PREFS_NAME = "camarilla_pivot";
    public static final String CHANNEL = "CHANNEL";
    private static final String STOCKS_LIST = "stocks_list";

    private final SharedPreferences preferences;

    public Preference(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved stock list in alphabetical order, or null when none has been saved.
     */
    public ArrayList<String> getStringSet() {
        Set<String> stocks = preferences.getStringSet(STOCKS_LIST, null);
        return stocks == null ? null : new ArrayList<>(new TreeSet<>(stocks));
    }

    public void setStocks_list(ArrayList<String> stocks_list) {
        preferences.edit().putStringSet(STOCKS_LIST, new TreeSet<>(stocks_list)).apply();
    }

    public String getCHANNEL() {
        return preferences.getString(CHANNEL, "NSE");
    }
}
