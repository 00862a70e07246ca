/*
 * Shows the signed-in user's own asked topics as a paged list with pull-to-refresh and load-more.
 * onCreateView wires the list, a UserTopicLoader that calls back into this fragment, and a
 * broadcast receiver, then asks the loader for cached topics. onResume, a pull and a publish or
 * delete broadcast all call loadFirstPage, while the list's load-more callback calls loadNextPage;
 * both set pageIndex before requestPage. onTopicsWithTotals reads that same field to decide
 * whether to replace or append, recomputes hasMore from the server total and pushes the totals up
 * to the parent page.
 */
package com.obrodor.dsx.modules.mine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxMineAsk;
import com.obrodor.dsx.beans.DsxUserAskEmpty;
import com.obrodor.dsx.beans.DsxUserTopic;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.modules.mine.content.UserTopicLoader;
import com.obrodor.dsx.modules.mine.widget.MineAskAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MineAskFragment extends BaseFragment implements AbsListView.OnScrollListener, UserTopicLoader.TopicListener, PageLoadListView.OnLoadMoreListener {

    /**
     * Created in onCreateView; its results come back through onTopicsLoaded and
     * onTopicsWithTotals.
     */
    private UserTopicLoader askPresenter;

    private SwipeRefreshLayout refreshLayout;
    private MineAskAdapter askAdapter;
    private PageLoadListView listView;

    private int pageIndex = 1;                  //当前页码
    private int pageSize = 10;                  //每页数量
    /**
     * Holds topic_total from the latest response; hasMore stays true while the accumulated list is
     * shorter than it.
     */
    private int totalCount = 0;                 //接口返回的总条数
    private boolean hasMore = false;             //是否还有更多

    /**
     * Backs the adapter and the click handler; click positions index into it, so it must stay in
     * step with what the adapter shows.
     */
    private List<DsxMineAsk> askList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mine_ask, container, false);
        askPresenter = new UserTopicLoader(getBaseActivity(), this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mine_ask_refreshLayout);
        listView = (PageLoadListView) rootView.findViewById(R.id.mine_ask_pageList);
        refreshLayout.setColorSchemeResources(R.color.colorPurple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                loadFirstPage();
            }
        });

        askAdapter = new MineAskAdapter(getBaseActivity());
        listView.setAdapter(askAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPageLoadListener(this);
        listView.setOnScrollListener(this);
        // Registered on the activity here and unregistered in onDestroyView, so each created view
        // holds exactly one registration.
        registerRefreshReceiver();
        // Cached topics are only applied if no network page has filled askList yet, as checked in
        // onTopicsLoaded.
        askPresenter.loadCachedTopics();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, so returning from another screen replaces the list with
        // fresh rows.
        loadFirstPage();
    }

    public void loadFirstPage() {

        // When logged out, no request is made and the refresh indicator is stopped.
        if (!UserManager.getInstance().isLoggedIn()) {
            //用户未登录
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        Logger.log("zsf", "loadFirstPage...");
        // Resetting to 1 makes onTopicsWithTotals clear the old rows instead of appending to them.
        pageIndex = 1;
        if (listView != null) {
            listView.setLoading(true);
        }
        requestPage();
    }

    public void loadNextPage() {
        Logger.log("zsf", "loadNextPage...");
        // Incremented before the request, so when the response arrives pageIndex is above 1 and
        // the rows are appended.
        pageIndex = pageIndex + 1;
        requestPage();
    }

    private void requestPage() {
        askPresenter.loadTopics("", pageIndex, pageSize);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //列表滑动时恢复下拉刷新
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onTopicsLoaded(List<DsxUserTopic> list) {
        if (list != null && list.size() > 0) {
            // Skipped once askList has rows, so cached data never overwrites or duplicates rows
            // already loaded from the network.
            if (askList != null && askList.size() == 0) {
                askList.addAll(list);
                askAdapter.setAsks(askList);
            }
        }
    }

    @Override
    public void onTopicsWithTotals(List<DsxUserTopic> topics, DsxUserTotals totals) {
        Logger.log("zsf", "getUserTopicListSuccess...topics count is " + topics.size());

        // Decided from the current field, so any response that arrives while pageIndex is 1
        // replaces the list.
        if (pageIndex == 1) {
            //刷新
            askList.clear();
            askAdapter.clear();
        }

        totalCount = totals.topic_total;
        askList.addAll(topics);
        askAdapter.setAsks(askList);

        // Example with topic_total 25 and pageSize 10: after pages 1, 2 and 3 the list holds 10,
        // 20 and 25 rows, so hasMore is true, true, then false.
        if (askList.size() < totalCount) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        Logger.log("zsf", "hasMore is " + hasMore);

        refreshLayout.setRefreshing(false);
        if (listView != null) {
            listView.setLoading(false);

            // The end marker appears only when everything is loaded and at least one row exists;
            // an empty result hides it.
            if (!hasMore && askList.size() > 0) {
                listView.showEndView();
            } else {
                listView.hideEndView();
            }
        }

        // The same totals go to whichever of the two host pages contains this fragment; any other
        // parent gets nothing.
        if (getParentFragment() instanceof MineFragment) {
            ((MineFragment) getParentFragment()).updateTotals(totals);
        } else if (getParentFragment() instanceof MineProfileFragment) {
            ((MineProfileFragment) getParentFragment()).updateTotals(totals);
        }

        // With no topics, a DsxUserAskEmpty placeholder is appended to both the adapter and
        // askList so that click positions stay aligned.
        if (totalCount == 0) {
            //显示无数据
            listView.setNestedScrollingEnabled(false);
            DsxUserAskEmpty empty = new DsxUserAskEmpty();
            askAdapter.addAsk(empty);
            askList.add(empty);
        } else {
            listView.setNestedScrollingEnabled(true);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows whose getType() is 0 are cast to DsxUserTopic and opened; any other row
            // kind is ignored.
            if (askList.get(position).getType() == 0) {
                DsxUserTopic topic = (DsxUserTopic)askList.get(position);
                AppNavigator.openTopicDetailById(getBaseActivity(), topic.topic_id);
            }
        }
    };

    @Override
    public void onLoadMore() {
        Logger.log("zsf", "onNextPage...");
        // Load-more requests are ignored once the list has reached topic_total.
        if (hasMore) {
            loadNextPage();
        }
    }

    private BaseBroadCastReceiver refreshReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            // A publish and a topic deletion both change the user's list, so it is reloaded from
            // page 1.
            if ("com.obrodor.dsx.PUBLIC_SUCCESS".equals(action)
                    || "com.obrodor.dsx.DELETE_TOPIC".equals(action)) {
                loadFirstPage();
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrodor.dsx.PUBLIC_SUCCESS");
        filter.addAction("com.obrodor.dsx.DELETE_TOPIC");
        getBaseActivity().registerReceiver(refreshReceiver, filter);
    }
    private void unregisterRefreshReceiver() {
        // Must run only after registerRefreshReceiver, because Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        getBaseActivity().unregisterReceiver(refreshReceiver);
    }
}
