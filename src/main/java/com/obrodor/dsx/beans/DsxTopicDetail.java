/*
 * Serializable topic detail: the DsxTopic itself, its DsxArticle list and a total, with the total
 * held as a String.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class DsxTopicDetail implements Serializable {

    private static final long serialVersionUID = -7783722600579272263L;

    public DsxTopic topic;
    public String total;
    public ArrayList<DsxArticle> list;
    public String topic_id; // 话题id
    public String uuid;
    public long release_timestamp;// 生成timestamp,


}
