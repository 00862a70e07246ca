package com.obrodor.lib.widget.observerable;

public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY     the new vertical scroll offset
     * @param firstScroll true for the first scroll event after a touch down
     * @param dragging    true while the finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
