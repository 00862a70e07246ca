package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * Response wrapper whose data is a DsxMessageListData page.
 */
public class DsxMessageListBean extends BaseResponse{
    public DsxMessageListData data;
}
