/*
 * Topic row that reports getType 0 through DsxMineAsk, where DsxUserAskEmpty reports 1.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.serializable.DbKey;

public class DsxUserTopic implements DsxMineAsk {
    /**
     * Carries the DbKey name total instead of its own field name.
     */
    @DbKey(name = "total")
    public int article_total;


    public String topic_id;
    public long release_timestamp;
    public String release_time;
    public String topic;
    public int follow_total;
    public int is_owner; // 1 是  0 否

    @Override
    public int getType() {
        return 0;
    }
}
