/*
 * Flat record of one message entry: its text, author identity, topic and article ids, and the
 * attached tags.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxMsgNewTagTopicArticle {

    public String content;
    public String uuid;
    public String time;
    public String topic_id;
    public String article_id;
    public String name;
    public String avatar;
    public ArrayList<DsxTag> tags;
    public String topic;

}
