/*
 * Loads filter items from DsxRequests.getScaleList and passes them to a FilterRangeView. The
 * inherited finished flag acts as a single-request lock: it is set before queuing and cleared in
 * both handler callbacks, so overlapping loadFilters calls are dropped.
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

public class FilterRangePresenter extends RequestHolder {
    private FilterRangePresenter() {}

    public FilterRangePresenter(BaseActivity activity, FilterRangeView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadFilters() {
        if (finished) {
            return;
        }
        finished = true;
        // Loading starts here and stops in onRequestFinished through hideLoading.
        if (listener != null) listener.showLoading();

        ApiResponseHandler<DsxFilterBean> respL = new ApiResponseHandler<DsxFilterBean>(activity) {
            @Override
            public void onSuccess(DsxFilterBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(DsxFilterBean bean) {
                // The cast relies on the constructor, which takes only a FilterRangeView. The
                // callback is skipped when the bean is null.
                if (listener != null && bean != null) {
                    ((FilterRangeView) listener).onFilterItemsLoaded(bean.data);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    ((FilterRangeView) listener).hideLoading();
                }
                // The flag is cleared in both callbacks, so whichever one runs unlocks the next
                // request.
                finished = false;
            }
        };
        activity.addRequest(DsxRequests.getScaleList(respL, respL));
    }

    public interface FilterRangeView extends LoadingListener {
        void onFilterItemsLoaded(ArrayList<DsxFilterItem> filterItems);
    }
}
