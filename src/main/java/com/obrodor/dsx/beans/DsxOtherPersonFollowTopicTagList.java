/*
 * Serializable topic row; here topic is an int, unlike the String topic elsewhere.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class DsxOtherPersonFollowTopicTagList implements Serializable {
    public String topic_id;
    public int topic;
    public int article_total;
    public int follow_total;
    public int is_owner;
}
