/*
 * Exercises the stock screens: the quote and order book of StockSearch, the NSE and BSE pages of
 * StockSearchDetails, and Chart's price history. Each screen is started directly, with or without
 * a myScrip extra. Loads are real requests, so every check waits through Screens.waitFor for a
 * field to fill, a dialog to close or a toast to appear. Failure paths covered include an unknown
 * symbol, an empty order book, a quote lacking price fields, and a trade request that fails after
 * a good quote.
 */
package com.lorlerel.camarillapivot;

import static com.lorlerel.camarillapivot.Screens.text;
import static com.lorlerel.camarillapivot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

    private <T extends Activity> T open(Class<T> screen, String symbol) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // A null symbol sends no extra at all, which the details screen treats as search mode,
        // whereas an empty string still sends the extra.
        return Screens.start(screen, symbol == null ? intent : intent.putExtra("myScrip", symbol));
    }

    private StockSearch search(String typed) {
        StockSearch screen = open(StockSearch.class, "");
        ((AutoCompleteTextView) screen.findViewById(R.id.spinner)).setText(typed);
        screen.findViewById(R.id.search).performClick();
        // Waits only for the progress dialog to close, so callers check the outcome themselves,
        // found or not.
        waitFor("the look-up", () -> !Screens.dialogShowing());
        return screen;
    }

    private Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void stockSearchFillsTheQuoteAndTheOrderBook() {
        StockSearch screen = open(StockSearch.class, "M&M");
        waitFor("the quote", () -> !text(screen, R.id.stockName).isEmpty());
        // With a symbol passed in, the search bar spinnerL is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.spinnerL).getVisibility());
        assertEquals("Mahindra & Mahindra Limited", text(screen, R.id.cName));
        assertEquals("1482.65", text(screen, R.id.stockPrice));
        // The change is 1482.65 − 1486.65 = −4.00, and −4.00 / 1486.65 is about −0.269 %, which is
        // shown as −0.27 %.
        assertEquals("-4.00 (-0.27 %)", text(screen, R.id.changePts));
        assertEquals("1533.10", text(screen, R.id.whigh));
        assertEquals("1189.32", text(screen, R.id.lBand));
        assertEquals("19.51", text(screen, R.id.peValue));
        assertEquals("16808", text(screen, R.id.bQ1));
        assertEquals("1482.60", text(screen, R.id.bP1));
        assertEquals("1482.90", text(screen, R.id.sP5));
        // Buyer and seller shares are whole percentages that add up to 100 here.
        assertEquals("Buyers : 49 %", text(screen, R.id.buyPercent));
        assertEquals("Sellers : 51 %", text(screen, R.id.sellPercent));

        screen.findViewById(R.id.chart).performClick();
        assertEquals("M&M", started(screen, Chart.class).getStringExtra("myScrip"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aDeviceWithDecimalCommasShowsTheSamePrices() {
        StockSearch screen = open(StockSearch.class, "M&M");
        waitFor("the quote", () -> !text(screen, R.id.stockName).isEmpty());
        assertEquals("1482.65", text(screen, R.id.stockPrice));
        assertEquals("-4.00 (-0.27 %)", text(screen, R.id.changePts));
        assertEquals("1482.60", text(screen, R.id.bP1));
    }

    @Test
    public void stockSearchLooksUpATypedSymbol() {
        StockSearch screen = open(StockSearch.class, "");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.spinnerL).getVisibility());
        AutoCompleteTextView field = screen.findViewById(R.id.spinner);
        // Opened with an empty symbol, the search bar shows, and its suggestions hold the 38 saved
        // symbols.
        assertEquals(38, field.getAdapter().getCount());

        screen.findViewById(R.id.search).performClick();
        assertEquals("Search field empty", ShadowToast.getTextOfLatestToast());

        // Lower-case tcs is accepted, and the quote comes back under TCS.
        field.setText("tcs");
        screen.findViewById(R.id.search).performClick();
        waitFor("the quote", () -> text(screen, R.id.stockName).equals("TCS"));
        assertEquals("3303.50", text(screen, R.id.stockPrice));

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
        // A pull reloads the same symbol, and the name must still read TCS once the spinner stops.
        Screens.pull(swipe);
        waitFor("the reload", () -> !swipe.isRefreshing());
        assertEquals("TCS", text(screen, R.id.stockName));

        field.setText("NOPE");
        screen.findViewById(R.id.search).performClick();
        waitFor("the answer", () -> "Stock name not found".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed look-up, the empty view shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aTradeRequestThatFailsAfterTheQuoteStopsTheSpinnerAndSaysSo() throws Exception {
        StockSearch screen = search("TCS");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        // The private symbol field is swapped for an unknown one after a good quote, so only the
        // trade request that follows fails.
        Field symbol = StockSearch.class.getDeclaredField("symbol");
        symbol.setAccessible(true);
        symbol.set(screen, "NOPE");
        // TRADE_SECTIONS_INFO is an inner task run directly, outside any pull, with the spinner
        // set by hand beforehand.
        screen.new TRADE_SECTIONS_INFO().execute();
        waitFor("the answer", () -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
        assertFalse(Screens.dialogShowing());
    }

    @Test
    public void anEmptyOrderBookGivesNoShares() {
        StockSearch screen = search("IDLEMILLS");
        // With no orders the total is 0, and both shares must read 0 % rather than failing on a
        // zero total.
        assertEquals("0", text(screen, R.id.tBqty));
        assertEquals("Buyers : 0 %", text(screen, R.id.buyPercent));
        assertEquals("Sellers : 0 %", text(screen, R.id.sellPercent));
    }

    @Test
    public void aQuoteWithoutItsPriceFieldsIsNotFound() {
        // NEWGEN's first session is today's: its quote has no previous close, change or bands.
        StockSearch screen = search("NEWGEN");
        assertEquals("Stock name not found", ShadowToast.getTextOfLatestToast());
        // A quote missing those fields must be handled like an unknown symbol, which hides the
        // refreshable content.
        assertEquals(View.GONE, screen.findViewById(R.id.swipeRefresh).getVisibility());
    }

    @Test
    public void detailsOnNseThenBseWithRefreshAndChart() {
        StockSearchDetails screen = open(StockSearchDetails.class, "M&M");
        waitFor("the NSE page", () -> text(screen, R.id.last).contains("NSE"));
        assertEquals("Mahindra & Mahindra Limited (M&M)", text(screen, R.id.stock_name));
        // The details page formats prices with thousands separators, 1,482.65, unlike
        // StockSearch's 1482.65.
        assertEquals("1,482.65", text(screen, R.id.stock_ltp));
        assertEquals("-4.00", text(screen, R.id.stock_change));
        assertEquals("-0.27%", text(screen, R.id.stock_per));
        assertEquals("1,470.35", text(screen, R.id.stock_DayLow));
        assertEquals("1,495.55", text(screen, R.id.stock_DayHigh));
        assertEquals("3,443,643", text(screen, R.id.stock_volume));
        assertEquals("76.00", text(screen, R.id.stock_eps));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollable).getVisibility());

        screen.findViewById(R.id.bse).performClick();
        waitFor("the BSE page", () -> text(screen, R.id.last).contains("BSE"));
        ((TextView) screen.findViewById(R.id.last)).setText("");
        // Refresh and Chart are found by their visible text, not by id.
        Screens.withText(screen.getWindow().getDecorView(), "Refresh").performClick();
        waitFor("the reload", () -> text(screen, R.id.last).contains("BSE"));

        Screens.withText(screen.getWindow().getDecorView(), "Chart").performClick();
        Intent chart = started(screen, Chart.class);
        assertEquals("M&M", chart.getStringExtra("myScrip"));
        // The chart receives the exchange last shown, BSE here, as the EX extra.
        assertEquals("BSE", chart.getStringExtra("EX"));
    }

    @Test
    public void detailsInSearchModeLoadTheSymbolsAndLookOneUp() {
        StockSearchDetails screen = open(StockSearchDetails.class, null);
        // In search mode the screen loads the symbol list itself; the wait ends once that list is
        // saved in Preference.
        waitFor("the symbol list", () -> new Preference(screen).getStringSet() != null);
        AutoCompleteTextView field = screen.findViewById(R.id.spinner);
        assertEquals(38, field.getAdapter().getCount());
        field.setText("TCS");
        screen.findViewById(R.id.search).performClick();
        waitFor("the page", () -> !text(screen, R.id.stock_name).isEmpty());
        assertEquals("Tata Consultancy Services Limited (TCS)", text(screen, R.id.stock_name));
        field.setText("NOPE");
        screen.findViewById(R.id.search).performClick();
        // An unknown symbol shows the empty view and leaves the name blank.
        waitFor("the empty view", () -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("", text(screen, R.id.stock_name));

        // Clear empties the field and then hides itself.
        screen.findViewById(R.id.clear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.clear).getVisibility());
    }

    @Test
    public void chartDrawsOnePointPerSession() {
        Chart screen = open(Chart.class, "M&M");
        waitFor("the history", () -> !screen.lineView.prices.isEmpty());
        assertEquals("M&M", screen.getSupportActionBar().getTitle());
        // Five sessions give five prices in order; the last two, 1486.65 and 1482.65, match the
        // previous close and the last price on the quote screen.
        assertEquals(Arrays.asList(1494.9f, 1530.9f, 1510.8f, 1486.65f, 1482.65f), screen.lineView.prices);
    }

    @Test
    public void chartSaysSoWhenTheHistoryFails() {
        Chart screen = open(Chart.class, "NOPE");
        waitFor("the answer", () -> "Chart data not available".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the toast appears and no price is drawn.
        assertTrue(screen.lineView.prices.isEmpty());
    }
}
