/*
 * Response whose data field carries DsxOtherPersonFollowTotalData follow counts and follow status.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxOtherPersonFollow extends BaseResponse {
    public DsxOtherPersonFollowTotalData data;
}
