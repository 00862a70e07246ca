/*
 * Response whose data field carries DsxUserTopicListData totals and topics.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxUserTopicListResultBean extends BaseResponse {

    public DsxUserTopicListData data;



}
