/*
 * Response whose data is a plain list of DsxTag.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

import java.util.List;

public class DsxHomeTagListBean extends BaseResponse {
    public List<DsxTag> data;
}
