/*
 * Response whose data field carries DsxTagRankListData rank entries.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxTagRankListBean extends BaseResponse {

    public DsxTagRankListData data;

}
