/*
 * Response wrapper whose data is one DsxFunctionDetailData.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxFunctionDetailBean extends BaseResponse {
    public DsxFunctionDetailData data;
}
