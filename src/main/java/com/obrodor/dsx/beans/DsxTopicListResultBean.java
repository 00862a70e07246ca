/*
 * Response whose data field carries DsxTopicListData for one tag.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxTopicListResultBean extends BaseResponse {
    public DsxTopicListData data;// 	包体


}
