/*
 * Lays out topic tags as wrapping chips in a flexbox row. setTags reuses existing children, trims
 * extra ones from the end and creates any that are missing. Index 0 is always a header chip: an
 * icon plus text in a LinearLayout. Every later index is a plain TextView. Each chip stores its
 * DsxTag as its view tag and shares one click listener, which reads that tag to open the topic
 * detail.
 */
package com.obrodor.dsx.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.lib.util.AndroidUtils;

import java.util.List;

/**
 * 话题标签展示view
 */
public class TopicTagView extends FlexboxLayout {

    /**
     * Holds the last list passed to setTags.
     */
    private List<DsxTag> tags;

    /**
     * One listener is shared by all chips; it relies on setTags having stored a DsxTag on each
     * chip.
     */
    private OnClickListener tagClickListener = new ThrottledClickListener() {
        @Override public void doClick(View v) {
            DsxTag tag = (DsxTag) v.getTag();
            AppNavigator.openTagTopicDetail(getContext(), tag);
        }
    };

    public TopicTagView(Context context) {
        super(context);
        setupView(context);
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        setFlexDirection(FlexDirection.ROW);
        setFlexWrap(FlexWrap.WRAP);

        // negative left padding pulls the children's left margins toward the edge
        int offset = AndroidUtils.dpToPx(context, 4);
        // With -4 dp padding, the first chip's 5 dp left margin leaves only 1 dp between it and
        // the view's left edge.
        setPadding(-offset, 0, 0, 0);
    }

    public void setTags(List<DsxTag> tags) {
        this.tags = tags;

        // tags must be non-null. Extra children are removed from the end; for example, 5 children
        // and 3 tags removes indices 4 and then 3. An empty list removes them all.
        while (getChildCount() > this.tags.size()) {
            removeViewAt(getChildCount() - 1);
        }

        for (int i = 0; i < this.tags.size(); i++) {
            DsxTag tag = this.tags.get(i);
            View tagView;

            // Reusing a child depends on index 0 being the header container. Its text view is
            // found by the "view_tag_text" marker, and the lookup is not confused by the
            // container's own tag, which is a DsxTag.
            if (i < getChildCount()) {
                tagView = getChildAt(i);
                if (i == 0) {
                    TextView textView = (TextView) tagView.findViewWithTag("view_tag_text");
                    textView.setText(tag.tag_name);
                } else {
                    ((TextView) tagView).setText(tag.tag_name);
                }
            } else {
                if (i == 0) {
                    tagView = createHeaderTagView(tag.tag_name);
                    addView(tagView);
                } else {
                    tagView = createTagView(tag.tag_name);
                    addView(tagView);
                }
            }
            // Replaced on every call, so a reused chip opens the new tag and not the previous one.
            tagView.setTag(tag);
            tagView.setFocusable(false);
            tagView.setOnClickListener(tagClickListener);
        }
    }

    private View createTagView(String tag) {
        TextView tagView = new TextView(getContext());
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextColor(0xFF6C6A7A);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tagView.setText(tag);
        tagView.setBackgroundResource(R.drawable.shape_topic_tag_bg);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        // Chips are 21 dp high with 5 dp margins on each side, so neighbours sit 10 dp apart.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                AndroidUtils.dpToPx(getContext(), 21));
        params.leftMargin = AndroidUtils.dpToPx(getContext(), 5);
        params.rightMargin = AndroidUtils.dpToPx(getContext(), 5);
        params.topMargin = AndroidUtils.dpToPx(getContext(), 5);
        params.bottomMargin = AndroidUtils.dpToPx(getContext(), 5);
        tagView.setLayoutParams(params);
        // Each chip gets its own runtime-generated id.
        tagView.setId(View.generateViewId());
        return tagView;
    }

    private View createHeaderTagView(String tag) {
        LinearLayout container = new LinearLayout(getContext());
        container.setBackgroundResource(R.drawable.shape_topic_tag_bg);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);

        ImageView headerIcon = new ImageView(getContext());
        headerIcon.setImageResource(R.drawable.ic_topic_tag);
        headerIcon.setLayoutParams(
                new LinearLayout.LayoutParams(AndroidUtils.dpToPx(getContext(), 13), AndroidUtils.dpToPx(getContext(), 13)));
        container.addView(headerIcon);

        TextView tagView = new TextView(getContext());
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextColor(0xFF6C6A7A);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tagView.setText(tag);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        // Marker string that setTags looks up when reusing this chip; both places must use the
        // same value.
        tagView.setTag("view_tag_text");
        LinearLayout.LayoutParams tagViewParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagViewParams.leftMargin = AndroidUtils.dpToPx(getContext(), 3);
        tagView.setLayoutParams(tagViewParams);
        container.addView(tagView);

        // Same size and margins as the plain chips, so the header lines up with them in the flex
        // rows.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                AndroidUtils.dpToPx(getContext(), 21));
        params.leftMargin = AndroidUtils.dpToPx(getContext(), 5);
        params.rightMargin = AndroidUtils.dpToPx(getContext(), 5);
        params.topMargin = AndroidUtils.dpToPx(getContext(), 5);
        params.bottomMargin = AndroidUtils.dpToPx(getContext(), 5);
        container.setLayoutParams(params);
        container.setId(View.generateViewId());
        return container;
    }
}
