/*
 * Pair of display text and a url; DsxArticleDetail keeps a list of these.
 */
package com.obrodor.dsx.beans;

public class ArticleLink {

    public String content;
    public String url;
}
