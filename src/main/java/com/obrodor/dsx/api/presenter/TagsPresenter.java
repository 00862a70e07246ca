/*
 * Sends DsxRequests.markArticle for an article id and passes the returned tag list to a TagsView.
 * The view's loading state is shown before the call and hidden when the handler reports the
 * request finished.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.TagsListBean;

import java.util.ArrayList;

public class TagsPresenter {
    private TagsPresenter() {}
    private BaseActivity activity;
    private TagsView view;

    public TagsPresenter(BaseActivity activity, TagsView listener) {
        this.activity = activity;
        this.view = listener;
    }

    /**
     * There is no in-flight guard, so repeated calls each queue their own request.
     */
    public void loadTags(String articleId) {
        if (view != null) view.showLoading();

        ApiResponseHandler<TagsListBean> respL = new ApiResponseHandler<TagsListBean>(activity) {
            @Override
            public void onSuccess(TagsListBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(TagsListBean bean) {
                // The view receives bean.data as the list of DsxTag entries.
                if (view != null) view.onTagsLoaded(bean.data);
            }

            @Override
            public void onRequestFinished() {
                if (view != null) view.hideLoading();
            }
        };
        // respL is passed twice because it handles both the response and the error.
        activity.addRequest(DsxRequests.markArticle(articleId, respL, respL));
    }

    public interface TagsView extends LoadingListener {
        void onTagsLoaded(ArrayList<DsxTag> tags);
    }
}
