/*
 * Response wrapper extending BaseResponse whose data field holds one AiData page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

/**
 * 和小问聊天记录类
 */
public class AiBean extends BaseResponse {

    public AiData data;
}
