/*
 * Response whose data field carries one DsxTopicDetail.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxTopicDetailResultBean extends BaseResponse {
    public DsxTopicDetail data;

}
