/*
 * Response whose data field carries DsxTrialRecommendTopicListData topics.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxTrialRecommendTopicListBean extends BaseResponse {
    public DsxTrialRecommendTopicListData data;
}
