/*
 * Requests the AI greeting through DsxRequests.sayHello and passes its data to an AiView, showing
 * a loading state while the request runs.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.AiBean;
import com.obrodor.dsx.beans.AiData;

public class AiPresenter {
    private AiPresenter() {}
    private BaseActivity activity;
    private AiView view;

    public AiPresenter(BaseActivity activity, AiView listener) {
        this.activity = activity;
        this.view = listener;
    }

    public void loadAi() {
        // Loading is shown before the request is queued; the matching hideLoading comes from
        // onRequestFinished.
        if (view != null) view.showLoading();

        ApiResponseHandler<AiBean> respL = new ApiResponseHandler<AiBean>(activity) {
            @Override
            public void onSuccess(AiBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(AiBean bean) {
                // A null bean is skipped, so in that case the view gets no onAiLoaded call, only
                // hideLoading.
                if (view != null && bean != null) view.onAiLoaded(bean.data);
            }

            @Override
            public void onRequestFinished() {
                if (view != null) view.hideLoading();
            }
        };
        // The same handler object is passed as both the success listener and the error listener.
        activity.addRequest(DsxRequests.sayHello(respL, respL));
    }

    public interface AiView extends LoadingListener {
        void onAiLoaded(AiData data);
    }
}
