/*
 * setAdapter wraps the caller's adapter in MenuAdapter. MenuAdapter puts each row view into a
 * SwipeRow, whose menu is filled by the SwipeMenuCreator and laid out past the row's right edge.
 * Sliding a row scrolls it horizontally by up to the menu's width. onInterceptTouchEvent records
 * the down point and row and closes any other open row. It takes over the gesture once a move goes
 * past the touch slop more sideways than up or down. onTouchEvent then follows the finger, and on
 * release snaps the row fully open or shut. openRow, the single row left open, is shared by the
 * touch code, the adapter's rebinding and the menu click handlers.
 */
package com.obrodor.lib.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left under a horizontal swipe to show a menu built by a
 * SwipeMenuCreator. A tap on a menu item goes to the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param position row position in the adapter
         * @param index    menu item index, in the order the creator added the items
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    /**
     * How far in pixels a finger must move before a gesture counts as a swipe, taken from the
     * platform's scaled touch slop.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set once the current gesture has become a swipe. Cleared on each down and on release.
     */
    private boolean swiping;
    /**
     * The row under the down point, or null when the down hit no row or a child that is not a
     * SwipeRow.
     */
    private SwipeRow touchedRow;
    /**
     * The row whose menu stayed open after the last swipe; there is at most one.
     */
    private SwipeRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        // Rebuilds the visible rows, so rows already on screen get menus from the new creator.
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed on without a wrapper.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchedRow = rowAt((int) downX, (int) downY);
                // A down on any other row, or on empty space, shuts the open row, so only one menu
                // shows.
                if (openRow != null && openRow != touchedRow) {
                    openRow.smoothScrollTo(0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child rows, so the list's
                // onTouchEvent receives the moves.
                if (startsSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                boolean wasSwiping = swiping;
                // wasSwiping is read before startsSwipe can set swiping, so the cancel below is
                // sent only on the move that starts the swipe.
                if (wasSwiping || startsSwipe(ev)) {
                    if (!wasSwiping) {
                        // A copy of the move, turned into a cancel, ends the ListView's own scroll
                        // or press handling for this gesture before the row takes over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // A touched row that is already open starts from its menu width, so the drag
                    // carries on from where the row is. Example: menu 300 px, row open, finger
                    // moves 100 px right: downX - x = -100, offset 200. scrollToOffset clamps the
                    // result to 0..menuWidth.
                    int base = touchedRow == openRow ? touchedRow.menuWidth() : 0;
                    touchedRow.scrollToOffset((int) (downX - ev.getX()) + base);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row opens only when more than half the menu is showing. Example: menu
                    // 300, scrollX 160 > 150 opens it to 300; scrollX 140 shuts it.
                    boolean open = touchedRow.getScrollX() > touchedRow.menuWidth() / 2;
                    touchedRow.smoothScrollTo(open ? touchedRow.menuWidth() : 0);
                    openRow = open ? touchedRow : null;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startsSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        // No row, or a row whose creator added no items, never starts a swipe.
        if (touchedRow == null || touchedRow.menuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Example with a slop of 8: dx 20, dy 5 starts a swipe; dx 20, dy 25 leaves the gesture to
        // the list's own scrolling.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            // Stops ancestors from intercepting the rest of this gesture once the swipe has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    private SwipeRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position. Subtracting the first visible position gives
        // the child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /**
     * A row: the adapter's view at full width, with the menu laid out to its right.
     */
    private static class SwipeRow extends ViewGroup {
        /**
         * The adapter's view for this row; setContent swaps it when the adapter returns a
         * different view.
         */
        View content;
        final LinearLayout menu;

        SwipeRow(Context context) {
            super(context);
            menu = new LinearLayout(context);
            menu.setOrientation(LinearLayout.HORIZONTAL);
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Index 0 keeps the content ahead of the menu in child order.
                addView(view, 0, params != null ? params
                        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        int menuWidth() {
            // A menu with no items counts as 0 wide, and startsSwipe treats that as a row that
            // cannot be swiped.
            return menu.getChildCount() == 0 ? 0 : menu.getMeasuredWidth();
        }

        void scrollToOffset(int x) {
            scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
        }

        void smoothScrollTo(final int x) {
            // Animates scrollX from where it is now to x over 200 ms, calling scrollTo on each
            // frame.
            final int start = getScrollX();
            android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(start, x);
            animator.setDuration(200);
            animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (content != null) {
                ViewGroup.LayoutParams params = content.getLayoutParams();
                // A fixed height in the content's layout params is used exactly. Any other value
                // (wrap or match) lets the content choose its own height. Example: params.height
                // 120 gives exactly 120.
                int heightSpec = params.height >= 0
                        ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
                height = content.getMeasuredHeight();
            }
            // The menu is as wide as its items need and exactly as tall as the content, so the
            // items fill the row's height.
            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            if (content != null) {
                content.layout(0, 0, width, content.getMeasuredHeight());
            }
            // The menu sits just past the right edge, off screen until the row scrolls left by up
            // to its width.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), b - t);
        }
    }

    /**
     * Wraps the caller's adapter: each row view goes into a SwipeRow with a fresh menu.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // This adapter returns only SwipeRows, so a recycled view is one. Its inner content is
            // passed to the wrapped adapter as that adapter's convertView.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView
                    : new SwipeRow(parent.getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            // A recycled row may still be scrolled open from another position. It is reset to
            // closed, and stops being openRow because it now shows a different position.
            row.scrollTo(0, 0);
            if (row == openRow) {
                openRow = null;
            }
            // The menu is rebuilt on every bind, so the creator can give each position its own
            // items.
            row.menu.removeAllViews();
            if (menuCreator != null) {
                menuCreator.create(row.menu, position);
            }
            final SwipeRow clickedRow = row;
            for (int i = 0; i < row.menu.getChildCount(); i++) {
                final int index = i;
                row.menu.getChildAt(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position and index are captured at bind time, so a click reports the
                        // position the menu was built for.
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(position, index);
                        // If there is no listener, or it returns false, the row closes.
                        if (!keepOpen) {
                            clickedRow.smoothScrollTo(0);
                            openRow = null;
                        }
                    }
                });
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
