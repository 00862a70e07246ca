/*
 * Response whose data field carries a DsxNewTopicListData item list.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * 新消息：
 * 我关注的话题有新回答
 */
public class DsxNewTopicListBean extends BaseResponse {
    public DsxNewTopicListData data;

}
