/*
 * Wraps the parent's click check with account checks. When the parent returns true, the result
 * stays true only for a logged-in user with a mobile number and a complete profile; otherwise a
 * screen opens and false is returned.
 */
package com.obrodor.dsx.util;

import android.view.View;

import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.session.UserManager;

public abstract class ViewClickInterceptor extends ThrottledClickListener {
    @Override
    protected boolean interceptOnClick(View buttonView) {

        boolean intercept = super.interceptOnClick(buttonView);

        // Missing login and missing mobile share one path, logging "5-2" and opening login with
        // trace 2; an incomplete profile opens the name-and-avatar screen instead.
        if (intercept) {
            if (!UserManager.getInstance().isLoggedIn()) {
                AnalyticsManager.logEvent("5-2");
                AppNavigator.openLoginWithTrace(buttonView.getContext(), 2);
                return false;
            } else if (!UserManager.getInstance().hasMobile()) {
                AnalyticsManager.logEvent("5-2");
                AppNavigator.openLoginWithTrace(buttonView.getContext(), 2);
                return false;
            } else if (!UserManager.getInstance().isProfileComplete()) {
                AppNavigator.openNameAndAvatar(buttonView.getContext());
                return false;
            }
        }
        return intercept;
    }
}
