/*
 * Lists, page by page, the entries the server returns for type 2 for the user named by the "uuid"
 * extra of the host activity's Intent. This list fills page 1 of the follow pager. Every onResume
 * and every swipe-to-refresh restarts at page 1, while scrolling to the end asks for the next page
 * only while hasMore is set. FansRequest toggles the list's loading state through showLoading and
 * hideLoading and delivers each page to onFansLoaded. That method merges the page into items,
 * hands the full list to the adapter and recomputes hasMore from the server total.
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

public class OtherFansFragment extends BaseFragment implements FansRequest.Callback, PageLoadListView.OnLoadMoreListener {

   private View rootView;
   private FansRequest request;
   private SwipeRefreshLayout refreshLayout;
   private PageLoadListView listView;
   private FollowFansAdapter adapter;
   private List<DsxOtherPersonFollowFansData> items = new ArrayList<>();
   private int page;
   private int pageSize = 20;
   private int type = 2;
   private int total = 0;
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
      // If the Intent has no "uuid" extra this is null, and it is passed to the request as is.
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
      // The page number is advanced before sending, so onFansLoaded sees a page above 1 and
      // appends instead of replacing.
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
      // The empty view is attached when the server reports no entries at all or the first page
      // comes back empty; otherwise it is hidden. data.list must not be null, since its size is
      // read first.
      if (data.total == 0 || (mListSize == 0 && page == 1)) {
         LinearLayout empty = rootView.findViewById(R.id.fans_empty);
         listView.setEmptyView(empty);
      } else {
         LinearLayout empty = rootView.findViewById(R.id.fans_empty);
         empty.setVisibility(View.GONE);
      }

      // Only the first page wipes the rows kept here and in the adapter, so a refresh never
      // duplicates entries.
      if (page == 1) {
         items.clear();
         adapter.clear();
      }
      total = data.total;
      items.addAll(data.list);
      adapter.setItems(items);
      // Example with pageSize 20 and total 45: after page 1 items holds 20, and after page 2 it
      // holds 40, both below 45, so hasMore stays true. Page 3 brings it to 45, hasMore turns
      // false and the end view is shown.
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
