/*
 * Launches the app with Screens.startApp and checks three things on the main screen: the tab pager
 * and the menu's links to the pivot and stock-search screens, the confirm-before-exit dialog on
 * back, and whether the ad dialogs show the cached native ad. Each test starts its own activity.
 * The ad test writes the static AppClass.unifiedNativeAds, which the @After method clears again.
 */
package com.lorlerel.camarillapivot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lorlerel.camarillapivot.AdsService.ExitDialogClass;
import com.lorlerel.camarillapivot.AdsService.ProgressDialogClass;
import com.lorlerel.camarillapivot.application.AppClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void forgetNativeAd() {
        // Clears the static cache after every test, so a test that expects no ad isn't handed one
        // that an earlier test stored.
        AppClass.unifiedNativeAds = null;
    }

    @Test
    public void startsWithOneTabPerListAndAMenuToTheOtherScreens() {
        MainActivity activity = Screens.startApp();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Sixteen tabs are expected, with NIFTY 50 at position 0 and PRE-OPEN at the last
        // position, 15.
        assertEquals(16, pager.getAdapter().getCount());
        assertEquals("NIFTY 50", pager.getAdapter().getPageTitle(0));
        assertEquals("PRE-OPEN", pager.getAdapter().getPageTitle(15));

        shadowOf(activity).clickMenuItem(R.id.pivot);
        assertEquals(PivotPoint.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.stock_search);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockSearch.class.getName(), search.getComponent().getClassName());
        // The search screen is opened with an empty myScrip extra, not without one.
        assertEquals("", search.getStringExtra("myScrip"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = Screens.startApp();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialogClass);
        // No closes the dialog and leaves the activity running; only Yes, after a second back
        // press, finishes it.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogsShowTheCachedNativeAdOnlyWhenOneHasLoaded() {
        MainActivity activity = Screens.startApp();
        ProgressDialogClass empty = new ProgressDialogClass(activity);
        empty.show();
        assertEquals(View.GONE, empty.findViewById(R.id.my_template).getVisibility());

        // An empty anonymous subclass is enough to fill the cache; the test checks only whether
        // the template view is shown, not what it holds.
        AppClass.unifiedNativeAds = new UnifiedNativeAd() {
        };
        ExitDialogClass exit = new ExitDialogClass(activity);
        exit.show();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.my_template).getVisibility());
    }
}
