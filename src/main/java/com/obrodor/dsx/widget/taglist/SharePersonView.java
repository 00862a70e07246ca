/*
 * Builds one centered row of tag chips restyled with a share background, 14-unit text and a 28dp
 * height, stopping at maxWidth with a placeholder more view, using the same fit rule as
 * MineTagsView. setTags rebuilds the row from scratch. No click handling is attached to the chips
 * or to the more view. The more view is a TextView with no text set; it is created once and reused
 * across rebuilds.
 */
package com.obrodor.dsx.widget.taglist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.List;

/**
 * 社交标签列表
 */
public class SharePersonView extends LinearLayout {
    /* 最大宽度 */
    private int maxWidth;

    /* 构造方法中传入的 */
    private Context context;

    /*标签数据源*/
    private List<DsxTag> tags;

    /*行布局参数*/
    private LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    /*标签右间距*/
    private int tagItemRightSep = 7;
    /*标签高度*/
    private int tagItemHeight = 28;

    /*计算行宽时每个标签附加的间距*/
    private int itemSpacing = 13;

    private View moreView;
    private int moreViewWidth;

    public SharePersonView(Context context) {
        super(context);
        init(context);
    }

    public SharePersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SharePersonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;

        // Default width budget: screen width minus 100dp, in pixels.
        maxWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(getContext(), 100);
        moreView = createMoreView();
        moreViewWidth = ScreenUtil.getViewWidth(moreView);
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setTags(List<DsxTag> list) {
        tags = list;
        rebuildRows();
    }

    private void rebuildRows() {
        removeAllViews();
        // moreView is one shared instance and must be detached from the previous row before it can
        // be added to a new one.
        if (moreView.getParent() != null) {
            ((ViewGroup) moreView.getParent()).removeView(moreView);
        }
        if (tags == null || tags.size() == 0) {
            return;
        }

        LinearLayout rowLayout = null;

        //只有一行
        rowLayout = createRow(context, rowLayoutParams, LinearLayout.HORIZONTAL);
        int totalWidth = 0;
        for (int i = 0; i < tags.size(); i++) {
            DsxTag tag = tags.get(i);
            View view = createTagView(tag);
            ((TextView) view).setText(tag.tag_name);
            ((TextView) view).setTextSize(14);
            ((TextView) view).setSelected(false);
            ((TextView) view).setHeight(AndroidUtils.dpToPx(context, 28f));
            ((TextView) view).setBackground(getResources().getDrawable(R.drawable.shape_person_share));
            view.setTag(tag);

            // Each chip counts its width plus itemSpacing (13dp), while its layout right margin is
            // tagItemRightSep (7dp).
            totalWidth += ScreenUtil.getViewWidth(view) + AndroidUtils.dpToPx(getContext(), itemSpacing);
            if (totalWidth >= maxWidth) {
                rowLayout.addView(moreView);
                break;
            } else if (totalWidth + moreViewWidth > maxWidth && i != tags.size() - 1) {
                rowLayout.addView(moreView);
                break;
            } else {
                rowLayout.addView(view);
            }
        }

        addView(rowLayout);
    }

    private LinearLayout createRow(Context context, LayoutParams layoutParams, int type) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(type);
        // Center gravity centers the chips within the full-width row, horizontally and vertically.
        linearLayout.setGravity(Gravity.CENTER);
        return linearLayout;
    }

    private View createTagView(DsxTag tag) {
        TagItemView tv = new TagItemView(getContext());
        // The special flag sets the mine background in setUI; rebuildRows then replaces it with
        // the share background.
        tv.setmIsMineSpecialTag(true);
        tv.setUI(tag, false);

        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(getContext(), tagItemHeight));
        params.leftMargin = 0;
        params.rightMargin = AndroidUtils.dpToPx(getContext(), tagItemRightSep);
        params.topMargin = AndroidUtils.dpToPx(getContext(), 0);
        params.bottomMargin = AndroidUtils.dpToPx(getContext(), 0);

        tv.setLayoutParams(params);

        return tv;
    }

    /**
     * Only text color, size and drawable padding are set; with no text its width is measured from
     * an empty TextView.
     */
    private View createMoreView() {
        TextView tv = new TextView(context);
        tv.setTextColor(0xffeaeaea);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setCompoundDrawablePadding(AndroidUtils.dpToPx(getContext(), 3));
        return tv;
    }

}
