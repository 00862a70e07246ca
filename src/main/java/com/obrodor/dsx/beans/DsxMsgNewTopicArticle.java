/*
 * Has the same fields as DsxMsgNewTagTopicArticle, plus praise and comment counts and an is_praise
 * flag held as an int.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxMsgNewTopicArticle {

    public String content;
    public String uuid;
    public String time;
    public String topic_id;
    public String article_id;
    public String name;
    public String avatar;
    public ArrayList<DsxTag> tags;
    public String topic;
    public int praise_total;
    public int comment_total;
    public int is_praise;

}
