/*
 * Routes each successful Volley response by its business code: a BaseResponse with code 0, or any
 * response that is not a BaseResponse, goes to the subclass's onSuccess. A nonzero code makes the
 * activity dismiss its dialogs and report the error, then calls the optional CodeErrorCallback. A
 * null response is reported as a network error.
 */
package com.obrodor.dsx.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.listener.CodeErrorCallback;
import com.obrodor.lib.model.BaseResponse;

/**
 * 业务码校验：code 非 0 时交给 activity 处理并回调 failCallback，否则走 onSuccess。
 */
public abstract class BaseResponseListener<T> implements Response.Listener<T> {
    private CodeErrorCallback failCallback;
    private BaseActivity activity;

    public BaseResponseListener(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseResponseListener(BaseActivity activity, CodeErrorCallback failCallback) {
        this.activity = activity;
        this.failCallback = failCallback;
    }

    @Override
    public void onResponse(T response) {
        // A null response also enters this branch, so the cast below yields null and is handled as
        // a server error instead of reaching onSuccess.
        if (response == null || response instanceof BaseResponse) {
            BaseResponse resp = (BaseResponse) response;

            if (resp == null) {
                activity.handleNetworkError(new VolleyError("default_server_error"));
                activity.dismissDialogs();
            } else if (resp.code != 0) {
                // 业务失败
                activity.dismissDialogs();
                // The optional callback runs only after the activity has handled the error, and it
                // gets the server's code and message.
                activity.handleApiError(resp);
                if (failCallback != null) {
                    failCallback.onCodeError(resp.code, resp.message);
                }
            } else {
                onSuccess(response);
            }
        } else {
            onSuccess(response);
        }
    }

    public abstract void onSuccess(T response);
}
