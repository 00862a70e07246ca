/*
 * Response whose data field carries a DsxUnreadMsgCountData total.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxUnreadMsgCountBean extends BaseResponse {
    public DsxUnreadMsgCountData data;
}
