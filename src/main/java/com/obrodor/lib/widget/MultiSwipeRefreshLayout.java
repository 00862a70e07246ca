/*
 * Pull-to-refresh layout whose refresh may start only when a registered child is at its top.
 * setSwipeableChildren resolves view ids into an array, canChildScrollUp checks that array on each
 * pull, and onInterceptTouchEvent refuses to intercept moves that are more horizontal than
 * vertical.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 多个可以拖动刷新的控件，根据可拖动的View
 * 
 * 模仿SwipeRefreshLayout canChildScrollUp()
 * 
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

	private View[] swipeableChildren;

	// 水平滑动的时候，不进行垂直拦截
	private int touchSlop;
	private float downX;
	private float downY;

	public MultiSwipeRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置可以拖动刷新的view，view可以为null
	 */
	public void setSwipeableChildren(int... res) {
		assert res != null;
		// Ids are looked up among this layout's descendants; an id that is not found leaves a null
		// entry, which canChildScrollUp() skips.
		swipeableChildren = new View[res.length];
		for (int i = 0; i < res.length; i++) {
			swipeableChildren[i] = findViewById(res[i]);
		}
	}

	@Override
	public boolean canChildScrollUp() {
		// Returns false, allowing refresh, as soon as a shown registered child cannot scroll
		// further up; with no children registered it returns true, so a pull never starts a
		// refresh.
		if (swipeableChildren != null && swipeableChildren.length > 0) {
			for (View view : swipeableChildren) {
				if (view != null && view.isShown() && !canScrollUp(view)) {
					return false;
				}
			}
		}

		return true;

	}

	private static boolean canScrollUp(View view) {
		// Newer platforms ask the view directly with direction -1 (up); older lists count as
		// scrolled when the first visible row is past index 0 or its top lies above the top
		// padding; other views use scrollY.
		if (Build.VERSION.SDK_INT >= 14) {
			return ViewCompat.canScrollVertically(view, -1);
		} else if (view instanceof AbsListView) {
			final AbsListView absListView = (AbsListView) view;
			return absListView.getChildCount() > 0
					&& (absListView.getFirstVisiblePosition() > 0 || absListView
							.getChildAt(0).getTop() < absListView
							.getPaddingTop());
		} else {
			return view.getScrollY() > 0;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// Distances from the down point are compared on every move with no threshold: dx 10
			// and dy 4 declines interception for that event, while dx 3 and dy 4 goes to the
			// normal check.
			float xDiff = Math.abs(x - downX);
			float yDiff = Math.abs(y - downY);
			if (xDiff > yDiff)
				return false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
