/*
 * Carries only an avatar string for an article's author.
 */
package com.obrodor.dsx.beans;

public class DsxArticleAuthor {
    public String avatar;
}
