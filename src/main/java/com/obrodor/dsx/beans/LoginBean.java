/*
 * Login reply: the common response fields plus the login data.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class LoginBean extends BaseResponse {
    public LoginData data;
}
