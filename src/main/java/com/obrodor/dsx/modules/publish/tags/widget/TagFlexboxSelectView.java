/*
 * Shows a wrapping set of selectable tag chips whose text color and background follow each chip's
 * selected state. Clicks do not change that state; they only report the chip's current selection,
 * index and text to the listener. Selection changes only through setSelectedByTagName.
 */
package com.obrodor.dsx.modules.publish.tags.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.obrodor.dsx.R;
import com.obrodor.lib.util.AndroidUtils;

public class TagFlexboxSelectView extends FlexboxLayout {

    private static final String TAG = "TagFlexboxSelectView";

    private OnTagSelectedListener selectListener;

    public void setOnTextChildSelectedListener(OnTagSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    public TagFlexboxSelectView(Context context) {
        this(context, null);
    }

    public TagFlexboxSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlexboxSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTag(final String text) {
        // Null or empty names are ignored; any other name is appended at the end with no duplicate
        // check.
        if (AndroidUtils.isEmptyOrNull(text)) return;
        TextView tagView = new TextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.rightMargin = AndroidUtils.dpToPx(getContext(), 12);
        lp.bottomMargin = AndroidUtils.dpToPx(getContext(), 6);
        lp.topMargin = AndroidUtils.dpToPx(getContext(), 6);
        tagView.setLayoutParams(lp);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tagView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_tag_text_color));
        tagView.setBackgroundResource(R.drawable.selector_pub_select_tag_bg);
        tagView.setPadding(AndroidUtils.dpToPx(getContext(), 16), AndroidUtils.dpToPx(getContext(), 6),
                AndroidUtils.dpToPx(getContext(), 16), AndroidUtils.dpToPx(getContext(), 6));
        tagView.setGravity(Gravity.CENTER);
        tagView.setText(text);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextViewClicked(v);
            }
        });
        addView(tagView);
    }

    public void setSelectedByTagName(String targetName, boolean selected) {
        TextView tv;
        // Only the first child whose text equals targetName is changed; a name not present leaves
        // every chip as it was.
        for (int i = 0; i < getChildCount(); i++) {
            tv = (TextView) getChildAt(i);
            if (tv == null) continue;
            if (tv.getText().toString().equals(targetName)) {
                tv.setSelected(selected);
                return;
            }
        }
    }

    private void onTextViewClicked(View v) {
        if (selectListener != null) {
            // isSelected is read before anything changes, so the listener gets the state from
            // before this click. The last argument carries the chip's text, not a separate id.
            selectListener.onTagSelected(v.isSelected(), indexOfChild(v), ((TextView) v).getText().toString());
        }
    }

    public interface OnTagSelectedListener {
        void onTagSelected(boolean selected, int index, String tagId);
    }
}
