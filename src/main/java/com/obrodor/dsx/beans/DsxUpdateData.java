package com.obrodor.dsx.beans;

public class DsxUpdateData {
    public String description;// 更新描述
    public String title;
    /**
     * 0, the unset default, matches neither code, so handle it explicitly.
     */
    public int update_model;// 1 强制更新  2 非强制更新
    public long size;
    public String version; //版本
    public String content; //内容

}
