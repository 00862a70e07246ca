/*
 * Company card: nested rank, topic and news objects, follow and article counts, city, finance,
 * scale, an industry list and a double score. is_follow is an int flag, not a boolean.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxCompanyDetailCard {
    public DsxRank rank;
    public DsxTopic topic;
    public DsxDetailNews news;
    public int article_total;
    public String finance;
    public String city;
    public String scale;
    public List<String> industry;
    public int is_follow;
    public String corporation_id;
    public String tag_id;
    public String tag_name;
    public double score;
    public String tag_type;
    public String tag_icon;
    public int follow_total;
}
