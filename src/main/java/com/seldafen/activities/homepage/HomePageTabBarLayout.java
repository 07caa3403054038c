/*
 * A TabLayout whose tabs carry only an icon, each inflated from sliding_tab_icon as a custom tab
 * view. createTabs rebuilds the bar in a fixed order (orders, homepage, market drawables), and
 * that order is what makes tab i match pager page i.
 */
package com.seldafen.activities.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.seldafen.R;
import com.google.android.material.tabs.TabLayout;

public class HomePageTabBarLayout extends TabLayout {

    public HomePageTabBarLayout(Context context) {
        super(context);
    }

    public HomePageTabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageTabBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reset() {
        removeAllTabs();
    }

    public void createTabs() {
        // Clearing first keeps repeated calls from stacking tabs: two calls still leave three, not
        // six.
        reset();
        addTab(R.drawable.orders_tab_drawable);
        addTab(R.drawable.homepage_tab_drawable);
        addTab(R.drawable.market_tab_drawable);
    }

    private void addTab(@DrawableRes int iconRes) {

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.sliding_tab_icon, null);

        ImageView tab_icon = view.findViewById(R.id.tab_icon);
        tab_icon.setImageResource(iconRes);

        Tab tab = newTab();
        tab.setCustomView(view);
        addTab(tab);
    }

}
