/*
 * Loads the interest-tag categories and saves a list of tag strings through UserApi, passing 1 as
 * saveInterestTags' first argument where TagListPresenter passes 0. Each method builds a
 * JsonRequest whose success callback casts the response and reports to the Listener, while errors
 * go to a DefaultErrorListener. The request is then handed to the activity's addRequest. A
 * non-null activity is required at construction, but the listener may be null.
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
 *  标签列表
 */

public class OtherTagListPresenter {
    private BaseActivity activity;
    /**
     * May be null; each success callback checks it before reporting.
     */
    private OtherTagListPresenter.Listener listener;

    public OtherTagListPresenter(BaseActivity activity, OtherTagListPresenter.Listener listener) {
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
                // Bridges the untyped callback to the typed overload below by casting to
                // DsxTagListResultBean.
                onSuccess((DsxTagListResultBean) response);
            }

            public void onSuccess(DsxTagListResultBean response) {
                if (listener != null) {
                    listener.onTagsLoaded(response.data);
                }
            }
        }, new DefaultErrorListener(activity));
        // The request is only built above; it is handed to the activity here.
        activity.addRequest(jsonRequest);
    }

    public void saveTags(List<String> tags) {
        // The first argument, 1, is the only difference from TagListPresenter.saveTags; the tag
        // strings are passed as given.
        JsonRequest<BaseResponse> jsonRequest = UserApi.saveInterestTags(1, tags, new BaseResponseListener(activity) {
            @Override
            public void onSuccess(Object response) {
                // Casts to BaseResponse and forwards to the typed overload, which only signals
                // that the save succeeded.
                onSuccess((BaseResponse) response);
            }

            public void onSuccess(BaseResponse response) {
                if (listener != null) {
                    listener.onTagsSaved();
                }
            }
        }, new DefaultErrorListener(activity));
        // Registered with the activity the same way as loadTags.
        activity.addRequest(jsonRequest);
    }

    /**
     * onTagsSaved is called only after saveTags succeeds, and onTagsLoaded only after
     * loadTags succeeds.
     */
    public interface Listener {
        void onTagsLoaded(List<DsxTagCategoryData> data);
        void onTagsSaved();
    }
}
