package com.obrodor.dsx.beans;

import java.util.List;

/**
 * isShowAllTags is false until some code sets it.
 */
public class DsxTagCategoryData {
    public String category_name;// 分类名称
    public List<DsxTag> list;
    /**
     * 是否 显示 全部 标签
     */
    public boolean isShowAllTags;
}
