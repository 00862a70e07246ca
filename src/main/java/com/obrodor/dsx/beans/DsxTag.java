package com.obrodor.dsx.beans;

import com.obrodor.lib.serializable.DbIgnore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 标签
 */
public class DsxTag implements Serializable {

    /**
     * Changing this ID breaks reading DsxTag instances serialized under it, including tags held
     * inside DsxTagShare.
     */
    private static final long serialVersionUID = -2040180400879643301L;
    public String tag_id; //标签id
    public String tag_name; //标签名
    public int type; //0（常用标签） 1（行业标签） 2（推荐标签） 3（其与标签） 4（重大事件） 5 不是标签，是话题，这时和后台无关用新加的
    /**
     * Fields from here down carry DbIgnore; tag_id, tag_name and type do not.
     */
    @DbIgnore
    public String tag_icon;//标签图标
    @DbIgnore
    public ArrayList<String> first_images;//前3个话题图片
    @DbIgnore
    public int follow_total;//:关注人数
    @DbIgnore
    public int follow_status;//:      0 未关注，1 已关注
    @DbIgnore
    public boolean isSelected;// 是否被选中  本地字段
}
