/*
 * Passes scroll offsets, and the start and end of each touch gesture, to one
 * ObservableScrollViewCallbacks. The touch down is caught in onInterceptTouchEvent, which sees
 * every gesture; it sets firstScroll and dragging and resets scrollState. onScrollChanged reports
 * each offset and records the scroll direction in scrollState. The up or cancel can arrive in
 * onTouchEvent or only in dispatchTouchEvent, and either one reports it. With no callbacks set,
 * nothing is tracked.
 */
package com.obrodor.lib.widget.observerable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll offset and the start and end of touch gestures.
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewCallbacks callbacks;
    /**
     * The last offset seen, compared with the next one to find the direction.
     */
    private int prevScrollY;
    /**
     * True from a touch down until the first scroll event has reported it, or until the gesture
     * ends.
     */
    private boolean firstScroll;
    private boolean dragging;
    private ScrollState scrollState = ScrollState.STOP;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks == null) {
            return;
        }
        // Reported before firstScroll is cleared, so the callback sees true once per gesture.
        callbacks.onScrollChanged(t, firstScroll, dragging);
        if (firstScroll) {
            firstScroll = false;
        }
        // Equal offsets keep the previous direction. Example: 100 then 140 gives UP.
        if (t > prevScrollY) {
            scrollState = ScrollState.UP;
        } else if (t < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = t;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A gesture starting on a child still counts as a touch down of this view.
            firstScroll = dragging = true;
            scrollState = ScrollState.STOP;
            callbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        // When onTouchEvent has already handled the up inside super.dispatchTouchEvent, dragging
        // is false here, so the callback fires once per gesture.
        if (callbacks != null && dragging
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // The gesture ended on a child that consumed it, so onTouchEvent did not see it.
            dragging = false;
            firstScroll = false;
            callbacks.onUpOrCancelMotionEvent(scrollState);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    firstScroll = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
