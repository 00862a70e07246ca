/*
 * Response wrapper whose data is a DsxFunctionListData page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxFunctionListBean extends BaseResponse{
    public DsxFunctionListData data;
}
