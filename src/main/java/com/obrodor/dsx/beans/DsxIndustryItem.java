/*
 * Industry row whose salary and count fields are all Strings, unlike the ints in DsxIndustryCard.
 */
package com.obrodor.dsx.beans;

public class DsxIndustryItem {
    public String tag_name;
    public String tag_id;
    public String average;
    public String oscillation;
    public String follow_total;
    public String article_total;
    public String tag_type;
}
