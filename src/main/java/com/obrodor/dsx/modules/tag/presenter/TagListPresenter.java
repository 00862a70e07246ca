/*
 * Loads the interest-tag categories and saves a chosen list of tag strings through UserApi,
 * passing 0 as the first argument to saveInterestTags. Each method builds a JsonRequest with a
 * success callback that casts the response and notifies the Listener, plus a DefaultErrorListener
 * for failures. The request is then given to the activity's addRequest. The constructor rejects a
 * null activity, but accepts a null listener.
 */
package com.obrodor.dsx.modules.tag.presenter;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.UserApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTagCategoryData;
import com.obrodor.dsx.beans.DsxTagListResultBean;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

/**
 * 标签列表
 */

public class TagListPresenter {
    private BaseActivity activity;
    /**
     * Optional; when it is null, results are still fetched or saved but never reported.
     */
    private Listener listener;

    public TagListPresenter(BaseActivity activity, Listener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.activity = activity;
        this.listener = listener;
    }

    public void loadTags() {
        JsonRequest<DsxTagListResultBean> jsonRequest = UserApi.getInterestTags(new BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object response) {
                // The untyped onSuccess casts to DsxTagListResultBean and delegates to the typed
                // overload, which hands response.data to the listener.
                onSuccess((DsxTagListResultBean) response);
            }

            public void onSuccess(DsxTagListResultBean response) {
                if (listener != null) {
                    listener.onTagsLoaded(response.data);
                }
            }
        }, new DefaultErrorListener(activity));
        // The activity receives the request after the callbacks are attached.
        activity.addRequest(jsonRequest);
    }

    public void saveTags(List<String> tags) {
        // Passes 0 as the first argument, where OtherTagListPresenter passes 1; the tags list is
        // forwarded unchanged.
        JsonRequest<BaseResponse> jsonRequest = UserApi.saveInterestTags(0, tags, new BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object response) {
                // Casts to BaseResponse and delegates; success carries no data, so the listener
                // only gets onTagsSaved.
                onSuccess((BaseResponse) response);
            }

            public void onSuccess(BaseResponse response) {
                if (listener != null) {
                    listener.onTagsSaved();
                }
            }
        }, new DefaultErrorListener(activity));
        // Handed to the activity just as in loadTags.
        activity.addRequest(jsonRequest);
    }

    /**
     * onTagsLoaded receives response.data exactly as returned, and onTagsSaved runs only
     * after a successful save.
     */
    public interface Listener {
        void onTagsLoaded(List<DsxTagCategoryData> data);
        void onTagsSaved();
    }
}
