/*
 * Presents one topic's detail. The first page and later pages of its articles come from DsxApi, a
 * copy of the detail is cached in the TopicDetails provider table, and a CursorLoader reads that
 * copy back; the topic can also be deleted or followed. Every network action first checks isIdle
 * and then sets loadStatus, and the success handlers, onFollowFailed and onCodeError set it again,
 * so this presenter runs one request at a time. Results go to the GenericCallback: onResult for
 * loads and actions, onFailure for errors, and onNotify for the cached copy. setTopicId should
 * come first, since the loader query and the cache update both filter on that id.
 */
package com.obrodor.dsx.modules.topicDetail;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.api.LoadStatusContainer;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxDeleteTopicResultBean;
import com.obrodor.dsx.beans.DsxTopic;
import com.obrodor.dsx.beans.DsxTopicDetail;
import com.obrodor.dsx.beans.DsxTopicDetailResultBean;
import com.obrodor.dsx.beans.EditTopicBean;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.listener.CodeErrorCallback;
import com.obrodor.dsx.listener.GenericCallback;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;

public class TopicDetailPresenter implements LoaderManager.LoaderCallbacks<Cursor>, CodeErrorCallback {

    /**
     * 获取当前页号
     */
    private int page;
    /**
     * Set by setTopicId; it filters both the loader query and the cache update.
     */
    private String topicId;

    /**
     * Cached detail read by onLoadFinished; while it is null, saveDetail inserts a new row instead
     * of updating one.
     */
    private DsxTopicDetail localDetail;

    /**
     * 当前加载状态
     */
    public LoadStatusContainer.LoadStatus loadStatus;

    /**
     * 数据体
     */
    public DsxTopicDetail detail;

    /**
     * Supplies the loader manager, the content resolver and the request queue used below.
     */
    private BaseActivity activity;

    /**
     * Receives every result, failure and cache notification.
     */
    private GenericCallback callback;

    /**
     * All three arguments are required. The topic is wrapped in a fresh detail so that refresh and
     * loadNextPage have a topic_id to request before any load has run, and paging starts at page
     * 1.
     */
    public TopicDetailPresenter(DsxTopic topic, BaseActivity activity, GenericCallback callback) {
        if (topic == null) throw new NullPointerException("Topic can not be null");
        if (activity == null) throw new NullPointerException("BaseActivity activity can not be null");
        if (callback == null) throw new NullPointerException("AllJdLoadCallback callback can not be null");
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_None;
        this.detail = new DsxTopicDetail();
        this.detail.topic = topic;
        this.activity = activity;
        this.callback = callback;
        page = 1;
    }

    /**
     * True only when no request is running and the last one did not succeed, that is while
     * loadStatus is None or Fail.
     */
    public boolean canLoadMore() {
        return isIdle() && loadStatus != LoadStatusContainer.LoadStatus.LoadStatus_Success;
    }

    /**
     * Ing marks a refresh, delete or follow in flight and Turning marks a next-page load; any
     * other status counts as idle.
     */
    public boolean isIdle() {
        return loadStatus != LoadStatusContainer.LoadStatus.LoadStatus_Ing
                && loadStatus != LoadStatusContainer.LoadStatus.LoadStatus_Turning;
    }

    /**
     * A null id is ignored. initLoader reuses an existing loader with this id, so repeated calls
     * do not start a new query; rows arrive in onLoadFinished.
     */
    public void setTopicId(String id) {
        if (id != null) {
            topicId = id;
            // 话题详情的 Loader id
            activity.getSupportLoaderManager().initLoader(65539, null, this);
        }
    }

    /**
     * Writes the detail into the cache as a one-operation batch. localDetail is only set when
     * onLoadFinished read a row, so the row is updated by topic id after a cache hit and inserted
     * otherwise. Provider errors are printed and not passed on.
     */
    public void saveDetail(DsxTopicDetail detail) {
        if (detail == null) return;
        ArrayList<ContentProviderOperation> ops = ListFactory.create();
        ContentProviderOperation operation;
        ContentValues values = DatabaseParser.save(detail);
        if (localDetail != null) {
            operation = ContentProviderOperation.newUpdate(DsxContract.TopicDetails.CONTENT_URI)
                                                .withSelection(buildSelection(topicId), null)
                                                .withValues(values)
                                                .build();
        } else {
            operation = ContentProviderOperation.newInsert(DsxContract.TopicDetails.CONTENT_URI)
                                                .withValues(values)
                                                .build();
        }
        ops.add(operation);
        try {
            activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", ops);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the cached row of the given topic; a null id does nothing, and provider errors are
     * only printed.
     */
    private void deleteLocal(String topicId) {
        if (topicId == null) return;
        ArrayList<ContentProviderOperation> ops = ListFactory.create();
        ContentProviderOperation operation;
        String selection = "topic_id = " + topicId;
        operation = ContentProviderOperation.newDelete(DsxContract.TopicDetails.CONTENT_URI)
                                            .withSelection(selection, null)
                                            .build();
        ops.add(operation);
        try {
            activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", ops);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 到编辑专区
     *
     * @return EditTopicBean type data.
     */
    public EditTopicBean toEditBean() {
        // Copies the id, content and title from the current topic; the title is taken from the
        // topic's topic field.
        EditTopicBean bean = new EditTopicBean();
        bean.topic_id = detail.topic.topic_id;
        bean.content = detail.topic.content;
        bean.title = detail.topic.topic;
        return bean;
    }

    /**
     * 刷新话题详情
     *
     * @return Return false if the detail can not be loaded at the moment, because
     * the method <code>isIdle()</code> returns false, or the detail has no topic available
     */
    public boolean refresh() {
        // Refused while another request runs or before a topic is known; otherwise paging resets
        // to page 1.
        if (!isIdle() || detail.topic == null) return false;
        page = 1;
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;
        JsonRequest<DsxTopicDetailResultBean> request = DsxApi.getArticleByTopicId(detail.topic.topic_id, page,
                new BaseResponseListener(activity, this) {
                    @Override
                    public void onSuccess(Object response) {
                        onDetailLoaded((DsxTopicDetailResultBean) response);
                    }

                    public void onDetailLoaded(DsxTopicDetailResultBean bean) {
                        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                        // A reply without data fails the load, so the refresh indicator stops.
                        if (bean.data == null) {
                            TopicDetailPresenter.this.onCodeError(0, "");
                            return;
                        }
                        // The reply replaces the whole detail, so the id, uuid and release time
                        // are copied up from its topic, and total, which arrives as text, is
                        // parsed into the topic's count.
                        detail = bean.data;
                        if (detail.topic != null) {
                            detail.topic_id = detail.topic.topic_id;
                            detail.uuid = detail.topic.uuid;
                            detail.release_timestamp = detail.topic.release_timestamp;
                            detail.topic.total = Integer.parseInt(detail.total);
                        }
                        // The fresh detail is reported first and then cached.
                        if (callback != null && detail != null) {
                            callback.onResult(detail, 1);
                            saveDetail(detail);
                        }
                    }
                },
                new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * 加载下一页
     */
    public boolean loadNextPage() {
        if (!isIdle() || detail.topic == null) return false;
        // The page is advanced before the request is sent; onCodeError steps it back if the load
        // fails.
        page += 1;
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Turning;

        // Captured so the callback reports the page this request asked for, whatever page holds
        // later.
        final int currentPage = page;

        JsonRequest<DsxTopicDetailResultBean> request = DsxApi.getArticleByTopicId(detail.topic.topic_id, page,
                new BaseResponseListener(activity, this) {
                    @Override
                    public void onSuccess(Object response) {
                        onNextPageLoaded((DsxTopicDetailResultBean) response);
                    }

                    public void onNextPageLoaded(DsxTopicDetailResultBean bean) {
                        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                        // A missing or empty page adds nothing, but the callback still reports the
                        // page.
                        if (bean.data != null && bean.data.list != null && bean.data.list.size() > 0) {
                            detail.list.addAll(bean.data.list);
                        }
                        if (callback != null && detail != null) callback.onResult(detail, currentPage);
                    }
                },
                new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * 删除话题
     */
    public boolean deleteTopic(String articleId) {
        // Only the idle check applies here; articleId is sent as given.
        if (!isIdle()) return false;
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;
        JsonRequest<DsxDeleteTopicResultBean> request = DsxApi.deleteTopic(articleId,
                new BaseResponseListener(activity, this) {
                    @Override
                    public void onSuccess(Object response) {
                        onTopicDeleted((DsxDeleteTopicResultBean) response);
                    }

                    public void onTopicDeleted(DsxDeleteTopicResultBean bean) {
                        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                        // On success the topic is flagged deleted locally, the caller receives the
                        // topic, and the cached detail row is removed.
                        detail.topic.is_deleted = 1;
                        if (callback != null) callback.onResult(detail.topic, "");
                        deleteLocal(detail.topic.topic_id);
                    }
                },
                new DefaultErrorListener(activity, this));
        activity.addRequest(request);
        return true;
    }

    /**
     * 关注话题
     */
    public boolean toggleFollow(String id, final int action) {
        if (!isIdle()) return false;
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Ing;
        // The counts, the owner flag and the title go along with the id; articleTotal is parsed
        // from the text total.
        FollowHelper.TopicFollowData data = new FollowHelper.TopicFollowData();
        data.cancelFlag = action;
        data.topicId = id;
        data.articleTotal = Integer.parseInt(detail.total);
        data.followTotal = detail.topic.follow_total;
        data.isOwner = detail.topic.is_owner;
        data.topicTitle = detail.topic.topic;
        FollowHelper.toggleTopicFollow(data, activity, new FollowHelper.FollowListener() {
            @Override
            public void onFollowed(FollowHelper.FollowData fd) {
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Success;
                // Action 1 cancels a follow: the status drops to 0 and the count goes down but
                // never below 0, so a count of 0 stays 0. Any other action follows and adds 1.
                if (action == 1) {
                    detail.topic.follow_status = 0;
                    detail.topic.follow_total = Math.max(0, detail.topic.follow_total - 1);
                } else {
                    detail.topic.follow_status = 1;
                    detail.topic.follow_total += 1;
                }
                if (callback != null) callback.onResult(detail.topic, action);
            }

            @Override
            public void onFollowFailed(FollowHelper.FollowData fd, BaseResponse response) {
                // A follow failure sets Fail directly; unlike onCodeError, it leaves page
                // untouched.
                loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Fail;
                if (callback != null) callback.onFailure(response.code, response.message);
            }
        });
        return true;
    }

    /**
     * Error path for the refresh, next-page and delete requests, whose listeners receive this
     * presenter, and for a refresh reply without data. A failed next page is undone: with page 3
     * and status Turning, page returns to 2, while page 1 is never lowered. The status becomes
     * Fail, so isIdle and canLoadMore both allow a retry.
     */
    @Override
    public void onCodeError(int code, String msg) {
        if (loadStatus == LoadStatusContainer.LoadStatus.LoadStatus_Turning && page > 1) page--;
        loadStatus = LoadStatusContainer.LoadStatus.LoadStatus_Fail;
        if (callback != null) callback.onFailure(code, msg);
    }

    /**
     * Builds the filter from the topicId field set by setTopicId.
     */
    private String buildSelection(String topicId){
        return "topic_id = " + this.topicId;
    }

    /**
     * Queries the TopicDetails table, filtered by topic id once one is set.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(activity);
        loader.setUri(DsxContract.TopicDetails.CONTENT_URI);
        if (topicId != null) loader.setSelection(buildSelection(topicId));
        return loader;
    }

    /**
     * Only the first load counts: once localDetail is set, later cursor updates are ignored. The
     * first row is read and, if it parses, sent to onNotify with the topic id.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (callback != null) {
            cursor.moveToFirst();
            if (localDetail == null) {
                localDetail = DatabaseParser.read(cursor, DsxTopicDetail.class);
                if (localDetail != null) callback.onNotify(localDetail, topicId);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
