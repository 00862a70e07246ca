/*
 * Response whose data is a list of DsxTagCategoryData groups directly, with no wrapper object.
 */
package com.obrodor.dsx.beans;

import com.obrodor.lib.model.BaseResponse;

import java.util.List;

/**
 * 标签+分类  接口返回数据
 * 标签首页三个列表共用这一个接口返回的数据
 */
public class DsxTagListResultBean extends BaseResponse {
    public List<DsxTagCategoryData> data;

}
