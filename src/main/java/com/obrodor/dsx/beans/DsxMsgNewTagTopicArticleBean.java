/*
 * Response carrying a DsxMsgNewTagTopicArticleData, which holds a total count and an item list.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * 新消息：
 * 关注的标签有新的话题
 * 关注的话题有新的回答
 */
public class DsxMsgNewTagTopicArticleBean extends BaseResponse {
    public DsxMsgNewTagTopicArticleData data;

}
