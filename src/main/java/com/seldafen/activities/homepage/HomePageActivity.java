/*
 * Runs the home screen: a toolbar with a settings button and a credits label, and a three-page
 * ViewPager driven by a custom icon tab bar. onCreate binds the views and observes
 * HomePageViewModel's selection, moving the pager to each published index. onPostCreate observes
 * the app-wide loading and credits LiveData, then calls setPager, which rebuilds the tabs and
 * adapter and ends by publishing the start page to the view model. That publish reaches the pager
 * through the onCreate observer, while tab taps move the pager directly and swipes move the tab
 * highlight.
 */
package com.seldafen.activities.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.activities.settings.SettingsActivity;
import com.seldafen.customview.MyProgressDialog;
import com.seldafen.util.FixedSpeedScroller;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import notification.FalconFirebaseMessagingService;

public class HomePageActivity extends BaseActivity {

    LinearLayout settings;
    AppCompatTextView tv_credits;
    HomePageTabBarLayout tabLayout;
    HomePageTabAdapter adapter;
    ViewPager viewPager;
    TabLayout.OnTabSelectedListener tabSelectedListener;

    HomePageViewModel homePageViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        settings = toolbar.findViewById(R.id.settings);
        tv_credits = toolbar.findViewById(R.id.tv_credits);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);

        settings.setOnClickListener(v -> HomePageActivity.this.startActivity(new Intent(HomePageActivity.this, SettingsActivity.class)));

        //Refreshes the fcm token if required
        FalconFirebaseMessagingService.refreshTokenManuallyIfRequired();

        //View model
        homePageViewModel = ViewModelProviders.of(this).get(HomePageViewModel.class);
        // Fires for every value select publishes; the view model outlives rotation, so the kept
        // index is reapplied to the new pager.
        homePageViewModel.getSelected().observe(this, integer -> {
            if (viewPager != null) {
                viewPager.setCurrentItem(integer);
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //start animation
        App.getInstance().getServerFunction().getLoading().observe(this, loading -> {
            if (loading) {
                // The overlay sits on the root view while a server call is loading and is removed
                // once loading turns false.
                MyProgressDialog.showPd(getRootView());
            } else {
                MyProgressDialog.dismissPd(getRootView());
            }
        });

        // Each credits update replaces the label with the availableCredits number as decimal text.
        App.getInstance().getServerFunction().getCredits().observe(this, availableCredits -> tv_credits.setText(String.valueOf(availableCredits.availableCredits)));

        setPager();
    }


    /**
     * Builds the tabs, adapter and listeners. On the first call the adapter is null, so the start
     * page is the one the view model kept (after a rotation), else index 1 (main tab). Later calls
     * keep the pager's current item.
     */
    private void setPager() {
        int currentItem = viewPager.getCurrentItem();
        Integer selected = homePageViewModel.getSelected().getValue();
        if (adapter == null) currentItem = selected != null ? selected : 1;

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // createTabs clears the old tabs first, so repeated calls still give exactly three tabs,
        // matching the adapter's count of 3.
        tabLayout.createTabs();
        adapter = new HomePageTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Built and attached once; clearing first leaves it as the only tab listener, so a tap
        // moves the pager to that tab's index.
        if (null == tabSelectedListener) {
            tabSelectedListener = new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

            };
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        }

        try {
            // Swaps ViewPager's private scroller for a FixedSpeedScroller through reflection; if
            // the lookup or the set throws, the exception is ignored and the default scroller
            // stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception ex) {

        }

        // With three pages a limit of 2 keeps every page alive from any position, e.g. from page 0
        // both pages 1 and 2 are retained.
        viewPager.setOffscreenPageLimit(2);
        // Publishing here drives the onCreate observer to call setCurrentItem; without it the
        // pager stays on whatever item setAdapter left it.
        homePageViewModel.select(currentItem);
    }
}
