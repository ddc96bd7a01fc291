/*
 * Builds the launcher screen as a ViewPager whose adapter creates a fresh fragment for each tab
 * position. The tab count and the titles both come from the R.array.tab_titles string array, so
 * the order of cases in getItem has to match that array's order. The options menu starts the pivot
 * calculator or StockSearch, and the back key shows an exit dialog instead of finishing.
 */
package com.lorlerel.camarillapivot;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorlerel.camarillapivot.AdsService.ExitDialogClass;
import com.lorlerel.camarillapivot.fragment.GainersFragment;
import com.lorlerel.camarillapivot.fragment.LosersFragment;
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
import com.lorlerel.camarillapivot.fragment.PreOpenFrag;
import com.lorlerel.camarillapivot.fragment.ValueFragment;
import com.lorlerel.camarillapivot.fragment.VolumeFragment;

/**
 * Launcher: one tab per list, titled by R.array.tab_titles in the order of getItem. The menu
 * opens the pivot calculator and the stock search; back asks before leaving.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager pager = findViewById(R.id.pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT holds off-screen tabs at STARTED, so only the
        // visible tab reaches onResume.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 10 are index lists and 11 to 14 are movers lists. Every position
                // from 15 up falls to the default case, so if the titles array had more than 16
                // entries, each extra tab would also show pre-open data.
                switch (position) {
                    case 0: return new NiftyFragment();
                    case 1: return new NiftyNext50Fragment();
                    case 2: return new NiftyBankFragment();
                    case 3: return new NiftyAutoFragment();
                    case 4: return new NiftyFinanceFragment();
                    case 5: return new NiftyFmcgFragment();
                    case 6: return new NiftyItFragment();
                    case 7: return new NiftyMetalFragment();
                    case 8: return new NiftyPharmaFragment();
                    case 9: return new NiftyPsuFragment();
                    case 10: return new NiftyPvtFragment();
                    case 11: return new GainersFragment();
                    case 12: return new LosersFragment();
                    case 13: return new VolumeFragment();
                    case 14: return new ValueFragment();
                    default: return new PreOpenFrag();
                }
            }

            @Override
            public int getCount() {
                // The page count is taken from the titles array, not from the switch, so a new tab
                // needs both a title and a case.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the selection as consumed.
        if (item.getItemId() == R.id.pivot) {
            startActivity(new Intent(this, PivotPoint.class));
            return true;
        }
        if (item.getItemId() == R.id.stock_search) {
            // An empty symbol opens StockSearch in search mode.
            startActivity(new Intent(this, StockSearch.class).putExtra("myScrip", ""));
            return true;
        }
        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity stays open unless the dialog closes
        // it.
        new ExitDialogClass(this).show();
    }
}
