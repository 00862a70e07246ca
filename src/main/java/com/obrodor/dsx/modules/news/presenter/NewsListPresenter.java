/*
 * Loads news for a tag page by page, 20 items per request, and keeps every loaded item in one list
 * that it passes to the view after each success. refresh resets to page 1 and loadNextPage
 * advances; both go through loadPage. loadPage shows loading, queues the request on the activity,
 * and hides loading on a response or an error. hasMore is set from each page's size and gates
 * further paging. The page number is stepped back on error, so the failed page is requested again.
 */
package com.obrodor.dsx.modules.news.presenter;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxDetailNews;
import com.obrodor.dsx.beans.DsxNewsListBean;
import com.obrodor.lib.model.JsonRequest;

import java.util.ArrayList;
import java.util.List;

public class NewsListPresenter {

    /**
     * Implemented by the screen. showNews gets the accumulated list and whether no further page
     * follows.
     */
    public interface NewsListView {
        void showNews(List<DsxDetailNews> news, boolean isLastPage);

        void showLoading();

        void hideLoading();
    }

    private BaseActivity activity;
    private NewsListView view;
    private String tagId;
    /**
     * Grows by each successful page and is cleared on refresh and on any page-1 success.
     */
    private List<DsxDetailNews> newsList = new ArrayList<DsxDetailNews>();
    /**
     * 1-based number of the most recently requested page.
     */
    private int page = 1;
    private boolean hasMore = true;

    /**
     * The activity must not be null because every request is queued on it. The view may be null,
     * and every call on it is guarded.
     */
    public NewsListPresenter(BaseActivity activity, NewsListView v) {
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity activity can not be null");
        }
        this.activity = activity;
        view = v;
    }

    /**
     * Resets paging state before asking for page 1. The view is not updated until that response
     * arrives.
     */
    public void refresh(String tagId) {
        this.tagId = tagId;
        page = 1;
        newsList.clear();
        hasMore = true;
        loadPage(page);
    }

    /**
     * Does nothing once the last page has come. The page is advanced before the request is sent,
     * and an error steps it back.
     */
    public void loadNextPage() {
        if (!hasMore) {
            return;
        }
        // Example: after pages 1 and 2 have loaded, page becomes 3 and page 3 is requested. If
        // that request fails, the error listener sets page back to 2.
        page++;
        loadPage(page);
    }

    /**
     * The final page parameter is the page this request asked for. The callbacks compare it with
     * the field NewsListPresenter.this.page, which may have moved on since.
     */
    private void loadPage(final int page) {
        JsonRequest<DsxNewsListBean> jsonRequest = DsxApi.getNewsList(tagId, page, 20, new BaseResponseListener<DsxNewsListBean>(activity) {
            @Override
            public void onResponse(DsxNewsListBean response) {
                // Loading is hidden after the base listener has handled the response.
                super.onResponse(response);
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onSuccess(DsxNewsListBean response) {
                // A page-1 result replaces whatever the list holds instead of adding to it.
                if (page == 1) {
                    newsList.clear();
                }
                // When data is null, nothing changes: the list, hasMore and the view all stay as
                // they were.
                if (response.data != null) {
                    List<DsxDetailNews> list = response.data.list;
                    if (list != null) {
                        newsList.addAll(list);
                        // a page shorter than the requested size is the last one
                        if (list.size() < 20) {
                            // Example: a page of 20 keeps paging on, while a page of 7 ends it.
                            // When the total is an exact multiple of 20, one more request is made,
                            // and its shorter or empty page ends paging.
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else {
                        hasMore = false;
                    }
                    if (view != null) {
                        view.showNews(newsList, !hasMore);
                    }
                }
            }
        }, new DefaultErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failed next page is requested again on the following scroll.
                if (page > 1 && page == NewsListPresenter.this.page) {
                    NewsListPresenter.this.page--;
                }
                if (view != null) {
                    view.hideLoading();
                }
            }
        });

        // Loading is shown before the request is queued, so a response that comes back quickly
        // always hides it afterwards.
        if (view != null) {
            view.showLoading();
        }
        activity.addRequest(jsonRequest);
    }
}
