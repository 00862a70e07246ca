/*
 * Response wrapper whose data is a DsxFunctionSalary.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxFunctionSalaryBean extends BaseResponse {
    public DsxFunctionSalary data;
}
