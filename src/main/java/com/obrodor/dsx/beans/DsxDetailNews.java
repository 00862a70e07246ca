/*
 * News entry: source, url, title, release time and news id, all Strings.
 */
package com.obrodor.dsx.beans;

public class DsxDetailNews {
    public String src;
    public String url;
    public String title;
    public String released_at;
    public String news_id;
}
