/*
 * Searches tags by keyword and returns the list, together with that keyword, to a
 * TagsListCallback. loadTagsList keeps no in-flight guard, so overlapping calls each queue a
 * searchTags request. Echoing the keyword back lets the caller tell the replies apart.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.TagsListBean;

import java.util.ArrayList;

public class TagsListRequest {

    private TagsListCallback listener;
    private BaseActivity activity;

    private TagsListRequest() {
    }

    public TagsListRequest(BaseActivity activity, TagsListCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Final so the anonymous handler can hand the keyword back with the results.
     */
    public void loadTagsList(final String keyword){
        if(listener != null){
            listener.showLoading();
        }
        ApiResponseHandler<TagsListBean> handler = new ApiResponseHandler<TagsListBean>(activity) {
            @Override
            public void onSuccess(TagsListBean response) {
                handleBean(response);
            }

            public void handleBean(TagsListBean tagsListBean) {
                if(listener != null){
                    // For example, calls for "ja" and then "java" produce two onTagsLoaded calls,
                    // each carrying its own keyword.
                    listener.onTagsLoaded(tagsListBean.data,keyword);
                }
            }

            @Override
            public void onRequestFinished() {
                if(listener != null){
                    // Loading is hidden here, not in handleBean.
                    listener.hideLoading();
                }
            }
        };
        activity.addRequest(DsxRequests.searchTags(keyword,handler, handler));
    }

    public interface TagsListCallback extends LoadingListener{
        void onTagsLoaded(ArrayList<DsxTag> data,String keyword);
    }
}
