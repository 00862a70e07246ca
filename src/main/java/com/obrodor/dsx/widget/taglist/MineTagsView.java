/*
 * Shows tags as a single horizontal row of TagItemView chips; when the next chip would not fit
 * within maxWidth, it and all later tags are replaced by one "more" TextView. setTags rebuilds the
 * row from scratch. Chip clicks go to the TagClickListener and clicks on the more view go to the
 * View.OnClickListener, each only when one is set. The more view is built once in init and reused
 * on every rebuild.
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
import com.obrodor.dsx.modules.tag.adapter.TagClickListener;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.List;

/**
 * 单行标签列表(放不下时显示更多)
 */
public class MineTagsView extends LinearLayout {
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
    private int tagItemHeight = 19;

    private TagClickListener tagClickListener;

    private View.OnClickListener moreClickListener;

    private View moreView;
    private int moreViewWidth;

    public MineTagsView(Context context) {
        super(context);
        init(context);
    }

    public MineTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MineTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;

        // Default width budget: screen width minus 40dp, in pixels.
        maxWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(getContext(), 40);
        moreView = createMoreView();
        // Measured once, so later changes to the more view's content are not reflected in the
        // space reserved for it.
        moreViewWidth = ScreenUtil.getViewWidth(moreView);
    }

    public void setTagOnClickListener(TagClickListener listener) {
        tagClickListener = listener;
    }

    public void setTagMoreClickListener(View.OnClickListener listener) {
        moreClickListener = listener;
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
        // The single moreView may still belong to the previous row after removeAllViews; a view
        // with a parent cannot be added to another parent, so it is detached first.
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
            ((TextView) view).setSelected(false);
            view.setTag(tag);
            String tagId = tags.get(i).tag_id;
            totalWidth += ScreenUtil.getViewWidth(view) + AndroidUtils.dpToPx(getContext(), tagItemRightSep);
            // Example with maxWidth 600, moreViewWidth 80 and chips taking 150 each with spacing:
            // the totals are 150, 300 and 450, and each stays within 600 after adding 80. At the
            // fourth chip the total reaches 600, so the more view goes in its place.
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

        // The row is attached even when it holds only the more view.
        addView(rowLayout);
    }

    private LinearLayout createRow(Context context, LayoutParams layoutParams, int type) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(type);
        return linearLayout;
    }

    private View createTagView(DsxTag tag) {
        TagItemView tv = new TagItemView(getContext());
        // Must be set before setUI, because setUI reads the flag to pick the background and text
        // color.
        tv.setmIsMineSpecialTag(true);
        tv.setUI(tag, false);

        tv.setTagOnClickListener(new TagClickListener() {
            @Override
            public void onTagClick(DsxTag t, View v) {
                MineTagsView.this.onTagClicked(tv);
            }
        });

        // Fixed 19dp height and no bottom margin, since there is only one row.
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(getContext(), tagItemHeight));
        params.leftMargin = 0;
        params.rightMargin = AndroidUtils.dpToPx(getContext(), tagItemRightSep);
        params.topMargin = AndroidUtils.dpToPx(getContext(), 0);
        params.bottomMargin = AndroidUtils.dpToPx(getContext(), 0);

        tv.setLayoutParams(params);

        return tv;
    }

    private View createMoreView() {
        // Relies on the context field, which init assigns before calling this method.
        TextView tv = new TextView(context);
        tv.setText(R.string.mine_tags_more);
        tv.setBackgroundResource(R.drawable.shape_mine_tag_bg_normal);
        tv.setTextColor(0xffeaeaea);
        tv.setHeight(AndroidUtils.dpToPx(getContext(), 19));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.mine_tag_more, 0);
        tv.setCompoundDrawablePadding(AndroidUtils.dpToPx(getContext(), 3));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MineTagsView.this.onMoreClicked();
            }
        });
        return tv;
    }

    private void onTagClicked(View v) {
        Logger.log("devlog", "MineTagesView...clickTagItem");

        DsxTag tag = (DsxTag) v.getTag();
        if (tagClickListener != null) {
            tagClickListener.onTagClick(tag, v);
        }
    }

    private void onMoreClicked() {
        Logger.log("devlog", "MineTagesView...clickTagsMore");
        if (moreClickListener != null) {
            // The listener receives moreView itself as the clicked view.
            moreClickListener.onClick(moreView);
        }
    }
}
