/*
 * A bottom action sheet that offers four share platforms and a cancel row. createContent inflates
 * the layout, labels each platform row through bindItem and sends every click to one throttled
 * listener. That listener tells the ShareSheetListener given to show, then hides the sheet. The
 * listener is set only through show(fm, listener).
 */
package com.obrodor.dsx.modules.share;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.widget.ActionSheet;

public class ShareSheetDialog extends ActionSheet {

    private ShareSheetListener listener;

    /**
     * ThrottledClickListener filters rapid repeat taps before doClick runs. A platform row fires
     * its callback and then hides the sheet; cancel only hides it.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.ll_wx:
                    if (listener != null) listener.onWeChatShare();
                    hideSheet();
                    break;
                case R.id.ll_wx_circle:
                    if (listener != null) listener.onWeChatCircleShare();
                    hideSheet();
                    break;
                case R.id.ll_qq:
                    if (listener != null) listener.onQqShare();
                    hideSheet();
                    break;
                case R.id.ll_qq_zone:
                    if (listener != null) listener.onQqZoneShare();
                    hideSheet();
                    break;
                case R.id.tv_share_cancel:
                    hideSheet();
                    break;
            }
        }
    };

    /**
     * Use this overload rather than the base show(fm) alone, because a sheet without a listener
     * hides itself again in onResume.
     */
    public void show(FragmentManager fm, ShareSheetListener listener) {
        this.listener = listener;
        super.show(fm);
    }

    @Override
    protected View createContent(RelativeLayout rootView, LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.layout_share_sheet, rootView, false);
        View wxItem = parent.findViewById(R.id.ll_wx);
        View wxCircleItem = parent.findViewById(R.id.ll_wx_circle);
        View qqItem = parent.findViewById(R.id.ll_qq);
        View qqZoneItem = parent.findViewById(R.id.ll_qq_zone);
        bindItem(R.drawable.ic_share_weixin, R.string.weixin, wxItem);
        bindItem(R.drawable.ic_share_weixin_circle, R.string.weixin_circle, wxCircleItem);
        bindItem(R.drawable.ic_share_qq, R.string.qq, qqItem);
        bindItem(R.drawable.ic_share_qq_zone, R.string.qq_zone, qqZoneItem);
        wxCircleItem.setOnClickListener(clickListener);
        wxItem.setOnClickListener(clickListener);
        qqItem.setOnClickListener(clickListener);
        qqZoneItem.setOnClickListener(clickListener);
        parent.findViewById(R.id.tv_share_cancel).setOnClickListener(clickListener);
        return parent;
    }

    /**
     * Each row must contain iv_item_pic and tv_item_name views; they get the given icon and label
     * resources.
     */
    private void bindItem(int iconRes, int nameRes, View parent) {
        ImageView imageView = parent.findViewById(R.id.iv_item_pic);
        TextView nameView = parent.findViewById(R.id.tv_item_name);
        imageView.setImageResource(iconRes);
        nameView.setText(nameRes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sheet that resumes with no listener closes at once, so it never offers rows whose taps
        // would notify nobody.
        if (listener == null) {
            hideSheet();
        }
    }

    public interface ShareSheetListener {

        void onWeChatShare();

        void onWeChatCircleShare();

        void onQqShare();

        void onQqZoneShare();
    }
}
