/*
 * Response whose data field carries DsxSearchHotData keywords.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxSearchHotBean extends BaseResponse {
    public DsxSearchHotData data;
}
