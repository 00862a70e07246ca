/*
 * Industry card with nested rank, topic and news objects, tag fields, gsystem_id, a double score,
 * and average and hot kept as Strings beside int counts.
 */
package com.obrodor.dsx.beans;

public class DsxIndustryCard {
    public DsxRank rank;
    public DsxTopic topic;
    public DsxDetailNews news;
    public int is_follow;
    public String tag_name;
    public String tag_id;
    public String gsystem_id;
    public double score;
    public String tag_type;
    public String tag_icon;
    public String average;
    public int article_total;
    public int follow_total;
    public String hot;

}
