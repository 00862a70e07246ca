/*
 * Creates a topic from a description, name and image URL and returns the server's topic data to a
 * PubTopicCallback. publishTopic sets a loading flag, shows loading, then queues a releaseTopic
 * request on the activity with one handler in both listener slots. handleBean delivers the data
 * and onRequestFinished hides loading, and both clear the flag.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.PubTopicBean;
import com.obrodor.dsx.beans.PubTopicData;

public class PubTopicRequest {

    private PubTopicCallback listener;
    private BaseActivity activity;
    /**
     * True from the start of publishTopic until a handler callback runs.
     */
    private Boolean loading = false;

    private PubTopicRequest() {
    }

    public PubTopicRequest(BaseActivity activity, PubTopicCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void publishTopic(String desc, String name, String imgUrl) {
        // Repeat calls while a topic request is pending are dropped without any callback.
        if (loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.showLoading();
        }
        ApiResponseHandler<PubTopicBean> handler = new ApiResponseHandler<PubTopicBean>(activity) {
            @Override
            public void onSuccess(PubTopicBean response) {
                handleBean(response);
            }

            public void handleBean(PubTopicBean pubTopicBean) {
                if (listener != null) {
                    // Passes only the data field, not the whole bean.
                    listener.onTopicLoaded(pubTopicBean.data);
                }

                loading = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    listener.hideLoading();
                }

                loading = false;
            }
        };
        // The request is queued on the activity without a null check, so the activity must be set.
        activity.addRequest(DsxRequests.releaseTopic(desc,name,imgUrl,handler, handler));
    }


    public interface PubTopicCallback extends LoadingListener {
        void onTopicLoaded(PubTopicData data);
    }
}
