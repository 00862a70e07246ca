/*
 * A NestedListView that asks for the next page when the user nears the end. It installs itself as
 * its own scroll listener and keeps the caller's listener separately, forwarding each scroll event
 * before its own check; a footer container holds loading and end views that showLoading and
 * showEndView toggle; isLoading blocks further load requests until the caller clears it with
 * setLoading(false).
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.obrodor.lib.AppResources;

/**
 * 可以加载分页的listView
 * 
 */
public class PageLoadListView extends NestedListView implements
		AbsListView.OnScrollListener {

	private OnScrollListener scrollListener;

	private LinearLayout footerLayout; // listview的脚布局

	private View loadingView, endView;// 加载布局、完成布局

	private OnLoadMoreListener loadMoreListener;// 加载更多监听器

	/**
	 * 加载状况控制
	 */
	private boolean isLoading = false;// 当前状态是否处于加载状态

	public interface OnLoadMoreListener {// 加载更多回调接口
		public void onLoadMore();
	}

	/**
	 * 初始化
	 */
	public PageLoadListView(Context context) {
		super(context);
		initFooter(context);
	}

	/**
	 * 初始化
	 */
	public PageLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	/**
	 * 初始化
	 */
	public PageLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	/**
	 * 初始化作用
	 */
	private void initFooter(Context context) {

		// Uses super because this class's setOnScrollListener only stores the caller's listener
		// and never registers it with the list.
		super.setOnScrollListener(this);

		footerLayout = new LinearLayout(context);

		final LayoutInflater inflater = LayoutInflater.from(context);

		loadingView = inflater.inflate(AppResources.layout.view_foot_loading,
				footerLayout, false);
		ProgressWheel progressWheel = ((ProgressWheel) loadingView
				.findViewById(AppResources.id.progress_bar));
		// The inflated loading layout must contain a ProgressWheel with this id.
		progressWheel.setBarColor(0xFF503CCC);

		loadingView.setVisibility(View.GONE);
		footerLayout.addView(loadingView);

		endView = inflater.inflate(AppResources.layout.view_foot_end,
				footerLayout, false);
		footerLayout.addView(endView);
		endView.setVisibility(View.GONE);

		// Added as a non-selectable footer with no data object; as a footer it counts in the
		// totalItemCount that onScroll receives.
		super.addFooterView(footerLayout, null, false);

	}

	/**
	 * 作用:显示加载动画
	 */
	public void showLoading() {
		if (loadingView != null && loadingView.getVisibility() != VISIBLE) {
			loadingView.setVisibility(VISIBLE);
		}

		if (endView != null && endView.getVisibility() != View.GONE) {
			endView.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取res/layout/view_foot_end布局
	 */
	public View getDefEnd() {
		return endView;
	}

	/**
	 * 作用:显示–完成动画
	 */
	public void showEndView() {
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}

		if (endView != null && endView.getVisibility() != VISIBLE) {
			endView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 作用: 隐藏-完成动画
	 */
	public void hideEndView() {
		if (endView != null && endView.getVisibility() != View.GONE) {
			endView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取容器
	 */
	public LinearLayout getFooterLayout() {
		return footerLayout;
	}

	/**
	 * 向容器添加view
	 */
	@Override
	public void addFooterView(View v) {
		// Replaces the container's contents instead of adding a list footer; the loading and end
		// views leave the footer, though showLoading and showEndView still set their visibility.
		footerLayout.removeAllViews();
		footerLayout.addView(v);
	}

	/**
	 * 是否正在加载
	 */
	public void setLoading(boolean loding) {
		isLoading = loding;
	}

	/**
	 * 设置加载更多监听器
	 */
	public void setPageLoadListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * 设置监听器
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}

	/**
	 * 滑动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}

	}

	/**
	 * 滑动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 调用用户设置的scroll
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		// Example: total 20, first 12, visible 7 leaves 20 - 12 - 7 = 1 row below the window,
		// under 2, so loading starts; a list that fits on one screen never triggers.
		if (!isLoading && visibleItemCount > 0) {// 当前是否处于加载状态
			if (totalItemCount > visibleItemCount) {
				if (totalItemCount - firstVisibleItem - visibleItemCount < 2) {
					// isLoading is false inside this guard, so this sets it true; no further
					// onLoadMore fires until setLoading(false).
					isLoading = !isLoading;
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMore(); // 调用加载更多回调接口
					}
				}

			}

		}
	}
}
