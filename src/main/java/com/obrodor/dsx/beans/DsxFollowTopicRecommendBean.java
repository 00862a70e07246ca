/*
 * Response wrapper whose data is a DsxFollowTopicRecommendData page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxFollowTopicRecommendBean extends BaseResponse {
    public DsxFollowTopicRecommendData data;

}
