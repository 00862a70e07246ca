/*
 * Loads fan lists through DsxApi and hands the results to a FansView. loadFansPage shows a loading
 * state, requests one page, and hides the loading state after a response or an error. loadMyFans
 * requests the recommended user list and appends it without any loading state. Requests are queued
 * on the BaseActivity given at construction, and when the view is null results are dropped without
 * error.
 */
package com.obrodor.dsx.modules.mineFans.presenter;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxOtherFansBean;
import com.obrodor.dsx.beans.DsxOtherFansData;
import com.obrodor.lib.model.JsonRequest;

public class FansPresenter {
    private BaseActivity activity;
    private FansView view;

    public FansPresenter(BaseActivity activity, FansView view) {
        // A missing activity fails here, since every request needs it both as the listener's host
        // and as the request queue.
        if (activity == null) {
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.activity = activity;
        this.view = view;
    }

    /**
     * uuid, pageNumber, pageSize and status are passed to the API unchanged, and the whole result
     * replaces what the view shows through showFans.
     */
    public void loadFansPage(String uuid, int pageNumber, int pageSize, int status) {
        if (view != null) {
            view.showLoading();
        }
        JsonRequest<DsxOtherFansBean> request = DsxApi.getFollowUserList(uuid, pageNumber, pageSize, status, new BaseResponseListener<DsxOtherFansBean>(activity) {
            @Override
            public void onSuccess(DsxOtherFansBean data) {
                if (view != null) {
                    view.showFans(data.data);
                }
            }

            // hideLoading runs after super.onResponse has handled the response.
            @Override
            public void onResponse(DsxOtherFansBean o) {
                super.onResponse(o);
                if (view != null) {
                    view.hideLoading();
                }
            }
        }, new DefaultErrorListener(activity) {
            // The error path also hides the loading state, after the default error handling.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
        activity.addRequest(request);
    }

    public void loadMyFans() {
        // The listener is raw, so onSuccess receives an Object that is cast to DsxOtherFansBean.
        JsonRequest<DsxOtherFansBean> request = DsxApi.getRecommendUserList(new BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object o) {
                DsxOtherFansData dsxOtherFansData = ((DsxOtherFansBean) o).data;
                if (view != null) {
                    view.appendFans(dsxOtherFansData);
                }
            }
        }, new DefaultErrorListener(activity));
        activity.addRequest(request);
    }


    public interface FansView {

        void showFans(DsxOtherFansData fans);

        void appendFans(DsxOtherFansData recommendUserList);

        void showLoading();

        void hideLoading();
    }
}
