/*
 * Posts a text message through DsxRequests.putAiContent and passes the returned list of AiItem
 * entries to an AiSendView. The view's loading state is shown before the call and hidden when the
 * handler reports it finished.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.AiItem;
import com.obrodor.dsx.beans.AiSendBean;

import java.util.ArrayList;

public class AiSendPresenter {
    private AiSendPresenter() {}
    private BaseActivity activity;
    private AiSendView view;

    public AiSendPresenter(BaseActivity activity, AiSendView listener) {
        this.activity = activity;
        this.view = listener;
    }

    /**
     * There is no in-flight guard here: each call queues its own request with its own handler, so
     * overlapping sends are possible.
     */
    public void sendAiMessage(String text) {
        if (view != null) view.showLoading();

        ApiResponseHandler<AiSendBean> respL = new ApiResponseHandler<AiSendBean>(activity) {
            @Override
            public void onSuccess(AiSendBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(AiSendBean bean) {
                // When the bean is null, onAiItemsLoaded is not called and only hideLoading
                // follows.
                if (view != null && bean != null) view.onAiItemsLoaded(bean.data);
            }

            @Override
            public void onRequestFinished() {
                if (view != null) view.hideLoading();
            }
        };
        // respL is passed twice because it handles both the response and the error.
        activity.addRequest(DsxRequests.putAiContent(text, respL, respL));
    }

    public interface AiSendView extends LoadingListener {
        void onAiItemsLoaded(ArrayList<AiItem> items);
    }
}
