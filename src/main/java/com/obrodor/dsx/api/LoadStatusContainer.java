/*
 * Holds the LoadStatus enum, which names the stages of a paged load: not started, loading, turning
 * a page, succeeded or failed.
 */
package com.obrodor.dsx.api;

public class LoadStatusContainer {

    public enum LoadStatus {
        LoadStatus_None, // 未开始加载
        LoadStatus_Ing, // 正在加载loading状态
        LoadStatus_Turning, // 翻页中
        LoadStatus_Success, // 加载成功
        LoadStatus_Fail // 加载失败

    }
}
