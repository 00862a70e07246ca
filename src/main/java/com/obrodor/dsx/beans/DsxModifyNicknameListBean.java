/*
 * Response whose payload, a DsxModifyNicknameListData, is read from data.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * 获取随机昵称
 */
public class DsxModifyNicknameListBean extends BaseResponse {

    public DsxModifyNicknameListData data;
}
