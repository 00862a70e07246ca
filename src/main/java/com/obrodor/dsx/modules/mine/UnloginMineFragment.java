/*
 * Shows the mine screen for a user who is not signed in: a login button and navbar icons whose
 * taps all go through one ThrottledClickListener. The setting badge follows AppUpdateManager and
 * is refreshed on each resume and whenever one of two app broadcasts arrives. The broadcast
 * receiver is registered on the host activity in onCreateView and removed in onDestroy, so the
 * fragment must be attached at both points. A touch area on the right opens MoreActionDialog with
 * empty totals.
 */
package com.obrodor.dsx.modules.mine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.modules.mine.widget.MoreActionDialog;
import com.obrodor.dsx.session.AppUpdateManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;

public class UnloginMineFragment extends BaseFragment {

    private View badgeView;
    private ImageView settingIcon;
    private ImageView customerServiceIcon;
    private ImageView messageIcon;
    private View messageCountView;
    private LinearLayout userInfoLayout;
    private TextView loginButton;

    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            int vId = v.getId();
            switch (vId) {
                // The login button and the message icon both lead to onLoginClick.
                case R.id.mine_unlogin_btn:
                case R.id.mine_navbar_message:
                    onLoginClick();
                    break;
                case R.id.mine_navbar_customerService:
                    onCustomerServiceClick();
                    break;
                case R.id.mine_navbar_setting:
                    onSettingClick();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_unlogin_mine, container, false);
        bindViews(root, inflater);
        // Paired with unregisterUnreadReceiver in onDestroy; both use getActivity().
        registerUnreadReceiver();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUnreadReceiver();
    }

    private void bindViews(View root, LayoutInflater inflater) {
        badgeView = root.findViewById(R.id.setting_badge);
        settingIcon = root.findViewById(R.id.mine_navbar_setting);
        customerServiceIcon = root.findViewById(R.id.mine_navbar_customerService);
        messageIcon = root.findViewById(R.id.mine_navbar_message);
        messageCountView = root.findViewById(R.id.mine_navbar_message_count);
        // The message count view may be missing from the layout; when present, it is hidden.
        if (null != messageCountView)
            messageCountView.setVisibility(View.GONE);
        loginButton = root.findViewById(R.id.mine_unlogin_btn);
        userInfoLayout = root.findViewById(R.id.mine_navbar_userinfo);
        settingIcon.setOnClickListener(clickListener);
        customerServiceIcon.setOnClickListener(clickListener);
        messageIcon.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        // The navbar user info stays hidden because there is no user to show.
        userInfoLayout.setVisibility(View.GONE);
        RelativeLayout touchArea = root.findViewById(R.id.mine_rightTouchArea);
        touchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("zsf", "我的未登录页面 settings");
                // Passes a new, empty DsxUserTotals because no user data exists on this screen.
                new MoreActionDialog().show(getActivity().getSupportFragmentManager(), new DsxUserTotals());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBadge();
    }

    private void onSettingClick() {
        Logger.log("zsf", "settingAction...");
        AppNavigator.openMineSetHome(getBaseActivity());
    }

    private void onCustomerServiceClick() {
        Logger.log("zsf", "customerServiceAction...");
        FeedbackAPI.openFeedbackActivity();
    }

    private void onLoginClick() {
        Logger.log("zsf", "loginAction...");
        AppNavigator.openLogin(getBaseActivity());
    }

    private void refreshBadge() {
        // Same rule as the profile screen: visibility follows AppUpdateManager.shouldShowBadge()
        // only.
        badgeView.setVisibility(AppUpdateManager.getInstance().shouldShowBadge() ? View.VISIBLE : View.GONE);
    }

    private void registerUnreadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obrodor.dsx.ACTION_UNREAD_MSG");
        intentFilter.addAction("com.obrodor.dsx.NEW_APP_VERSION");
        getActivity().registerReceiver(unreadReceiver, intentFilter);
    }

    private void unregisterUnreadReceiver() {
        getActivity().unregisterReceiver(unreadReceiver);
    }

    /**
     * Created with the fragment, so it already exists when onCreateView registers it.
     */
    private BaseBroadCastReceiver unreadReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            // Both registered actions trigger the same badge refresh; any other action is ignored.
            if ("com.obrodor.dsx.ACTION_UNREAD_MSG".equals(action) ||
                    "com.obrodor.dsx.NEW_APP_VERSION".equals(action)) {
                refreshBadge();
            }
        }
    };
}
