/*
 * Runs once for each of the eleven index tabs at positions 0 to 10, and each case gives the
 * fragment class, the index name, the expected last value and change, the row count and the first
 * symbol. One test checks the header and that tapping the first row starts StockSearchDetails with
 * that symbol. A second runs a failing OLD_MOVERS load and checks that the spinner stops and the
 * rows stay. A third runs MOVERS on the indices feed under a German locale and expects the same
 * figures.
 */
package com.lorlerel.camarillapivot;

import static com.lorlerel.camarillapivot.Screens.text;
import static com.lorlerel.camarillapivot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlerel.camarillapivot.Constants.Constants;
import com.lorlerel.camarillapivot.fragment.NiftyAutoFragment;
import com.lorlerel.camarillapivot.fragment.NiftyBankFragment;
import com.lorlerel.camarillapivot.fragment.NiftyFinanceFragment;
import com.lorlerel.camarillapivot.fragment.NiftyFmcgFragment;
import com.lorlerel.camarillapivot.fragment.NiftyFragment;
import com.lorlerel.camarillapivot.fragment.NiftyItFragment;
import com.lorlerel.camarillapivot.fragment.NiftyMetalFragment;
import com.lorlerel.camarillapivot.fragment.NiftyNext50Fragment;
import com.lorlerel.camarillapivot.fragment.NiftyPharmaFragment;
import com.lorlerel.camarillapivot.fragment.NiftyPsuFragment;
import com.lorlerel.camarillapivot.fragment.NiftyPvtFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Each index tab, opened in the running app, shows its index and its constituents from the stand-in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class IndexTabsTest {
    private final int position;
    private final Class<? extends Fragment> type;
    private final String index, last, change, firstSymbol;
    private final int rows;

    public IndexTabsTest(int position, Class<? extends Fragment> type, String index, String last, String change,
                         int rows, String firstSymbol) {
        this.position = position;
        this.type = type;
        this.index = index;
        this.last = last;
        this.change = change;
        this.rows = rows;
        this.firstSymbol = firstSymbol;
    }

    /**
     * Parameter {2} is the index name, so each case is reported under a name such as "[NIFTY
     * BANK]".
     */
    @Parameters(name = "{2}")
    public static List<Object[]> tabs() {
        return Arrays.asList(new Object[][]{
                {0, NiftyFragment.class, "NIFTY 50", "18099.25", "54.70", 27, "RELIANCE"},
                {1, NiftyNext50Fragment.class, "NIFTY NEXT 50", "42468.50", "23.05", 7, "DABUR"},
                {2, NiftyBankFragment.class, "NIFTY BANK", "42807.60", "780.70", 8, "HDFCBANK"},
                {3, NiftyAutoFragment.class, "NIFTY AUTO", "13124.75", "-125.30", 5, "MARUTI"},
                {4, NiftyFinanceFragment.class, "NIFTY FINANCIAL SERVICES", "19912.20", "415.05", 6, "HDFCBANK"},
                {5, NiftyFmcgFragment.class, "NIFTY FMCG", "44187.50", "1039.50", 5, "ITC"},
                {6, NiftyItFragment.class, "NIFTY IT", "30969.60", "556.40", 5, "TCS"},
                {7, NiftyMetalFragment.class, "NIFTY METAL", "6261.25", "-97.15", 4, "TATASTEEL"},
                {8, NiftyPharmaFragment.class, "NIFTY PHARMA", "13111.40", "-105.65", 4, "SUNPHARMA"},
                {9, NiftyPsuFragment.class, "NIFTY PSU BANK", "4343.35", "8.80", 3, "SBIN"},
                {10, NiftyPvtFragment.class, "NIFTY PRIVATE BANK", "21935.05", "-152.10", 5, "HDFCBANK"},
        });
    }

    @Test
    public void tabShowsItsIndexAndConstituents() {
        MainActivity activity = Screens.startApp();
        View tab = loadedTab(activity);
        ListView list = tab.findViewById(R.id.list_data);
        assertEquals(index, text(tab, R.id.indices));
        assertEquals(last, text(tab, R.id.i_ltp));
        assertEquals(change, text(tab, R.id.i_points));

        // performClick runs the row's own click listener, as a tap would.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(firstSymbol, text(row, R.id.symbol));
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // Index rows open StockSearchDetails, while movers rows open StockSearch.
        assertEquals(StockSearchDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(firstSymbol, details.getStringExtra("myScrip"));
    }

    @Test
    public void aPullWhoseLoadFailsStopsTheSpinner() throws Exception {
        MainActivity activity = Screens.startApp();
        View tab = loadedTab(activity);
        ListView list = tab.findViewById(R.id.list_data);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefresh);
        // The spinner is switched on by hand because the task is started directly, not by a pull,
        // and the task must switch it off even when its load fails.
        swipe.setRefreshing(true);
        // The connection is refused, so the load fails without data.
        task(activity, "OLD_MOVERS").execute("http://127.0.0.1:1/unreachable");
        waitFor("the spinner to stop", () -> Screens.spinnerStopped(swipe));
        // A failed load leaves the earlier rows in place.
        assertEquals(rows, list.getCount());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theIndicesFeedShowsTheSameFiguresOnADeviceWithDecimalCommas() throws Exception {
        MainActivity activity = Screens.startApp();
        View tab = loadedTab(activity);
        ListView list = tab.findViewById(R.id.list_data);
        AsyncTask<String, ?, ?> load = task(activity, "MOVERS");
        // Spaces are encoded, so NIFTY BANK becomes NIFTY%20BANK as the last query value of the
        // indices base.
        load.execute(Constants.NEW_WEB_INDICES_BASE + index.replace(" ", "%20"));
        // The wait checks the task's status rather than the row count, because the list already
        // holds the same number of rows.
        waitFor("the indices feed", () -> load.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(last, text(tab, R.id.i_ltp));
        assertEquals(change, text(tab, R.id.i_points));
        assertEquals(firstSymbol, text(list.getAdapter().getView(0, null, list), R.id.symbol));
    }

    private View loadedTab(MainActivity activity) {
        View tab = Screens.openTab(activity, position, type);
        ListView list = tab.findViewById(R.id.list_data);
        // Waiting for the exact row count, not just any rows, lets the first load finish before
        // the test goes on.
        waitFor(index + " rows", () -> list.getCount() == rows);
        return tab;
    }

    /** One of the tab's own load tasks, as its refresh creates it. */
    @SuppressWarnings("unchecked")
    private AsyncTask<String, ?, ?> task(MainActivity activity, String name) throws Exception {
        // An inner task class is found by its binary name Outer$Inner and built through the
        // constructor that takes the enclosing fragment. A non-static inner class receives its
        // outer instance as the first constructor argument.
        return (AsyncTask<String, ?, ?>) Class.forName(type.getName() + "$" + name).getConstructor(type)
                .newInstance(Screens.fragment(activity, type));
    }
}
