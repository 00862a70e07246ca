/*
 * Filter tab that shows a name label and an arrow icon, restyled to match a FoldState. The name
 * comes from the first attribute of the DsxFilterTabView styleable at construction and can later
 * be replaced with setTvFilterName. onStateChanged applies a state by choosing the text color,
 * arrow drawable and typeface.
 */
package com.obrodor.dsx.widget.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;

/**
 * 概述：筛选tab
 */
public class DsxFilterTabView extends RelativeLayout {

  private String initialName;

  private TextView nameView;
  private ImageView arrowView;

  public DsxFilterTabView(Context context) {
    this(context, null);
  }

  public DsxFilterTabView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DsxFilterTabView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // The attributes must be read before inflateView, which uses initialName. The array is
    // recycled in finally even if reading fails.
    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DsxFilterTabView, defStyleAttr, 0);
    try{
      initialName = ta.getString(0);
    }finally {
      ta.recycle();
    }

    addView(inflateView());
  }

  public void setTvFilterName(String title){
    // Empty or null titles leave the current name unchanged.
    if (!TextUtils.isEmpty(title) && nameView != null){
      nameView.setText(title);
    }
  }

  private View inflateView(){
    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_filter_tab, this, false);
    nameView = itemView.findViewById(R.id.tv_filter_name);
    if (!TextUtils.isEmpty(initialName)){
      nameView.setText(initialName);
    }
    arrowView = itemView.findViewById(R.id.iv_filter_arrow);
    return itemView;
  }

  private void applyState(FoldState state){
    // Resetting to normal first means only UNFOLD ends up bold. Without it, a tab that had been
    // unfolded would stay bold after folding.
    nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

    // Null is styled like FOLD_UNSELECTED.
    if (state == null){
      state = FoldState.FOLD_UNSELECTED;
    }

    int color, arrowRes;
    switch (state){
      case FOLD_SELECTED:
        color = R.color.dsx_blue_6a66ff;
        arrowRes = R.drawable.icon_arrow_filter_purple_down_12;
        break;
      // UNFOLD shares the selected color but uses the up arrow.
      case UNFOLD:
        color = R.color.dsx_blue_6a66ff;
        arrowRes = R.drawable.icon_arrow_filter_purple_up_12;
        nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        break;
      case FOLD_UNSELECTED:
      default:
        color = R.color.dsx_gray_888;
        arrowRes = R.drawable.icon_arrow_filter_gray_down_12;
        break;
    }
    nameView.setTextColor(ContextCompat.getColor(getContext(), color));
    arrowView.setImageResource(arrowRes);
  }

  public void onStateChanged(FoldState state){
    applyState(state);
  }

}
