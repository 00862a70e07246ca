package com.obrodor.dsx.beans;

/**
 * A share request from an H5 page; icon_data is a Base64 image.
 */
public class H5ShareInfo {
    public String title;
    public String sub_title;
    public String url;
    public String icon_data;
}
