/*
 * Same fields as DsxFollowTopic plus an is_follow_topic int flag.
 */
package com.obrodor.dsx.beans;

public class DsxFollowTopicRecommend {

    public int follow_total;
    public int article_total;
    public String topic_id;
    public String topic;
    public int is_owner;
    public int is_follow_topic;
}
