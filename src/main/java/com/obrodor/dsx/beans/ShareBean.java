/*
 * Serializable, so it can travel in an Intent or Bundle. Fields for person, topic, article and tag
 * shares sit side by side, and any field a share does not set stays null or zero.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a share card shows, filled from a person, topic, article or tag.
 */
public class ShareBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uuid;
    public String name;
    public String avatar;
    public String content;
    public String image_url;
    public String article_id;
    public ArrayList<DsxTag> tags;
    public int article_total;
    public int topic_total;
    public int praise_total;
    public int article_praised_total;
    public DsxTopic topic_topic;
    public DsxTopicArticle topic;
    public DsxTag tag;
    public int tag_total;
    public String tag_image_url;
}
