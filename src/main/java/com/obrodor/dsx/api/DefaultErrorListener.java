/*
 * Handles Volley transport failures. The optional CodeErrorCallback runs first, with the HTTP
 * status code and an empty message. The activity then reports the error and dismisses its dialogs.
 */
package com.obrodor.dsx.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.listener.CodeErrorCallback;

public class DefaultErrorListener implements Response.ErrorListener {
    private CodeErrorCallback failCallback;
    private BaseActivity activity;

    public DefaultErrorListener(BaseActivity activity) {
        this.activity = activity;
    }

    public DefaultErrorListener(BaseActivity activity, CodeErrorCallback failCallback) {
        this.activity = activity;
        if (failCallback != null) {
            this.failCallback = failCallback;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (failCallback != null) {
            // Stays 0 when the error or its networkResponse is null, so a failure with no HTTP
            // reply reaches the callback as code 0.
            int code = 0;
            if (error != null && error.networkResponse != null) {
                code = error.networkResponse.statusCode;
            }
            failCallback.onCodeError(code, "");
        }

        activity.handleNetworkError(error);
        activity.dismissDialogs();
    }
}
