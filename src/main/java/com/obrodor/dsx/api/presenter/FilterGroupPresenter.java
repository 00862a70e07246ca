/*
 * Loads filter items from DsxRequests.getIndustryList and passes them to a FilterGroupView. The
 * inherited finished flag blocks a second loadFilters while one request is pending; it is set
 * before queuing and reset by both handler callbacks.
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

public class FilterGroupPresenter extends RequestHolder {
    private FilterGroupPresenter() {
    }

    public FilterGroupPresenter(BaseActivity activity, FilterGroupView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadFilters() {
        if (finished) {
            return;
        }
        finished = true;
        // The view's loading state begins here and ends in onRequestFinished through hideLoading.
        if (listener != null) listener.showLoading();

        ApiResponseHandler<DsxFilterBean> respL = new ApiResponseHandler<DsxFilterBean>(activity) {
            @Override
            public void onSuccess(DsxFilterBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(DsxFilterBean bean) {
                // The cast relies on the constructor, which takes only a FilterGroupView. A null
                // bean means onFilterItemsLoaded is not called.
                if (listener != null && bean != null) {
                    ((FilterGroupView) listener).onFilterItemsLoaded(bean.data);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    ((FilterGroupView) listener).hideLoading();
                }
                // The flag is reset in both callbacks, so whichever one ends the request allows
                // the next load.
                finished = false;
            }
        };
        activity.addRequest(DsxRequests.getIndustryList(respL, respL));
    }

    public interface FilterGroupView extends LoadingListener {
        void onFilterItemsLoaded(ArrayList<DsxFilterItem> filterItems);
    }
}
