/*
 * Pull-up footer for SmartRefreshLayout that shows an arrow image in a horizontal white bar.
 * createLayout builds the bar, and the constructor adds the arrow to it. The view passed to the
 * constructor must be a LinearLayout, such as the one createLayout returns, because it is cast.
 * setState flips the arrow between its drag and release directions.
 */
package com.obrodor.dsx.modules.article;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrodor.dsx.R;
import com.obrodor.lib.util.AndroidUtils;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class DsxArticleDetailRefreshFooter extends InternalAbstract implements RefreshFooter {
    private ImageView arrowImage;

    protected DsxArticleDetailRefreshFooter(View itemView) {
        super(itemView);
        this.mWrappedInternal = this;
        arrowImage = new ImageView(itemView.getContext());
        arrowImage.setImageResource(R.drawable.drag_arrow);
        // Arrow is 40 by 17 dp with a 5 dp top margin, converted to pixels for the current display
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                AndroidUtils.dpToPx(itemView.getContext(), 40.0F), AndroidUtils.dpToPx(itemView.getContext(), 17.0F));
        layoutParams.topMargin = AndroidUtils.dpToPx(itemView.getContext(), 5.0F);
        ((LinearLayout) itemView).addView(arrowImage, layoutParams);
    }

    /**
     * Release true points the arrow at 0 degrees; false turns it 180 degrees.
     */
    public void setState(boolean release) {
        if (release) {
            arrowImage.setRotation(0);
        } else {
            arrowImage.setRotation(180);
        }
    }

    /**
     * Returns false, reporting that this footer has no no-more-data display.
     */
    @Override
    public boolean setNoMoreData(boolean noMore) {
        return false;
    }

    /**
     * Full width, 50 dp high, with children centered horizontally.
     */
    public static View createLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(R.drawable.dsx_white);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, AndroidUtils.dpToPx(
                context, 50.0F));
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }
}
