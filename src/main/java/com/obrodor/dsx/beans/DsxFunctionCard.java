/*
 * Function card with nested rank, topic and news objects, int counts and follow flag, tag fields,
 * and hot kept as a String.
 */
package com.obrodor.dsx.beans;

public class DsxFunctionCard {
    public DsxRank rank;
    public DsxTopic topic;
    public DsxDetailNews news;
    public int article_total;
    public int is_follow;
    public String tag_name;
    public String tag_id;
    public String tag_type;
    public String tag_icon;
    public int follow_total;
    public String hot;

}
