/*
 * Response whose data field carries DsxUserTopicArticleListData totals and articles.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxUserTopicArticleListResultBean extends BaseResponse {

    public DsxUserTopicArticleListData data;

}
