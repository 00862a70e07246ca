/*
 * Fetches fuzzy search suggestions for a keyword and returns them, with that keyword, to a
 * SearchFuzzyCallback. It uses the activity, listener and finished fields inherited from
 * RequestHolder. The finished field acts as an in-flight flag: it is set before the request is
 * queued and cleared by both handler paths.
 */
package com.obrodor.dsx.api.presenter;

import android.text.TextUtils;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.SearchFuzzyListBean;
import com.obrodor.dsx.beans.SearchFuzzyListData;

public class SearchFuzzyRequest extends RequestHolder {

    private SearchFuzzyRequest(){}

    public SearchFuzzyRequest(BaseActivity activity,SearchFuzzyCallback listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * keyword is final because the anonymous handler captures it.
     */
    public void searchFuzzy(final String keyword){
        // An empty or null keyword is ignored without showing loading, and so is any call made
        // while finished is true.
        if(finished || TextUtils.isEmpty(keyword)){
            return;
        }
        finished = true;
        if(listener != null){
            listener.showLoading();
        }
        ApiResponseHandler<SearchFuzzyListBean> handler = new ApiResponseHandler<SearchFuzzyListBean>(activity) {
            @Override
            public void onSuccess(SearchFuzzyListBean response) {
                handleBean(response);
            }

            public void handleBean(SearchFuzzyListBean searchFuzzyListBean) {
                // The inherited listener is cast to SearchFuzzyCallback, and the keyword handed
                // back is the one this request was made with. If the user types "ab" and then
                // "abc" before the first reply, only "ab" is sent, and its results come back
                // tagged "ab".
                if(listener != null && searchFuzzyListBean != null){
                    ((SearchFuzzyCallback) listener).onSearchFuzzyLoaded(searchFuzzyListBean.data, keyword);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                if(listener != null){
                    listener.hideLoading();
                }
                // Cleared here as well, so the next keyword can be searched.
                finished = false;
            }
        };
        activity.addRequest(DsxRequests.getFuzzySearchList(keyword,handler,handler));
    }

    public interface SearchFuzzyCallback extends LoadingListener{
        void onSearchFuzzyLoaded(SearchFuzzyListData fuzzyListData,String keyword);
    }
}
