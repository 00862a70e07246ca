/*
 * Wraps a list in the multi-child pull-to-refresh layout and turns list and refresh events into
 * OnPageLoadRefreshListener calls. A pull calls onRefresh, which resets paging to page 1 before
 * onRefresh3; scrolling near the end calls onLoadPage with pageIndex while hasMore is true and
 * isLoading is false; item clicks pass through as onItemClick2. The caller owns the isLoading and
 * refreshing flags through the two setters.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.lib.AppResources;
import com.obrodor.lib.Logger;
import com.obrodor.lib.widget.swipemenu.SwipeMenuCreator;
import com.obrodor.lib.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class PageLoadRefreshListViewLayout<T> extends MultiSwipeRefreshLayout
		implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private List<T> dataList = new ArrayList<>();
	private int refreshColorRes;// 可刷新颜色
	private BaseListAdapter<T> adapter;
	private int noDataIconRes;
	private int noDataTextRes;// 无数据时的文本信息
	private int noDataPadding;
	private TextView noDataTextView;

	/**
	 * 上拉加载时，底部的footerView
	 */
	private View footerView;

	/**
	 * 滑动监听
	 */
	private OnPageScrollListener scrollListener;
	/**
	 * 分页加载、下拉刷新、点击监听
	 */
	private OnPageLoadRefreshListener pageLoadRefreshListener;

	/**
	 * 无数据时的点击事件
	 */
	private NoDataClickListener noDataClickListener;

	/**
	 * 控制状态
	 */
	private int pageIndex = 1;// 页数
	/**
	 * Reset to 0 together with pageIndex by resetPaging.
	 */
	private int loadedCount = 0;// 已经加载了的条数

	/**
	 * 控制标志
	 */
	private boolean hasMore = false;// 是否还有更多数据
	private boolean isLoading = false;// 是否正在加载
	/**
	 * In SWIPE mode dispatchTouchEvent stops ancestors from intercepting.
	 */
	private TouchMode touchMode = TouchMode.DEFAULT;

	private Context context;

	public enum TouchMode {
		DEFAULT, SWIPE, PINNED
	}

	public PageLoadRefreshListViewLayout(Context context) {
		super(context);
		this.context = context;
	}

	public PageLoadRefreshListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Sets the load guard and the refresh spinner together; setOnlyIsLoading changes the guard
	 * without touching the spinner.
	 */
	public void setIsLoadingAndRefreshing(boolean isLoading) {
		this.isLoading = isLoading;
		setRefreshing(isLoading);
	}

	public void setOnlyIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public void setRefreshColorSchemeResources(int refreshColorRes) {
		this.refreshColorRes = refreshColorRes;
	}

	public void setNoDataRes(int noDataIconRes, int noDataTextRes,
			int noDataPadding) {
		this.noDataIconRes = noDataIconRes;
		this.noDataTextRes = noDataTextRes;
		this.noDataPadding = noDataPadding;

		// Takes effect at once when the no-data TextView exists; otherwise the values wait in the
		// fields.
		updateNoDataView();
	}

	public void setOnPageLoadRefreshListener(
			OnPageLoadRefreshListener pageLoadRefreshListener) {
		this.pageLoadRefreshListener = pageLoadRefreshListener;
	}

	public void setListViewAdapter(BaseListAdapter<T> adapter) {
		this.adapter = adapter;
		this.listView.setAdapter(adapter);
	}

	public ListView getRealListView() {
		return this.listView;
	}

	private void updateNoDataView() {
		if (this.noDataTextView != null) {
			// A zero icon id falls back to the library's default empty-data drawable, placed above
			// the text.
			if (this.noDataIconRes != 0) {
				noDataTextView.setCompoundDrawablesWithIntrinsicBounds(0,
						noDataIconRes, 0, 0);
			} else {
				noDataTextView.setCompoundDrawablesWithIntrinsicBounds(0,
						AppResources.drawable.ic_null_data, 0, 0);
			}
			// Padding is applied only together with a non-zero text id; with text id 0 the
			// previous text and padding stay.
			if (this.noDataTextRes != 0) {
				noDataTextView.setText(getContext().getString(noDataTextRes));
				noDataTextView.setCompoundDrawablePadding(noDataPadding);
			}

		}
	}

	public void setTvNoDataOnClickListener(
			NoDataClickListener noDataClickListener) {
		this.noDataClickListener = noDataClickListener;
	}

	public interface NoDataClickListener {

	}

	public interface OnPageLoadRefreshListener {

		public void onRefresh3();

		public void onLoadPage(int pageNumber);

		public void onItemClick2(AdapterView<?> parent, View view,
				int position, long id);

	}

	public interface OnPageScrollListener {
		public void onScroll2(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	public void setOnScrollListener(OnPageScrollListener onScrollListener) {
		this.scrollListener = onScrollListener;
	}

	private void setFooterViewVisibility(boolean visible) {
		// A null footer makes this a no-op, so resetPaging works before any footer exists.
		if (footerView == null) {
			return;
		}
		if (visible) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}

	}

	public void setSwipeMenu(SwipeMenuCreator creator,
			SwipeMenuListView.OnMenuItemClickListener listener) {
		// Ignored unless the list is a SwipeMenuListView.
		if (listView instanceof SwipeMenuListView) {
			((SwipeMenuListView) listView).setMenuCreator(creator);
			((SwipeMenuListView) listView).setOnMenuItemClickListener(listener);
		}
	}

	public void resetPaging() {
		loadedCount = 0;
		pageIndex = 1;
		setFooterViewVisibility(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 上拉加载使用
		Logger.log("fuck", "firstVisibleItem:" + firstVisibleItem
				+ "visibleItemCount:" + visibleItemCount + "totalItemCount:"
				+ totalItemCount);
		int last = totalItemCount - 1;

		// Fires when the last visible index reaches the second-to-last item and the list holds at
		// least two items: total 10, first 4, visible 5 gives 4 + 5 - 1 = 8, which is at least
		// last - 1 = 8.
		if (firstVisibleItem + visibleItemCount - 1 >= last - 1 && last > 0) {// 总数减去最后一项
			// This class never sets isLoading itself, so onLoadPage repeats on every scroll
			// callback near the end until the caller sets the flag.
			if (!isLoading && hasMore) {
				if (this.pageLoadRefreshListener != null)
					pageLoadRefreshListener.onLoadPage(pageIndex);
			}
		}

		// The caller's scroll listener runs after the load check, on every callback.
		if (scrollListener != null) {
			scrollListener.onScroll2(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onRefresh() {
		// Paging resets before the listener runs, so a refresh handler sees page 1 state.
		resetPaging();
		if (this.pageLoadRefreshListener != null) {
			this.pageLoadRefreshListener.onRefresh3();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.pageLoadRefreshListener != null) {
			this.pageLoadRefreshListener.onItemClick2(parent, view, position, id);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchMode == TouchMode.SWIPE) {
			// Asked again on every event of the gesture, before normal dispatch.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

}
