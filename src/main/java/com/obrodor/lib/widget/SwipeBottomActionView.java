/*
 * Detects an upward drag made when the wrapped content can no longer scroll down, and reports it
 * once the gesture ends far enough up. onInterceptTouchEvent records the down position and takes
 * the gesture once the finger rises more than the touch slop. onTouchEvent then follows the move
 * and, on release, compares half the upward travel with triggerDistance before calling the
 * listener. canScrollDown, checked on every event, lets the content keep gestures while it can
 * still scroll; after a trigger, interception stays off until setSwipeFinish is called.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import com.obrodor.lib.Logger;

/**
 * 上滑事件 View
 */
public class SwipeBottomActionView extends ViewGroup {

    /**
     * Called once for each release that passes the distance threshold.
     */
    public interface OnSwipeBottomListener {
        void onSwipeBottom2();
    }

    private static final String logTag = "SwipeBottomActionView";

    /**
     * View whose scroll position is checked; when unset, the first child is used.
     */
    private View target;
    /**
     * Cached first child, filled once by ensureTarget and not refreshed if the children change
     * later.
     */
    private View firstChild;

    /**
     * Set when the listener fires; while true, onInterceptTouchEvent lets every event pass to
     * children until setSwipeFinish or a short release clears it.
     */
    private boolean actionTriggered = false;
    /**
     * Y of the down event, recorded only in onInterceptTouchEvent; onTouchEvent measures upward
     * travel from it.
     */
    private float startY;
    /**
     * Pixel threshold for half the upward travel. Example: at density 2 the default is 64 * 2 =
     * 128 px, so the finger must rise more than 256 px.
     */
    private float triggerDistance = -1;
    private boolean isDragging;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    private int touchSlop;
    private boolean disallowIntercept;
    private OnSwipeBottomListener swipeListener;

    public SwipeBottomActionView(Context context) {
        this(context, null);
    }

    public SwipeBottomActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setWillNotDraw(false);
        // Reads android:enabled from the layout attributes (index 0 of attrEnabled), defaulting to
        // enabled when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, attrEnabled);
        boolean enabled = a.getBoolean(0, true);
        setEnabled(enabled);
        a.recycle();

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
        triggerDistance = 64 * metrics.density;
    }

    public void setTarget(View target) {
        this.target = target;
    }

    private void ensureTarget() {
        if ((this.firstChild == null) && (getChildCount() > 0)) {
            this.firstChild = getChildAt(0);
        }
    }


    /**
     * Sets the threshold in raw pixels, replacing the density-scaled default.
     */
    public void setDistanceToTriggerSync(int distance) {
        triggerDistance = distance;
    }

    public void setOnSwipeBottomListener(OnSwipeBottomListener listener) {
        this.swipeListener = listener;
    }

    /**
     * The flag is set before the listener runs, so the listener can call setSwipeFinish to re-arm
     * detection.
     */
    private void onSwipeBottom() {
        actionTriggered = true;
        if (swipeListener != null) {
            swipeListener.onSwipeBottom2();
        }
    }


    /**
     * Re-enables interception after a triggered swipe; until then onInterceptTouchEvent returns
     * false for every event.
     */
    public void setSwipeFinish() {
        actionTriggered = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        if (getChildCount() == 0) {
            return;
        }

        if (firstChild == null) ensureTarget();

        if (firstChild == null) {
            return;
        }

        // Only the first child is placed, filling the area inside this view's padding; any other
        // children are not positioned.
        final View child = firstChild;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();

        child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures this view first, so the child's exact size can be taken from the result minus
        // padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (firstChild == null) ensureTarget();
        if (firstChild == null) return;

        final int mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth()
                - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        final int mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight()
                - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        firstChild.measure(mWidthMeasureSpec, mHeightMeasureSpec);
    }


    /**
     * Returns true while the content still has more below to scroll to, meaning the gesture
     * belongs to the content rather than this view.
     */
    public boolean canScrollDown() {

        View view = target;
        if (view == null) {
            view = firstChild;
        }

        // Below API 14 only list and scroll views are inspected. Any other view, and any exception
        // while inspecting a list, counts as still scrollable, so no swipe is detected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                try {
                    if (absListView.getCount() > 0 && (absListView.getLastVisiblePosition() + 1 == absListView.getCount())) {
                        return absListView.getChildAt(absListView.getLastVisiblePosition() - absListView.getFirstVisiblePosition())
                                .getBottom() == absListView.getPaddingBottom();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (view instanceof ScrollView) {
                final ScrollView scrollView = (ScrollView) view;
                View scrollViewChild = scrollView.getChildAt(0);
                if (scrollViewChild != null) {
                    // The scroll view is at its end when scrollY equals the child height minus its
                    // own height; any other offset counts as scrollable.
                    return scrollView.getScrollY() != scrollViewChild.getHeight() - scrollView.getHeight();
                }
                return true;
            }
            return true;
        }

        // From API 14 on, the view's own downward scroll check (direction 1) decides, and the
        // result is logged.
        boolean canScrollDown = ViewCompat.canScrollVertically(view, 1);
        Logger.log("can : " + canScrollDown);
        return canScrollDown;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        ensureTarget();

        final int action = MotionEventCompat.getActionMasked(ev);

        // A new gesture clears the disallow flag before the checks below.
        if (disallowIntercept && action == MotionEvent.ACTION_DOWN) {
            disallowIntercept = false;
        }

        if (!isEnabled() || disallowIntercept || canScrollDown() || actionTriggered) {
            return false;
        }


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Tracks the first pointer and remembers where it went down; if its index can't be
                // found, the gesture is not taken.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isDragging = false;
                final float initialDownY = getPointerY(ev, activePointerId);
                if (initialDownY == -1) {
                    return false;
                }
                startY = initialDownY;
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    Log.e(logTag, "Got ACTION_MOVE event but don't have an active pointer id.");
                    return false;
                }

                // Holds the current Y of the tracked pointer. Dragging starts only when the finger
                // is more than touchSlop above startY; downward moves never start it.
                final float xDiff = getPointerY(ev, activePointerId);
                if (xDiff == -1) {
                    return false;
                }

                if (startY - xDiff > touchSlop && !isDragging) {
                    isDragging = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending the gesture forgets the pointer, so a later move without a new down is
                // refused.
                isDragging = false;
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

        // Returning true hands the rest of the gesture to onTouchEvent and sends a cancel to the
        // child.
        return isDragging;
    }

    /**
     * Returns -1 when the pointer is not in this event; callers treat -1 as missing.
     */
    private float getPointerY(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            return -1;
        }

        return MotionEventCompat.getY(ev, index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        if (disallowIntercept && action == MotionEvent.ACTION_DOWN) {
            disallowIntercept = false;
        }

        // Unlike interception, this path does not check actionTriggered.
        if (!isEnabled() || disallowIntercept || canScrollDown()) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isDragging = false;
                break;
            }

            // A newly pressed finger becomes the tracked pointer.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex < 0) {
                    Log.e(logTag, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }

                final float y = MotionEventCompat.getY(ev, pointerIndex);
                final float yDiff = startY - y;
                // Travel is halved, as on release, so the same scale is compared with
                // triggerDistance.
                final float scrollTop = yDiff * 0.5f;

                if (isDragging) {
                    final float originalDragPercent = scrollTop / triggerDistance;
                    // A negative ratio means the finger is below startY, so this event is not
                    // consumed.
                    if (originalDragPercent < 0) {
                        return false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (activePointerId == -1) {
                    if (action == MotionEvent.ACTION_UP) {
                        Log.e(logTag, "Got ACTION_UP event but don't have an active pointer id.");
                    }
                    return false;
                }

                // Cancel is handled the same as a release, so it can also trigger. Example: start
                // 900, end 600 gives 300 * 0.5 = 150, which passes a 128 px threshold and calls
                // the listener.
                final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float y = MotionEventCompat.getY(ev, index);
                final float yDiff = startY - y;
                final float scrollTop = yDiff * 0.5f;
                isDragging = false;

                if (scrollTop > triggerDistance) {
                    onSwipeBottom();
                } else {
                    actionTriggered = false;
                }

                // Clearing the pointer and returning false ends tracking for this gesture.
                activePointerId = -1;
                return false;
            }
        }

        // Returning true keeps the following events of the gesture coming here.
        return true;
    }

    /**
     * When the tracked finger lifts, tracking moves to pointer index 0, or to index 1 if index 0
     * was the one lifted; startY is kept.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }


    /**
     * Children cannot stop this view from intercepting, since their requests are dropped.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // Intentionally ignored.
    }

    /**
     * Attribute list for obtainStyledAttributes; its position 0 matches the index read in the
     * constructor.
     */
    private static final int[] attrEnabled = new int[]{
            android.R.attr.enabled
    };
}
