/*
 * Shows one paged list of follow relations (request type 2) with pull-to-refresh and load-more.
 * Every resume and every pull-down reloads from page 1, and scrolling to the end asks for the next
 * page only while hasMore is set. The presenter answers through showFans. It clears the
 * accumulated items on page 1, appends the new page and hands the list to the adapter. It then
 * recomputes hasMore from the reported total and switches between the list and an empty-state
 * layout.
 */
package com.obrodor.dsx.modules.mineFans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxOtherFansData;
import com.obrodor.dsx.beans.DsxOtherPersonFollowFansData;
import com.obrodor.dsx.modules.mineFans.adapter.FollowFansAdapter;
import com.obrodor.dsx.modules.mineFans.presenter.FansPresenter;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

public class FollowMyFragment extends BaseFragment implements FansPresenter.FansView, PageLoadListView.OnLoadMoreListener {

    private View rootView;
    private FansPresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private PageLoadListView listView;
    private FollowFansAdapter adapter;

    /**
     * Page of the latest request; it is advanced before requesting, so showFans can treat page 1
     * as a fresh load.
     */
    private int page;
    /**
     * Every page received since the last reload, in arrival order, passed whole to the adapter
     * each time.
     */
    private List<DsxOtherPersonFollowFansData> items = new ArrayList<>();
    private int pageSize = 20;
    private int type = 2;
    private int total = 0;
    private boolean hasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_follow_my, container, false);
        presenter = new FansPresenter(getBaseActivity(), this);

        refreshLayout = rootView.findViewById(R.id.other_follow_refresh);
        listView = rootView.findViewById(R.id.other_follow_pageList);

        refreshLayout.setColorSchemeResources(R.color.colorPurple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        adapter = new FollowFansAdapter(getBaseActivity(), listView);
        listView.setAdapter(adapter);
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
        // Resuming always reloads from page 1, discarding the pages loaded before.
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

    @Override
    public void onLoadMore() {
        if (hasMore) {
            loadMore();
        }
    }

    @Override
    public void showFans(DsxOtherFansData data) {
        // The empty state is used when the server reports a total of zero or the first page comes
        // back empty.
        if (data.total == 0 || (data.list.size() == 0 && page == 1)) {
            LinearLayout emptyLayout = rootView.findViewById(R.id.mine_fans_empty);
            TextView textView = rootView.findViewById(R.id.tv_fans_empty_des);
            textView.setText(getText(R.string.mine_follow_my_empty));
            listView.setEmptyView(emptyLayout);
        } else {
            LinearLayout emptyLayout = rootView.findViewById(R.id.mine_fans_empty);
            emptyLayout.setVisibility(View.GONE);
        }
        // A page-1 response replaces earlier results instead of appending to them.
        if (page == 1) {
            items.clear();
            adapter.clear();
        }
        total = data.total;
        items.addAll(data.list);
        adapter.setItems(items);

        // Example with total 45 and pageSize 20: after pages 1, 2 and 3, items holds 20, 40 and
        // 45, so hasMore is true, true, then false.
        if (items.size() < total) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        // Stops the pull-to-refresh spinner after both reloads and later pages.
        refreshLayout.setRefreshing(false);
        // The end marker appears only once everything is loaded and at least one item exists.
        if (listView != null && !hasMore && items.size() > 0) {
            listView.showEndView();
        }
    }

    @Override
    public void appendFans(DsxOtherFansData data) {

    }

    @Override
    public void showLoading() {
        listView.setLoading(true);
    }

    @Override
    public void hideLoading() {
        listView.setLoading(false);
    }

}
