/*
 * Lays out a list of DsxTag values as wrapping rows of TagItemView chips, starting a new
 * horizontal row when the running width of chips plus their right spacing passes maxWidth. setTags
 * and setIsShowAllLines both rebuild every row from scratch, so the other setters only take effect
 * if called before one of them. Unless all lines are shown, only the first two rows are attached,
 * though lineCount and totalHeight still count every row. A chip click flips the tag's isSelected
 * flag, keeps selectedTags in step with it and passes the click to the registered
 * TagClickListener.
 */
package com.obrodor.dsx.widget.taglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.modules.tag.adapter.TagClickListener;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择列表
 */
public class ChooseTagView extends LinearLayout {

    /* 最大宽度 */
    private int maxWidth;

    /* 标签数据源 */
    private List<DsxTag> tags;

    /*构造方法中传入的*/
    private Context context;

    /* 已选的标签列表 */
    public ArrayList<DsxTag> selectedTags = new ArrayList<DsxTag>();

    /* 标签SELECTED状态 */
    private boolean showTagSelected = true;

    /* 标签行数 */
    private int lineCount = 0;

    /*是否显示所有行*/
    private boolean showAllLines = false;

    /* 标签总高度 */
    private int totalHeight = 0;

    /* 标签item右边间距 */
    private int tagItemRightSep = 11;

    /* 标签底部间距 */
    private int tagItemBottomMargin = 8;

    /*标签文字大小*/
    private int tagItemTextSize = 12;
    /*标签高度*/
    private int tagItemHeight = 25;
    /*显示关闭图标*/
    private boolean showCloseIcon = false;

    private LinearLayout.LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    private TagClickListener tagClickListener;

    public ChooseTagView(Context context) {
        super(context);
        init(context);
    }

    public ChooseTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;

        // Default width budget in pixels: screen width minus 52dp. setMaxWidth replaces it with a
        // raw pixel value, since it is compared against measured pixel widths.
        maxWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(getContext(), 52);
    }

    public void setmTagItemTextSize(int size){
        this.tagItemTextSize = size;
    }

    public void setmTagItemHeight(int height){
        this.tagItemHeight = height;
    }

    public int getmTotalHeight() {
        return totalHeight;
    }

    /**
     * 获取本次选择的标签ID
     *
     * @return 本次选择的标签ID列表
     */
    public List<String> getSelectTagIDs() {
        // IDs are taken from the current selectedTags list, so they reflect clicks made since the
        // tags were set.
        return DsxUtils.extractTagIds(selectedTags);
    }

    /**
     * 获取本次选择的标签列表
     *
     * @return 本次选择的标签列表
     */
    public List<DsxTag> getSelectTags() {
        // Returns the field itself, not a copy, so callers see later clicks and can change the
        // list directly.
        return this.selectedTags;
    }


    public void setMaxWidth(int width) {
        this.maxWidth = width;
    }

    public void setmShowTagSelected(boolean show) {
        this.showTagSelected = show;
    }

    public void setTagOnClickListener(TagClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * 设置是否显示关闭状态
     */
    public void setmShowCloseIcon(boolean show) {
        this.showCloseIcon = show;
    }

    /**
     * 设置标签右边间距
     */
    public void setTagItemRightSep(int sep) {
        this.tagItemRightSep = sep;
    }

    /**
     * 设置标签底部间距
     */
    public void setTagItemBottomMargin(int margin) {
        this.tagItemBottomMargin = margin;
    }

    /**
     * 获取行数
     */
    public int getmTagLine() {
        return lineCount;
    }

    /**
     * 设置是否显示全部行标签
     *
     * @param showAll true显示全部
     */
    public void setIsShowAllLines(boolean showAll) {
        this.showAllLines = showAll;
        rebuildRows();
    }


    /**
     * 设置标签数据
     *
     * @param list 数据
     */
    public void setTags(List<DsxTag> list) {
        this.tags = list;
        rebuildRows();
    }


    /**
     * 重载布局
     */
    private void rebuildRows() {
        removeAllViews();
        // An empty or null list clears the views but returns before lineCount and totalHeight are
        // assigned, so both keep their values from the previous build.
        if (tags == null || tags.size() == 0) {
            return;
        }

        // placedCount counts tags already put in a row, n counts rows built, and j is the index of
        // the first tag of the row being filled.
        LinearLayout linearLayout = null;
        int placedCount = 0;
        int n = 0;
        int j = 0;
        // 所有标签都放入行后结束
        while (placedCount < tags.size()) {
            linearLayout = createRow(context, rowLayoutParams, LinearLayout.HORIZONTAL);
            n++; // 行数

            int w = 0;

            for (int i = j; i < tags.size(); i++) {
                DsxTag tag = tags.get(i);
                // child is false, so setUI gives the chip the normal background without the close
                // icon.
                View view = createTagView(tag, false);
                ((TextView) view).setText(tag.tag_name);

                //标签选中状态
                if (showCloseIcon) {
                    ((TextView) view).setSelected(true);
                } else {
                    if (showTagSelected) {
                        ((TextView) view).setSelected(tag.isSelected);
                    } else {
                        ((TextView) view).setSelected(false);
                    }
                }
                view.setTag(tag);
                String tagId = tags.get(i).tag_id;
                // Each chip's measured width plus its right spacing converted to pixels. With
                // maxWidth 1000 and chips of 400 plus 30 spacing, the totals are 430, 860 and
                // 1290, so the third chip starts the next row.
                w += ScreenUtil.getViewWidth(view) + AndroidUtils.dpToPx(getContext(), tagItemRightSep);
                // The i == j case places the first chip of a row even when it alone is wider than
                // maxWidth; without it such a tag would never be placed and the outer loop would
                // not end.
                if (w <= maxWidth || i == j) {
                    ++placedCount;
                    linearLayout.addView(view);
                } else {
                    // The chip built for this tag is dropped and a new one is created for it when
                    // the next row starts here.
                    j = i; // 下一行从该标签开始
                    break;
                }
            }

            // Without showAllLines the rows are still built, so lineCount counts every row. A row
            // is only added while n is at most 2.
            if (showAllLines) {
                addView(linearLayout);
            } else {
                // 行数超过2行不显示
                if (n - 1 < 2) {
                    addView(linearLayout);
                }
            }
        }
        this.lineCount = n;

        // Computed in dp units from tagItemHeight and tagItemBottomMargin, and from every row,
        // including those not attached. For 3 rows with height 25 and margin 8 it gives 3*25 + 2*8
        // = 91.
        totalHeight = lineCount * tagItemHeight + (lineCount - 1) * tagItemBottomMargin;
    }

    private LinearLayout createRow(Context context, LayoutParams layoutParams, int type) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(type);
        return linearLayout;
    }

    /**
     * 创建标签视图
     */
    private View createTagView(DsxTag tag, boolean child) {

        TagItemView tv = new TagItemView(getContext());
        tv.setUI(tag, child);

        tv.setTagOnClickListener(new TagClickListener() {
            @Override
            public void onTagClick(DsxTag t, View v) {
                // Passes the chip itself, so onTagClicked reads the DsxTag back from the chip's
                // view tag.
                ChooseTagView.this.onTagClicked(tv);
            }
        });

        // The bottom margin on each chip is what separates one row from the next.
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(getContext(), tagItemHeight));
        params.leftMargin = 0;
        params.rightMargin = AndroidUtils.dpToPx(getContext(), tagItemRightSep);
        params.topMargin = AndroidUtils.dpToPx(getContext(), 0);
        params.bottomMargin = AndroidUtils.dpToPx(getContext(), tagItemBottomMargin);

        tv.setLayoutParams(params);

        return tv;
    }

    private void onTagClicked(View v) {
        // With no listener set, clicks do nothing at all: isSelected is not flipped and
        // selectedTags is not touched.
        if (tagClickListener == null) return;

        DsxTag tag = (DsxTag) v.getTag();
        tag.isSelected = !tag.isSelected;
        // In close-icon mode the flag is flipped and the listener is told, but the chip's selected
        // state and selectedTags are left as they are.
        if (showCloseIcon) {
            tagClickListener.onTagClick(tag, v);
        } else {
            if (showTagSelected) {
                v.setSelected(tag.isSelected);
            } else {
                v.setSelected(false);
            }

            // 加入已选列表
            if (!tag.isSelected) {
                // contains and remove go by DsxTag.equals. Membership follows isSelected.
                selectedTags.remove(tag);
            } else if (!selectedTags.contains(tag)) {
                selectedTags.add(tag);
            }
            if (tagClickListener != null) {
                tagClickListener.onTagClick(tag, v);
            }
        }
    }

}
