/*
 * Launches the app, opens the first tab and waits for its rows. It then prints the screen as text
 * to standard output: the title, each tab title with the current one in brackets, the index line
 * and one line per row. It asserts nothing about what it prints.
 */
package com.lorlerel.camarillapivot;

import static com.lorlerel.camarillapivot.Screens.text;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.lorlerel.camarillapivot.fragment.NiftyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (surefire leaves it out unless named with -Dtest=Start): launches the app
 * from its launcher intent and prints what the first screen shows once its data has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Screens.startApp();
        ViewPager pager = activity.findViewById(R.id.pager);
        View tab = Screens.openTab(activity, 0, NiftyFragment.class);
        ListView rows = tab.findViewById(R.id.list_data);
        Screens.waitFor("the first tab's rows", () -> rows.getAdapter().getCount() > 0);

        StringBuilder out = new StringBuilder("\n== " + activity.getTitle() + "\nTabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Tabs are joined with " |", with no separator after the last one, and the current
            // item is wrapped in brackets.
            out.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i))
                    .append(i == pager.getCurrentItem() ? "]" : "").append(i < pager.getAdapter().getCount() - 1 ? " |" : "");
        }
        out.append("\n\n").append(text(tab, R.id.indices)).append("  ").append(text(tab, R.id.i_ltp)).append("  ")
                .append(text(tab, R.id.i_points)).append("  ").append(text(tab, R.id.i_per)).append("\n")
                .append(text(tab, R.id.i_volume)).append("  ").append(text(tab, R.id.i_time_value)).append("\n\n");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Fixed widths line up the columns: the symbol is left-aligned in 12 characters, then
            // price, points and percent are right-aligned in 10, 9 and 9, followed by the volume
            // unpadded.
            out.append(String.format("%-12s %10s %9s %9s  %s%n", text(row, R.id.symbol), text(row, R.id.ltp),
                    text(row, R.id.points), text(row, R.id.per), text(row, R.id.volume)));
        }
        System.out.println(out);
    }
}
