/*
 * Fetches a server-suggested nickname and hands it to a listener. loadNickname shows the host's
 * loading dialog and queues a request on the host. The request reuses the response callback and
 * error handler built once in the constructor. On success, the callback passes the response data
 * to the listener when both are present, then dismisses the host's dialogs.
 */
package com.obrodor.dsx.modules.login.profile;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.ProfileApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxModifyNicknameListBean;
import com.obrodor.dsx.beans.DsxModifyNicknameListData;
import com.obrodor.lib.model.JsonRequest;

public class NicknamePresenter {

    private BaseActivity host;
    private NicknameListener listener;
    private BaseResponseListener<DsxModifyNicknameListBean> nicknameCallback;
    private DefaultErrorListener errorHandler;

    /**
     * activity must be non-null because it hosts the dialogs, the request queue and both
     * listeners; listener may be null, and results are then dropped.
     */
    public NicknamePresenter(BaseActivity activity, NicknameListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity host can not be null");
        }
        this.host = activity;
        this.listener = listener;

        nicknameCallback = new BaseResponseListener<DsxModifyNicknameListBean>(activity) {
            @Override
            public void onSuccess(DsxModifyNicknameListBean dsxModifyNicknameListBean) {
                handleResult(dsxModifyNicknameListBean);
            }

            public void handleResult(DsxModifyNicknameListBean result) {
                if (result.data != null && NicknamePresenter.this.listener != null) {
                    NicknamePresenter.this.listener.onNicknameLoaded(result.data);
                }
                // Runs even when data or listener is null, so every successful response closes the
                // dialog opened by loadNickname.
                NicknamePresenter.this.host.dismissDialogs();
            }
        };
        errorHandler = new DefaultErrorListener(activity);
    }

    public void loadNickname() {
        JsonRequest<DsxModifyNicknameListBean> request = ProfileApi.getRandName(nicknameCallback, errorHandler);
        // The dialog is shown before the request is queued, so it is already up when the callback
        // dismisses it.
        host.showLoading2();
        host.addRequest(request);
    }

    public interface NicknameListener {
        void onNicknameLoaded(DsxModifyNicknameListData data);
    }
}
