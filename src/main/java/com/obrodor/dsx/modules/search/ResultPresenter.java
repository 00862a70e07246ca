/*
 * Runs one keyword search and hands each part of the reply to a result view. The request and its
 * callback are built once in the constructor. setKeyword must come before loadData, whose reply
 * reaches dispatchData. That method calls a show method for each part present and then exactly one
 * of showEmpty or hideEmpty. reportAnalytics logs an event carrying the current keyword.
 */
package com.obrodor.dsx.modules.search;

import android.os.Bundle;

import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.presenter.SearchKeywordRequest;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.SearchKeywordData;

public class ResultPresenter {

    private BaseActivity activity;
    private ResultContract.ResultView view;
    private SearchKeywordRequest request;
    /**
     * Null until setKeyword; read by both loadData and reportAnalytics.
     */
    private String keyword;//关键字

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public ResultPresenter(BaseActivity activity, ResultContract.ResultView view) {
        this.activity = activity;
        this.view = view;
        // The loading hooks do nothing, so no progress indicator is shown from here.
        this.request = new SearchKeywordRequest(this.activity, new SearchKeywordRequest.SearchKeywordCallback() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onSearchKeywordLoaded(SearchKeywordData data) {
                dispatchData(data);
            }
        });
    }

    public void loadData() {
        if (request != null) {
            request.searchKeyword(keyword, 0, 1);
        }
    }

    public void reportAnalytics() {
        Bundle bundle = new Bundle();
        // Sends whatever keyword is set at call time; the fragment calls this before each
        // navigation from a card.
        bundle.putString("keywords",getKeyword());
        AnalyticsManager.logEvent("22-2", bundle);
    }

    /**
     * The call order is the view's stacking order, because the fragment appends each part: the
     * three cards first, then the company, industry, function and article lists. A list counts
     * only if it has entries. Example: a reply with just three articles gives showArticleList then
     * hideEmpty; a null reply, or one with only empty lists, gives showEmpty alone.
     */
    private void dispatchData(SearchKeywordData data) {
        boolean isEmpty = true;
        if (data != null) {
            if (data.company_card != null) {
                view.showCompanyCard(data.company_card);
                isEmpty = false;
            }
            if (data.industry_card != null) {
                view.showIndustryCard(data.industry_card);
                isEmpty = false;
            }
            if (data.function_card != null) {
                view.showFunctionCard(data.function_card);
                isEmpty = false;
            }
            if (data.company != null) {
                if (data.company.list != null && data.company.list.size() > 0) {
                    view.showCompanyList(data.company.list, data.company.total);
                    isEmpty = false;
                }
            }
            if (data.industry != null) {
                if (data.industry.list != null && data.industry.list.size() > 0) {
                    view.showIndustryList(data.industry.list, data.industry.total);
                    isEmpty = false;
                }
            }
            if (data.function != null) {
                if (data.function.list != null && data.function.list.size() > 0) {
                    view.showFunctionList(data.function.list, data.function.total);
                    isEmpty = false;
                }
            }
            if (data.article != null) {
                if (data.article.list != null && data.article.list.size() > 0) {
                    view.showArticleList(data.article.list, data.article.total);
                    isEmpty = false;
                }
            }
        }
        if (isEmpty) {
            view.showEmpty();
        } else {
            view.hideEmpty();
        }
    }
}
