/*
 * Bottom sheet with one cancel-follow action. show stores the listener and the FollowData item
 * before handing off to ActionSheet.show. Tapping the action passes that stored item to the
 * listener and then slides the sheet away.
 */
package com.obrodor.dsx.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.loader.FollowHelper.FollowData;

/**
 * 取消关注提示面板
 */
public class CancelFollowSheet extends ActionSheet {

    private CancelFollowListener listener;
    private FollowData item;

    @Override
    protected View createContent(RelativeLayout panel, LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.action_sheet_cancel_follow, panel, false);
        root.findViewById(R.id.menu_cancel_follow_action).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With no listener, the tap still closes the sheet.
                if (listener != null) {
                    listener.onCancelFollow(item);
                }
                hideSheet();
            }
        });
        return root;
    }

    public void show(FragmentManager fm, CancelFollowListener listener, FollowData item) {
        this.listener = listener;
        this.item = item;
        super.show(fm);
    }

    @Override public void onResume() {
        super.onResume();
        // item is null when this sheet was not shown through show(fm, listener, item), or was
        // passed null there; the sheet then removes itself instead of staying open with no data.
        if (item == null) {
            getFragmentManager().popBackStack();
        }
    }

    public interface CancelFollowListener {
        void onCancelFollow(FollowData cancelItem);
    }
}
