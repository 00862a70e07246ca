/*
 * Six int counters grouped under the totals field of DsxOtherPersonFollowTopicTagData.
 */
package com.obrodor.dsx.beans;

public class DsxOtherPersonFollowTopicTagTotal {
    public int follow_topic_total;
    public int follow_tag_total;
    public int follow_total;
    public int topic_total;
    public int praise_total;
    public int article_total;
}
