/*
 * Fetches a topic's conversation in three modes: initial load, polling for newer letters and
 * paging back through history. All three go through one request builder that tags the call with a
 * LoadType. The inherited finished flag allows only one conversation request at a time; later
 * calls return without sending. The LoadType travels with the request and is handed back to the
 * ConversationView on both success and completion, so the view knows which mode answered.
 */
package com.obrodor.dsx.api.presenter;

import android.text.TextUtils;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.ConversationBean;
import com.obrodor.dsx.beans.ConversationData;

public class ConversationPresenter extends RequestHolder {
    public enum LoadType {INITIAL, POLLING, HISTORY}

    private ConversationPresenter() {}

    public ConversationPresenter(BaseActivity activity, ConversationView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadInitialConversation(String topicId) {
        // Both message ids are empty, so only the topic id shapes this request.
        requestConversation(topicId, "", "", LoadType.INITIAL);
    }

    public void pollConversation(String topicId, String pollMsgId) {
        // Without a poll id (a talk with no letters yet) the poll asks for the latest letters.
        requestConversation(topicId, pollMsgId, "", LoadType.POLLING);
    }

    public void loadHistory(String topicId, String historyMsgId) {
        // Without a history id there is no older message to page back from, so nothing is sent.
        if (TextUtils.isEmpty(historyMsgId)) return;
        requestConversation(topicId, "", historyMsgId, LoadType.HISTORY);
    }

    private void requestConversation(String topicId, String pollMsgId, String historyMsgId,
                                     LoadType loadType) {
        // An empty topicId is ignored, and so is any call made while another conversation request
        // is pending.
        if (finished || TextUtils.isEmpty(topicId)) {
            return;
        }
        finished = true;
        if (listener != null) listener.showLoading();

        ApiResponseHandler<ConversationBean> respL = new ApiResponseHandler<ConversationBean>(activity) {
            @Override
            public void onSuccess(ConversationBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(ConversationBean bean) {
                // loadType is captured per request, so each handler reports the mode it was
                // created for, even if a different mode is requested afterwards.
                if (listener != null && bean != null) {
                    ((ConversationView) listener).onConversationLoaded(bean.data, loadType);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                // On completion the view receives the mode through onConversationStateChanged
                // instead of a plain hideLoading.
                if (listener != null) {
                    ((ConversationView) listener).onConversationStateChanged(loadType);
                }
                finished = false;
            }
        };
        activity.addRequest(
                DsxRequests.getConversation(topicId, pollMsgId, historyMsgId, respL, respL, loadType));
    }

    public interface ConversationView extends LoadingListener {
        void onConversationLoaded(ConversationData data, LoadType loadType);

        void onConversationStateChanged(LoadType loadType);
    }
}
