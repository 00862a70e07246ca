/*
 * Loads keyword search results for one category page by page and pushes them to a ResultView.
 * refresh and loadMore both send the keyword, category position and current page to the request.
 * The request's callback ends the refresh indicator and hands the response to handleResult.
 * handleResult takes the category's total and list from the response and appends them to the
 * existing items unless the page is 1. It advances the page only while fewer items than the total
 * are shown, and it updates the empty state. setPosition and setKeyword must be called before the
 * first refresh.
 */
package com.obrodor.dsx.modules.search;

import android.os.Bundle;
import android.text.TextUtils;

import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.presenter.SearchKeywordRequest;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.SearchKeywordData;

import java.util.ArrayList;

public class SearchResultPresenter {

    private String keyword;
    private BaseActivity activity;
    private SearchResultContract.ResultView view;
    private SearchKeywordRequest request;
    /**
     * Next page to request; refresh resets it to 1, and only handleResult increments it, when more
     * results remain.
     */
    private int page = 1;
    /**
     * Category code from 1 to 4 (company, industry, function, article); it selects which response
     * section handleResult reads.
     */
    private int position;

    public SearchResultPresenter(BaseActivity activity, SearchResultContract.ResultView view) {
        this.activity = activity;
        this.view = view;
        // finishRefresh is called from both onSearchKeywordLoaded and hideLoading; showLoading
        // does nothing.
        request = new SearchKeywordRequest(this.activity, new SearchKeywordRequest.SearchKeywordCallback() {
            @Override
            public void showLoading() {

            }

            @Override
            public void onSearchKeywordLoaded(SearchKeywordData data) {
                SearchResultPresenter.this.view.finishRefresh();
                handleResult(data);
            }

            @Override
            public void hideLoading() {
                SearchResultPresenter.this.view.finishRefresh();
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void refresh() {
        if (request != null) {
            // Resetting to page 1 makes handleResult replace the list instead of appending to it.
            page = 1;
            request.searchKeyword(keyword, position, page);
        } else {
            view.finishRefresh();
        }
    }

    public void loadMore() {
        if (request != null) {
            // Asks for the current page, which handleResult has already moved past the last loaded
            // page; the page number is not changed here.
            request.searchKeyword(keyword, position, page);
        }
    }

    public void trackSearch() {
        // Logs the tapped search under event "22-2", with the current keyword under "keywords".
        Bundle params = new Bundle();
        params.putString("keywords", getKeyword());

        AnalyticsManager.logEvent("22-2", params);
    }

    private void handleResult(SearchKeywordData data) {
        // The existing items are read first but are kept only when the page is not 1.
        ArrayList items = view.getItems();
        ArrayList more = new ArrayList();
        ArrayList list = new ArrayList();
        // Stays 0 when the section or its total is missing, and then the list.size() < total check
        // below always turns paging off.
        int total = 0;
        if (data != null) {
            switch (position) {
                case 1:
                    if (data.company != null) {
                        if (!TextUtils.isEmpty(data.company.total)) {
                            total = Integer.valueOf(data.company.total);
                        }
                        if (data.company.list != null && data.company.list.size() > 0) {
                            more.addAll(data.company.list);
                        }
                    }
                    break;
                case 2:
                    if (data.industry != null) {
                        if (!TextUtils.isEmpty(data.industry.total)) {
                            total = Integer.valueOf(data.industry.total);
                        }
                        if (data.industry.list != null && data.industry.list.size() > 0) {
                            more.addAll(data.industry.list);
                        }
                    }
                    break;
                case 3:
                    if (data.function != null) {
                        if (!TextUtils.isEmpty(data.function.total)) {
                            total = Integer.valueOf(data.function.total);
                        }
                        if (data.function.list != null && data.function.list.size() > 0) {
                            more.addAll(data.function.list);
                        }
                    }
                    break;
                case 4:
                    if (data.article != null) {
                        if (!TextUtils.isEmpty(data.article.total)) {
                            total = Integer.valueOf(data.article.total);
                        }
                        if (data.article.list != null && data.article.list.size() > 0) {
                            more.addAll(data.article.list);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (page != 1) {
            list.addAll(items);
        }
        list.addAll(more);
        // Example with total 25 and 10 results per page: page 1 gives 10 items, and since 10 < 25
        // the page becomes 2 and load more is enabled. Page 2 brings the list to 20 and the page
        // to 3. Page 3 adds 5, and because 25 is not below 25, load more is turned off.
        if (list.size() > 0) {
            view.hideEmpty();
            if (list.size() < total) {
                page++;
                view.setHasMore(true);
                view.finishLoadMore();
            } else {
                view.setHasMore(false);
            }
        } else {
            // With no items at all, the adapter is cleared and the empty view shown before
            // setItems hands over the empty list.
            view.showEmpty();
            view.setHasMore(false);
        }
        // Runs last, so the view receives the merged list after its paging and empty state have
        // been set.
        view.setItems(list);
    }
}
