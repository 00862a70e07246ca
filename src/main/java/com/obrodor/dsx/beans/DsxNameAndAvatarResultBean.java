/*
 * Response whose data field carries a DsxNameAndAvatarData name and avatar.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxNameAndAvatarResultBean extends BaseResponse {
    public DsxNameAndAvatarData data;
}
