/*
 * Followed tag with int counts, name, id, icon, an int type and a gsystem_type string.
 */
package com.obrodor.dsx.beans;

public class DsxFollowTag {

    public int follow_total;
    public int article_total;
    public String tag_name;
    public String tag_id;
    public String tag_icon;
    public int type;
    public String gsystem_type;
}
