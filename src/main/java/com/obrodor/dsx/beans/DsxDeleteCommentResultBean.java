/*
 * Declares no fields of its own; only BaseResponse members are available.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxDeleteCommentResultBean extends BaseResponse{
}
