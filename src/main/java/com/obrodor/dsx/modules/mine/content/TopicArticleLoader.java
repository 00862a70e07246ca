/*
 * Supplies the current user's articles from two sources: server pages fetched by loadArticles, and
 * rows of the Topics table owned by the user's uuid, read once through a CursorLoader started by
 * loadCachedArticles. A request counter discards replies to superseded page requests. Cached rows
 * are reduced to one per article before they reach the ArticleListener. Recommended topics are
 * fetched separately and forwarded as they arrive.
 */
package com.obrodor.dsx.modules.mine.content;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.UserApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxRecommendTopic;
import com.obrodor.dsx.beans.DsxRecommendTopicListResultBean;
import com.obrodor.dsx.beans.DsxUserTopicArticle;
import com.obrodor.dsx.beans.DsxUserTopicArticleListResultBean;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;
import java.util.List;

public class TopicArticleLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private BaseActivity activity;
    private ArticleListener listener;
    /**
     * Set from the first non-null cursor; after that, further cursor loads are ignored, even when
     * the first was empty.
     */
    private List<DsxUserTopicArticle> articles;
    /** Counts the page requests; only the reply to the latest one is handed on. */
    private int pageRequests;

    public TopicArticleLoader(BaseActivity activity, ArticleListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.activity = activity;
        // The listener may be null; every callback checks it.
        this.listener = listener;
    }

    public void loadArticles(String token, int page, int size) {
        // Example: requests 4 and 5 overlap; reply 4 arriving after 5 was sent fails 4 == 5 and is
        // skipped.
        final int pageRequest = ++pageRequests;
        // Failures are handled only by the default error listener; the ArticleListener gets no
        // callback.
        JsonRequest<DsxUserTopicArticleListResultBean> request = UserApi.getArticleList(token, page, size, new
                        BaseResponseListener(activity) {

                            @Override
                            public void onSuccess(Object result) {
                                // The raw listener type hands the body over as Object, so it is
                                // cast to the article list bean.
                                handleResult((DsxUserTopicArticleListResultBean) result);
                            }

                            public void handleResult(DsxUserTopicArticleListResultBean result) {
                                if (listener != null && pageRequest == pageRequests) {
                                    listener.onArticlesWithTotals(result.data.list, result.data.totals);
                                }
                            }
                        }, new DefaultErrorListener(activity)
        );
        activity.addRequest(request);
    }

    public void loadRecommendedTopics() {
        // Every reply is forwarded with the list and its total; overlapping calls are not
        // filtered.
        JsonRequest<DsxRecommendTopicListResultBean> request = UserApi.getRecommendTopics(new
                BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object result) {
                handleResult((DsxRecommendTopicListResultBean) result);
            }

            public void handleResult(DsxRecommendTopicListResultBean result) {
                if (listener != null) {
                    listener.onRecommendedTopicsLoaded(result.data.list, result.data.total);
                }
            }
        }, new DefaultErrorListener(activity));
        activity.addRequest(request);
    }

    public void loadCachedArticles() {
        UserManager userManager = UserManager.getInstance();
        // The loader under 65542 starts only for a logged-in user, so logged-out users never
        // receive onArticlesLoaded.
        if (userManager.isLoggedIn()) {
            activity.getSupportLoaderManager().initLoader(65542, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cl = new CursorLoader(activity);
        cl.setUri(DsxContract.Topics.CONTENT_URI);
        // Rows are limited to the current user's uuid, bound as a selection argument, newest
        // first.
        String uuid = UserManager.getInstance().getUserInfo().uuid;
        cl.setSelectionArgs(new String[]{uuid});
        cl.setSelection("uuid =?");
        cl.setSortOrder("RELEASE_TIMESTAMP DESC");
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (listener != null && articles == null && cursor != null) {
            articles = new ArrayList<>();
            // An empty cursor leaves isAfterLast true after moveToFirst, so no rows are read.
            cursor.moveToFirst();
            List<String> articleIds = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                DsxUserTopicArticle topicArticle = DatabaseParser.read(cursor, DsxUserTopicArticle.class);
                Logger.debug("dev", "mine ask读取cache成功，topicArticle.article_id is ...." + (topicArticle != null ? topicArticle.article_id : null));
                // Keeps only the first, and with this sort the newest, row for each article_id;
                // the list lookup makes the cost quadratic in row count.
                if (topicArticle != null && !articleIds.contains(topicArticle.article_id)){
                    articleIds.add(topicArticle.article_id);
                    articles.add(topicArticle);
                }
                cursor.moveToNext();
            }
            // No callback for an empty result.
            if (articles != null && articles.size() > 0) {
                listener.onArticlesLoaded(articles);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public interface ArticleListener {
        /**
         * Cached articles, one per article id and newest first, delivered at most once.
         */
        void onArticlesLoaded(List<DsxUserTopicArticle> articles);

        void onRecommendedTopicsLoaded(List<DsxRecommendTopic> topics, int total);

        /**
         * Server page for the most recent request, with the user's totals.
         */
        void onArticlesWithTotals(List<DsxUserTopicArticle> articles, DsxUserTotals totals);
    }

}
