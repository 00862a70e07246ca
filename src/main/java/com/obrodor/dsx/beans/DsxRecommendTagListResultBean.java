/*
 * Response whose data field carries DsxRecommendTagListData, a total and a tag list.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxRecommendTagListResultBean extends BaseResponse {

    public DsxRecommendTagListData data;


}
