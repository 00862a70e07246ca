// Part of the stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh), which no
// served registry has: base of a header or footer that wraps a view it does not draw itself.
// mWrappedInternal is the wrapped header/footer that callbacks are passed on to (none when it is
// this object itself).
package com.scwang.smartrefresh.layout.internal;

import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public abstract class InternalAbstract implements RefreshInternal {

    protected View wrappedView;
    protected RefreshInternal mWrappedInternal;

    protected InternalAbstract(View wrappedView) {
        this.wrappedView = wrappedView;
        this.mWrappedInternal = wrappedView instanceof RefreshInternal ? (RefreshInternal) wrappedView : null;
    }

    private boolean delegates() {
        return mWrappedInternal != null && mWrappedInternal != this;
    }

    @Override
    public View getView() {
        return wrappedView;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (delegates()) {
            mWrappedInternal.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (delegates()) {
            mWrappedInternal.onStateChanged(refreshLayout, oldState, newState);
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        return delegates() ? mWrappedInternal.onFinish(refreshLayout, success) : 0;
    }
}
