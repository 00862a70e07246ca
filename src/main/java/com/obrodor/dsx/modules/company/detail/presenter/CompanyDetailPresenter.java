/*
 * Loads a company's detail record and a paged list of its topic articles, and passes the results
 * to a CompanyDetailCallback. load records the company id and name and clears all state, and
 * refresh and loadMore reuse those values. Pages of 20 articles are added to one shared list, and
 * a page with fewer than 20 items, or no list at all, ends paging. Each topic request is bracketed
 * by onLoadStart and then onLoadEnd, whether it succeeds or fails.
 */
package com.obrodor.dsx.modules.company.detail.presenter;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxCompanyDetailData;
import com.obrodor.dsx.beans.DsxCompanyDetailInfoBean;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.DsxTopicListResultBean;
import com.obrodor.lib.model.JsonRequest;

import java.util.ArrayList;
import java.util.List;

public class CompanyDetailPresenter {
  private BaseActivity                   activity;
  private CompanyDetailCallback          callback;
  /**
   * The same list object is handed to onTopicsLoaded each time, so the receiver sees later pages
   * added to it.
   */
  private List<DsxTopicArticle> articles = new ArrayList<>();

  private String  companyId;
  private String  companyName;
  private int     page    = 1;
  private boolean hasMore = true;


  public CompanyDetailPresenter(BaseActivity host, CompanyDetailCallback callback) {
    if (host == null)
      throw new IllegalArgumentException("BaseActivity host can not be null");
    activity = host;
    this.callback = callback;
  }

  public void load(String companyId, String companyName) {
    this.companyId = companyId;
    this.companyName = companyName;
    activity.showLoading2();
    page = 1;
    hasMore = true;
    articles.clear();
    loadDetail();
    loadTopics(page);
  }

  /**
   * Unlike load, this keeps the current articles until page 1 arrives, and page 1 clears them on
   * success.
   */
  public void refresh() {
    page = 1;
    hasMore = true;
    loadDetail();
    loadTopics(page);
  }

  /**
   * Nothing is sent once a short page has set hasMore to false.
   */
  public void loadMore() {
    if (!hasMore) return;
    page++;
    loadTopics(page);
  }



  private void loadDetail() {
    JsonRequest<DsxCompanyDetailInfoBean> request = DsxApi.getCompanyDetail(companyId, companyName, new BaseResponseListener<DsxCompanyDetailInfoBean>(activity) {
      @Override
      public void onSuccess(DsxCompanyDetailInfoBean o) {
        handleDetail(o);
      }

      public void handleDetail(DsxCompanyDetailInfoBean detailInfoBean) {
        if (callback != null) {
          callback.onDetailLoaded(detailInfoBean.data);
        }
        // Only a successful detail load dismisses the loading dialog that load and loadDetail
        // show.
        activity.dismissDialogs();
      }

    }, new DefaultErrorListener(activity));
    activity.showLoading2();
    activity.addRequest(request);
  }

  private void loadTopics(final int pageNumber) {
    // The page size is sent as the string "20", and onSuccess compares against the same 20 to spot
    // the last page.
    JsonRequest<DsxTopicListResultBean> request = DsxApi.getArticlesByTagId(companyId, companyName,pageNumber, String.valueOf(20),
            new BaseResponseListener<DsxTopicListResultBean>(activity) {

              @Override
              public void onResponse(DsxTopicListResultBean response) {
                super.onResponse(response);
                if (callback != null) {
                  callback.onLoadEnd();
                }
              }

              @Override
              public void onSuccess(DsxTopicListResultBean topicListBean) {
                // Page 1 replaces the list, which keeps refresh from adding duplicates to the old
                // articles.
                if (pageNumber == 1) {
                  articles.clear();
                }

                List<DsxTopicArticle> articleList = topicListBean.data.list;
                if (articleList != null) {
                  articles.addAll(topicListBean.data.list);
                  if (articleList.size() < 20)
                    hasMore = false;
                } else {
                  hasMore = false;
                }

                if (callback != null) {
                  callback.onTopicsLoaded(articles, !hasMore);
                }
              }
            }, new DefaultErrorListener(activity) {
              @Override
              public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failed next page is requested again on the following scroll.
                if (pageNumber > 1 && pageNumber == page) {
                  page--;
                }
                if (callback != null) {
                  callback.onLoadEnd();
                }
              }
            });
    if(callback!=null){
      callback.onLoadStart();
    }
    activity.addRequest(request);
  }

  public interface CompanyDetailCallback {
    void onDetailLoaded(DsxCompanyDetailData detailData);
    void onTopicsLoaded(List<DsxTopicArticle> collection, boolean noMore);
    void onLoadStart();
    void onLoadEnd();
  };

}
