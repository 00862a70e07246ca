/*
 * Supplies the praises screen from two sources: server pages fetched by loadPraises, and praised
 * topics cached in the Topics table that a CursorLoader started by loadCachedPraises reads once. A
 * counter drops replies to superseded page requests, and cached rows are collapsed to one per
 * article before they reach the PraiseListener. Recommended tags are fetched separately and
 * forwarded whenever they arrive.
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
import com.obrodor.dsx.beans.DsxRecommendTag;
import com.obrodor.dsx.beans.DsxRecommendTagListResultBean;
import com.obrodor.dsx.beans.DsxUserPraise;
import com.obrodor.dsx.beans.DsxUserPraiseListResultBean;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;
import java.util.List;

public class PraiseLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private BaseActivity activity;
    private PraiseListener listener;
    /**
     * Filled from the first cursor delivered; once non-null, later cursor loads are ignored, even
     * if that first result was empty.
     */
    private List<DsxUserPraise> praises;
    /** Counts the page requests; only the reply to the latest one is handed on. */
    private int pageRequests;

    public PraiseLoader(BaseActivity activity, PraiseListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.activity = activity;
        // The listener may be null; every callback checks it before use.
        this.listener = listener;
    }

    public void loadPraises(String token, int page, int size) {
        // Example: calls 1 and 2 go out back to back; if reply 1 arrives last, its pageRequest 1
        // no longer equals 2 and it is dropped.
        final int pageRequest = ++pageRequests;
        // Failures go only to the default error listener; the PraiseListener hears nothing.
        JsonRequest<DsxUserPraiseListResultBean> request = UserApi.getPraiseList(token, page, size, new
                        BaseResponseListener(activity) {

                            @Override
                            public void onSuccess(Object result) {
                                // The listener is a raw type, so the body arrives as Object and is
                                // cast to the expected bean.
                                handleResult((DsxUserPraiseListResultBean) result);
                            }

                            public void handleResult(DsxUserPraiseListResultBean result) {
                                if (listener != null && pageRequest == pageRequests) {
                                    listener.onPraisesWithTotals(result.data.list, result.data.totals);
                                }
                            }
                        }, new DefaultErrorListener(activity)
        );
        activity.addRequest(request);
    }

    public void loadRecommendedTags() {
        // Not filtered by request count: every reply is forwarded, so overlapping calls may arrive
        // out of order.
        JsonRequest<DsxRecommendTagListResultBean> request = UserApi.getRecommendTags(new
                BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object result) {
                handleResult((DsxRecommendTagListResultBean) result);
            }

            public void handleResult(DsxRecommendTagListResultBean result) {
                if (listener != null) {
                    listener.onRecommendedTagsLoaded(result.data.list, result.data.total);
                }
            }
        }, new DefaultErrorListener(activity));
        activity.addRequest(request);
    }

    public void loadCachedPraises() {
        UserManager userManager = UserManager.getInstance();
        // Without a logged-in user the loader is never started and onPraisesLoaded is never
        // called.
        if (userManager.isLoggedIn()) {
            activity.getSupportLoaderManager().initLoader(65543, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Selects praised rows (is_praise = 1) from the Topics table, newest first by release
        // timestamp.
        CursorLoader cl = new CursorLoader(activity);
        cl.setUri(DsxContract.Topics.CONTENT_URI);
        cl.setSelection("is_praise = 1");
        cl.setSortOrder("RELEASE_TIMESTAMP DESC");
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (listener != null && praises == null && cursor != null) {
            praises = new ArrayList<>();
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            List<String> articleIds = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                DsxUserPraise praise = DatabaseParser.read(cursor, DsxUserPraise.class);
                Logger.debug("dev", "mine ask读取cache成功，topicArticle.article_id is ...." + (praise == null ? null : praise.article_id));
                // Keeps the first row seen per article_id; because the query sorts newest first,
                // the newest copy wins. Each lookup scans a list, so the cost grows with the
                // square of the row count.
                if (praise != null && !articleIds.contains(praise.article_id)){
                    articleIds.add(praise.article_id);
                    praises.add(praise);
                }
                cursor.moveToNext();
            }
            // An empty result produces no callback.
            if (praises != null && praises.size() > 0) {
                listener.onPraisesLoaded(praises);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public interface PraiseListener {
        /**
         * Cached praises, one per article and newest first, delivered at most once per loader
         * instance.
         */
        void onPraisesLoaded(List<DsxUserPraise> praises);

        void onRecommendedTagsLoaded(List<DsxRecommendTag> tags, int total);

        /**
         * One server page for the latest request, together with the user's totals.
         */
        void onPraisesWithTotals(List<DsxUserPraise> praises, DsxUserTotals totals);
    }

}
