/*
 * Response whose payload sits in a field named list rather than data.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxOtherPersonFollowFans extends BaseResponse {
    public DsxOtherPersonFollowFansList list;
}
