/*
 * Exercises the pivot-point screen in two ways: it turns hand-typed high, low and close into
 * classic and Fibonacci levels, and it fetches an index's or a stock's previous session over the
 * network on two data channels. The channel is picked by writing Preference.CHANNEL before the
 * screen starts, and null leaves the stored value alone. Fetches go through pick, which chooses a
 * name from the dialog's filtered list, and then getData, which waits for the pivot field to fill.
 */
package com.lorlerel.camarillapivot;

import static com.lorlerel.camarillapivot.Screens.text;
import static com.lorlerel.camarillapivot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PivotPointTest {

    private PivotPoint open(String channel) {
        if (channel != null) {
            // commit stores the value before it returns, so the channel is in place before the
            // screen is started below.
            RuntimeEnvironment.getApplication().getSharedPreferences(Preference.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putString(Preference.CHANNEL, channel).commit();
        }
        return Screens.start(PivotPoint.class, new Intent(RuntimeEnvironment.getApplication(), PivotPoint.class));
    }

    private void type(PivotPoint screen, String high, String low, String close) {
        ((EditText) screen.findViewById(R.id.high)).setText(high);
        ((EditText) screen.findViewById(R.id.low)).setText(low);
        ((EditText) screen.findViewById(R.id.close)).setText(close);
    }

    /** The session before today's, as the stand-in dates it. */
    private static String previousSession() {
        // Starts at yesterday and steps back over weekends: on a Monday it goes to Sunday, then
        // Saturday, and stops at Friday. Weekday holidays are not skipped.
        LocalDate date = LocalDate.now().minusDays(1);
        while (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY) {
            date = date.minusDays(1);
        }
        return date.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
    }

    /** Opens the pick list from the name field, narrows it by the filter and picks the name. */
    private void pick(PivotPoint screen, String filter, String name) {
        screen.findViewById(R.id.stock_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filterText)).setText(filter);
        ListView list = dialog.findViewById(R.id.stocks_list);
        // The pick list filters in the background, so this waits until every shown item contains
        // the filter text and at least one is left; an empty result keeps waiting until the
        // timeout.
        waitFor("the filtered list", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (!list.getItemAtPosition(i).toString().contains(filter)) {
                    return false;
                }
            }
            return list.getCount() > 0;
        });
        // Every item equal to the name is clicked, and the final check needs the name field to
        // show exactly that name.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertEquals(name, text(screen, R.id.stock_name));
    }

    private void getData(PivotPoint screen) {
        screen.findViewById(R.id.btnData).performClick();
        // The pp field stays empty until a fetch completes, so its first text marks the end of the
        // load.
        waitFor("the pivot levels", () -> !text(screen, R.id.pp).isEmpty());
    }

    @Test
    public void typedValuesGiveClassicAndFibonacciLevels() {
        PivotPoint screen = open(null);
        type(screen, "110", "90", "100");
        screen.findViewById(R.id.btnCalculate).performClick();

        // With high 110, low 90 and close 100, the pivot is (110+90+100)/3 = 100 and the range is
        // 20. That gives R1 = 2·100−90 = 110, R2 = 100+20 = 120 and R3 = 100+2·20 = 140. The
        // supports mirror these, and each mid level lies halfway between its neighbours, such as
        // (120+140)/2 = 130.
        assertLevels(screen, new int[]{R.id.r3, R.id.tmid3, R.id.r2, R.id.tmid2, R.id.r1, R.id.tmid1, R.id.pp,
                        R.id.lmid1, R.id.s1, R.id.lmid2, R.id.s2, R.id.lmid3, R.id.s3},
                "140.00", "130.00", "120.00", "115.00", "110.00", "105.00", "100.00",
                "95.00", "90.00", "85.00", "80.00", "70.00", "60.00");
        // Fibonacci levels add 0.382, 0.618 and 1.0 times the range of 20 to the pivot, giving
        // 107.64, 112.36 and 120.00; the mids again lie halfway, such as (107.64+112.36)/2 =
        // 110.00.
        assertLevels(screen, new int[]{R.id.fr3, R.id.ftmid3, R.id.fr2, R.id.ftmid2, R.id.fr1, R.id.ftmid1, R.id.fpp,
                        R.id.flmid1, R.id.fs1, R.id.flmid2, R.id.fs2, R.id.flmid3, R.id.fs3},
                "120.00", "116.18", "112.36", "110.00", "107.64", "103.82", "100.00",
                "96.18", "92.36", "90.00", "87.64", "83.82", "80.00");
    }

    private void assertLevels(PivotPoint screen, int[] ids, String... levels) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(levels[i], text(screen, ids[i]));
        }
    }

    @Test
    public void missingOrMalformedValuesAreRefusedAndClearEmpties() {
        PivotPoint screen = open(null);
        type(screen, "110", "", "100");
        screen.findViewById(R.id.btnCalculate).performClick();
        assertEquals("Please fill all data", ShadowToast.getTextOfLatestToast());

        // With two decimal points, 9.0.1 cannot be read as a price, and it draws a different
        // message from the empty field above.
        type(screen, "110", "9.0.1", "100");
        screen.findViewById(R.id.btnCalculate).performClick();
        assertEquals("Price format wrong", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnClear).performClick();
        assertEquals("", text(screen, R.id.high) + text(screen, R.id.low) + text(screen, R.id.close));
    }

    @Test
    public void indexDataOnTheNseChannel() {
        PivotPoint screen = open(null);
        pick(screen, "BANK", "NIFTY PSU BANK");
        getData(screen);
        // Today's figures from allIndices, the previous session's from the app's indices file.
        assertEquals("Open : 4329.25", text(screen, R.id.open));
        assertEquals("LTP : 4343.35", text(screen, R.id.ltp));
        assertEquals("High : 4353.00", text(screen, R.id.tHigh));
        assertEquals("Low : 4298.60", text(screen, R.id.tLow));
        // (4371.30+4242.25+4334.55)/3 = 4316.0333, which is shown as 4316.03.
        assertPreviousSession(screen, "4371.30", "4242.25", "4334.55", "4316.03");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aDeviceWithDecimalCommasGetsTheSameLevels() {
        // Under a decimal-comma locale, the fetched previous session and its pivot must read
        // exactly as they do on the default locale.
        PivotPoint screen = open(null);
        pick(screen, "BANK", "NIFTY PSU BANK");
        getData(screen);
        assertPreviousSession(screen, "4371.30", "4242.25", "4334.55", "4316.03");
    }

    @Test
    public void anIndexMissingFromTheDataClosesTheDialog() {
        PivotPoint screen = open(null);
        ((TextView) screen.findViewById(R.id.stock_name)).setText("NIFTY NOPE");
        screen.findViewById(R.id.btnData).performClick();
        waitFor("the dialog to close", () -> !Screens.dialogShowing());
        assertEquals("", text(screen, R.id.pp));
    }

    @Test
    public void indexDataOnTheQuotePageChannel() {
        PivotPoint screen = open("YAHOO");
        pick(screen, "BANK", "NIFTY PSU BANK");
        getData(screen);
        // Today's figures from the index's own quote page (^CNXPSUBANK), as the page writes them.
        assertEquals("LTP : 4,343.35", text(screen, R.id.ltp));
        assertEquals("High : 4,353.00", text(screen, R.id.tHigh));
        assertPreviousSession(screen, "4371.30", "4242.25", "4334.55", "4316.03");
    }

    private void assertPreviousSession(PivotPoint screen, String high, String low, String close, String pivot) {
        assertEquals(high, text(screen, R.id.high));
        assertEquals(low, text(screen, R.id.low));
        assertEquals(close, text(screen, R.id.close));
        assertEquals("( " + previousSession() + " - Data Updated )", text(screen, R.id.prv_data));
        assertEquals(pivot, text(screen, R.id.pp));
    }

    /** Reloads the stock list, picks M&M and fetches its data; today's session is passed over. */
    private PivotPoint stockData(String channel) {
        PivotPoint screen = open(channel);
        screen.findViewById(R.id.rStocks).performClick();
        screen.findViewById(R.id.stock_name).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the stock list", () -> new Preference(screen).getStringSet() != null);
        assertEquals(38, new Preference(screen).getStringSet().size());
        pick(screen, "M&", "M&M");
        getData(screen);
        assertEquals("Mahindra & Mahindra Limited (M&M)", text(screen, R.id.s_name));
        assertEquals("LTP : 1482.65", text(screen, R.id.ltp));
        assertEquals("Open : 1494.50", text(screen, R.id.open));
        return screen;
    }

    @Test
    public void stockDataOnTheNseChannel() {
        PivotPoint screen = stockData(null);
        // On this channel high and low keep one decimal place, 1517.0 and 1481.9; the pivot is
        // (1517+1481.9+1486.65)/3 = 1495.1833, which is shown as 1495.18.
        assertPreviousSession(screen, "1517.0", "1481.9", "1486.65", "1495.18");
    }

    @Test
    public void stockDataOnTheQuotePageChannel() {
        PivotPoint screen = stockData("YAHOO");
        // The quote-page channel pads the same figures to two places and gives the same pivot.
        assertPreviousSession(screen, "1517.00", "1481.90", "1486.65", "1495.18");

        ((TextView) screen.findViewById(R.id.stock_name)).setText("NOPE");
        screen.findViewById(R.id.btnData).performClick();
        waitFor("the answer", () -> "Sufficient data not available".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuOpensTheDetailsOfAStockOnly() {
        PivotPoint screen = open(null);
        // With the default index selection, info only shows a toast and starts nothing.
        shadowOf(screen).clickMenuItem(R.id.info);
        assertEquals("Indices details not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.rStocks).performClick();
        shadowOf(screen).clickMenuItem(R.id.info);
        // After switching to stocks, info opens the details screen for 20MICRONS, the symbol the
        // test expects to be selected first.
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockSearchDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("20MICRONS", details.getStringExtra("myScrip"));

        shadowOf(screen).clickMenuItem(R.id.search);
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockSearchDetails.class.getName(), search.getComponent().getClassName());
        // Search opens the same screen with no extras at all, which the details screen treats as
        // search mode.
        assertNull(search.getExtras());
    }
}
