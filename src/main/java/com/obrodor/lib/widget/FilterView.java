/*
 * A filter tab: a centred vertical LinearLayout with 10dp side padding wrapping one 14sp TextView
 * that carries a right-side arrow drawable and a state-list text color. Setting the layout's
 * selected state also reaches the TextView, so onClick and setDrawableState change its look
 * through that state.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.lib.AppResources;
import com.obrodor.lib.util.AndroidUtils;

public class FilterView extends LinearLayout {
	private TextView contentView;

	public FilterView(Context context) {
		this(context, null);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(AndroidUtils.dpToPx(context, 10), 0,
				AndroidUtils.dpToPx(context, 10), 0);

		contentView = new TextView(context);
		addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		// Must run after contentView is assigned, since it reads the TextView through
		// getFilterContentView to set the arrow, 4dp drawable padding and color list.
		updateContentStyle();
	}

	protected void updateContentStyle() {
		getFilterContentView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
				AppResources.drawable.lib_selector_filter_arrow, 0);
		getFilterContentView().setCompoundDrawablePadding(
				AndroidUtils.dpToPx(getContext(), 4));
		getFilterContentView().setTextColor(
				ContextCompat.getColorStateList(
						getContext(),
						AppResources.color.lib_selector_text_color_select_orange_normal_gray));
	}

	public void onClick() {
		// Swaps in a fixed up-arrow in place of the selector drawable and marks the tab selected.
		getFilterContentView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
				AppResources.drawable.lib_ic_arrow_filter_orange_up, 0);
		this.setSelected(true);
	}

	public void setDrawableState(boolean open) {
		// Restores the selector arrow and sets the selected state from open, which the state-list
		// text color reads.
		getFilterContentView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
				AppResources.drawable.lib_selector_filter_arrow, 0);
		this.setSelected(open);
	}

	public void setText(int resId) {
		contentView.setText(resId);
	}

	public void setText(CharSequence text) {
		contentView.setText(text);
	}

	public TextView getFilterContentView() {
		return contentView;
	}
}
