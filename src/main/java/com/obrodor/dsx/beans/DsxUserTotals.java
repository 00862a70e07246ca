/*
 * Serializable set of a user's int counters, used as the totals block of the praise, topic and
 * article list payloads and of DsxPersonShare.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class DsxUserTotals implements Serializable {
    private static final long serialVersionUID = 4548507925113648912L;
    public int topic_total;// 话题总数
    public int follow_tag_total;// 关注标签总数
    public int follow_topic_total;// 关注话题总数
    public int praise_total;// 点赞总数
    public int article_total;// 文章总数
    public int article_praised_total; // 文章被赞总数
    public int follow_total;

}
