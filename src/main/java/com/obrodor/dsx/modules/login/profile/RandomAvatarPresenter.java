/*
 * Fetches a list of random avatar choices and hands them to a listener. loadRandomAvatars shows
 * the host's loading dialog and queues a request that reuses the response callback and error
 * handler built in the constructor. On success, the callback passes the rand_avatar list from the
 * response data to the listener when both are present. It then dismisses the host's dialogs.
 */
package com.obrodor.dsx.modules.login.profile;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.ProfileApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxModifyAvatarItem;
import com.obrodor.dsx.beans.DsxModifyAvatarListBean;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

public class RandomAvatarPresenter {

    private BaseActivity host;
    private AvatarListener listener;
    private BaseResponseListener<DsxModifyAvatarListBean> avatarCallback;
    private DefaultErrorListener errorHandler;

    /**
     * activity must be non-null because it hosts the dialogs, the request queue and both
     * listeners; listener may be null.
     */
    public RandomAvatarPresenter(final BaseActivity activity, AvatarListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity host can not be null");
        }
        this.host = activity;
        this.listener = listener;

        avatarCallback = new BaseResponseListener<DsxModifyAvatarListBean>(activity) {
            @Override
            public void onSuccess(DsxModifyAvatarListBean dsxModifyAvatarListBean) {
                handleResult(dsxModifyAvatarListBean);
            }

            public void handleResult(DsxModifyAvatarListBean result) {
                if (result.data != null && RandomAvatarPresenter.this.listener != null) {
                    // Only rand_avatar is forwarded; a null data object skips the listener, but a
                    // null rand_avatar list inside non-null data is passed on as is.
                    RandomAvatarPresenter.this.listener.onAvatarsLoaded(result.data.rand_avatar);
                }
                // Runs whether or not the listener was called, pairing with showLoading2 in
                // loadRandomAvatars.
                RandomAvatarPresenter.this.host.dismissDialogs();
            }
        };
        errorHandler = new DefaultErrorListener(activity);
    }

    public void loadRandomAvatars() {
        JsonRequest<DsxModifyAvatarListBean> request = ProfileApi.getRandAvatar(avatarCallback, errorHandler);
        host.showLoading2();
        host.addRequest(request);
    }


    public interface AvatarListener {
        void onAvatarsLoaded(List<DsxModifyAvatarItem> avatarItems);
    }
}
