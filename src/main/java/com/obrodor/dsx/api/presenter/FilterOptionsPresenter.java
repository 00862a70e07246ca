/*
 * Loads filter items from DsxRequests.getFinanceList and passes them to a FilterView. While a
 * request is pending, the inherited finished flag makes further loadFilters calls return at once;
 * both handler callbacks clear it again.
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

public class FilterOptionsPresenter extends RequestHolder {
    private FilterOptionsPresenter() {}

    public FilterOptionsPresenter(BaseActivity activity, FilterView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadFilters() {
        if (finished) {
            return;
        }
        finished = true;
        // The view's loading state begins here; onRequestFinished ends it with hideLoading.
        if (listener != null) listener.showLoading();

        ApiResponseHandler<DsxFilterBean> respL = new ApiResponseHandler<DsxFilterBean>(activity) {
            @Override
            public void onSuccess(DsxFilterBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(DsxFilterBean bean) {
                // The cast relies on the constructor, which takes only a FilterView. A null bean
                // skips the callback.
                if (listener != null && bean != null) {
                    ((FilterView) listener).onFilterItemsLoaded(bean.data);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    ((FilterView) listener).hideLoading();
                }
                // The flag is reset in both callbacks, so either ending lets the next loadFilters
                // call run.
                finished = false;
            }
        };
        activity.addRequest(DsxRequests.getFinanceList(respL, respL));
    }

    public interface FilterView extends LoadingListener {
        void onFilterItemsLoaded(ArrayList<DsxFilterItem> filterItems);
    }
}
