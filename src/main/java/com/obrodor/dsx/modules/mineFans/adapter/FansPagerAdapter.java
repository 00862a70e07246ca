/*
 * Supplies the two pages of a ViewPager: position 0 is a MyFollowFragment and position 1 a
 * FollowMyFragment, each built new whenever getItem is called.
 */
package com.obrodor.dsx.modules.mineFans.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.modules.mineFans.FollowMyFragment;
import com.obrodor.dsx.modules.mineFans.MyFollowFragment;

public class FansPagerAdapter extends FragmentPagerAdapter {
    public FansPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        // Any position other than 0 or 1 returns null. getCount returns 2, matching the two cases.
        BaseFragment baseFragment = null;
        switch (pos) {
            case 0:
                // FragmentPagerAdapter calls getItem only when the FragmentManager holds no
                // fragment yet for that position.
                baseFragment = new MyFollowFragment();
                break;
            case 1:
                baseFragment = new FollowMyFragment();
                break;
        }
        return baseFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
