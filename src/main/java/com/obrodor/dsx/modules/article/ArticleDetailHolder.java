/*
 * Pairs one article id with the detail last read for it from the database. It also builds the SQL
 * selection matching that id, with the id escaped as an SQL string literal.
 */
package com.obrodor.dsx.modules.article;

import android.database.DatabaseUtils;

import com.obrodor.dsx.beans.DsxArticleDetail;

public class ArticleDetailHolder {

    public final String articleId;
    private DsxArticleDetail detail;

    public ArticleDetailHolder(String articleId) {
        this.articleId = articleId;
    }

    /**
     * Returns null for a null id, which leaves a query or update unfiltered.
     */
    public static String selectionFor(String articleId) {
        if (articleId != null) {
            return "article_id = " + DatabaseUtils.sqlEscapeString(articleId);
        } else {
            return null;
        }
    }

    public void setDetail(DsxArticleDetail detail) {
        this.detail = detail;
    }

    public DsxArticleDetail getDetail() {
        return detail;
    }
}
