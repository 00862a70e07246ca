// Stand-in for the 1.x pull-to-refresh layout (com.scwang.smartrefresh.layout.SmartRefreshLayout),
// which no served registry has (the served 2.x kernel is built on the old support library and
// does not load next to AndroidX). A ViewGroup holding one content view, with a header shown by
// pulling down at the top and a footer shown by pulling up at the end (or reached by scrolling
// there, when auto load-more is on).
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View headerView;
    private View footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private SimpleMultiPurposeListener multiListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;

    private RefreshState state = RefreshState.None;
    /** Offset of the content: above 0 the header shows, below 0 the footer. */
    private int spinner;
    private ValueAnimator animator;

    private final int touchSlop;
    private float touchY;
    private float lastY;
    private float dragStartY;
    private boolean dragging;
    private boolean pullingDown;

    /**
     * Unlike the library, which reads its srl XML attributes (such as srlEnableRefresh,
     * srlEnableLoadMore and srlEnableAutoLoadMore) when it is built, this stub ignores attrs.
     * Every setting starts at its field default and changes only through the setters.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- settings ----

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** Turning it off also closes a footer that is showing. */
    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        if (!enabled && (state == RefreshState.Loading || state == RefreshState.PullUpToLoad
                || state == RefreshState.ReleaseToLoad)) {
            dragging = false;
            closeFooter(true);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header, int width, int height) {
        if (headerView != null) {
            removeView(headerView);
        }
        this.header = header;
        headerView = header.getView();
        addView(headerView, new LayoutParams(width, height));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer, int width, int height) {
        if (footerView != null) {
            removeView(footerView);
        }
        this.footer = footer;
        footerView = footer.getView();
        addView(footerView, new LayoutParams(width, height));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        return setRefreshFooter(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        multiListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Refreshing) {
                    closeHeader();
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Loading) {
                    closeFooter(true);
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    // ---- layout ----

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View content = content();
        if (content != null) {
            LayoutParams params = content.getLayoutParams();
            int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                    params == null ? LayoutParams.MATCH_PARENT : params.height);
            content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), heightSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            }
        }
        for (View edge : new View[]{headerView, footerView}) {
            if (edge != null) {
                LayoutParams params = edge.getLayoutParams();
                int widthSpec = params.width >= 0
                        ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
                int heightSpec = params.height >= 0
                        ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(Math.max(height, 1), MeasureSpec.AT_MOST);
                edge.measure(widthSpec, heightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentBottom = b - t - getPaddingBottom();
        View content = content();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
            contentBottom = top + content.getMeasuredHeight();
        }
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(),
                    left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            footerView.layout(left, contentBottom, left + footerView.getMeasuredWidth(),
                    contentBottom + footerView.getMeasuredHeight());
        }
        applySpinner();
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private int footerHeight() {
        return footerView == null ? 0 : footerView.getMeasuredHeight();
    }

    private void applySpinner() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
    }

    private void moveSpinner(int value, boolean isDragging) {
        spinner = value;
        applySpinner();
        if (value >= 0 && header != null && headerHeight() > 0) {
            int height = headerHeight();
            int max = (int) (height * MAX_DRAG_RATE);
            float percent = value * 1f / height;
            header.onMoving(isDragging, percent, value, height, max);
            if (multiListener != null) {
                multiListener.onHeaderMoving(header, isDragging, percent, value, height, max);
            }
        }
        if (value <= 0 && footer != null && footerHeight() > 0) {
            int height = footerHeight();
            int max = (int) (height * MAX_DRAG_RATE);
            float percent = -value * 1f / height;
            footer.onMoving(isDragging, percent, -value, height, max);
            if (multiListener != null) {
                multiListener.onFooterMoving(footer, isDragging, percent, -value, height, max);
            }
        }
    }

    private void animateSpinner(int to, long startDelay) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, to);
        animator.setDuration(250);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.start();
    }

    /**
     * State changes here reach only the header and the footer. The library also passes them to the
     * multi-purpose listener's onStateChanged, which this stub never calls.
     */
    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        for (RefreshInternal edge : new RefreshInternal[]{header, footer}) {
            if (edge != null) {
                edge.onStateChanged(this, oldState, newState);
            }
        }
    }

    // ---- refresh and load-more ----

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateSpinner(headerHeight(), 0);
        if (multiListener != null) {
            multiListener.onHeaderReleased(header, headerHeight(), (int) (headerHeight() * MAX_DRAG_RATE));
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateSpinner(-footerHeight(), 0);
        if (multiListener != null) {
            multiListener.onFooterReleased(footer, footerHeight(), (int) (footerHeight() * MAX_DRAG_RATE));
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /**
     * Unlike closeFooter, this never calls the multi-purpose listener's onHeaderFinish, which the
     * library calls when a refresh ends. It also always reports success to the header.
     */
    private void closeHeader() {
        int keep = header == null ? 0 : header.onFinish(this, true);
        setState(RefreshState.None);
        animateSpinner(0, keep);
    }

    private void closeFooter(boolean success) {
        int keep = footer == null ? 0 : footer.onFinish(this, success);
        if (multiListener != null && footer != null) {
            multiListener.onFooterFinish(footer, success);
        }
        setState(RefreshState.None);
        animateSpinner(0, keep);
    }

    // ---- touch ----

    /** The view that scrolls: the content itself, or the first scrolling view inside it. */
    private View scrollTarget(View view) {
        if (view instanceof AbsListView || view instanceof ScrollView
                || view instanceof ScrollingView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    View target = scrollTarget(child);
                    if (target != null) {
                        return target;
                    }
                }
            }
        }
        return null;
    }

    private boolean canPullDown(View target) {
        return enableRefresh && headerView != null && !target.canScrollVertically(-1);
    }

    private boolean canPullUp(View target) {
        return enableLoadMore && footerView != null && !target.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        if (!isEnabled() || content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float step = y - lastY;
                lastY = y;
                if (!dragging && state == RefreshState.None && Math.abs(y - touchY) >= touchSlop) {
                    View target = scrollTarget(content);
                    if (target == null) {
                        target = content;
                    }
                    if (step > 0 && canPullDown(target)) {
                        startDrag(ev, y, true);
                    } else if (step < 0 && canPullUp(target)) {
                        // Auto load-more starts here only when a finger moves up while the content
                        // is already at its end. In the library it also starts when the content
                        // scrolls or flings to its end on its own.
                        if (enableAutoLoadMore) {
                            startLoadMore();
                        } else {
                            startDrag(ev, y, false);
                        }
                    }
                }
                if (dragging) {
                    float offset = (y - dragStartY) * DRAG_RATE;
                    int value;
                    if (pullingDown) {
                        value = (int) Math.max(0, Math.min(offset, headerHeight() * MAX_DRAG_RATE));
                        setState(value >= headerHeight() ? RefreshState.ReleaseToRefresh
                                : RefreshState.PullDownToRefresh);
                    } else {
                        value = (int) Math.min(0, Math.max(offset, -footerHeight() * MAX_DRAG_RATE));
                        setState(-value >= footerHeight() ? RefreshState.ReleaseToLoad
                                : RefreshState.PullUpToLoad);
                    }
                    moveSpinner(value, true);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else if (state == RefreshState.ReleaseToLoad) {
                        startLoadMore();
                    } else {
                        setState(RefreshState.None);
                        animateSpinner(0, 0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev, float y, boolean down) {
        dragging = true;
        pullingDown = down;
        dragStartY = y;
        setState(down ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad);
        // The content loses the gesture from here on.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
