/*
 * Lists the articles the signed-in user has praised in a paged, pull-to-refresh list, showing
 * cached praises first and reloading the first page on each resume. The fragment keeps its own
 * page number and a list of praises mirrored into the adapter. PraiseLoader fetches pages and
 * returns them with user totals, which decide whether more pages exist. When there are no praises
 * at all, an empty placeholder item is appended, followed by a recommended-tags item. Praise
 * changes made in the adapter adjust the praise total held by the parent page.
 */
package com.obrodor.dsx.modules.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxMinePraise;
import com.obrodor.dsx.beans.DsxRecommendTag;
import com.obrodor.dsx.beans.DsxUserPraise;
import com.obrodor.dsx.beans.DsxUserPraiseEmpty;
import com.obrodor.dsx.beans.DsxUserRecommendAllTags;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.modules.mine.content.PraiseLoader;
import com.obrodor.dsx.modules.mine.widget.MinePraiseAdapter;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.Logger;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the loader, the adapter's praise changes, and the list's load-more and
 * scroll events.
 */
public class MinePraiseFragment extends BaseFragment implements AbsListView.OnScrollListener, PraiseLoader.PraiseListener, MinePraiseAdapter.PraiseListener, PageLoadListView.OnLoadMoreListener{
    private PraiseLoader presenter;
    private MinePraiseAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private PageLoadListView listView;

    /**
     * One-based page number sent to the loader; it is reset to 1 for a first-page load and raised
     * before each next-page request.
     */
    private int page = 1;
    private int pageSize = 10;
    private int praiseTotal = 0;

    /**
     * True while fewer praises are held than the server total; it gates onLoadMore.
     */
    private boolean hasMore = false;

    /**
     * Mirrors the adapter's items in the same order, so a list position indexes straight into it
     * on clicks.
     */
    private List<DsxMinePraise> praises = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine_praise, container, false);

        presenter = new PraiseLoader(getBaseActivity(), this);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.mine_praise_refreshLayout);
        listView = (PageLoadListView) root.findViewById(R.id.mine_praise_pageList);

        refreshLayout.setColorSchemeResources(R.color.colorPurple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        adapter = new MinePraiseAdapter(getBaseActivity(), listView);
        adapter.setPraiseListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPageLoadListener(this);
        listView.setOnScrollListener(this);

        // Cached praises fill the list only while it is still empty; see onPraisesLoaded.
        presenter.loadCachedPraises();

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so that praise changes made elsewhere show up.
        loadFirstPage();
    }

    public void loadFirstPage(){
        // Logged-out users get no request; the refresh spinner is just stopped.
        if (!UserManager.getInstance().isLoggedIn()) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return; // nothing to load for not login.
        }
        Logger.debug("zsf","loadFirstPage...");
        page = 1;
        if( listView != null){
            listView.setLoading(true);
        }
        requestPage();
    }

    public void loadNextPage(){
        Logger.debug("zsf","loadNextPage...");
        // The page advances before the request, so the loader gets the next page number, for
        // example 2 after 1.
        page++;
        requestPage();
    }

    private void requestPage(){
        // 请求点赞列表.
        presenter.loadPraises("",page,pageSize);
    }

    private void loadRecommendTags(){
        // 请求推荐标签.
        presenter.loadRecommendedTags();
    }

    private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This list has no header, so position indexes praises directly. Type 0 items are
            // praised articles and open their article page; other types do nothing.
            DsxMinePraise data = praises.get(position);

            switch (data.getType()){
                case 0:
                    DsxUserPraise articleData = (DsxUserPraise) praises.get(position);
                    //点赞的文章
                    AppNavigator.openArticleDetail(getBaseActivity(), articleData.article_id, articleData.topic);
                    break;
                default:
            }
        }
    };

    private void addRecommendTagsView(){
        Logger.debug("zsf","addRecommendTagsView...adpter praises count is "+adapter.getCount());
        //emptyview type
        DsxUserPraiseEmpty emptyPraise = new DsxUserPraiseEmpty();
        // The placeholder goes into both the adapter and the mirror list to keep positions
        // aligned.
        adapter.addPraise(emptyPraise);
        praises.add(emptyPraise);

        // request recommended tags
        loadRecommendTags();
    }

    @Override
    public void onRecommendedTagsLoaded(List<DsxRecommendTag> tags, int total) {
        // The tags item is appended only when tags come back, and it lands after the placeholder.
        if (tags != null && tags.size() > 0) {
            DsxUserRecommendAllTags allTags = new DsxUserRecommendAllTags();
            adapter.setRecommendTags(tags);
            adapter.addPraise(allTags);
            praises.add(allTags);
        }
    }

    @Override
    public void onPraisesWithTotals(List<DsxUserPraise> data, DsxUserTotals totals) {
        Logger.debug("zsf","getUserPraiseListSuccess...praises count is "+data.size());
        // The first page replaces everything; later pages append.
        if(page == 1){
            praises.clear();
            adapter.clear();
        }

        praiseTotal = totals.praise_total;

        Logger.debug("zsf","topicArticles size is "+data.size());
        praises.addAll(data);
        adapter.setPraises(praises);

        // Example with a total of 23 and a page size of 10: after pages 1 and 2 there are 20 < 23,
        // so more remain; page 3 brings 3, making 23, so no more remain and the end view shows.
        if(praises.size() < praiseTotal){
            hasMore = true;
        }else{
            hasMore = false;
        }
        Logger.debug("zsf","hasMore is "+hasMore+",praises size is "+praises.size());

        refreshLayout.setRefreshing(false);
        if(listView != null){
            listView.setLoading(false);

            // The end view stays hidden while more pages remain and while the list is empty.
            if (hasMore || praises.size() <= 0 ) {
                listView.hideEndView();
            } else {
                listView.showEndView();
            }
        }

        //update for praise total
        if(getParentFragment() instanceof MineFragment){
            ((MineFragment) getParentFragment()).updateTotals(totals);
        }else if(getParentFragment() instanceof MineProfileFragment){
            ((MineProfileFragment) getParentFragment()).updateTotals(totals);
        }

        //add recommended tags for empty case
        if(praiseTotal == 0){
            addRecommendTagsView();
        }
    }

    @Override
    public void onPraisesLoaded(List<DsxUserPraise> data) {
        Logger.info("zsf","readUserTopicListCacheSuccess...topicArticles size is "+data.size());
        // Cached results are used only while nothing is in the list, so they never replace a page
        // already loaded from the server.
        if (data!= null && data.size() > 0) {
            if(praises != null && praises.size() == 0){
                praises.addAll(data);
                adapter.setPraises(praises);
            }
        }
    }

    @Override
    public void onLoadMore() {
        Logger.debug("zsf","onNextPage...");
        // While hasMore is false, load-more requests from the list are ignored.
        if (hasMore) {
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Re-enables pull to refresh on any change of scroll state.
        refreshLayout.setEnabled(true);
    }



    @Override
    public void onPraiseRemoved() {
        // The parent's totals object is changed in place and handed back so the parent redraws its
        // counts; only MineFragment and MineProfileFragment parents are updated.
        if(getParentFragment() instanceof MineFragment){
            MineFragment fragment = ((MineFragment) getParentFragment());
            DsxUserTotals totals = fragment.getTotals();
            totals.praise_total -= 1;
            fragment.updateTotals(totals);
        }else if(getParentFragment() instanceof MineProfileFragment){
            MineProfileFragment fragment = ((MineProfileFragment) getParentFragment());
            DsxUserTotals totals = fragment.getTotals();
            totals.praise_total -= 1;
            fragment.updateTotals(totals);
        }
    }

    @Override
    public void onPraiseAdded() {
        // Works like onPraiseRemoved but adds one to the praise total.
        if(getParentFragment() instanceof MineFragment){
            MineFragment fragment = ((MineFragment) getParentFragment());
            DsxUserTotals totals = fragment.getTotals();
            totals.praise_total += 1;
            fragment.updateTotals(totals);
        }else if(getParentFragment() instanceof MineProfileFragment){
            MineProfileFragment fragment = ((MineProfileFragment) getParentFragment());
            DsxUserTotals totals = fragment.getTotals();
            totals.praise_total += 1;
            fragment.updateTotals(totals);
        }
    }

}
