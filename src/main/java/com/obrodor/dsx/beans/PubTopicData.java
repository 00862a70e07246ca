/*
 * Data of a publish-topic reply, holding only the topic id.
 */
package com.obrodor.dsx.beans;

public class PubTopicData {
    public String topic_id;
}
