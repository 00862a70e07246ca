/*
 * Response wrapper whose data is one DsxIndustryDetailData.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxIndustryDetailBean extends BaseResponse{
    public DsxIndustryDetailData data;
}
