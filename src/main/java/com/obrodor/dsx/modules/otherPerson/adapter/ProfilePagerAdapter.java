/*
 * Supplies the four profile tabs (answers, asks, praises, follows) as new fragments. Each fragment
 * gets the profile's uuid in its arguments under the key "uuid".
 */
package com.obrodor.dsx.modules.otherPerson.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrodor.dsx.modules.otherPerson.OtherPersonAnswerFragment;
import com.obrodor.dsx.modules.otherPerson.OtherPersonAskFragment;
import com.obrodor.dsx.modules.otherPerson.OtherPersonFollowFragment;
import com.obrodor.dsx.modules.otherPerson.OtherPersonPraiseFragment;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    private String uuid;

    public ProfilePagerAdapter(androidx.fragment.app.FragmentManager fm, String uuid) {
        super(fm);
        this.uuid = uuid;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 3 yields null and gets no argument bundle.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new OtherPersonAnswerFragment();
                break;
            case 1:
                fragment = new OtherPersonAskFragment();
                break;
            case 2:
                fragment = new OtherPersonPraiseFragment();
                break;
            case 3:
                fragment = new OtherPersonFollowFragment();
                break;
            default:
                break;
        }
        if (fragment != null) {
            // Every call creates a fresh fragment carrying the uuid given to the constructor.
            Bundle data = new Bundle();
            data.putString("uuid", uuid);
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Matches the four positions handled in getItem.
        return 4;
    }

}
