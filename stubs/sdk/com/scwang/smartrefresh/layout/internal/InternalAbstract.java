// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has: base of a header or footer that wraps a view it does not draw itself.
// ac is the name the callers use for the wrapped header/footer that callbacks are passed on to
// (none when it is this object itself).
package com.scwang.smartrefresh.layout.internal;

import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public abstract class InternalAbstract implements RefreshInternal {

    protected View wrappedView;
    protected RefreshInternal ac;

    protected InternalAbstract(View wrappedView) {
        this.wrappedView = wrappedView;
        this.ac = wrappedView instanceof RefreshInternal ? (RefreshInternal) wrappedView : null;
    }

    private boolean delegates() {
        return ac != null && ac != this;
    }

    @Override
    public View getView() {
        return wrappedView;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (delegates()) {
            ac.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (delegates()) {
            ac.onStateChanged(refreshLayout, oldState, newState);
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        return delegates() ? ac.onFinish(refreshLayout, success) : 0;
    }
}
