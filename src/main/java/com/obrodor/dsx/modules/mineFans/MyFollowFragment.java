/*
 * Shows a paged list of follow relations (request type 1) with pull-to-refresh and load-more, plus
 * a recommendation list used when that list is empty. Each resume and pull-down reloads page 1,
 * and scrolling to the end loads the next page while hasMore is set. showFans merges each page
 * into items and recomputes hasMore from the total. When the first page is empty, it shows the
 * empty layout, a description and a divider, and calls requestRecommend. appendFans fills the
 * separate recommendation adapter from data.list.
 */
package com.obrodor.dsx.modules.mineFans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxOtherFansData;
import com.obrodor.dsx.beans.DsxOtherPersonFollowFansData;
import com.obrodor.dsx.modules.mineFans.adapter.FansAdapter;
import com.obrodor.dsx.modules.mineFans.adapter.PersonFollowFansAdapter;
import com.obrodor.dsx.modules.mineFans.presenter.FansPresenter;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MyFollowFragment extends BaseFragment implements FansPresenter.FansView, PageLoadListView.OnLoadMoreListener {

    private View rootView;
    private FansPresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private PageLoadListView listView;
    private PersonFollowFansAdapter adapter;

    private int page;
    private List<DsxOtherPersonFollowFansData> items = new ArrayList<>();
    private int pageSize = 20;
    private int type = 1;
    private int total = 0;
    private boolean hasMore = false;
    private ListView recommendList;
    /**
     * Adapter of the recommendation list, filled only by appendFans.
     */
    private FansAdapter recommendAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_my_follow, container, false);
        presenter = new FansPresenter(getBaseActivity(), this);

        refreshLayout = rootView.findViewById(R.id.other_follow_refresh);
        listView = rootView.findViewById(R.id.other_follow_pageList);
        recommendList = rootView.findViewById(R.id.lv_recommend);

        refreshLayout.setColorSchemeResources(R.color.colorPurple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        adapter = new PersonFollowFansAdapter(getBaseActivity(), listView);
        listView.setAdapter(adapter);

        recommendAdapter = new FansAdapter(getBaseActivity());
        recommendList.setAdapter(recommendAdapter);
        // Load-more applies to the follow list only; the recommendation list has no paging.
        listView.setPageLoadListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    public void reload() {
        page = 1;
        requestData();
    }

    public void loadMore() {
        page++;
        requestData();
    }

    private void requestData() {
        presenter.loadFansPage(null, page, pageSize, type);
    }

    private void requestRecommend() {
        // Recommendations are requested only from showFans, when the follow list turns out empty.
        presenter.loadMyFans();
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            loadMore();
        }
    }

    @Override
    public void showFans(DsxOtherFansData data) {
        // Empty means a total of zero or an empty first page; each such reload asks for
        // recommendations again.
        if (data.total == 0 || (data.list.size() == 0 && page == 1)) {
            LinearLayout emptyLayout = rootView.findViewById(R.id.fans_empty);
            TextView recommendDesView = rootView.findViewById(R.id.tv_recommend_des);
            View emptyLineView = rootView.findViewById(R.id.view_empty_line);
            emptyLineView.setVisibility(View.VISIBLE);
            recommendDesView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Besides being made visible here, the layout is registered as the list's empty view.
            listView.setEmptyView(emptyLayout);
            requestRecommend();
        } else {
            LinearLayout emptyLayout = rootView.findViewById(R.id.fans_empty);
            TextView recommendDesView = rootView.findViewById(R.id.tv_recommend_des);
            View emptyLineView = rootView.findViewById(R.id.view_empty_line);
            // With results present, the empty layout, description and divider are all hidden,
            // undoing an earlier empty state.
            emptyLineView.setVisibility(View.GONE);
            recommendDesView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
        // Page 1 replaces the accumulated items; later pages add to them.
        if (page == 1) {
            items.clear();
            adapter.clear();
        }
        total = data.total;
        items.addAll(data.list);
        adapter.setItems(items);

        // Example with total 25 and pageSize 20: page 1 gives 20 items and hasMore true; page 2
        // brings the count to 25 and hasMore false.
        if (items.size() < total) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        refreshLayout.setRefreshing(false);
        // The end marker appears only after the last page, and only when the list is not empty.
        if (listView != null && !hasMore && items.size() > 0) {
            listView.showEndView();
        }
    }

    @Override
    public void appendFans(DsxOtherFansData data) {
        // A null response or a missing adapter leaves the recommendation list unchanged.
        if (recommendAdapter != null && data != null) {
            recommendAdapter.setItems(data.list);
        }
    }

    @Override
    public void showLoading() {
        // The loading state applies to the paged follow list, not the recommendation list.
        listView.setLoading(true);
    }

    @Override
    public void hideLoading() {
        listView.setLoading(false);
    }

}
