/*
 * Starts the app under Robolectric, opens the first tab and waits for its rows, then checks rules
 * shared by the index tabs. These cover colouring by the sign of the change, pull-to-refresh
 * swapping the adapter and stopping the spinner, a header-less feed keeping the previous header,
 * and an empty data array showing the empty view. The last two tests pass JSON from Screens.serve
 * to a new OLD_MOVERS task on the loaded fragment.
 */
package com.lorlerel.camarillapivot;

import static com.lorlerel.camarillapivot.Screens.text;
import static com.lorlerel.camarillapivot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlerel.camarillapivot.fragment.NiftyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every index tab rests on, seen on the NIFTY 50 tab. */
@RunWith(RobolectricTestRunner.class)
public class IndexRulesTest {

    private NiftyFragment loadedTab(MainActivity activity) {
        View tab = Screens.openTab(activity, 0, NiftyFragment.class);
        // Rows arrive asynchronously, so the fragment is looked up only once the list has entries.
        waitFor("NIFTY 50 rows", () -> ((ListView) tab.findViewById(R.id.list_data)).getCount() > 0);
        return Screens.fragment(activity, NiftyFragment.class);
    }

    private View row(ListView list, String symbol) {
        for (int i = 0; i < list.getCount(); i++) {
            // Passing no recycled view makes the adapter inflate and bind each row fresh, whatever
            // is on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.symbol).equals(symbol)) {
                return row;
            }
        }
        throw new AssertionError(symbol + " is not listed");
    }

    private void assertColour(View row, String colour) {
        // The side bar's background and the change text must carry the same colour.
        assertEquals(Color.parseColor(colour), ((ColorDrawable) row.findViewById(R.id.line).getBackground()).getColor());
        assertEquals(Color.parseColor(colour), ((TextView) row.findViewById(R.id.points)).getCurrentTextColor());
    }

    @Test
    public void rowsAreColouredByTheSignOfTheirChange() {
        ListView list = loadedTab(Screens.startApp()).getView().findViewById(R.id.list_data);
        // The three rows get three colours: grey for ITC, red for TCS with its -45.75 change, and
        // green for INFY.
        assertColour(row(list, "ITC"), "#717171");
        assertEquals("-45.75", text(row(list, "TCS"), R.id.points));
        assertColour(row(list, "TCS"), "#f7001e");
        assertColour(row(list, "INFY"), "#009b2c");
    }

    @Test
    public void pullToRefreshReloadsAndStopsTheSpinner() {
        NiftyFragment tab = loadedTab(Screens.startApp());
        ListView list = tab.getView().findViewById(R.id.list_data);
        ListAdapter before = list.getAdapter();
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeRefresh);
        Screens.pull(swipe);
        // A new adapter object marks a finished reload, and the spinner must also have stopped;
        // the list then holds all 27 rows again.
        waitFor("the reload", () -> list.getAdapter() != before && Screens.spinnerStopped(swipe));
        assertEquals(27, list.getCount());
    }

    @Test
    public void aFeedWithoutItsHeaderKeepsTheLastHeaderAndShowsTheRows() throws Exception {
        NiftyFragment tab = loadedTab(Screens.startApp());
        ListView list = tab.getView().findViewById(R.id.list_data);
        // OLD_MOVERS is an inner class, so it is created through the fragment instance. This JSON
        // has a data array but no time or latestData fields.
        tab.new OLD_MOVERS().execute(Screens.serve(
                "{\"data\":[{\"symbol\":\"ABC\",\"trdVol\":\"1.00\",\"ltP\":\"10.00\",\"per\":\"1.00\",\"ptsC\":\"0.10\"}]}"));
        waitFor("the new rows", () -> list.getCount() == 1);
        // The name and last value from the earlier load remain.
        assertEquals("NIFTY 50", text(tab.getView(), R.id.indices));
        assertEquals("18099.25", text(tab.getView(), R.id.i_ltp));
    }

    @Test
    public void anEmptyListShowsTheEmptyView() throws Exception {
        NiftyFragment tab = loadedTab(Screens.startApp());
        ListView list = tab.getView().findViewById(R.id.list_data);
        tab.new OLD_MOVERS().execute(Screens.serve("{\"time\":\"Dec 17, 2026 15:30:00\",\"latestData\":[{\"indexName\":"
                + "\"NIFTY 50\",\"ltp\":\"1.00\",\"ch\":\"0.00\",\"per\":\"0.00\"}],\"trdVolumesumMil\":\"0.00\",\"data\":[]}"));
        waitFor("the empty list", () -> list.getCount() == 0);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.empty).getVisibility());
        // isShown is false, so the list is not visible while the empty view is shown.
        assertFalse(list.isShown());
    }
}
