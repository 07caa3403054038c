/*
 * Maps pager positions 0, 1 and 2 to new HomePageOrdersFragment, HomePageMainFragment and
 * HomePageMarketFragment instances, and remembers the fragment the pager last made primary. The
 * count is fixed at 3, the number of tabs HomePageTabBarLayout.createTabs adds, so tab index and
 * page index line up.
 */
package com.seldafen.activities.homepage;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.seldafen.fragments.homepage.HomePageMainFragment;
import com.seldafen.fragments.homepage.HomePageMarketFragment;
import com.seldafen.fragments.homepage.HomePageOrdersFragment;

public class HomePageTabAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs = 3;

    public HomePageTabAdapter(FragmentManager fm) {
        super(fm);
    }

    private Fragment mCurrentFragment;

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Swaps the reference only when the pager marks a different fragment primary; the
        // superclass still runs on every call.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return HomePageOrdersFragment.newInstance();
            case 1:
                return HomePageMainFragment.newInstance();
            case 2:
                return HomePageMarketFragment.newInstance();
            // Positions outside 0 to 2 get a blank Fragment instead of an exception.
            default:
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
