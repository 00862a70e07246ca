/*
 * Response wrapper whose data holds a single DsxComment.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxCommentResultBean extends BaseResponse{
    public DsxComment data;
}
