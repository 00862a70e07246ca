/*
 * Serializable article record extended by DsxPersonFollow, DsxUserPraise and DsxUserTopicArticle,
 * which add only a getType value. Unlike in DsxTopic, release_timestamp here is a String, so code
 * copying between the two must convert it.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class DsxTopicArticle implements Serializable {
    private static final long serialVersionUID = -1462886135965377214L;
    public String uuid;
    public String topic_id;
    public String topic;
    public String release_timestamp;
    public int is_owner;// 1 自己文章  0其他
    /**
     * 0 点赞  1 取消
     */
    public int is_praise;
    public int praise_total;
    public int comment_total;
    public String avatar;
    public String name;
    public String article_id;
    public String content;
    public ArrayList<DsxTag> tags;
    public String release_time;
    // 以下字段 是 主页 我点赞的文章  用到的字段
    public String answer_time;
    public int total;//话题回答数

}
