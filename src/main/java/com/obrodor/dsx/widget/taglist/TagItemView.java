/*
 * A centered, single-line-ellipsizing text chip that shows one DsxTag, keeps it both in a field
 * and as the view tag, and reports clicks to an optional TagClickListener. setUI picks a
 * close-style or normal background; if the special flag was set beforehand, it overrides both with
 * a fixed background and text color.
 */
package com.obrodor.dsx.widget.taglist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.modules.tag.adapter.TagClickListener;
import com.obrodor.lib.util.AndroidUtils;

public class TagItemView extends AppCompatTextView {

    private DsxTag tag;

    private boolean isMineSpecialTag;

    public void setmIsMineSpecialTag(boolean isMineSpecialTag) {
        this.isMineSpecialTag = isMineSpecialTag;
    }

    private TagClickListener clickListener;

    public TagItemView(Context context) {
        super(context);
        init();
    }

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // A color state list, so the text color follows the view's selected state.
        setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_login_tag_bg_color));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagItemView.this.onItemClicked(v);
            }
        });
    }

    public void setUI(DsxTag tag, boolean selected) {
        this.tag = tag;
        setTag(tag);

        setText(tag.tag_name);
        // Here selected means close style: close icon on the right and close background, not the
        // tag's selection state.
        if (selected) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_tag_close_icon, 0);
            setCompoundDrawablePadding(AndroidUtils.dpToPx(getContext(), 7));

            setBackgroundResource(R.drawable.selector_tag_close_bg);
        } else {
            setBackgroundResource(R.drawable.selector_login_tag_bg);
        }

        // Applied after the branch above, so it overrides either background. The fixed color
        // replaces the state list, so the text no longer changes color with selection.
        if (isMineSpecialTag) {
            setBackgroundResource(R.drawable.shape_mine_tag_bg_normal);
            setTextColor(0xffeaeaea);
        }
    }

    public void setTagOnClickListener(TagClickListener listener) {
        this.clickListener = listener;
    }

    private void onItemClicked(View v) {
        // Reads the view tag, not the field, so a later setTag by the containing view changes
        // which DsxTag is reported.
        DsxTag tag = (DsxTag) v.getTag();
        if (clickListener != null) {
            clickListener.onTagClick(tag, v);
        }
    }
}
