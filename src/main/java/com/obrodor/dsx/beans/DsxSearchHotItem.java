package com.obrodor.dsx.beans;

public class DsxSearchHotItem {
    public String keyword;//键值
    /**
     * The codes are strings, so compare against "1", not the int 1.
     */
    public String icon_type;// 0 文章 1 标签 2 话题
}
