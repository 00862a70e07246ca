/*
 * Shows a paged list of the viewed user's questions inside OtherPersonFragment, backed by a
 * UserTopicLoader. Each onTopicsWithTotals response either replaces (page 1) or extends items,
 * hands the whole list to the adapter, and sets hasMore from topic_total, which gates onLoadMore.
 * Refresh, onViewCreated and onResume each restart from page 1. After each response the parent
 * receives the totals, and nested scrolling is switched on once the total is non-zero.
 */
package com.obrodor.dsx.modules.otherPerson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxMineAsk;
import com.obrodor.dsx.beans.DsxUserTopic;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.modules.mine.content.UserTopicLoader;
import com.obrodor.dsx.modules.otherPerson.adapter.MineAskAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

public class OtherPersonAskFragment extends BaseFragment implements AbsListView.OnScrollListener, UserTopicLoader.TopicListener, PageLoadListView.OnLoadMoreListener {
	private PageLoadListView listView;
	/**
	 * 1-based; reload resets it and loadNextPage advances it by one before each request.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private MineAskAdapter adapter;
	private int totalCount = 0;
	private boolean hasMore = false;
	private UserTopicLoader presenter;
	private View rootView;
	private String userId;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Rows from every page received since the last page-1 response; item clicks index into it by
	 * position.
	 */
	private List<DsxMineAsk> items = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_other_person_empty, container, false);
		presenter = new UserTopicLoader(getBaseActivity(), this);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mine_praise_refreshLayout);
		listView = (PageLoadListView) rootView.findViewById(R.id.mine_praise_pageList);
		refreshLayout.setColorSchemeResources(R.color.colorPurple);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
		adapter = new MineAskAdapter(getBaseActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setPageLoadListener(this);
		listView.setOnScrollListener(this);
		// Requires the parent to be an OtherPersonFragment, otherwise the cast throws; the initial
		// id comes from it here.
		userId = ((OtherPersonFragment) getParentFragment()).getUuid();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	/**
	 * Serves pull-to-refresh, view creation and resume alike, marking the list as loading first.
	 */
	public void reload() {
		pageIndex = 1;
		if (null != listView) {
			listView.setLoading(true);
		}
		requestData();
	}

	public void loadNextPage() {
		pageIndex++;
		requestData();
	}

	private void requestData() {
		presenter.loadTopics(userId, pageIndex, pageSize);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
		@Override
		protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows whose type is 0 open a topic detail; taps on any other type do nothing.
			if (items.get(position).getType() == 0) {
				DsxUserTopic it = (DsxUserTopic) items.get(position);
				AppNavigator.openTopicDetailById(getBaseActivity(), it.topic_id);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		refreshLayout.setEnabled(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onTopicsLoaded(List<DsxUserTopic> topics) {
	}

	@Override
	public void onTopicsWithTotals(List<DsxUserTopic> topics, DsxUserTotals mineInfo) {
		Logger.log("topics.size() == 0" + topics.size());
		// With no questions on the first page, the shared placeholder shows ask art and text with
		// 215dp bottom padding as the empty view; otherwise it is hidden.
		if (topics.size() == 0 && pageIndex == 1) {
			View emptyView = rootView.findViewById(R.id.other_empty);
			emptyView.setPadding(0, 0, 0, AndroidUtils.dpToPx(getContext(), 215f));
			((ImageView) emptyView.findViewById(R.id.iv_other_empty_img)).setImageResource(R.drawable.empty_ask);
			((TextView) emptyView.findViewById(R.id.tv_other_empty_des)).setText(R.string.third_ask);
			listView.setEmptyView(emptyView);
		} else {
			rootView.findViewById(R.id.other_empty).setVisibility(View.GONE);
		}
		// Page 1 starts the list over, so refreshing does not repeat rows.
		if (pageIndex == 1) {
			items.clear();
			adapter.clear();
		}
		totalCount = mineInfo.topic_total;
		items.addAll(topics);
		adapter.setAsks(items);

		// judge whether has more items
		if (items.size() < totalCount) {
			hasMore = true;
		} else {
			hasMore = false;
		}

		// update UI
		refreshLayout.setRefreshing(false);
		if (null != listView) {
			listView.setLoading(false);
			if (!hasMore && items.size() > 0) {
				listView.showEndView();
			}
		}

		// The uuid is re-read from the parent after every response, so later page requests use the
		// parent's current id. A reply that arrives after the parent is gone skips both.
		if (getParentFragment() instanceof OtherPersonFragment) {
			OtherPersonFragment fragment = (OtherPersonFragment) getParentFragment();
			fragment.showTotals(mineInfo);
			this.userId = fragment.getUuid();
		}
		// Nested scrolling is only ever turned on, never off, in this class, and only when the
		// user has at least one question.
		if (totalCount != 0) {
			listView.setNestedScrollingEnabled(true);
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more is a no-op after the last page.
		if (hasMore) {
			loadNextPage();
		}
	}
}
