/*
 * Publish-topic reply carrying the new topic's id in data.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

public class PubTopicBean extends BaseResponse {
    public PubTopicData data;
}
