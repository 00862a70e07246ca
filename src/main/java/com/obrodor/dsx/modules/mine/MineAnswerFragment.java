/*
 * Shows the signed-in user's articles in a paged list with pull-to-refresh, falling back to a "no
 * answers yet" marker plus recommended topics when the user has none. On view creation it asks the
 * loader for cached articles, and every resume reloads page 1 from the loader. Results come back
 * through the ArticleListener callbacks: page 1 replaces the list, later pages append, and the
 * reported article total decides whether more pages remain. The answers list mirrors what was
 * handed to the adapter, and item clicks index into it, so both must always be changed together.
 * Each result's totals are also pushed up to whichever parent fragment hosts this one.
 */
package com.obrodor.dsx.modules.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxMineAnswer;
import com.obrodor.dsx.beans.DsxRecommendTopic;
import com.obrodor.dsx.beans.DsxUserAnswerEmpty;
import com.obrodor.dsx.beans.DsxUserTopicArticle;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.modules.mine.content.TopicArticleLoader;
import com.obrodor.dsx.modules.mine.widget.MineAnswerAdapter;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.Logger;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MineAnswerFragment extends BaseFragment implements AbsListView.OnScrollListener, TopicArticleLoader.ArticleListener, PageLoadListView.OnLoadMoreListener {

    private TopicArticleLoader presenter;
    private SwipeRefreshLayout refreshLayout;
    private PageLoadListView listView;
    private MineAnswerAdapter adapter;

    /**
     * One-based page number sent to the loader; reset to 1 on every first-page load, and a result
     * arriving while it is 1 clears the list before appending.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int totalCount = 0;
    /**
     * Recomputed on every page result; onLoadMore requests the next page only while this is true.
     */
    private boolean hasMore = false;

    /**
     * Holds articles, the empty marker and recommended topics in the same order they were given to
     * the adapter, so a click position maps to the right item here.
     */
    private List<DsxMineAnswer> answers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_answer, container, false);
        presenter = new TopicArticleLoader(getBaseActivity(),this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mine_answer_refreshLayout);

        listView = (PageLoadListView) rootView.findViewById(R.id.mine_answer_pageList);
        refreshLayout.setColorSchemeResources(R.color.colorPurple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        adapter = new MineAnswerAdapter(getBaseActivity(),listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPageLoadListener(this);
        listView.setOnScrollListener(this);
        // The cached list is only applied if no items exist yet, so a network page that arrives
        // first wins over it.
        presenter.loadCachedArticles();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a detail screen reloads from page 1.
        loadFirstPage();
    }

    public void loadFirstPage() {
        // With nobody logged in, the spinner is stopped and no request is made.
        if (!UserManager.getInstance().isLoggedIn()) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        Logger.debug("dev", "loadFirstPage...");
        pageIndex = 1;
        if (listView != null) {
            listView.setLoading(true);
        }
        requestPage();
    }

    public void loadNextPage() {
        Logger.debug("dev", "loadNextPage...");
        // Incremented before the request, so a result for page 2 lands while pageIndex is 2 and is
        // appended rather than replacing the list.
        pageIndex++;
        requestPage();
    }

    private void requestPage(){
        presenter.loadArticles("",pageIndex,pageSize);
    }

    private void loadCache(){
        presenter.loadRecommendedTopics();
    }

    @Override
    public void onRecommendedTopicsLoaded(List<DsxRecommendTopic> recommendTopics, int total) {
        // Topics are appended to both the adapter and answers so positions stay aligned after the
        // empty marker.
        if (recommendTopics != null && recommendTopics.size() > 0){
            adapter.appendTopics(recommendTopics);
            answers.addAll(recommendTopics);
        }
    }

    @Override
    public void onArticlesWithTotals(List<DsxUserTopicArticle> topicArticles, DsxUserTotals userTotals) {
        Logger.debug("dev", "getUserTopicArticleListSuccess...topicArticles count is " + topicArticles.size());
        // Page 1 wipes both lists, including any cached items shown earlier.
        if (pageIndex == 1) {
            answers.clear();
            adapter.clear();
        }
        totalCount = userTotals.article_total;
        answers.addAll(topicArticles);
        adapter.setAnswers(answers);

        // Example: total 25 with 10 per page gives hasMore true after pages 1 and 2 (10, 20 items)
        // and false after page 3 (25 items).
        if (answers.size() < totalCount) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        Logger.debug("dev", "hasMore is " + hasMore);
        refreshLayout.setRefreshing(false);
        if (listView != null) {
            listView.setLoading(false);
            // The end view appears only when the last page is in and the list is not empty; an
            // empty list keeps it hidden.
            if (!hasMore && answers.size() > 0) {
                listView.showEndView();
            } else {
                listView.hideEndView();
            }
        }
        if (getParentFragment() instanceof MineFragment) {
            final MineFragment mineFragment = (MineFragment) getParentFragment();
            mineFragment.updateTotals(userTotals);
        }else if (getParentFragment() instanceof MineProfileFragment){
            final MineProfileFragment profileFragment = (MineProfileFragment) getParentFragment();
            profileFragment.updateTotals(userTotals);
        }

        // With no articles, an empty marker is added and recommended topics are requested; they
        // arrive later in onRecommendedTopicsLoaded and are appended after it.
        if (totalCount == 0) {
            //显示暂无回答
            final DsxUserAnswerEmpty e = new DsxUserAnswerEmpty();
            adapter.addAnswer(e);
            answers.add(e);
            //载入推荐
            loadCache();
        }
    }

    @Override
    public void onArticlesLoaded(List<DsxUserTopicArticle> cachedTopicArticles) {
        Logger.info("dev", "readUserTopicListCacheSuccess...topicArticles size is " + (cachedTopicArticles == null ? 0 : cachedTopicArticles.size()));
        if (cachedTopicArticles != null && cachedTopicArticles.size() > 0){
            if (answers != null && answers.size() == 0 ){
                answers.addAll(cachedTopicArticles);
                adapter.setAnswers(answers);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Type 0 items are opened as articles and type 2 as recommended topics; any other
            // type, such as the empty marker, does nothing on click.
            final DsxMineAnswer a = answers.get(position);
            if (a.getType() == 0) {
                final DsxUserTopicArticle topicArticle = (DsxUserTopicArticle) answers.get(position);
                AppNavigator.openArticleDetail(getBaseActivity(),topicArticle.article_id,topicArticle.topic);
            } else if (a.getType() == 2){
                final DsxRecommendTopic recommendTopic = (DsxRecommendTopic) answers.get(position);
                AppNavigator.openTopicDetailById(getBaseActivity(),recommendTopic.topic_id);
            }
        }
    };

    @Override
    public void onLoadMore() {
        Logger.debug("dev", "onNextPage...");
        if (hasMore) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Re-enables pull-to-refresh on every scroll state change.
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
