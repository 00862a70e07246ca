/*
 * Callbacks through which both follow loaders report the cached cursor, server totals, loading
 * state and an empty first page.
 */
package com.obrodor.dsx.modules.mine.content;

import android.database.Cursor;

import com.obrodor.dsx.beans.DsxUserTotals;

/**
 * 关注标签{@link FollowTagLoader}和关注话题{@link FollowTopicLoader}加载数据时的统一回调。
 */
public interface MineView {

    /**
     * 当加载完缓存时，回调该方法
     */
    void onCursorLoaded(Cursor cursor);

    /**
     * Called with each saved page's totals, before its rows are written.
     */
    void onTotalsLoaded(DsxUserTotals totals);

    /**
     * 显示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 当数据为空时，显示空视图
     */
    void showEmpty();

}
