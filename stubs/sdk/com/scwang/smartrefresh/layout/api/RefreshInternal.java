// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has: what a header or footer gets from the layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {

    /** The view the layout shows above (header) or below (footer) its content. */
    View getView();

    /**
     * @param percent offset / height: 1 or more means far enough to trigger
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Returns how many ms the finished state stays shown before the view is pushed back. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
