/*
 * Loads pages of topics a user follows, 20 per page, and passes them to a FollowTopicView. refresh
 * and reload start over at page 1, and loadNextPage requests the next page unless a short page has
 * already arrived. dataCallback routes the response into showTotals, showEmpty and showTopics, and
 * errorCallback steps page back after a failed request. No loading flag is kept, so only
 * endReached gates loadNextPage.
 */
package com.obrodor.dsx.modules.otherPerson.presenter;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFollowTopic;
import com.obrodor.dsx.beans.DsxMineFollowTopicBean;
import com.obrodor.dsx.beans.DsxMineFollowTopicData;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

public class FollowTopicPresenter {

    private String userId;
    private BaseActivity activity;
    private FollowTopicView listener;
    private DefaultErrorListener errorCallback;
    private BaseResponseListener<DsxMineFollowTopicBean> dataCallback;

    /**
     * Number of the most recent page requested; showData reads it to tell the first page from
     * later ones.
     */
    private int page = 1;
    /**
     * Set when a page returns a null list or fewer than 20 items, and cleared by refresh and
     * reload.
     */
    private boolean endReached;

    public FollowTopicPresenter(BaseActivity activity, String userId, FollowTopicView listener) {
        if (activity == null) throw new IllegalArgumentException("BaseActivity can not be null");
        this.userId = userId;
        this.activity = activity;
        this.listener = listener;
        dataCallback = new BaseResponseListener<DsxMineFollowTopicBean>(activity) {
            @Override
            public void onResponse(DsxMineFollowTopicBean response) {
                super.onResponse(response);
                // The indicator is hidden for each response that reaches this method, before or
                // regardless of what onSuccess does.
                if (FollowTopicPresenter.this.listener != null) {
                    FollowTopicPresenter.this.listener.hideLoading();
                }
            }

            @Override
            public void onSuccess(DsxMineFollowTopicBean data) {
                if (data != null) {
                    showData(data.data);
                }
            }
        };

        errorCallback = new DefaultErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Undoes the increment made by loadNextPage so that a retry asks for the same
                // page; page stays at least 1.
                if (FollowTopicPresenter.this.page > 1) {
                    FollowTopicPresenter.this.page--;
                }
                if (FollowTopicPresenter.this.listener != null) {
                    FollowTopicPresenter.this.listener.hideLoading();
                }
            }
        };
    }

    public void refresh() {
        endReached = false;
        page = 1;
        loadPage(page);
    }

    public void logPageEvent() {
        // Destroys loader 2019 on the activity's support loader manager; paging state is
        // untouched.
        activity.getSupportLoaderManager().destroyLoader(2019);
    }

    public void loadNextPage() {
        if (endReached) {
            return;
        }
        // page is incremented before the request. With no in-flight check, two quick calls request
        // two successive pages.
        page++;
        loadPage(page);
    }

    public void reload() {
        endReached = false;
        page = 1;
        loadPage(page);
    }

    private void loadPage(int page) {
        // The page size 20 pairs with the fewer-than-20 check in showData.
        JsonRequest<DsxMineFollowTopicBean> request = DsxApi.getFollowTopicList(userId, page, 20, dataCallback, errorCallback);
        if (this.listener != null) {
            this.listener.showLoading();
        }
        activity.addRequest(request);
    }

    private void showData(DsxMineFollowTopicData data) {
        if (data == null) return;
        if (this.listener != null) {
            this.listener.showTotals(data.totals);
        }
        List<DsxFollowTopic> list = data.list;
        // a page shorter than the page size means there is nothing more to load
        if (list == null || list.size() < 20) {
            endReached = true;
        }
        // Only an empty first page reports showEmpty; an empty later page just ends paging.
        if (page == 1 && (list == null || list.size() == 0)) {
            if (this.listener != null) {
                this.listener.showEmpty();
            }
        }
        // A non-null list, even an empty one, is passed on together with the current page number.
        if (list != null) {
            this.listener.showTopics(list, page);
        }
    }

    /**
     * Calls made by the presenter: showLoading before each request, hideLoading after each
     * response or error, then the totals, the empty notice and the topics from showData.
     */
    public interface FollowTopicView {

        void showTopics(List<DsxFollowTopic> list, int page);

        void showLoading();

        void showTotals(DsxUserTotals totals);

        void hideLoading();

        void showEmpty();

    }
}
