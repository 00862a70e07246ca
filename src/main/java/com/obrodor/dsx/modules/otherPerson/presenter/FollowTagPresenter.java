/*
 * Loads pages of tags a user follows, 20 per page, and hands them to a FollowTagView. Requests are
 * built by DsxApi and queued with the activity's addRequest. The shared fields page, endReached
 * and loading tie the calls together. refresh and reload restart at page 1, and loadNextPage
 * advances. dataCallback turns a response into showTotals, showEmpty and showTags calls, and
 * errorCallback steps the page back. The loading flag, set in loadPage and cleared in both
 * callbacks, keeps loadNextPage from stacking requests.
 */
package com.obrodor.dsx.modules.otherPerson.presenter;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFollowTag;
import com.obrodor.dsx.beans.DsxMineFollowTagBean;
import com.obrodor.dsx.beans.DsxMineFollowTagData;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

public class FollowTagPresenter {

    private String userId;
    private BaseActivity activity;
    private FollowTagView listener;
    private DefaultErrorListener errorCallback;
    private BaseResponseListener<DsxMineFollowTagBean> dataCallback;

    /**
     * Number of the most recent page requested, starting at 1. showData reads it to tell the first
     * page from later ones.
     */
    private int page = 1;
    /**
     * Set when a page arrives with a null list or fewer than 20 items; only refresh and reload
     * clear it.
     */
    private boolean endReached;
    private boolean loading;

    public FollowTagPresenter(BaseActivity activity, String userId, FollowTagView listener) {
        // The activity is required because it queues requests and is handed to both callbacks.
        if (activity == null) throw new IllegalArgumentException("BaseActivity can not be null");
        this.userId = userId;
        this.activity = activity;
        this.listener = listener;
        dataCallback = new BaseResponseListener<DsxMineFollowTagBean>(activity) {
            @Override
            public void onResponse(DsxMineFollowTagBean response) {
                // Whatever the payload, the loading flag is cleared and the indicator hidden for
                // each response that reaches this method.
                super.onResponse(response);
                FollowTagPresenter.this.loading = false;
                if (FollowTagPresenter.this.listener != null) {
                    FollowTagPresenter.this.listener.hideLoading();
                }
            }

            @Override
            public void onSuccess(DsxMineFollowTagBean data) {
                if (data != null) {
                    showData(data.data);
                }
            }
        };
        errorCallback = new DefaultErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                FollowTagPresenter.this.loading = false;
                // Undoes loadNextPage's increment so that the next call asks for the same page
                // again. For example, a failed page 3 leaves page at 2, and page never drops below
                // 1.
                if (FollowTagPresenter.this.page > 1) {
                    FollowTagPresenter.this.page--;
                }
                if (FollowTagPresenter.this.listener != null) {
                    FollowTagPresenter.this.listener.hideLoading();
                }
            }
        };
    }

    /**
     * Does the same as reload. Neither checks loading, so either can queue a request while another
     * is still pending.
     */
    public void refresh() {
        endReached = false;
        page = 1;
        loadPage(page);
    }

    public void logPageEvent() {
        // Destroys loader 2020 on the activity's support loader manager; no paging state changes.
        activity.getSupportLoaderManager().destroyLoader(2020);
    }

    /**
     * Does nothing after a short page has arrived or while a request is loading. Otherwise page is
     * advanced before the request, and moved back if the request fails,
     * so showData compares against the new number.
     */
    public void loadNextPage() {
        if (endReached || loading) {
            return;
        }
        page++;
        loadPage(page);
    }

    public void reload() {
        endReached = false;
        page = 1;
        loadPage(page);
    }

    private void loadPage(int page) {
        // The page size 20 must match the fewer-than-20 check in showData, or paging stops early
        // or never ends.
        JsonRequest<DsxMineFollowTagBean> request = DsxApi.getFollowTagList(userId, page, 20, dataCallback, errorCallback);
        if (this.listener != null) {
            this.listener.showLoading();
        }
        // Set before the request is queued so that a loadNextPage arriving meanwhile returns at
        // once.
        loading = true;
        activity.addRequest(request);
    }

    private void showData(DsxMineFollowTagData data) {
        if (data == null) return;
        if (this.listener != null) {
            this.listener.showTotals(data.totals);
        }
        List<DsxFollowTag> list = data.list;
        // a page shorter than the page size means there is nothing more to load
        if (list == null || list.size() < 20) {
            endReached = true;
        }
        // Only an empty first page triggers showEmpty. For example, page 3 returning 0 items sets
        // endReached and shows no empty notice.
        if (page == 1 && (list == null || list.size() == 0)) {
            if (this.listener != null) {
                this.listener.showEmpty();
            }
        }
        // Any non-null list, even an empty one, is passed on together with the current page
        // number.
        if (list != null) {
            this.listener.showTags(list, page);
        }
    }

    /**
     * Calls made by the presenter: showLoading before each request, and hideLoading after each
     * response or error.
     */
    public interface FollowTagView {
        void showLoading();

        void hideLoading();

        void showTotals(DsxUserTotals totals);

        void showEmpty();

        void showTags(List<DsxFollowTag> list, int page);
    }
}
