/*
 * Runs a paged keyword search and delivers the results to a SearchKeywordCallback. Alongside the
 * inherited finished flag, it sets the static SearchPresenter.enableHistoryGuard for the whole
 * request and shows a cancelable loading dialog on the activity. Both handler paths undo all
 * three: they clear finished, reset the guard to false and dismiss the activity's dialogs. That
 * shared static value therefore stays true only while a search is pending.
 */
package com.obrodor.dsx.api.presenter;

import android.text.TextUtils;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.SearchKeywordBean;
import com.obrodor.dsx.beans.SearchKeywordData;
import com.obrodor.dsx.modules.search.SearchPresenter;
import com.obrodor.lib.Logger;

public class SearchKeywordRequest extends RequestHolder{

    private SearchKeywordRequest(){}

    public SearchKeywordRequest(BaseActivity activity,SearchKeywordCallback listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void searchKeyword(String keyword,int pageSize,int page){
        // Empty keywords, and calls made while a search is pending, return before any state
        // changes.
        if(finished || TextUtils.isEmpty(keyword)){
            return;
        }
        finished = true;
        // A static field, so this flag is shared process-wide rather than held per request.
        SearchPresenter.enableHistoryGuard = true;
        if(listener != null){
            listener.showLoading();
        }
        // The activity's dialog is shown in addition to the listener's loading state.
        activity.showLoadingCancelable(true);
        ApiResponseHandler<SearchKeywordBean> handler = new ApiResponseHandler<SearchKeywordBean>(activity) {
            @Override
            public void onSuccess(SearchKeywordBean response) {
                handleBean(response);
            }

            public void handleBean(SearchKeywordBean searchKeywordBean) {
                // A null bean skips delivery but still resets all three pieces of state below.
                if(listener != null && searchKeywordBean != null){
                    ((SearchKeywordCallback) listener).onSearchKeywordLoaded(searchKeywordBean.data);
                }
                finished = false;
                SearchPresenter.enableHistoryGuard = false;
                activity.dismissDialogs();
            }

            @Override
            public void onRequestFinished() {
                if(listener != null){
                    listener.hideLoading();
                }
                finished = false;
                SearchPresenter.enableHistoryGuard = false;
                activity.dismissDialogs();
            }
        };
        Logger.log("fuck start search");
        // pageSize and page are passed through unchanged; this class does no paging of its own.
        activity.addRequest(DsxRequests.searchKeyword(keyword,pageSize,page,handler, handler));
    }

    public interface SearchKeywordCallback extends LoadingListener{
        void onSearchKeywordLoaded(SearchKeywordData keywordData);
    }
}
