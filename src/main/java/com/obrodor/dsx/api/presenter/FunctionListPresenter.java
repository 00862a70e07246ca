/*
 * Requests one page of functions from DsxApi.getFunctionList, narrowed by a list of selected ids,
 * and passes the page data to a FunctionListView. The inherited finished flag lets only one
 * request run at a time; it is set before queuing and cleared by both handler callbacks, and calls
 * made in between return without sending.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFunctionListBean;
import com.obrodor.dsx.beans.DsxFunctionListData;

import java.util.List;

public class FunctionListPresenter extends RequestHolder {
    private FunctionListPresenter() {}

    public FunctionListPresenter(BaseActivity activity, FunctionListView listener) {
        this.activity = activity;
        this.listener = listener;
    }


    /**
     * A call made while finished is set is dropped, not deferred.
     */
    public void loadFunctions(List<String> selectedIds,int page) {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) listener.showLoading();

        ApiResponseHandler<DsxFunctionListBean> respL = new ApiResponseHandler<DsxFunctionListBean>(activity) {
            @Override
            public void onSuccess(DsxFunctionListBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(DsxFunctionListBean bean) {
                // The cast relies on the constructor, which accepts only a FunctionListView. A
                // null bean skips onFunctionsLoaded.
                if (listener != null && bean != null) {
                    ((FunctionListView) listener).onFunctionsLoaded(bean.data);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    ((FunctionListView) listener).hideLoading();
                }
                // The flag is reset in both callbacks, so the next page can be requested however
                // this one ended.
                finished = false;
            }
        };
        // Arguments go to getFunctionList as page, then a fixed page size of 20, then selectedIds.
        // This is a different order from this method's own parameters.
        activity.addRequest(
                DsxApi.getFunctionList(page, 20, selectedIds, respL, respL));
    }

    public interface FunctionListView extends LoadingListener {
        void onFunctionsLoaded(DsxFunctionListData data);
    }
}
