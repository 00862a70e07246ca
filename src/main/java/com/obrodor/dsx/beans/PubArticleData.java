/*
 * Data of a publish-article reply, holding only the article id.
 */
package com.obrodor.dsx.beans;

public class PubArticleData {
    public String article_id;
}
