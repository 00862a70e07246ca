/*
 * Response wrapper whose data is a DsxCompanyListData page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxCompanyListBean extends BaseResponse{
    public DsxCompanyListData data;
}
