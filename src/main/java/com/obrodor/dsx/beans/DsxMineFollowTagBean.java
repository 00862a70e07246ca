/*
 * Response wrapper whose data is a DsxMineFollowTagData.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxMineFollowTagBean extends BaseResponse{
    public DsxMineFollowTagData data;
}
