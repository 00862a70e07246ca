/*
 * Loads the data for a function-detail screen through DsxApi requests queued on the activity, and
 * reports the results through DetailCallback. load and refresh each send three independent
 * requests: the detail, the first article page and the salary. Their responses may arrive in any
 * order. Articles are paged 20 at a time into one accumulated list, and page and hasMore are
 * shared between loadNextPage and the response handlers. load must run first because it sets the
 * function code and id that every request uses.
 */
package com.obrodor.dsx.modules.function.detail.presenter;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFunctionDetailBean;
import com.obrodor.dsx.beans.DsxFunctionDetailData;
import com.obrodor.dsx.beans.DsxFunctionSalary;
import com.obrodor.dsx.beans.DsxFunctionSalaryBean;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.DsxTopicListResultBean;
import com.obrodor.lib.model.JsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 1) 从接口拉取基础数据（职能详情、平均薪资数据）
 * 2) 从接口拉取当前职能的文章数据 fetch articles
 */
public class FunctionDetailPresenter {

    /**
     * Receiver of loaded data and of the article list's loading state; it may be null, in which
     * case results are dropped.
     */
    public interface DetailCallback {
        void onDetailLoaded(DsxFunctionDetailData detail);

        void onSalaryLoaded(DsxFunctionSalary salary);

        void onTopicsLoaded(List<DsxTopicArticle> topics, boolean noMore);

        void showLoading();

        void hideLoading();
    }

    private String functionCode;
    private String functionId;
    private BaseActivity activity;
    private DetailCallback callback;

    /**
     * Articles from every page loaded so far. The list is cleared when page 1 succeeds, and the
     * whole list is handed to onTopicsLoaded each time.
     */
    private List<DsxTopicArticle> topics = new ArrayList<>();
    /**
     * 1-based number of the most recently requested article page, stepped back if a later page fails.
     */
    private int page = 1;
    /**
     * Becomes false once a page returns fewer than 20 items or no list; load and refresh set it
     * back to true.
     */
    private boolean hasMore = true;

    public FunctionDetailPresenter(BaseActivity activity, DetailCallback callback) {
        // The activity is required because every request is queued through it and every dialog is
        // dismissed through it.
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity activity can not be null");
        }
        this.activity = activity;
        this.callback = callback;
    }

    public void load(String functionCode, String functionId) {
        this.functionCode = functionCode;
        this.functionId = functionId;

        page = 1;
        hasMore = true;
        // load clears the list at once, unlike refresh, which keeps the old articles until page 1
        // succeeds.
        topics.clear();

        activity.showLoading2();

        fetchDetail();
        loadTopics(page);
        // Salary is first loaded with city id -1; other city ids are requested by calling
        // loadSalary directly.
        loadSalary("-1");
    }


    /**
     * 刷新职能信息
     */
    public void refresh() {
        page = 1;
        hasMore = true;

        fetchDetail();
        loadTopics(page);
        loadSalary("-1");
    }

    /**
     * 加载后续页面
     */
    public void loadNextPage() {
        // Once the last page has been seen, nothing more is requested.
        if (!hasMore) {
            return;
        }
        // page is advanced before the request is sent, so it holds the latest requested page. A
        // failed request steps it back so the same page is requested again.
        page++;
        loadTopics(page);
    }

    /**
     * On success the detail goes to the callback and the loading dialog is dismissed; errors go to
     * the default error listener.
     */
    private void fetchDetail() {
        JsonRequest<DsxFunctionDetailBean> detailReq = DsxApi.getFunctionDetail(functionCode, functionId,
                new BaseResponseListener<DsxFunctionDetailBean>(activity) {
                    @Override
                    public void onSuccess(final DsxFunctionDetailBean response) {
                        if (callback != null) {
                            callback.onDetailLoaded(response.data);
                        }
                        activity.dismissDialogs();
                    }

                }, new DefaultErrorListener(activity));
        activity.addRequest(detailReq);
    }

    // 获取平均薪资等数据
    public void loadSalary(String cityId) {
        JsonRequest<DsxFunctionSalaryBean> jsonRequest = DsxApi.getFunctionSalary(functionCode, cityId,
                new BaseResponseListener<DsxFunctionSalaryBean>(activity) {
                    @Override
                    public void onSuccess(DsxFunctionSalaryBean response) {
                        if (callback != null) {
                            callback.onSalaryLoaded(response.data);
                        }
                        activity.dismissDialogs();
                    }
                }, new DefaultErrorListener(activity));
        activity.showLoading2();
        activity.addRequest(jsonRequest);
    }

    /**
     * 加载文章数据, 在 onFinished & onErrorResponse 回调中 hideLoading
     */
    private void loadTopics(final int pageNo) {
        JsonRequest<DsxTopicListResultBean> articleReq = DsxApi.getArticlesByTagId(functionCode, functionId, pageNo,
                String.valueOf(20),
                new BaseResponseListener<DsxTopicListResultBean>(this.activity) {
                    @Override
                    public void onResponse(DsxTopicListResultBean result) {
                        // The base handling runs first, then the loading state ends regardless of
                        // how the base listener treated the result.
                        super.onResponse(result);
                        // 加载文章结束后取消加载状态
                        if (callback != null) {
                            callback.hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(final DsxTopicListResultBean response) {

                        // A successful page 1 replaces all earlier articles, so refresh swaps in
                        // fresh content in one step.
                        if (pageNo == 1) {
                            topics.clear();
                        }

                        List<DsxTopicArticle> list = response.data.list;
                        if (list != null) {
                            topics.addAll(response.data.list);
                            // 文章按页码加载，每页20篇，不足20篇说明 no more
                            if (list.size() < 20) {
                                // For example, a page of 13 items ends paging. A page of exactly
                                // 20 keeps it open, so a final full page is followed by one more
                                // request that comes back short or empty.
                                hasMore = false;
                            }
                        } else { // 文章内容为空时，默认认为已经加载完毕
                            hasMore = false;
                        }

                        if (callback != null) {
                            // noMore is the inverse of hasMore.
                            callback.onTopicsLoaded(topics, !hasMore);
                        }

                    }

                }, new DefaultErrorListener(this.activity) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Only a failed later page that is still the latest request steps page
                        // back. If page 3 fails while page is 3, page becomes 2 and the next
                        // loadNextPage asks for 3 again. Page 1 is never stepped back, and an
                        // older failure cannot move a newer page.
                        if (pageNo > 1 && pageNo == FunctionDetailPresenter.this.page) {
                            FunctionDetailPresenter.this.page--;
                        }
                        if (FunctionDetailPresenter.this.callback != null) {
                            FunctionDetailPresenter.this.callback.hideLoading();
                        }
                    }
                });

        // Loading is shown before the request is queued, so the hideLoading from either listener
        // comes after it.
        if (callback != null) {
            callback.showLoading();
        }

        activity.addRequest(articleReq);
    }

}
