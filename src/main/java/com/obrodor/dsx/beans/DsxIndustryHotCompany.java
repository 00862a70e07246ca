/*
 * Company tag entry with an id, type, name, icon and a double score.
 */
package com.obrodor.dsx.beans;

public class DsxIndustryHotCompany {

    public String tag_id;
    public String tag_type;
    public String tag_name;
    public double score;
    public String tag_icon;
}
