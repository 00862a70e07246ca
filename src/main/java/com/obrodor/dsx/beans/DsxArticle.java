/*
 * Serializable article summary with author fields, topic, tags, content and counts. The is_owner
 * and is_praise flags are ints, while comment_total and praise_total are Strings, so any
 * arithmetic on the counts needs parsing first.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class DsxArticle implements Serializable{
    private static final long serialVersionUID = 7005143996258886215L;
    public String uuid;
    public int is_owner;

    public String answer_time;
    public String answer_timestamp;
    public String topic_id;
    public String topic;
    public ArrayList<DsxTag> tags;
    public String article_id;
    public String avatar;
    public String name;
    public String content;
    public String comment_total;
    public String praise_total;
    public int is_praise;
}
