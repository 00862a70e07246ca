/*
 * Response whose data field holds a DsxMsgNewTopicArticleData total and item list.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * 新消息：
 * 我赞过的文章有新的评论
 */
public class DsxMsgNewTopicArticleBean extends BaseResponse {
    public DsxMsgNewTopicArticleData data;
}
