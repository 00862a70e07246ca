/*
 * Response whose data field carries the DsxUpdateData description.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxUpdateBean extends BaseResponse {
    public DsxUpdateData data;
}
