/*
 * Sends a letter to a user by uid and reports the resulting letter id to a
 * StartConversationCallback. The inherited finished field blocks overlap: it is set before
 * sendLetter is queued and cleared by both handler paths. The type argument is never sent to the
 * server. It is captured and only handed back to the caller with the id and message.
 */
package com.obrodor.dsx.api.presenter;

import android.text.TextUtils;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.ConversationResultBean;

public class StartConversationRequest extends RequestHolder{


    private StartConversationRequest(){}

    public StartConversationRequest(BaseActivity activity,StartConversationCallback listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void startConversation(final String uid,final String message,final int type){
        // An empty uid or message, or a call made while one is pending, returns without any
        // callback.
        if(finished || TextUtils.isEmpty(uid) ||TextUtils.isEmpty(message)){
            return;
        }
        finished = true;
        if(listener != null){
            listener.showLoading();
        }
        ApiResponseHandler<ConversationResultBean> handler = new ApiResponseHandler<ConversationResultBean>(activity) {
            @Override
            public void onSuccess(ConversationResultBean response) {
                handleBean(response);
            }

            public void handleBean(ConversationResultBean conversationResultBean) {
                // Requires both the bean and its data to be non-null; letter_id then becomes the
                // id reported to the caller.
                if(listener != null && conversationResultBean != null && conversationResultBean.data != null){
                    ((StartConversationCallback) listener).onConversationStarted(conversationResultBean.data.letter_id,type,message);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                // This path calls onConversationError with the original message and does not call
                // hideLoading.
                if(listener != null){
                    ((StartConversationCallback) listener).onConversationError(message);
                }
                finished = false;
            }
        };
        // type is not part of the request; only uid and message are sent.
        activity.addRequest(DsxRequests.sendLetter(uid,message, handler, handler));
    }

    public interface StartConversationCallback extends LoadingListener{
        void onConversationStarted(String id,int type,String message);
        void onConversationError(String message);
    }
}
