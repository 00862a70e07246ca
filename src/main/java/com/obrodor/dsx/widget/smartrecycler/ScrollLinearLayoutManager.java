/*
 * Linear layout manager whose smooth scroll speeds up with the number of items between the first
 * attached child and the target, so long jumps don't take proportionally longer.
 */
package com.obrodor.dsx.widget.smartrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.lib.Logger;

/**
 * 概述：自定义滑动layoutmanager
 */

public class ScrollLinearLayoutManager extends LinearLayoutManager {

  public ScrollLinearLayoutManager(Context context) {
    super(context);
  }

  /**
   * Four-argument form, which RecyclerView uses when the manager is named in layout XML.
   */
  public ScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int targetPosition) {
    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        if (ScrollLinearLayoutManager.this.getChildAt(0) != null) {
          int firstItem = ScrollLinearLayoutManager.this.getPosition(ScrollLinearLayoutManager.this.getChildAt(0));
          int deltaJump = Math.abs(targetPosition - firstItem);
          // Guards against division by zero when the first child is already the target. For
          // example, first child 10 and target 40 give deltaJump 30, so the per-pixel time is one
          // thirtieth of the base.
          if (deltaJump == 0) {
            deltaJump = 1;
          }

          Logger.log("delta:" + deltaJump);

          // the farther the jump, the faster each pixel is scrolled
          return super.calculateSpeedPerPixel(displayMetrics) / deltaJump;
        } else {
          return super.calculateSpeedPerPixel(displayMetrics);
        }
      }

    };
    smoothScroller.setTargetPosition(targetPosition);
    startSmoothScroll(smoothScroller);
  }
}
