/*
 * Response wrapper whose data is a DsxMineFollowTopicData.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxMineFollowTopicBean extends BaseResponse{
    public DsxMineFollowTopicData data;
}
