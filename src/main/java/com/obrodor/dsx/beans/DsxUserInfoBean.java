/*
 * Response whose data field is a UserInfo directly, with no wrapper object.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class DsxUserInfoBean extends BaseResponse {

    public UserInfo data;

}
