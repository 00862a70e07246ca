/*
 * Topic list loader for a single tag: each page request sends the inherited tag's id and type, the
 * page number and "20". responseCallback handles both success and error, and the loader reports
 * topic type 2.
 */
package com.obrodor.dsx.loader;

import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTopicListResultBean;
import com.obrodor.lib.model.JsonRequest;

public class TagTopicListLoader extends TopicListLoader2 {

    public TagTopicListLoader(BaseActivity activity, TopicListListener listener) {
        super(activity, listener);
    }

    @Override
    protected JsonRequest<DsxTopicListResultBean> buildRequest(int page) {
        return DsxApi.getArticlesByTagId(tag.tag_id, String.valueOf(tag.type), page, "20", responseCallback, responseCallback);
    }

    @Override
    protected int getTopicType() {
        return 2;
    }
}
