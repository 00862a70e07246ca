/*
 * A ListView that acts as a nested scrolling child by forwarding each NestedScrollingChild call to
 * a NestedScrollingChildHelper created in its constructors. Before API 21, onTouchEvent first runs
 * phoneFeatureTouchEvent, which offers each vertical move to the nested parent before the list
 * handles it and passes on downward scroll the list cannot take; nestedOffsetY, lastTouchY and the
 * two arrays carry state between events of one gesture.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedListView extends ListView implements NestedScrollingChild {

	private NestedScrollingChildHelper helper;

	public NestedListView(Context context) {
		super(context);
		initHelper(context);
	}

	public NestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHelper(context);
	}

	public NestedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHelper(context);
	}

	private void initHelper(Context context) {
		this.helper = new NestedScrollingChildHelper(this);

		// Goes through the overridden setter, which uses helper, so helper must be assigned on the
		// line before.
		setNestedScrollingEnabled(true);
	}

	private NestedScrollingChildHelper getHelper() {
		return helper;
	}

	private void phoneFeatureTouchEvent(MotionEvent event) {

		if (Build.VERSION.SDK_INT >= 21) {
			return;
		}

		final int action = MotionEventCompat.getActionMasked(event);
		int deltaY;
		final int y = (int) event.getY();

		// Shifts the event by the offset accumulated in earlier moves, keeping coordinates
		// consistent after the parent has moved the list on screen.
		event.offsetLocation(0, nestedOffsetY);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			nestedOffsetY = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up.
			deltaY = lastTouchY - y;

			// NestedPreScroll
			int oldY = getScrollY();
			// Each move opens its own nested scroll session and closes it before the move ends.
			startNestedScroll(View.SCROLL_AXIS_VERTICAL);

			// The parent's consumed dy lands in scrollOffset and the window offset in
			// scrollConsumed; the consumed part is removed from deltaY and the event is shifted
			// back by the window offset.
			if (dispatchNestedPreScroll(0, deltaY, scrollOffset,
					scrollConsumed)) {
				deltaY -= scrollOffset[1];

				event.offsetLocation(0, -scrollConsumed[1]);
				nestedOffsetY += scrollConsumed[1];
			}

			lastTouchY = y - scrollConsumed[1];

			// NestedScroll
			if (deltaY < 0) {
				// Only downward finger moves reach this step: with oldY 0 and deltaY -12,
				// newScrollY is 0, dyConsumed 0, and the whole -12 goes to the parent as
				// unconsumed.
				int newScrollY = Math.max(0, oldY + deltaY);
				int dyConsumed = newScrollY - oldY;
				int dyUnconsumed = deltaY - dyConsumed;

				if (dispatchNestedScroll(0, dyConsumed, 0,
						dyUnconsumed, scrollConsumed)) {
					event.offsetLocation(0, scrollConsumed[1]);
					nestedOffsetY += scrollConsumed[1];

					lastTouchY -= scrollConsumed[1];
				}
			}

			stopNestedScroll();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			stopNestedScroll();
			break;

		}
	}

	private int lastTouchY;
	private final int[] scrollOffset = new int[2];// 用来记录嵌套预滑动时父布局消耗掉的距离
	private final int[] scrollConsumed = new int[2];// 用来记录嵌套滑动时在窗口中的偏移
	private int nestedOffsetY;// 表示在处理嵌套滑动过程中的偏移量

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		phoneFeatureTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		getHelper().setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return getHelper().isNestedScrollingEnabled();
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return getHelper().startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		getHelper().stopNestedScroll();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return getHelper().hasNestedScrollingParent();
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return getHelper().dispatchNestedScroll(dxConsumed, dyConsumed,
				dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
			int[] offsetInWindow) {
		return getHelper().dispatchNestedPreScroll(dx, dy, consumed,
				offsetInWindow);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY,
			boolean consumed) {
		return getHelper().dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return getHelper().dispatchNestedPreFling(velocityX, velocityY);
	}

}
