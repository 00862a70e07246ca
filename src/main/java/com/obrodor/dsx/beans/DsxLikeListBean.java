/*
 * Response wrapper whose data is a DsxLikeListData holder.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxLikeListBean extends BaseResponse {
    public DsxLikeListData data;
}
