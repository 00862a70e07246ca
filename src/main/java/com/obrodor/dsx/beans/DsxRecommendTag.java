/*
 * DsxTag subtype that adds an icon string and an article count.
 */
package com.obrodor.dsx.beans;

public class DsxRecommendTag extends DsxTag {

    public String tag_icon;
    public int article_total;
}
