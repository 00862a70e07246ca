/*
 * Requests the signed-in user's info through DsxApi and passes the result to a listener. The stale
 * variant sends the request only if the last successful load was an hour or more ago. That time is
 * stored only on success.
 */
package com.obrodor.dsx.loader;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxUserInfoBean;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.PrefsUtils;

public class UserInfoLoader {

    public static void loadUserInfo(final BaseActivity activity, final UserInfoListener listener) {
        // The empty resume_uuid is passed through to DsxApi.getUserInfo as it is.
        loadUserInfo(activity, "", listener);
    }

    public static void loadUserInfoIfStale(BaseActivity activity, UserInfoListener listener) {
        long now = System.currentTimeMillis();
        long dvalue = 1000 * 60 * 60;
        long lastTime = PrefsUtils.getLong("dsx_last_get_user_info", 0);
        // Within the hour nothing is sent and the listener is not called. With no stored time the
        // default 0 makes the data stale, so the first call always sends a request.
        if (now - lastTime >= dvalue) {
            loadUserInfo(activity, "", listener);
        }
    }

    public static void loadUserInfo(final BaseActivity activity,
                                    String resume_uuid, final UserInfoListener listener) {
        // Failures go to DefaultErrorListener, so the time is not updated and the next stale check
        // sends a request again.
        JsonRequest<DsxUserInfoBean> request = DsxApi.getUserInfo(resume_uuid, new BaseResponseListener<DsxUserInfoBean>(activity) {

                    @Override
                    public void onSuccess(DsxUserInfoBean data) {
                        handleUserInfo(data);
                    }

                    public void handleUserInfo(DsxUserInfoBean userInfo) {
                        // The time loadUserInfoIfStale measures from.
                        PrefsUtils.putLong("dsx_last_get_user_info", System.currentTimeMillis());
                        if (listener != null) {
                            listener.onUserInfo(userInfo.data);
                        }
                    }
                },
                new DefaultErrorListener(activity));
        // The request is queued on the activity, and the result comes back through the listener
        // above.
        activity.addRequest(request);
    }

    public interface UserInfoListener {
        public void onUserInfo(UserInfo userInfo);
    }

}
