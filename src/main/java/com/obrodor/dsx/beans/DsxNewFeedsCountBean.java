/*
 * Response whose data field carries a DsxNewFeedsCountData count and list.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxNewFeedsCountBean extends BaseResponse {
    public DsxNewFeedsCountData data;
}
