/*
 * Saves a user-typed word as a custom tag and returns the resulting DsxTag to a
 * SaveCustomTagCallback. saveCustomTag keeps no in-flight guard, so each call queues a new
 * request. Loading is shown before queueing and hidden from the handler's finished callback.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.SaveCustomTagBean;

public class SaveCustomTagRequest {

    private SaveCustomTagCallback listener;
    private BaseActivity activity;

    private SaveCustomTagRequest() {
    }

    public SaveCustomTagRequest(BaseActivity activity, SaveCustomTagCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Every call shows loading and sends a request, even if an earlier one for the same word is
     * still pending.
     */
    public void saveCustomTag(String word){
        if(listener != null){
            listener.showLoading();
        }
        ApiResponseHandler<SaveCustomTagBean> handler = new ApiResponseHandler<SaveCustomTagBean>(activity) {
            @Override
            public void onSuccess(SaveCustomTagBean response) {
                if(listener != null){
                    // The saved tag is taken from the response's data field.
                    listener.onCustomTagSaved(response.data);
                }
            }

            @Override
            public void onRequestFinished() {
                if(listener != null){
                    listener.hideLoading();
                }
            }
        };
        // One handler fills both listener slots.
        activity.addRequest(DsxRequests.saveCustomTag(word,handler,handler));
    }

    public interface SaveCustomTagCallback extends LoadingListener{
        void onCustomTagSaved(DsxTag data);
    }
}
