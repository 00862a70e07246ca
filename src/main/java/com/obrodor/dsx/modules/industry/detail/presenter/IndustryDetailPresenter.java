/*
 * Loads an industry detail and a paged list of its articles and passes both to an
 * IndustryDetailView. load stores the ids and resets paging, then sends the detail request and
 * page 1 together. refresh repeats both requests without clearing the list, and loadMore asks for
 * the next page. Page number, the hasMore flag and the accumulated article list are shared across
 * responses. Pages hold 20 items, and a shorter or missing list ends paging.
 */
package com.obrodor.dsx.modules.industry.detail.presenter;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxIndustryDetailBean;
import com.obrodor.dsx.beans.DsxIndustryDetailData;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.DsxTopicListResultBean;
import com.obrodor.lib.model.JsonRequest;

import java.util.ArrayList;
import java.util.List;

public class IndustryDetailPresenter {

    private BaseActivity activity;
    /**
     * May be null; every use is guarded.
     */
    private IndustryDetailView view;
    private String industryId;
    private String subIndustryId;
    private List<DsxTopicArticle> articles = new ArrayList<>();
    /**
     * 1-based number of the most recent page requested.
     */
    private int page = 1;
    private boolean hasMore = true;

    public IndustryDetailPresenter(BaseActivity activity, IndustryDetailView view) {
        if (null == activity) {
            throw new IllegalArgumentException("BaseActivity activity can not be null");
        }
        this.activity = activity;
        this.view = view;
    }

    public void load(String industryId, String subIndustryId) {
        this.industryId = industryId;
        this.subIndustryId = subIndustryId;
        page = 1;
        hasMore = true;
        // Clearing here empties the list as soon as load runs. refresh leaves the old list visible
        // until page 1 succeeds and clears it.
        articles.clear();

        // This loading dialog is closed by dismissDialogs after the detail succeeds.
        activity.showLoading2();
        requestDetail();
        requestTopicPage(page);
    }

    public void refresh() {
        page = 1;
        hasMore = true;
        requestDetail();
        requestTopicPage(page);
    }

    public void loadMore() {
        // Once a short or empty page sets hasMore to false, no further pages are requested until
        // load or refresh resets it.
        if (!hasMore) {
            return;
        }
        page++;
        requestTopicPage(page);
    }


    private void requestDetail() {
        JsonRequest<DsxIndustryDetailBean> request = DsxApi.getIndustryDetail(industryId, subIndustryId, new BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object o) {
                handleDetail((DsxIndustryDetailBean) o);
            }

            public void handleDetail(DsxIndustryDetailBean bean) {
                if (null != view) {
                    view.showDetail(bean.data);
                }
                activity.dismissDialogs();
            }
        }, new DefaultErrorListener(activity));
        activity.addRequest(request);
    }

    private void requestTopicPage(final int pageNumber) {
        JsonRequest<DsxTopicListResultBean> request = DsxApi.getArticlesByTagId(industryId, subIndustryId, pageNumber, String.valueOf(20),
                new BaseResponseListener<DsxTopicListResultBean>(activity) {
                    @Override
                    public void onResponse(DsxTopicListResultBean dsxTopicListResultBean) {
                        // Hides the view's loading indicator for every response, which pairs with
                        // the showLoading call made when the request is sent.
                        super.onResponse(dsxTopicListResultBean);
                        if (null != view) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(DsxTopicListResultBean bean) {
                        // Page 1 replaces the list and later pages append to it.
                        if (pageNumber == 1) {
                            articles.clear();
                        }
                        List<DsxTopicArticle> list = bean.data.list;
                        if (null != list) {
                            articles.addAll(bean.data.list);
                            // Example: page 1 returns 20 items, so paging continues; page 2
                            // returns 7, so hasMore becomes false and showArticles gets noMore
                            // true.
                            if (list.size() < 20) {
                                hasMore = false;
                            }
                        } else {
                            hasMore = false;
                        }

                        if (null != view) {
                            view.showArticles(articles, !hasMore);
                        }
                    }
                }, new DefaultErrorListener(activity) {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        // A failed next page is requested again on the following scroll.
                        if (pageNumber > 1 && pageNumber == page) {
                            page--;
                        }
                        if (null != view) {
                            view.hideLoading();
                        }
                    }
                });
        if (null != view) {
            view.showLoading();
        }
        activity.addRequest(request);
    }

    public interface IndustryDetailView {
        void showDetail(DsxIndustryDetailData data);

        void showArticles(List<DsxTopicArticle> articles, boolean noMore);

        void showLoading();

        void hideLoading();
    }
}
