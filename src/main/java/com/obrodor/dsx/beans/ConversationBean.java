/*
 * Response wrapper whose data field is one ConversationData page.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class ConversationBean extends BaseResponse {

    public ConversationData data;
}
