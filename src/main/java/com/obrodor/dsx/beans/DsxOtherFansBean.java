/*
 * Response whose data field carries DsxOtherFansData, a total plus fan items.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * 他人粉丝列表
 */
public class DsxOtherFansBean extends BaseResponse {
    public DsxOtherFansData data;
}
