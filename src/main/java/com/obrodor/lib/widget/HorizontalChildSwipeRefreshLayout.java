/*
 * Lets horizontally scrolling children keep their drags while the layout still supports
 * pull-to-refresh. Each gesture starts undecided at ACTION_DOWN; the first move that travels
 * beyond the touch slop horizontally and further than vertically marks it horizontal, and later
 * moves of that gesture skip interception.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 水平滑动布局，竖直方向可下拉刷新
 */
public class HorizontalChildSwipeRefreshLayout extends SwipeRefreshLayout {

	private final int touchSlop;

	private float downY;
	private float downX;
	private boolean isHorizontalSwipe;

	public HorizontalChildSwipeRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HorizontalChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.downY = ev.getY();
			this.downX = ev.getX();
			isHorizontalSwipe = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (isHorizontalSwipe)// 横向拖动，不处理
				return false;

			float curY = ev.getY();
			float curX = ev.getX();

			float diffX = Math.abs(curX - downX);
			float diffY = Math.abs(curY - downY);

			// 拖动水平方向，并且水平位移 超过 垂直
			if (diffX > touchSlop && diffX > diffY) {
				this.isHorizontalSwipe = true;
				return false;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isHorizontalSwipe = false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
