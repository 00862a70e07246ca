/*
 * Adapts Volley's success and error callbacks into one handler tied to a BaseActivity. A body
 * whose code is 0 goes to onSuccess; a null body, a nonzero code or a network error goes to the
 * activity's matching error handler and then to onRequestFinished.
 */
package com.obrodor.dsx.api.presenter.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.lib.model.BaseResponse;

public abstract class ApiResponseHandler<T> implements Response.ErrorListener, Response.Listener<T> {
    private BaseActivity activity;

    public abstract void onSuccess(T response);

    public abstract void onRequestFinished();

    public ApiResponseHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(T response) {
        // Only BaseResponse bodies, or none, are accepted. Any other type throws instead of
        // reaching onSuccess.
        if (response == null || response instanceof BaseResponse) {
            BaseResponse baseResultBean = (BaseResponse) response;
            if (baseResultBean != null && baseResultBean.code == 0) {
                // onRequestFinished is not called here; only the two failure paths in this class
                // call it.
                onSuccess(response);
            } else {
                activity.handleApiError(baseResultBean);
                onRequestFinished();
            }
        } else {
            throw new ClassCastException("T must be BaseResultBean or extends BaseResultBean");
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.handleNetworkError(volleyError);
        onRequestFinished();
    }
}
