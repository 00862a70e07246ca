/*
 * Shows another user's follow and fans lists as two pages, with a TabLayout and a ViewPager linked
 * both ways so that swiping moves the tab indicator and tapping a tab moves the pager. initViews
 * must run before initTabs, because initTabs needs tabLayout. The pages come from
 * FollowPagerAdapter. Each tab carries its position as an Integer tag and has a custom title view.
 * Once both are built, onCreate reads the open type from the Intent to choose which tab starts
 * selected.
 */
package com.obrodor.dsx.modules.fans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.modules.fans.adapter.FollowPagerAdapter;
import com.obrodor.lib.Logger;

/**
 * onTabSelected stores the Integer tag of the tab it receives in selectTabIndex; onTabUnselected
 * and onTabReselected are left empty on purpose.
 */
public class DsxOtherFollowFansListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
   private TabLayout tabLayout;
   private ViewPager viewPager;
   private ImageView backView;
   private FollowPagerAdapter pagerAdapter;
   private int selectTabIndex = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_follow_fans_list);
      initViews();
      initTabs();
      // Only the value 0 (the fans list) takes the branch below; a missing extra reads as 0.
      int followOpenType = getIntent().getIntExtra("follow_open_type", 0);
      if (followOpenType == 0) {
         tabLayout.getTabAt(1).select();
      }
   }

   private void initViews() {
      tabLayout = findViewById(R.id.tab_my_follow);
      viewPager = findViewById(R.id.vp_view_list);
      pagerAdapter = new FollowPagerAdapter(getSupportFragmentManager());
      viewPager.setAdapter(pagerAdapter);
      // Page swipes update the tab selection, and the next line makes tab taps change the page;
      // without both listeners the tabs and pages would drift apart.
      viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
      tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
      backView = findViewById(R.id.iv_fans_back);
      backView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      });
   }


   private void initTabs() {
      if (null != tabLayout) {
         // Clears any tabs declared in the layout, so only the two built below exist, matching the
         // adapter's two pages.
         tabLayout.removeAllTabs();

         LayoutInflater tabInflater = LayoutInflater.from(this);
         String titleName = "";

         for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(Integer.valueOf(i));

            // Inflating against tab.view without attaching gives the custom view layout params
            // from the tab's view; setCustomView then installs it.
            View tabView = tabInflater.inflate(R.layout.view_other_person_follw_tab, tab.view, false);
            TextView title_name = tabView.findViewById(R.id.tv_fans_title);


            if (i == 0) {
               titleName = getString(R.string.fans_other_my_follow);
            } else if (i == 1) {
               titleName = getString(R.string.fans_other_follow_my);
            }

            TabInfo tabInfo = new TabInfo();
            tabInfo.index = i;
            tabInfo.title = titleName;


            title_name.setText(titleName);
            tab.setCustomView(tabView);
            // selectTabIndex is still 0 while onCreate runs, so tab 0 is added selected; onCreate
            // may then select tab 1, which also moves the pager to page 1 through the listener
            // added in initViews.
            tabLayout.addTab(tab, selectTabIndex == i);
         }
      }
   }


   @Override
   public void onTabSelected(TabLayout.Tab tab) {
      // The unboxing needs every tab to carry a tag; a tab without one would throw
      // NullPointerException here.
      selectTabIndex = (Integer) tab.getTag();
      Logger.debug("" + "selectTabIndex " + "----" + selectTabIndex);
   }

   @Override
   public void onTabUnselected(TabLayout.Tab tab) {

   }

   @Override
   public void onTabReselected(TabLayout.Tab tab) {

   }


   public class TabInfo {
      public int index;
      public String title;
   }
}
