/*
 * Response whose data carries only a letter_id in ConversationResultData.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class ConversationResultBean extends BaseResponse{

    public ConversationResultData data;
}
