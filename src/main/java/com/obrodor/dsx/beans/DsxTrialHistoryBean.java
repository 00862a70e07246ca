/*
 * Response whose data field carries DsxTrialHistoryData result items.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * 申请职位 申请历史
 */
public class DsxTrialHistoryBean extends BaseResponse {

    public DsxTrialHistoryData data;

}
