/*
 * Serializable topic record, also the base of DsxRecommendTopic, holding its author, text, image
 * list, counters and int flags. The release time comes both as a String and as a long timestamp.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题
 */
public class DsxTopic implements Serializable {
    private static final long serialVersionUID = 717420812670045623L;
    public String uuid;// 用户uuid
    public String topic_id;
    public String topic;
    public String release_time;
    public int total;// 回答数
    /**
     * 0 未关注 1关注
     */
    public int follow_status;
    public int follow_total;// 关注数
    public String name;// 关注者名字
    public String avatar;// 关注着头像

    public String content; // 内容
    public ArrayList<String> first_images; // 前几张图片
    public int is_owner;// 是否是自己
    public int is_deleted; // 文章是否删除
    public long release_timestamp;
}
