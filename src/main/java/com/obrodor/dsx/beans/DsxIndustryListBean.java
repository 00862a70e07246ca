/*
 * Response wrapper whose data is a DsxIndustryListData page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxIndustryListBean extends BaseResponse {
    public DsxIndustryListData data;
}
