/*
 * Response whose data field carries DsxOtherPersonFollowTopicTagData totals and list.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * 他关注的话题 标签
 */
public class DsxOtherPersonFollowTopicTag extends BaseResponse {

    public DsxOtherPersonFollowTopicTagData data;

}
