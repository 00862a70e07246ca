package com.obrodor.dsx.session;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;

import cn.jpush.android.api.JPushInterface;

/**
 * Ties this device's push registration id to the logged-in user on the server.
 * Singleton pattern.
 */
public class PushManager implements Response.Listener<BaseResponse>, Response.ErrorListener {

    private PushManager() {
    }

    public static PushManager getInstance() {
        return PushHolder.instance;
    }

    /**
     * Sends the push SDK's registration id with user/registration. The SDK has no id until it has
     * registered with its server; then nothing is sent and the next start tries again.
     */
    public void startRegistration() {
        String regId = JPushInterface.getRegistrationID(AppContext.getContext());
        if (TextUtils.isEmpty(regId)) {
            Logger.log("PushManager", "no registration id yet");
            return;
        }
        JsonRequest<BaseResponse> request = DsxApi.registerUser(regId, this, this);
        ((DsxApp) AppContext.getInstance()).addToRequestQueue(request);
    }

    @Override
    public void onResponse(BaseResponse response) {
        Logger.log("PushManager", "registration code: " + response.code);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.log("PushManager", "registration http error: " + error.getMessage());
    }

    private static class PushHolder {
        private static PushManager instance = new PushManager();
    }
}
