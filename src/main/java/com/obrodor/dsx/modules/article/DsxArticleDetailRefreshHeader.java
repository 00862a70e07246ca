/*
 * Pull-down header for SmartRefreshLayout that shows a text prompt on a grey 50 dp bar.
 * createLayout builds the bar, and the constructor adds a 13 sp text view that fills it. The
 * constructor casts the given view to LinearLayout, so it expects that layout. setState swaps the
 * text between the drag prompt and the release prompt.
 */
package com.obrodor.dsx.modules.article;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.lib.util.AndroidUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class DsxArticleDetailRefreshHeader extends InternalAbstract implements RefreshHeader {

    private TextView titleView;

    public DsxArticleDetailRefreshHeader(View itemView) {
        super(itemView);
        this.mWrappedInternal = this;

        titleView = new TextView(itemView.getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(R.string.article_top_next_drag);
        // Color is read from resources with the theme-less getColor call.
        titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.dsx_article_refresh_text_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ((LinearLayout) itemView).addView(titleView, new LinearLayout.LayoutParams(-1, -1));
    }

    /**
     * True shows the release prompt; false restores the drag prompt the view starts with.
     */
    public void setState(boolean release) {
        if (release) {
            titleView.setText(R.string.article_top_next_release);
        } else {
            titleView.setText(R.string.article_top_next_drag);
        }
    }

    /**
     * Width -1 is MATCH_PARENT; height is 50 dp converted to pixels.
     */
    public static View createLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundResource(R.color.dsx_grey_bg);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, AndroidUtils.dpToPx(
                context, 50.0F));
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }
}
