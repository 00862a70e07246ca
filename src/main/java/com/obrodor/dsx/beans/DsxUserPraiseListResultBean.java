/*
 * Response whose data field carries DsxUserPraiseListData totals and items.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxUserPraiseListResultBean extends BaseResponse {

    public DsxUserPraiseListData data;
}
