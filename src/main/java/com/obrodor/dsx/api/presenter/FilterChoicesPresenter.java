/*
 * Loads filter items from DsxRequests.getNatureList and passes them to a FilterChoicesView. The
 * inherited finished flag is raised before the request is queued and lowered in both handler
 * callbacks. A second loadFilters call while one is pending is therefore ignored, not queued.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFilterBean;
import com.obrodor.dsx.beans.DsxFilterItem;

import java.util.ArrayList;

public class FilterChoicesPresenter extends RequestHolder {
    private FilterChoicesPresenter() {}

    public FilterChoicesPresenter(BaseActivity activity, FilterChoicesView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadFilters() {
        if (finished) {
            return;
        }
        finished = true;
        // showLoading is paired with the hideLoading call in onRequestFinished.
        if (listener != null) listener.showLoading();

        ApiResponseHandler<DsxFilterBean> respL = new ApiResponseHandler<DsxFilterBean>(activity) {
            @Override
            public void onSuccess(DsxFilterBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(DsxFilterBean bean) {
                // The cast holds because the constructor accepts only a FilterChoicesView; a null
                // bean skips the callback.
                if (listener != null && bean != null) {
                    ((FilterChoicesView) listener).onFilterItemsLoaded(bean.data);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    ((FilterChoicesView) listener).hideLoading();
                }
                // The flag is cleared here as well as in handleSuccess, so whichever callback ends
                // the request unlocks the next loadFilters.
                finished = false;
            }
        };
        activity.addRequest(DsxRequests.getNatureList(respL, respL));
    }

    public interface FilterChoicesView extends LoadingListener {
        void onFilterItemsLoaded(ArrayList<DsxFilterItem> filterItems);
    }
}
