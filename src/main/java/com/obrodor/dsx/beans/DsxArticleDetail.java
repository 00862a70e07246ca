/*
 * Serializable full article: author, content, tags, topic, images, links, comments, ids of
 * following articles and int flags. The DbIgnore and DbKey annotations mark fields for the obrodor
 * serialization library.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.serializable.DbIgnore;
import com.obrodor.lib.serializable.DbKey;

import java.io.Serializable;
import java.util.ArrayList;

public class DsxArticleDetail implements Serializable {

    /**
     * Changing this constant makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -9092125743805728229L;

    public String article_id;
    public String uuid;
    public String content;
    public String name;
    public String avatar;
    public ArrayList<DsxTag> tags;
    @DbIgnore
    public ArrayList<DsxComment> comments;
    /**
     * DbKey supplies the name topic_model for this field.
     */
    @DbKey(name = "topic_model")
    public DsxTopic topic;
    @DbKey(name = "detail_answer_time")
    public String answer_time;
    @DbIgnore
    public String answer_timestamp;
    public int is_owner;
    public int is_praise;
    public String praise_total;
    @DbIgnore
    public String comment_total;
    public ArrayList<String> images;
    @DbIgnore
    public ArrayList<String> next_article_ids;
    public int follow_user_status;

    @DbIgnore
    public ArrayList<ArticleLink> article_links;
    public int is_deleted;
    public String topic_id;
}
