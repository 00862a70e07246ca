/*
 * Supplies the four pages of a fragment pager. Positions 0 to 3 map to the answer, ask, praise and
 * follow fragments, and a new fragment instance is created each time getItem runs.
 */
package com.obrodor.dsx.modules.mine.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.modules.mine.MineAnswerFragment;
import com.obrodor.dsx.modules.mine.MineAskFragment;
import com.obrodor.dsx.modules.mine.MineFollowFragment;
import com.obrodor.dsx.modules.mine.MinePraiseFragment;

public class MineFragmentAdapter extends FragmentPagerAdapter {

    public MineFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MineAnswerFragment();
                break;
            case 1:
                fragment = new MineAskFragment();
                break;
            case 2:
                fragment = new MinePraiseFragment();
                break;
            case 3:
                fragment = new MineFollowFragment();
                break;
            // Positions outside 0 to 3 return null. getCount keeps the pager from asking for them.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases in getItem.
        return 4;
    }

}
