/*
 * Topic list loader backed by getHotArticleList: each page request sends "20" with the page
 * number, responseCallback handles both success and error, and the loader reports topic type 1.
 */
package com.obrodor.dsx.loader;

import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTopicListResultBean;
import com.obrodor.lib.model.JsonRequest;

public class TopicListLoader extends TopicListLoader2 {

    public TopicListLoader(BaseActivity activity, TopicListListener listener) {
        super(activity, listener);
    }

    @Override
    protected JsonRequest<DsxTopicListResultBean> buildRequest(int page) {
        return DsxApi.getHotArticleList("20", page, responseCallback, responseCallback);
    }

    @Override
    protected int getTopicType() {
        return 1;
    }
}
