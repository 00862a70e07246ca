/*
 * Sends a share request built from a content type, text and ShareBean, and tells a ShareCallback
 * when it succeeds. share shows loading, then builds a handler whose success path calls
 * onShareSuccess and whose finished path hides loading. It queues a shareTotal request on the
 * activity. No in-flight flag is kept, so each call sends its own request.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.ShareBean;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.lib.model.BaseResponse;

/**
 * 分享
 */
public class ShareRequest {

    /**
     * 回调监听
     */
    private ShareCallback listener;

    /**
     * 拥有此实例的Activity
     */
    private BaseActivity activity;

    /**
     * 私有构造
     */
    private ShareRequest() {
    }

    /**
     * 构造函数
     *
     * @param activity Activity
     * @param listener ShareCallback
     */
    public ShareRequest(BaseActivity activity, ShareCallback listener) {
        // The activity must be non-null, since share queues the request on it without a check.
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 分享
     * @param shareContentType ShareContentType
     * @param content String
     * @param shareBean ShareBean
     */
    public void share(ShareUtils.ShareContentType shareContentType,
            String content,ShareBean shareBean) {
        // Loading starts before the handler is built and ends only in onRequestFinished.
        if (listener != null) {
            listener.showLoading();
        }

        ApiResponseHandler<BaseResponse> handler = new ApiResponseHandler<BaseResponse>(activity) {
            @Override
            public void onSuccess(BaseResponse response) {
                handleResponse(response);
            }

            // The response body is not read; success alone triggers onShareSuccess.
            public void handleResponse(BaseResponse response) {

                if (listener != null) {
                    listener.onShareSuccess();
                }
            }

            @Override
            public void onRequestFinished() {

                if (listener != null) {
                    listener.hideLoading();
                }
            }
        };
        // Unlike the other requests here, the handlers come first and the share arguments after
        // them.
        activity.addRequest(DsxRequests.shareTotal(handler, handler,shareContentType,content,shareBean));
    }

    /**
     * 回调接口
     */
    public interface ShareCallback extends LoadingListener {

        void onShareSuccess();
    }

}
