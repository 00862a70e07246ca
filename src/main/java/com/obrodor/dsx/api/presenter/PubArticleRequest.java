/*
 * Publishes an article built from a title, content, image list, tags and a cover, and passes the
 * returned data to a PubArticleCallback. Besides the callback's loading hooks, it drives the
 * activity's own dialog: showLoading2 on start and dismissDialogs in both handler paths. A loading
 * flag is set before the request and cleared by either handler path, and it drops repeat calls
 * while one is pending.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.PubArticleBean;
import com.obrodor.dsx.beans.PubArticleData;

import java.util.List;

public class PubArticleRequest {

    private PubArticleCallback listener;
    private BaseActivity activity;
    /**
     * Guards publishArticle. It is cleared only from the handler callbacks, so until one of them
     * runs every further call is ignored.
     */
    private Boolean loading = false;

    private PubArticleRequest() {
    }

    public PubArticleRequest(BaseActivity activity, PubArticleCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void publishArticle(String title, String content, List<String> imgs, List<DsxTag> tags, String cover) {
        if (loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.showLoading();
        }
        // The activity's dialog is shown in addition to the listener's loading state; both are
        // undone in the handler.
        if (activity != null) {
            activity.showLoading2();
        }
        ApiResponseHandler<PubArticleBean> handler = new ApiResponseHandler<PubArticleBean>(activity) {
            @Override
            public void onSuccess(PubArticleBean response) {
                handleBean(response);
            }

            public void handleBean(PubArticleBean pubArticleBean) {
                if (listener != null) {
                    // Hands over only the data field of the response bean.
                    listener.onArticleLoaded(pubArticleBean.data);
                }
                if (activity != null) {
                    activity.dismissDialogs();
                }
                loading = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    listener.hideLoading();
                }
                if (activity != null) {
                    activity.dismissDialogs();
                }
                loading = false;
            }
        };
        // The same handler fills both listener positions of releaseArticle.
        activity.addRequest(DsxRequests.releaseArticle(title, content, imgs, tags, cover, handler, handler));
    }


    public interface PubArticleCallback extends LoadingListener {
        void onArticleLoaded(PubArticleData data);
    }
}
