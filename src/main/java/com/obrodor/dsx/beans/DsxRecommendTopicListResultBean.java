/*
 * Response whose data field carries DsxRecommendTopicListData topics.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxRecommendTopicListResultBean extends BaseResponse {

    public DsxRecommendTopicListData data;

}
