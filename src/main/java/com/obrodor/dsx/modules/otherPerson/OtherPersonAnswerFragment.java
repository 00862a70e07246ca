/*
 * Shows a paged list of the viewed user's answers inside OtherPersonFragment. A TopicArticleLoader
 * fetches pages for the user id read from the parent. onArticlesWithTotals merges each page into
 * items, which the adapter mirrors, and compares the row count with the reported total to decide
 * whether onLoadMore may fetch another page. Pull-to-refresh, onViewCreated and onResume all
 * restart at page 1, and each response's totals are passed back to the parent for display.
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
import com.obrodor.dsx.beans.DsxMineAnswer;
import com.obrodor.dsx.beans.DsxRecommendTopic;
import com.obrodor.dsx.beans.DsxUserTopicArticle;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.modules.mine.content.TopicArticleLoader;
import com.obrodor.dsx.modules.otherPerson.adapter.MineAnswerAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

public class OtherPersonAnswerFragment extends BaseFragment implements AbsListView.OnScrollListener, TopicArticleLoader.ArticleListener, PageLoadListView.OnLoadMoreListener {

	private PageLoadListView listView;
	/**
	 * Page numbers start at 1; reload resets this to 1 and loadNextPage increments it before
	 * requesting.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private MineAnswerAdapter adapter;
	private int totalCount = 0;
	private boolean hasMore = false;
	private TopicArticleLoader presenter;
	private View rootView;
	private String userId;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Rows accumulated across pages; click positions index into this list, and it is cleared only
	 * when a page-1 response arrives.
	 */
	private List<DsxMineAnswer> items = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_other_person_empty, container, false);
		presenter = new TopicArticleLoader(getBaseActivity(), this);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mine_praise_refreshLayout);
		listView = (PageLoadListView) rootView.findViewById(R.id.mine_praise_pageList);
		refreshLayout.setColorSchemeResources(R.color.colorPurple);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});

		adapter = new MineAnswerAdapter(getBaseActivity(), listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setPageLoadListener(this);
		listView.setOnScrollListener(this);
		// The parent must be an OtherPersonFragment or this cast throws; the id is read once here
		// and reused for every later request.
		userId = ((OtherPersonFragment) getParentFragment()).getUuid();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		reload();
		requestData();
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	/**
	 * Also the pull-to-refresh handler; the list's loading state is switched on before the page-1
	 * request goes out.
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
		presenter.loadArticles(userId, pageIndex, pageSize);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
		@Override
		protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
			DsxUserTopicArticle it = (DsxUserTopicArticle) items.get(position);
			AppNavigator.openArticleDetail(getBaseActivity(), it.article_id, it.topic);
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change re-enables pull-to-refresh.
		refreshLayout.setEnabled(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Only onArticlesWithTotals fills the list; this callback does nothing.
	 */
	@Override
	public void onArticlesLoaded(List<DsxUserTopicArticle> articles) {
	}

	@Override
	public void onRecommendedTopicsLoaded(List<DsxRecommendTopic> topics, int totalCount) {
		if (topics != null && topics.size() > 0) {
			adapter.appendTopics(topics);
			items.addAll(topics);
		}
	}

	@Override
	public void onArticlesWithTotals(List<DsxUserTopicArticle> articles, DsxUserTotals mineInfo) {
		// An empty first page gets the shared placeholder, filled with answer art and text and
		// padded 215dp at the bottom, as the list's empty view; any other result hides the
		// placeholder.
		if (articles.size() == 0 && pageIndex == 1) {
			View emptyView = rootView.findViewById(R.id.other_empty);
			emptyView.setPadding(0, 0, 0, AndroidUtils.dpToPx(getContext(), 215f));
			((ImageView) emptyView.findViewById(R.id.iv_other_empty_img)).setImageDrawable(getResources().getDrawable(R.drawable.empty_answer));
			((TextView) emptyView.findViewById(R.id.tv_other_empty_des)).setText(R.string.third_answer);
			listView.setEmptyView(emptyView);
		} else {
			rootView.findViewById(R.id.other_empty).setVisibility(View.GONE);
		}
		// A page-1 response replaces earlier rows instead of appending, so a refresh does not
		// duplicate them.
		if (pageIndex == 1) {
			items.clear();
			adapter.clear();
		}
		totalCount = mineInfo.article_total;
		items.addAll(articles);
		adapter.setAnswers(items);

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

		if (getParentFragment() instanceof OtherPersonFragment) {
			((OtherPersonFragment) getParentFragment()).showTotals(mineInfo);
		}
	}

	@Override
	public void onLoadMore() {
		// Once the list holds the full total, reaching the bottom sends no request.
		if (hasMore) {
			loadNextPage();
		}
	}
}
