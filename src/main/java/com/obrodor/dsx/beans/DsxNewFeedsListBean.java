/*
 * Response whose data field carries DsxNewFeedsListData with DsxTopicArticle items.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxNewFeedsListBean extends BaseResponse {
    public DsxNewFeedsListData data;
}
