/*
 * Suggested topic row; type is a String and the flags are ints.
 */
package com.obrodor.dsx.beans;

public class DsxTrialRecommendTopic {
    public String topic_id; // 话题id
    public String topic;
    public String type;

    public int is_follow_topic;// 0 未关注  1 关注
    public int is_owner;




}
