/*
 * Lists, page by page, the entries the server returns for type 1 for the user whose uuid the host
 * activity's Intent carries; it fills page 0 of the follow pager. refresh restarts at page 1 on
 * every onResume and swipe-to-refresh, and onLoadMore requests the next page only while hasMore is
 * set. Results arrive through the FansRequest callbacks: showLoading and hideLoading toggle the
 * list's loading state, and onFansLoaded merges each page into items and derives hasMore from the
 * reported total.
 */
package com.obrodor.dsx.modules.fans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxOtherFansData;
import com.obrodor.dsx.beans.DsxOtherPersonFollowFansData;
import com.obrodor.dsx.modules.fans.adapter.FollowFansAdapter;
import com.obrodor.dsx.modules.fans.request.FansRequest;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

public class OtherFollowFragment extends BaseFragment implements FansRequest.Callback, PageLoadListView.OnLoadMoreListener {

   private View rootView;
   private FansRequest request;
   private SwipeRefreshLayout refreshLayout;
   private PageLoadListView listView;
   private FollowFansAdapter adapter;
   private List<DsxOtherPersonFollowFansData> items = new ArrayList<>();
   private int page;
   private int pageSize = 20;
   private int total = 0;
   /**
    * Type 1 is sent to the server for this list; OtherFansFragment sends 2 instead.
    */
   private int type = 1;
   private String uuid;
   private boolean hasMore = false;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_other_fans_view, container, false);
      request = new FansRequest(getBaseActivity(), this);
      refreshLayout = rootView.findViewById(R.id.other_follow_refresh);
      listView = rootView.findViewById(R.id.other_follow_pageList);
      refreshLayout.setColorSchemeResources(R.color.colorPurple);
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            refresh();
         }
      });
      adapter = new FollowFansAdapter(getBaseActivity(), listView);
      listView.setAdapter(adapter);
      listView.setPageLoadListener(this);
      uuid = getBaseActivity().getIntent().getStringExtra("uuid");
      return rootView;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
   }

   @Override
   public void onResume() {
      super.onResume();
      refresh();
   }

   public void refresh() {
      page = 1;
      requestData();
   }

   public void loadMore() {
      // Incrementing first means the reply is treated as a later page and appended to what is
      // already shown.
      page++;
      requestData();
   }

   private void requestData() {
      request.requestFans(uuid, page, pageSize, type);
   }

   @Override
   public void onLoadMore() {

      if (hasMore) {
         loadMore();
      }
   }

   @Override
   public void onFansLoaded(DsxOtherFansData data) {
      int mListSize = data.list.size();
      // With a total of 0, or an empty first page, the list's empty view is attached; otherwise it
      // is hidden. data.list is read before anything else and must not be null.
      if (data.total == 0 || (mListSize == 0 && page == 1)) {
         LinearLayout empty = rootView.findViewById(R.id.fans_empty);
         listView.setEmptyView(empty);
      } else {
         LinearLayout empty = rootView.findViewById(R.id.fans_empty);
         empty.setVisibility(View.GONE);
      }


      // A first-page reply clears both this list and the adapter, so pulling to refresh replaces
      // rather than duplicates rows.
      if (page == 1) {
         items.clear();
         adapter.clear();
      }
      total = data.total;
      items.addAll(data.list);
      adapter.setItems(items);
      // Example with pageSize 20 and total 30: page 1 leaves 20 items, below 30, so hasMore is
      // true. Page 2 adds 10 and reaches 30, so hasMore turns false and the end view appears.
      if (items.size() < total) {
         hasMore = true;
      } else {
         hasMore = false;
      }
      refreshLayout.setRefreshing(false);

      if (null != listView && !hasMore && items.size() > 0) {
         listView.showEndView();
      }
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
