/*
 * Response whose data field carries a DsxPraiseOperationData status.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxPraiseOperationBean extends BaseResponse {

    public DsxPraiseOperationData data;


}
