/*
 * After the inherited throttle passes, doClick runs only for a logged-in user who has a mobile
 * number and a complete profile; otherwise the login or name-and-avatar screen opens.
 */
package com.obrodor.dsx.util;

import android.view.View;

import com.obrodor.dsx.session.UserManager;

/**
 * 验证授权
 */
public abstract class AuthClickListener extends ThrottledClickListener {

    @Override
    protected boolean interceptOnClick(View v) {
        boolean result = super.interceptOnClick(v);
        // The throttle has already stored this click's time, so a repeat tap within the interval
        // is swallowed even after a redirect.
        if (result) {
            if (!UserManager.getInstance().isLoggedIn()) {
                AppNavigator.openLogin(v.getContext());
                result = false;
            } else if (!UserManager.getInstance().hasMobile()) {
                AppNavigator.openLogin(v.getContext());
                result = false;
            } else {
                if (!UserManager.getInstance().isProfileComplete()) {
                    AppNavigator.openNameAndAvatar(v.getContext());
                    result = false;
                }
            }
        }
        return result;
    }

}
