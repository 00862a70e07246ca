/*
 * Supplies the two list fragments to the activity's ViewPager. getItem builds a new fragment on
 * every call, and FragmentPagerAdapter calls it only when the FragmentManager holds no fragment
 * for that position.
 */
package com.obrodor.dsx.modules.fans.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.modules.fans.OtherFansFragment;
import com.obrodor.dsx.modules.fans.OtherFollowFragment;

/**
 * Page 0 is OtherFollowFragment and page 1 is OtherFansFragment; getCount returns 2 to match.
 */
public class FollowPagerAdapter extends FragmentPagerAdapter {

   public FollowPagerAdapter(FragmentManager fm) {
      super(fm);
   }

   @Override
   public Fragment getItem(int position) {
      BaseFragment fragment;

      switch (position) {
         case 0:
            fragment = new OtherFollowFragment();
            break;
         case 1:
            fragment = new OtherFansFragment();
            break;
         // Positions beyond 1 yield null; getCount keeps the ViewPager from asking for them.
         default:
            fragment = null;
            break;
      }

      return fragment;
   }

   @Override
   public int getCount() {
      return 2;
   }
}
