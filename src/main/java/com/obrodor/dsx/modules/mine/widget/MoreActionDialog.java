/*
 * Bottom action sheet for the mine page, with share, settings and cancel entries. Callers must use
 * show(fm, totals) so the totals are stored before the sheet appears, because the click listener
 * reads them when it builds the person share. All entries go through one listener, which closes
 * the sheet after acting. A sheet restored by the system has no totals, so it removes itself in
 * onResume.
 */
package com.obrodor.dsx.modules.mine.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxPersonShare;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.dsx.widget.ActionSheet;

/**
 * 我的页面右上角的更多操作面板：分享我的主页（仅登录后）、设置、取消。
 */
public class MoreActionDialog extends ActionSheet {

    /**
     * Counts passed in by show and copied into the person share. This field is not saved in state,
     * so it is null after the system recreates the sheet.
     */
    private DsxUserTotals totals;

    @Override
    protected View createContent(RelativeLayout panel, LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.action_sheet_more_action, panel, false);
        View shareAction = root.findViewById(R.id.menu_share_action);
        // Sharing needs a signed-in user, so the entry is hidden for the logged-out page.
        shareAction.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        shareAction.setOnClickListener(clickListener);
        root.findViewById(R.id.menu_setting_action).setOnClickListener(clickListener);
        root.findViewById(R.id.menu_cancel_action).setOnClickListener(clickListener);
        return root;
    }

    /**
     * Cancel matches neither branch, so it only reaches hideSheet, which every tap ends with.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            int id = v.getId();
            if (id == R.id.menu_share_action) {
                DsxPersonShare share = new DsxPersonShare();
                // The share pairs the cached user info with the counts given to show.
                share.info = UserManager.getInstance().getUserInfo();
                share.total = totals;
                AppNavigator.openShare(getActivity(), share, ShareUtils.ShareContentType.PERSON);
            } else if (id == R.id.menu_setting_action) {
                AppNavigator.openMineSetHome(getActivity());
            }
            hideSheet();
        }
    };

    /**
     * totals is stored before super.show so the share entry sees it.
     */
    public void show(FragmentManager fm, DsxUserTotals totals) {
        this.totals = totals;
        super.show(fm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sheet recreated by the system has no totals to act on.
        if (totals == null) {
            removeSheet();
        }
    }
}
