/*
 * Item click listener that passes a click to onAuthorizedItemClick only when the user is logged
 * in, has a mobile number and has a complete profile. Otherwise it opens the login screen or the
 * name-and-avatar screen instead.
 */
package com.obrodor.dsx.listener;

import android.view.View;
import android.widget.AdapterView;

import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;

public abstract class AuthItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        // 未登录
        if (!UserManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin(view.getContext());
            return;
        }
        // 未设置手机
        if (!UserManager.getInstance().hasMobile()) {
            // A logged-in user without a mobile number is also sent to login.
            AppNavigator.openLogin(view.getContext());
        }
        // 未完善Profile
        else if (!UserManager.getInstance().isProfileComplete()) {
            AppNavigator.openNameAndAvatar(view.getContext());
        }
        // 已完善
        else {
            onAuthorizedItemClick(parent, view, position, id);
        }
    }

    public abstract void onAuthorizedItemClick(AdapterView<?> parent, View view, int position, long id);

}
