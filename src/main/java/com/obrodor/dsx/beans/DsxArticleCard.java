/*
 * Card holding both news fields, such as title, released_at, news_id, url and src, and article
 * fields with String counts, plus highlight strings.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxArticleCard {
    public ArrayList<String> highlight;
    public String title;
    public String type;
    public String released_at;
    public String news_id;
    public String url;
    public String src;
    public String article_id;
    public String comment_total;
    public String praise_total;
    public String topic;
    public String content;
}
