/*
 * Hosts two paged lists of follow relations in a ViewPager with a matching two-tab TabLayout.
 * initViews links pager and tabs both ways, so swiping changes the selected tab and tapping a tab
 * changes the page. initTabs then builds the two tabs with custom title views. The
 * follow_open_type intent extra chooses which tab is selected on opening, and the back button
 * finishes the activity.
 */
package com.obrodor.dsx.modules.mineFans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.modules.mineFans.adapter.FansPagerAdapter;
import com.obrodor.lib.Logger;

public class DsxMineFollowListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private FansPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private View tabView;
    private ImageView backButton;
    /**
     * Index of the tab chosen at creation; initTabs selects the tab whose index equals it, which
     * is tab 0 by default.
     */
    private int selectedTab = 0;
    public class TabInfo {
        public int index;
        public String title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_fans_list);

        // initViews must run first, because initTabs returns early while tabLayout is still null.
        initViews();
        initTabs();
        // follow_open_type 0 (the fans list) opens on the second tab; 1 (the follow list) stays
        // on tab 0.
        int openType = getIntent().getIntExtra("follow_open_type", 0);
        if (openType == 0) {
            // getTabAt(1) exists only because initTabs has just added two tabs.
            tabLayout.getTabAt(1).select();
        }
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tab_my_follow);
        viewPager = findViewById(R.id.vp_view_list);
        pagerAdapter = new FansPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        backButton = findViewById(R.id.iv_fans_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        if (tabLayout == null) {
            return;
        }
        // Clears existing tabs so that calling this again does not add a second pair.
        tabLayout.removeAllTabs();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            // The Integer tag is the tab's index, read back in onTabSelected.
            tab.setTag(i);
            tabView = inflater.inflate(R.layout.view_other_person_follw_tab, tab.view, false);
            TextView textView = tabView.findViewById(R.id.tv_fans_title);
            String title = "";
            if (i == 0) {
                title = getString(R.string.mine_my_follow);
            } else if (i == 1) {
                title = getString(R.string.mine_follow_my);
            }
            TabInfo info = new TabInfo();
            info.index = i;
            info.title = title;
            textView.setText(title);
            tab.setCustomView(tabView);

            // Only the tab matching selectedTab is added as selected, so exactly one starts
            // selected.
            tabLayout.addTab(tab, selectedTab == i);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab finedTab) {
        // Unboxes the Integer tag set in initTabs; a tab without a tag would fail here.
        int index = (int) finedTab.getTag();
        selectedTab = index;
        Logger.log("onTabSelected selectTabIndex");

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
