/*
 * Followed topic with int counts, an id, text and an is_owner flag.
 */
package com.obrodor.dsx.beans;

public class DsxFollowTopic {

    public int follow_total;
    public int article_total;
    public String topic_id;
    public String topic;
    public int is_owner;
}
