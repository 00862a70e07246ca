/*
 * Loads a paged feed list in pages of 20 through DsxApi.getTrendsList and pushes each result to an
 * optional FeedsListView. The constructor requests page 1 at once; loadNextPage and refresh then
 * move the shared page counter and send the next request through requestPage. Both response
 * listeners read that counter when a reply arrives, so it must still name the page that was
 * requested. A page with fewer than 20 items sets reachedEnd, which blocks further paging until
 * refresh clears it.
 */
package com.obrodor.dsx.modules.mine;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxNewFeedsListBean;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

public class FeedsListLoader {
    private FeedsListView view;
    private BaseActivity activity;
    private BaseResponseListener<DsxNewFeedsListBean> feedsListener;
    private DefaultErrorListener errorListener;

    /**
     * Holds the last requested page number, starting at 1; onSuccess passes it to appendFeeds to
     * say which page the items belong to.
     */
    private int page = 1;
    private boolean reachedEnd = false;

    public FeedsListLoader(BaseActivity activity, FeedsListView view) {
        if (null == activity) {
            throw new IllegalArgumentException("BaseActivity can not be null");
        }
        this.activity = activity;
        this.view = view;
        this.feedsListener = new BaseResponseListener<DsxNewFeedsListBean>(activity) {
            @Override
            public void onResponse(DsxNewFeedsListBean dsxNewFeedsListBean) {
                // After the base handling, the view is told the load ended; onErrorResponse does
                // the same, so a reply or an error both end the loading state started in
                // requestPage.
                super.onResponse(dsxNewFeedsListBean);
                if (view != null)
                    view.onLoadFinished();
            }

            @Override
            public void onSuccess(DsxNewFeedsListBean bean) {
                // A missing body, data or list appends nothing and leaves page and reachedEnd
                // unchanged.
                if (bean == null || bean.data == null || bean.data.list == null)
                    return;

                if (view != null)
                    view.appendFeeds(page, bean.data.list);

                // 20 matches the page size sent in requestPage, so the two must change together; a
                // page of 20 items keeps paging open, while a page of 7 ends it.
                if (bean.data.list.size() < 20) {
                    if (view != null) {
                        view.onNoMoreData();
                    }
                    reachedEnd = true;
                }
            }
        };
        this.errorListener = new DefaultErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // A failed next page is requested again on the following scroll.
                if (page > 1)
                    page--;
                if (view != null)
                    view.onLoadFinished();
            }
        };

        // Creating a loader starts a network request straight away.
        requestPage(page);
    }

    public void loadNextPage() {
        if (reachedEnd)
            return;
        // page advances before the request is sent and is stepped back when the request fails.
        page++;
        requestPage(page);
    }

    public void refresh() {
        page = 1;
        reachedEnd = false;
        requestPage(page);
    }

    /**
     * The parameter shadows the field; every caller passes the field's current value.
     */
    private void requestPage(int page) {
        JsonRequest<DsxNewFeedsListBean> request = DsxApi.getTrendsList(page, 20, feedsListener, errorListener);
        if (view != null)
            view.onLoadStart();
        // Only page 1, on first load or refresh, shows the activity's loading indicator; later
        // pages rely on onLoadStart alone.
        if (page == 1) {
            activity.showLoading2();
        }
        activity.addRequest(request);
    }

    public interface FeedsListView {
        void onLoadStart();

        void onLoadFinished();

        void appendFeeds(int page, List<DsxTopicArticle> feeds);

        void onNoMoreData();
    }
}
