/*
 * Response wrapper whose data is one DsxCompanyDetailData page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxCompanyDetailInfoBean extends BaseResponse {

    public DsxCompanyDetailData data;

}
