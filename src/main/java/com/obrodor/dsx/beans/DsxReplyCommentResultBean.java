/*
 * Response that adds no fields beyond those inherited from BaseResponse.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxReplyCommentResultBean extends BaseResponse {
}
