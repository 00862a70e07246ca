/*
 * Lists the topics the viewed user follows, with paging and loading state owned by a
 * FollowTopicPresenter created from the uuid argument. The presenter calls back into showLoading,
 * hideLoading, showTopics, showEmpty and showTotals; the fragment forwards refresh,
 * pull-to-refresh and load-more to it. A list header carries the topic and tag count buttons and
 * the empty placeholder, and tapping the tag button makes the parent OtherPersonFollowFragment
 * switch to the tag tab. Tapping a row opens that topic's detail screen.
 */
package com.obrodor.dsx.modules.otherPerson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxFollowTopic;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.modules.mine.MineFragment;
import com.obrodor.dsx.modules.otherPerson.adapter.FollowTopicAdapter;
import com.obrodor.dsx.modules.otherPerson.presenter.FollowTopicPresenter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.List;

public class OtherPersonFollowTopicFragment extends BaseFragment implements FollowTopicPresenter.FollowTopicView, PageLoadListView.OnLoadMoreListener {
	private FollowTopicPresenter presenter;
	private PageLoadListView listView;
	private FollowTopicAdapter adapter;
	private TextView topicTab;
	private TextView tagTab;
	private View emptyView;
	private SwipeRefreshLayout refreshLayout;
	private String uuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uuid = getArguments().getString("uuid");
		// The fragment must have been given arguments; the presenter lives for the whole fragment,
		// while onCreateView refreshes it for each new view.
		presenter = new FollowTopicPresenter(getBaseActivity(), uuid, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_other_person_follow_topic, container, false);
		initViews(rootView, inflater);
		presenter.refresh();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view teardown triggers the presenter's page event log.
		presenter.logPageEvent();
	}

	private void initViews(View parentView, LayoutInflater inflater) {
		refreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.mine_follow_refresh);
		refreshLayout.setColorSchemeResources(R.color.colorPurple);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				presenter.reload();
			}
		});

		listView = (PageLoadListView) parentView.findViewById(R.id.follow_topic_list);
		View header = inflater.inflate(R.layout.view_header_other_follow_topic, listView, false);
		topicTab = (TextView) header.findViewById(R.id.follow_btn_topic);
		tagTab = (TextView) header.findViewById(R.id.follow_btn_tag);
		tagTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment fragment = getParentFragment();
				if (fragment instanceof OtherPersonFollowFragment) {
					((OtherPersonFollowFragment) fragment).showTab("tag");
				}
			}
		});
		listView.setPageLoadListener(this);
		listView.setOnItemClickListener(itemClickListener);
		// The header must be attached before setAdapter on older platform versions; afterwards
		// position 0 belongs to the header, whose data is null.
		listView.addHeaderView(header, null, true);
		adapter = new FollowTopicAdapter(getBaseActivity());
		listView.setAdapter(adapter);
		// The placeholder belongs to the header, so showing and hiding it is done through its
		// visibility.
		emptyView = header.findViewById(R.id.empty_view_layout);
	}

	public void updateCounts(DsxUserTotals totals) {
		if (topicTab != null) {
			topicTab.setText(AppContext.getContext().getString(R.string.mine_follow_topic_count, String.valueOf(totals.follow_topic_total)));
		}
		if (tagTab != null) {
			tagTab.setText(AppContext.getContext().getString(R.string.mine_follow_tag_count, String.valueOf(totals.follow_tag_total)));
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
		@Override
		protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list's wrapped adapter accounts for the header, which returns null and is
			// ignored below.
			DsxFollowTopic topic = (DsxFollowTopic) parent.getAdapter().getItem(position);
			if (topic != null) {
				AppNavigator.openTopicDetailById(getBaseActivity(), topic.topic_id);
			}
		}
	};


	@Override
	public void showLoading() {
		if (listView != null) {
			listView.setLoading(true);
		}
	}

	@Override
	public void hideLoading() {
		if (listView != null) {
			listView.setLoading(false);
		}
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void showTopics(List<DsxFollowTopic> topics, int page) {
		// Non-empty results hide the placeholder; only showEmpty makes it visible.
		if (topics.size() > 0) {
			emptyView.setVisibility(View.GONE);
		}
		// The first page clears old rows before adding; other pages extend the list.
		if (page == 1) {
			adapter.clear();
		}
		adapter.addItems(topics);
	}

	@Override
	public void showTotals(DsxUserTotals totals) {
		if (totals == null) {
			return;
		}
		updateCounts(totals);
		// Searches the fragments sharing this fragment's manager and passes the totals to the
		// first MineFragment among them.
		List<Fragment> frag = getFragmentManager().getFragments();
		for (Fragment fragment : frag) {
			if (fragment instanceof MineFragment) {
				((MineFragment) fragment).updateTotals(totals);
				break;
			}
		}
	}

	@Override
	public void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMore() {
		// Guarded so a load-more before onCreate has built the presenter is ignored.
		if (presenter != null) {
			presenter.loadNextPage();
		}
	}
}
