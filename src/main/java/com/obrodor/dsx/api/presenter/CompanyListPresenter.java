/*
 * Loads one page of companies, filtered by industry, scale, nature, finance and function id lists,
 * and passes the result to a CompanyListView. The inherited finished flag works as an in-flight
 * lock: it is set before the request is queued and cleared by both handler callbacks. A cancelable
 * activity dialog is shown alongside the view's own loading state, and each callback dismisses it.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxCompanyListBean;
import com.obrodor.dsx.beans.DsxCompanyListData;

import java.util.ArrayList;

public class CompanyListPresenter extends RequestHolder {
    private CompanyListPresenter() {}

    public CompanyListPresenter(BaseActivity activity, CompanyListView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadCompanies(int page, ArrayList<String> industryIds, ArrayList<String> scaleIds,
                              ArrayList<String> natureIds, ArrayList<String> financeIds,
                              ArrayList<String> functionIds) {
        // A call made while a request is still outstanding returns without queuing anything. That
        // page is dropped, not deferred.
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) listener.showLoading();
        // This dialog is separate from the view's loading state; dismissDialogs closes it on both
        // the success path and the finish path.
        activity.showLoadingCancelable(true);

        ApiResponseHandler<DsxCompanyListBean> respL = new ApiResponseHandler<DsxCompanyListBean>(activity) {
            @Override
            public void onSuccess(DsxCompanyListBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(DsxCompanyListBean bean) {
                // The cast relies on the constructor, which accepts only a CompanyListView, having
                // set listener.
                if (listener != null && bean != null) {
                    ((CompanyListView) listener).onCompaniesLoaded(bean.data);
                }
                finished = false;
                activity.dismissDialogs();
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    ((CompanyListView) listener).hideLoading();
                }
                finished = false;
                activity.dismissDialogs();
            }
        };
        // Page size is fixed at 20, and the five id lists are forwarded in the order they were
        // received.
        activity.addRequest(
                DsxRequests.getCompanyList(industryIds, scaleIds, natureIds, financeIds, functionIds,
                                                    page, 20, respL, respL));
    }

    public interface CompanyListView extends LoadingListener {
        void onCompaniesLoaded(DsxCompanyListData data);
    }
}
