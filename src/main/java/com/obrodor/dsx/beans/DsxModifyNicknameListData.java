/*
 * Holds one name string, carried as the data of DsxModifyNicknameListBean.
 */
package com.obrodor.dsx.beans;

/**
 *  获取随机昵称有用参数
 */
public class DsxModifyNicknameListData {
    public String rand_name;
}
