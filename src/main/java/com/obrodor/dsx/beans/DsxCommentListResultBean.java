/*
 * Response wrapper whose data holds a DsxCommentListBean page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxCommentListResultBean extends BaseResponse{
    public DsxCommentListBean data;
}
