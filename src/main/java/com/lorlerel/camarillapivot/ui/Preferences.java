package com.lorlerel.camarillapivot.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlerel.camarillapivot.Preference;

/**
 * Display settings. GRID is a stored boolean (false when unset) that shows movers as a grid
 * instead of a list.
 */
public class Preferences {
    public static final String GRID = "GRID";

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences(Preference.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The framework caches the preferences file, so a fresh wrapper each call is cheap.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public boolean isGrid() {
        return preferences.getBoolean(GRID, false);
    }
}
