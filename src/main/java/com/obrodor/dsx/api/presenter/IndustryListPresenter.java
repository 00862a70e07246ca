/*
 * Requests one page of industries from ProfileApi.getIndustryList, narrowed by selected ids, and
 * passes the page data to an IndustryListView. The inherited finished flag is set before queuing
 * and cleared by both handler callbacks, so a call made while a request is pending returns without
 * sending.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.ProfileApi;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxIndustryListBean;
import com.obrodor.dsx.beans.DsxIndustryListData;

import java.util.List;

public class IndustryListPresenter extends RequestHolder {

    public IndustryListPresenter(BaseActivity activity, IndustryListView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Overlapping calls are dropped rather than queued, so a caller asking for the next page must
     * wait for the current one to finish.
     */
    public void loadIndustries(List<String> selectedIds,int page) {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) listener.showLoading();

        ApiResponseHandler<DsxIndustryListBean> respL = new ApiResponseHandler<DsxIndustryListBean>(activity) {
            @Override
            public void onSuccess(DsxIndustryListBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(DsxIndustryListBean bean) {
                // The cast relies on the constructor, which takes only an IndustryListView. A null
                // bean skips onIndustriesLoaded.
                if (listener != null && bean != null) {
                    ((IndustryListView) listener).onIndustriesLoaded(bean.data);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    ((IndustryListView) listener).hideLoading();
                }
                // The flag is reset in both callbacks, so either ending unlocks the next load.
                finished = false;
            }
        };
        // The page size is fixed at 20, and selectedIds is passed after the two paging values.
        activity.addRequest(
                ProfileApi.getIndustryList(page, 20, selectedIds,respL, respL));
    }

    public interface IndustryListView extends LoadingListener {
        void onIndustriesLoaded(DsxIndustryListData data);
    }
}
