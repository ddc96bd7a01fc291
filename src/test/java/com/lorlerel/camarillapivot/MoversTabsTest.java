/*
 * Drives the market-movers tabs of the main screen, which are gainers, losers, most active by
 * volume and by value, and pre-open, against real network loads. Screens.waitFor holds each test
 * until the list it reads has rows. Row views are built straight from each list's adapter, and a
 * row click is judged by the activity it starts and the symbol it passes. Pull-to-refresh is
 * checked succeeding and failing. Further tests cover the pre-open filter and category spinner, a
 * German locale, removing tabs mid-load and a bad response.
 */
package com.lorlerel.camarillapivot;

import static com.lorlerel.camarillapivot.Screens.text;
import static com.lorlerel.camarillapivot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlerel.camarillapivot.Constants.Constants;
import com.lorlerel.camarillapivot.fragment.GainersFragment;
import com.lorlerel.camarillapivot.fragment.LosersFragment;
import com.lorlerel.camarillapivot.fragment.PreOpenFrag;
import com.lorlerel.camarillapivot.fragment.ValueFragment;
import com.lorlerel.camarillapivot.fragment.VolumeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MoversTabsTest {
    /**
     * JUnit makes a new instance for each test, so every test launches its own app through this
     * initializer.
     */
    private final MainActivity activity = Screens.startApp();

    /**
     * Opens the tab at the pager position and waits until its list has at least one row; a tab
     * whose load returns nothing makes this time out after 20 seconds.
     */
    private ListView loaded(int position, Class<? extends Fragment> type, int listId) {
        ListView list = Screens.openTab(activity, position, type).findViewById(listId);
        waitFor(type.getSimpleName() + " rows", () -> list.getCount() > 0);
        return list;
    }

    private View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row, so the checks
        // don't depend on the ListView having laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private void assertOpens(View row, Class<?> screen) {
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(text(row, R.id.symbol), intent.getStringExtra("myScrip"));
    }

    /** A pull reloads the list into a new adapter and the spinner stops. */
    private void assertPullReloads(Class<? extends Fragment> type, ListView list) {
        ListAdapter before = list.getAdapter();
        SwipeRefreshLayout swipe = Screens.fragment(activity, type).getView().findViewById(R.id.swipeRefresh);
        Screens.pull(swipe);
        // Comparing adapter references proves a new adapter was set rather than the old one
        // refreshed; the wait also needs the hide animation to have ended.
        waitFor("the reload", () -> list.getAdapter() != before && Screens.spinnerStopped(swipe));
        assertEquals(before.getCount(), list.getCount());
    }

    /** A pull whose load can't reach the server stops the spinner and keeps the list. */
    private void assertFailedPullStopsTheSpinner(Class<? extends Fragment> type, ListView list, Consumer<String> load) {
        ListAdapter before = list.getAdapter();
        SwipeRefreshLayout swipe = Screens.fragment(activity, type).getView().findViewById(R.id.swipeRefresh);
        // The spinner is set by hand and the task is run directly, so the load gets the URL passed
        // in here instead of whatever the tab's refresh listener would use.
        swipe.setRefreshing(true);
        // Nothing is expected to answer on port 1 of the loopback address, so the request fails.
        load.accept("http://127.0.0.1:1/unreachable");
        waitFor("the spinner to stop", () -> Screens.spinnerStopped(swipe));
        assertSame(before, list.getAdapter());
    }

    @Test
    public void gainersShowTheRisersLargestFirst() {
        // Position 11 is the gainers tab: 13 rows are expected, with ICICIBANK first and
        // BAJFINANCE last at index 12, and a positive change drawn in green.
        ListView list = loaded(11, GainersFragment.class, R.id.listView);
        assertEquals(13, list.getCount());
        View first = row(list, 0);
        assertEquals("ICICIBANK", text(first, R.id.symbol));
        assertEquals("961.05", text(first, R.id.ltp));
        assertEquals("2.41 %", text(first, R.id.netP));
        assertEquals("Qty: 341,504", text(first, R.id.volume));
        assertEquals(Color.parseColor("#009b2c"), ((TextView) first.findViewById(R.id.netP)).getCurrentTextColor());
        assertEquals("BAJFINANCE", text(row(list, 12), R.id.symbol));
        assertOpens(first, StockSearchDetails.class);
    }

    @Test
    public void losersShowTheFallersLargestFirst() {
        ListView list = loaded(12, LosersFragment.class, R.id.listView);
        View first = row(list, 0);
        assertEquals("TECHM", text(first, R.id.symbol));
        assertEquals("-2.52 %", text(first, R.id.netP));
        assertEquals(Color.parseColor("#f7001e"), ((TextView) first.findViewById(R.id.netP)).getCurrentTextColor());
        assertEquals("M&M", text(row(list, list.getCount() - 1), R.id.symbol));
        assertOpens(first, StockSearchDetails.class);
    }

    @Test
    public void mostActiveByVolume() {
        ListView list = loaded(13, VolumeFragment.class, R.id.value_list);
        assertEquals(37, list.getCount());
        assertEquals("20MICRONS", text(row(list, 0), R.id.symbol));
        assertEquals("Qty: 23853190", text(row(list, 0), R.id.volume));
        assertEquals("IDLEMILLS", text(row(list, 36), R.id.symbol));
        assertPullReloads(VolumeFragment.class, list);
        // A pull reload must leave no progress dialog on screen, only the spinner.
        assertFalse(Screens.dialogShowing());
        VolumeFragment tab = Screens.fragment(activity, VolumeFragment.class);
        // VOLUME_MOVERS is an inner task, so it is created through the tab instance and then fed
        // the unreachable URL.
        assertFailedPullStopsTheSpinner(VolumeFragment.class, list, url -> tab.new VOLUME_MOVERS().execute(url));
        // Unlike gainer and loser rows, which open StockSearchDetails, a most-active row opens
        // StockSearch.
        assertOpens(row(list, 0), StockSearch.class);
    }

    @Test
    public void mostActiveByValue() {
        ListView list = loaded(14, ValueFragment.class, R.id.value_list);
        assertEquals("NESTLEIND", text(row(list, 0), R.id.symbol));
        assertEquals("Value in Lakh: 3780630.22", text(row(list, 0), R.id.volume));
        assertEquals("0.66 %", text(row(list, 0), R.id.netP));
        assertPullReloads(ValueFragment.class, list);
        ValueFragment tab = Screens.fragment(activity, ValueFragment.class);
        assertFailedPullStopsTheSpinner(ValueFragment.class, list, url -> tab.new VALUE_MOVERS().execute(url));
        assertOpens(row(list, 0), StockSearch.class);
    }

    @Test
    public void preOpenByCategoryWithAFilter() {
        ListView list = loaded(15, PreOpenFrag.class, R.id.listView);
        assertEquals(27, list.getCount());
        View tab = Screens.fragment(activity, PreOpenFrag.class).getView();
        AutoCompleteTextView filter = tab.findViewById(R.id.autoText);
        assertEquals(View.GONE, filter.getVisibility());
        tab.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, filter.getVisibility());
        // Lower-case "bank" narrows 27 rows to 4 with HDFCBANK among them, so matching ignores
        // case; the count is read right after typing, with no wait.
        filter.setText("bank");
        assertEquals(4, list.getCount());
        assertEquals("HDFCBANK", text(row(list, 0), R.id.symbol));
        assertEquals("1619.65", text(row(list, 0), R.id.ltp));
        // A pre-open row shows the previous close in its time_value field behind a Pclose prefix.
        assertEquals("Pclose: 1611.90", text(row(list, 0), R.id.time_value));

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockSearch.class.getName(), intent.getComponent().getClassName());
        assertEquals("HDFCBANK", intent.getStringExtra("myScrip"));

        ((Spinner) tab.findViewById(R.id.spinner)).setSelection(2);
        // Selecting spinner position 2 loads another category, here one with a single row; the
        // filter field must then be hidden again.
        waitFor("the SME list", () -> list.getCount() == 1);
        assertEquals("SMEPLAST", text(row(list, 0), R.id.symbol));
        assertEquals(View.GONE, filter.getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aDeviceWithDecimalCommasShowsTheSameFigures() {
        ListView value = loaded(14, ValueFragment.class, R.id.value_list);
        assertEquals("Value in Lakh: 3780630.22", text(row(value, 0), R.id.volume));
        ListView preOpen = loaded(15, PreOpenFrag.class, R.id.listView);
        String hdfcBank = null;
        // Every row is scanned for HDFCBANK rather than read at a fixed position; if it never
        // appears the value stays null and the assertion fails.
        for (int i = 0; i < preOpen.getCount(); i++) {
            if (text(row(preOpen, i), R.id.symbol).equals("HDFCBANK")) {
                hdfcBank = text(row(preOpen, i), R.id.ltp);
            }
        }
        assertEquals("1619.65", hdfcBank);
    }

    @Test
    public void leavingWhileListsLoadCrashesNothingAndClosesTheirDialogs() {
        loaded(12, LosersFragment.class, R.id.listView);
        loaded(15, PreOpenFrag.class, R.id.listView);
        LosersFragment losers = Screens.fragment(activity, LosersFragment.class);
        PreOpenFrag preOpen = Screens.fragment(activity, PreOpenFrag.class);
        // Both loads start just before their fragments are removed, so they finish after the
        // fragments are gone; the test passes if nothing throws and each dialog closes within 20
        // seconds.
        losers.new OLD_WEB_LOSERS().execute(Constants.OLD_WEB_NIFTY_LOSERS);
        preOpen.loadData("NIFTY");
        activity.getSupportFragmentManager().beginTransaction().remove(losers).remove(preOpen).commitNow();
        waitFor("the loads", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aFailedLoadLeavesTheListAsItWas() throws Exception {
        ListView list = loaded(15, PreOpenFrag.class, R.id.listView);
        ListAdapter before = list.getAdapter();
        // Feeds the task a 200 response whose body is not a usable feed; once its dialog has
        // closed, the same adapter must still hold the earlier rows.
        Screens.fragment(activity, PreOpenFrag.class).new PRE_OPEN_NEW_WEB().execute(Screens.serve("Service Unavailable"));
        waitFor("the failed load", () -> !Screens.dialogShowing());
        assertSame(before, list.getAdapter());
        assertTrue(list.getCount() > 0);
    }
}
