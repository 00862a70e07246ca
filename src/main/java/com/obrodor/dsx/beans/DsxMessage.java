/*
 * One notification row. Integer constants classify it, and the fields cover article, topic, tag,
 * sender, comment and letter data, plus totals and a status.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxMessage {

    /**
     * COMMENT_TYPE values 0 and 1 form a separate set; COMMENT_TYPE_COMMENT and TYPE_INVITE share
     * the value 1, so compare each int only against its own set.
     */
    public static final int COMMENT_TYPE_ARTICLE = 0;
    public static final int COMMENT_TYPE_COMMENT = 1;

    /**
     * TYPE values run from 1 through 10 with no gaps, and none of them is 0.
     */
    public static final int TYPE_INVITE = 1;         //邀请
    public static final int TYPE_PRAISE = 2;         //赞
    public static final int TYPE_COMMENT = 3;        //评论
    public static final int TYPE_ANSWER = 4;        //回答
    public static final int TYPE_FOLLOW_TAG_ANSWER = 5;        //关注标签 有新回答
    public static final int TYPE_NEW_FAN = 6;        //新粉丝
    public static final int TYPE_FOLLOW_TOPIC_ANSWER = 7;        //关注话题  话题有新回答
    public static final int TYPE_FOLLOWED_NEW_TOPIC = 8;        //我关注的人  有人新发了一个话题
    public static final int TYPE_FOLLOWED_NEW_ARTICLE = 9;       //我关注的人  有人回答了新话题
    public static final int TYPE_LETTER = 10 ;       //私信提示

    public int comment_type;
    public int type;
    public String time;
    public String article;
    public ArrayList<DsxMessageUser> list;
    public int list_total;
    public int tag_total;
    public int letter_total;
    public String article_id;
    public String topic;
    public String topic_id;
    public String tag_id;
    public String tag_icon;
    public String tag_name;
    public int tag_type;
    public String name;
    public String avatar;
    public String uuid;
    public String comment_id;
    public int status;
    public String notice_id;
}
