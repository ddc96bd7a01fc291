/*
 * Checks how MoversAdapter binds a single DataItem in both layouts that the GRID preference
 * selects. The helper builds an adapter over one TCS row, creates a holder inside a RecyclerView
 * and binds position 0. The test binds first with GRID unset and checks the text, the colour and
 * drawable of a falling change, and the click that starts StockSearch. It then stores GRID and
 * binds again to check the grid cell.
 */
package com.lorlerel.camarillapivot.Adapters;

import static com.lorlerel.camarillapivot.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlerel.camarillapivot.MainActivity;
import com.lorlerel.camarillapivot.Preference;
import com.lorlerel.camarillapivot.R;
import com.lorlerel.camarillapivot.Screens;
import com.lorlerel.camarillapivot.StockSearch;
import com.lorlerel.camarillapivot.models.DataItem;
import com.lorlerel.camarillapivot.ui.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MoversAdapterTest {

    /**
     * A fresh adapter and holder on each call let the second call pick up the GRID value written
     * between the two calls.
     */
    private MoversAdapter.Holder bound(MainActivity activity) {
        DataItem item = new DataItem();
        item.setSymbol("TCS");
        item.setLtP("3,303.50");
        item.setPtsC("-45.75");
        item.setPer("-1.37");
        item.setTrdVolM("4.84 L");
        item.setTime("15:30:00 IST");
        MoversAdapter adapter = new MoversAdapter(activity, Collections.singletonList(item));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MoversAdapter.Holder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    @Test
    public void bindsAListRowOrAGridCellAndOpensStockSearch() {
        MainActivity activity = Screens.startApp();
        MoversAdapter.Holder row = bound(activity);
        // The bound text drops the comma from "3,303.50", appends " %" to the change, and turns
        // "15:30:00 IST" into "NSE:15:30:00".
        assertEquals("3303.50", text(row.itemView, R.id.ltp));
        assertEquals("-1.37 %", text(row.itemView, R.id.per));
        assertEquals("NSE:15:30:00", text(row.itemView, R.id.time_value));
        TextView points = row.itemView.findViewById(R.id.points);
        // A negative change of -45.75 is shown in red with a left compound drawable.
        assertEquals(Color.parseColor("#f7001e"), points.getCurrentTextColor());
        assertNotNull(points.getCompoundDrawables()[0]);
        row.itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockSearch.class.getName(), intent.getComponent().getClassName());
        assertEquals("TCS", intent.getStringExtra("myScrip"));

        // commit writes synchronously, unlike apply, so the value is stored before the next bind
        // reads it.
        activity.getSharedPreferences(Preference.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Preferences.GRID, true).commit();
        MoversAdapter.Holder cell = bound(activity);
        assertEquals("TCS", text(cell.itemView, R.id.symbol));
        // The grid cell shows no left drawable on the change.
        assertNull(((TextView) cell.itemView.findViewById(R.id.points)).getCompoundDrawables()[0]);
    }
}
