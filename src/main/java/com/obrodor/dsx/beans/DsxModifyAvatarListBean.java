package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * Response wrapper whose data is a DsxModifyAvatarListData.
 */
public class DsxModifyAvatarListBean extends BaseResponse {
    public DsxModifyAvatarListData data;
}
