/*
 * Shows the profile owner's praised items as a paged list that supports pull-to-refresh, and
 * reports the totals that come back to the parent OtherPersonFragment. PraiseLoader makes the
 * requests and calls back into this listener. Page 1 replaces the accumulated list, and later
 * pages append to it. More pages are requested only while the accumulated count is below the
 * reported praise total. Recommended-tag results are added to the same list as marker items.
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
import com.obrodor.dsx.beans.DsxMinePraise;
import com.obrodor.dsx.beans.DsxRecommendTag;
import com.obrodor.dsx.beans.DsxUserPraise;
import com.obrodor.dsx.beans.DsxUserRecommendAllTags;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.modules.mine.content.PraiseLoader;
import com.obrodor.dsx.modules.otherPerson.adapter.PraiseListAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

public class OtherPersonPraiseFragment extends BaseFragment implements
        AbsListView.OnScrollListener, PraiseLoader.PraiseListener, PageLoadListView.OnLoadMoreListener {

    private PraiseLoader praiseLoader;

    private SwipeRefreshLayout refreshLayout;
    private PageLoadListView listView;

    private PraiseListAdapter praiseAdapter;
    private View rootView;

    /**
     * currentPage starts at 1 and goes up by one for each next-page request; pageSize is fixed at
     * 10.
     */
    private int currentPage = 1, pageSize = 10, totalPraises = 0;
    private boolean hasMore = false;

    /**
     * The list given to the adapter holds praise items and also any recommended-tag marker items.
     */
    private List<DsxMinePraise> praises = new ArrayList<>();
    private String userUuid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_other_person_empty, container, false);

        praiseLoader = new PraiseLoader(getBaseActivity(), this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mine_praise_refreshLayout);
        listView = (PageLoadListView) rootView.findViewById(R.id.mine_praise_pageList);

        refreshLayout.setColorSchemeResources(R.color.colorPurple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        praiseAdapter = new PraiseListAdapter(getBaseActivity(), listView);

        listView.setAdapter(praiseAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPageLoadListener(this);
        listView.setOnScrollListener(this);
        // Must be hosted as a child of OtherPersonFragment; the cast throws otherwise.
        userUuid = ((OtherPersonFragment) getParentFragment()).getUuid();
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
        // Every resume loads the list again from page one, replacing what is shown.
        reload();
    }

    public void reload() {
        // Resetting to page 1 makes the response handler clear the old items before it adds new
        // ones.
        currentPage = 1;
        if (listView != null) {
            listView.setLoading(true);
        }
        requestPraises();
    }

    public void loadNextPage() {
        currentPage++;
        requestPraises();
    }

    private void requestPraises() {
        praiseLoader.loadPraises(userUuid, currentPage, pageSize);
    }

    @Override
    public void onPraisesLoaded(List<DsxUserPraise> newArticles) {

    }

    @Override
    public void onRecommendedTagsLoaded(List<DsxRecommendTag> tags, int total) {
        if (tags != null && tags.size() > 0) {
            DsxUserRecommendAllTags temp = new DsxUserRecommendAllTags();
            praiseAdapter.setRecommendTags(tags);
            praiseAdapter.addRecommendAllTags(temp);
            // The marker goes into the same list as the praises, so it counts toward the size
            // compared with the praise total.
            praises.add(temp);
        }
    }

    @Override
    public void onPraisesWithTotals(List<DsxUserPraise> newArticles, DsxUserTotals userTotals) {
        // The empty view is set up only when the first page comes back with no items, using 215dp
        // of bottom padding to push its content upward.
        if (newArticles.size() == 0 && currentPage == 1) {
            View emptyView = rootView.findViewById(R.id.other_empty);
            emptyView.setPadding(0, 0, 0, AndroidUtils.dpToPx(getContext(), 215));
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_other_empty_img);
            imageView.setImageResource(R.drawable.empty_answer);
            TextView tvDes = (TextView) emptyView.findViewById(R.id.tv_other_empty_des);
            tvDes.setText(R.string.third_praise);
            listView.setEmptyView(emptyView);
        } else {
            rootView.findViewById(R.id.other_empty).setVisibility(View.GONE);
        }
        if (currentPage == 1) {
            praises.clear();
            praiseAdapter.clearPraises();
        }

        // Example: with a total of 25 and pages of 10, the list holds 10 and then 20 items (more
        // remain), then 25 and the end view is shown.
        totalPraises = userTotals.praise_total;
        praises.addAll(newArticles);
        praiseAdapter.setPraises(praises);

        if (praises.size() < totalPraises) {
            hasMore = true;
        } else {
            hasMore = false;
        }

        refreshLayout.setRefreshing(false);
        if (listView != null) {
            listView.setLoading(false);
            // The end marker appears only when no more pages remain and the list is not empty.
            if (hasMore || praises.size() <= 0) {
            } else {
                listView.showEndView();
            }
        }
        // The parent receives the totals so it can fill in all four tab counts.
        if (getParentFragment() instanceof OtherPersonFragment) {
            ((OtherPersonFragment) getParentFragment()).showTotals(userTotals);
        }
    }

    @Override
    public void onLoadMore() {
        // Scrolling to the bottom does nothing once the last page has been loaded.
        if (hasMore) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Refresh is enabled again on every scroll-state change.
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long d) {
            // Only items of type 0 are cast to praise articles and opened; marker items are
            // ignored when clicked.
            if (praises.get(position).getType() == 0) {
                DsxUserPraise article = (DsxUserPraise) praises.get(position);
                AppNavigator.openArticleDetail(getBaseActivity(), article.article_id, article.topic);
            }
        }
    };
}
