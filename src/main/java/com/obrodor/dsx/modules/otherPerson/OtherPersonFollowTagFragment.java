/*
 * Lists the tags the viewed user follows, paged by a FollowTagPresenter built from the uuid
 * argument. The presenter drives this view through showLoading, hideLoading, showTags, showEmpty
 * and showTotals, while the fragment only forwards refresh, pull-to-refresh and load-more
 * requests. A header above the list holds the topic and tag count buttons and the empty
 * placeholder, and its topic button asks the parent OtherPersonFollowFragment to swap to the topic
 * tab. Tapping a tag opens a detail screen chosen by the tag's gsystem_type.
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
import com.obrodor.dsx.beans.DsxFollowTag;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.modules.mine.MineFragment;
import com.obrodor.dsx.modules.otherPerson.adapter.FollowTagAdapter;
import com.obrodor.dsx.modules.otherPerson.presenter.FollowTagPresenter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.List;

public class OtherPersonFollowTagFragment extends BaseFragment implements FollowTagPresenter.FollowTagView, PageLoadListView.OnLoadMoreListener {

	private FollowTagPresenter presenter;
	private PageLoadListView listView;
	private FollowTagAdapter adapter;
	private TextView topicTab;
	private TextView tagTab;
	private SwipeRefreshLayout refreshLayout;
	private View emptyView;
	private String uuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uuid = getArguments().getString("uuid");
		// Built once per fragment instance; onCreateView asks it to refresh each time the view is
		// recreated.
		presenter = new FollowTagPresenter(getBaseActivity(), uuid, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_other_person_follow_tag, container, false);

		initViews(rootView, inflater);
		presenter.refresh();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The presenter logs its page event whenever this view is destroyed.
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
		listView = (PageLoadListView) parentView.findViewById(R.id.follow_tag_list);
		View header = inflater.inflate(R.layout.view_header_other_follow_tag, listView, false);
		topicTab = (TextView) header.findViewById(R.id.follow_btn_topic);
		tagTab = (TextView) header.findViewById(R.id.follow_btn_tag);
		topicTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment fragment = getParentFragment();
				if (fragment instanceof OtherPersonFollowFragment) {
					((OtherPersonFollowFragment) fragment).showTab("topic");
				}
			}
		});
		listView.setPageLoadListener(this);
		listView.setOnItemClickListener(itemClickListener);
		// The header is added before setAdapter, which older platform versions require. The list
		// then wraps the adapter, so position 0 is the header, whose item is the null passed here.
		listView.addHeaderView(header, null, true);
		adapter = new FollowTagAdapter(getBaseActivity());
		listView.setAdapter(adapter);
		// The empty placeholder sits inside the header, so it is toggled by visibility instead of
		// being set as the list's empty view.
		emptyView = header.findViewById(R.id.empty_view_layout);
	}

	public void updateCounts(DsxUserTotals totals) {
		if (topicTab != null) {
			topicTab.setText(AppContext.getContext().getString(R.string.mine_follow_topic_count,String.valueOf(totals.follow_topic_total)));
		}
		if (tagTab != null) {
			tagTab.setText(AppContext.getContext().getString(R.string.mine_follow_tag_count, String.valueOf(totals.follow_tag_total)));
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
		@Override
		protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The wrapped adapter maps positions past the header; tapping the header yields null,
			// which the check skips.
			DsxFollowTag tag = (DsxFollowTag) parent.getAdapter().getItem(position);
			if (tag != null) {
				DsxTag tp = new DsxTag();
				tp.type = tag.type;
				tp.tag_id = tag.tag_id;
				tp.tag_name = tag.tag_name;
				// gsystem_type "0", "1" and "2" open company, industry and function detail by id
				// and type; any other value, null included, opens the tag topic detail with the
				// DsxTag copy.
				if ("0".equals(tag.gsystem_type)) {
					AppNavigator.openCompanyDetail(getBaseActivity(), tp.tag_id, String.valueOf(tp.type));
				} else if ("1".equals(tag.gsystem_type)) {
					AppNavigator.openIndustryDetail(getBaseActivity(), tp.tag_id, String.valueOf(tp.type));
				} else if ("2".equals(tag.gsystem_type)) {
					AppNavigator.openFunctionDetail(getBaseActivity(), tp.tag_id, String.valueOf(tp.type));
				} else {
					AppNavigator.openTagTopicDetail(getBaseActivity(), tp);
				}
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
	public void showTags(List<DsxFollowTag> tags, int page) {
		// Rows only hide the placeholder here; showEmpty is what shows it again.
		if (tags.size() > 0) {
			emptyView.setVisibility(View.GONE);
		}
		// Page 1 replaces the rows; later pages append.
		if (page == 1) {
			adapter.clear();
		}
		adapter.addItems(tags);
	}

	@Override
	public void showTotals(DsxUserTotals totals) {
		if (totals == null) {
			return;
		}
		updateCounts(totals);
		// getFragmentManager is the manager holding this fragment, so this searches its siblings
		// and updates only the first MineFragment found.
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
		if (presenter != null) {
			presenter.loadNextPage();
		}
	}
}
