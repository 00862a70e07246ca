package com.obrodor.dsx.modules.fans.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.f;
import androidx.fragment.app.j;

import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.modules.fans.OtherFansFragment;
import com.obrodor.dsx.modules.fans.OtherFollowFragment;

/**
 * Page 0 is OtherFollowFragment and page 1 is OtherFansFragment; b returns 2 to match.
 */
public class FollowPagerAdapter extends j {

   public FollowPagerAdapter(f fm) {
      super(fm);
   }

   @Override
   public Fragment a(int position) {
      BaseFragment fragment;

      switch (position) {
         case 0:
            fragment = new OtherFollowFragment();
            break;
         case 1:
            fragment = new OtherFansFragment();
            break;
         // Any position other than 0 or 1 yields null.
         default:
            fragment = null;
            break;
      }

      return fragment;
   }

   @Override
   public int b() {
      return 2;
   }
}
