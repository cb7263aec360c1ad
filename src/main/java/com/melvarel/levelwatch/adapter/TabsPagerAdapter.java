/*
 * Gives the settings pager its two pages. getCount fixes the count at 2, and getItem builds a new
 * fragment for position 0 or 1 when the pager first needs that page. Any other index yields null.
 */
package com.melvarel.levelwatch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvarel.levelwatch.GeneralFragment;
import com.melvarel.levelwatch.Tank1Fragment;

/**
 * Serves the settings pages in the order of SettingsTabsActivity's tabs: General, then Tank 1.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return new GeneralFragment();
            case 1:
                return new Tank1Fragment();
        }
        // Not reached while getCount returns 2, because the pager asks only for positions 0 to
        // getCount() - 1.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
