/*
 * Pages the new articles of one topic notice from DsxApi.getNoticeTopicArticleList into the NewTag
 * table, adding the notice id to every row. A CursorLoader filtered by that id delivers cursors to
 * the callback, so the display follows the database rather than the response. The constructor
 * starts the loader and requests page 1. loadNextPage and refresh move the shared page counter,
 * the error listener rolls it back, and saveArticleList reads it to decide whether old rows for
 * the notice are deleted first. Each page asks for 20 articles, and a shorter reply sets
 * endReached until refresh.
 */
package com.obrodor.dsx.modules.message.loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxMsgNewTopicArticle;
import com.obrodor.dsx.beans.DsxMsgNewTopicArticleBean;
import com.obrodor.dsx.beans.DsxMsgNewTopicArticleData;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;

/**
 * 新消息 - 话题
 */
public class NewTopicArticleLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private BaseActivity host;
    private String noticeId;

    /**
     * Latest request sent, kept so refresh can cancel it.
     */
    private JsonRequest<DsxMsgNewTopicArticleBean> request;
    private BaseResponseListener<DsxMsgNewTopicArticleBean> successListener;
    private DefaultErrorListener errorListener;

    /**
     * 1-based page number of the last request. saveArticleList clears this notice's articles only
     * when it is 1.
     */
    private int page = 1;
    /**
     * Blocks loadNextPage once a short page has arrived. Only refresh clears it.
     */
    private boolean endReached = false;

    public interface NewTopicArticleCallback {
        public void showLoading();

        public void onNoMoreData();

        public void hideLoading();

        public void onCursorLoaded(Cursor cursor);
    }

    private NewTopicArticleCallback callback;

    public NewTopicArticleLoader(BaseActivity host, String noticeId, NewTopicArticleCallback callback) {
        if (host == null) {
            throw new IllegalArgumentException("BaseActivity host can not be null");
        }
        this.host = host;
        this.callback = callback;
        this.noticeId = noticeId;
        successListener = new BaseResponseListener<DsxMsgNewTopicArticleBean>(host) {
            @Override
            public void onResponse(DsxMsgNewTopicArticleBean baseBean) {
                super.onResponse(baseBean);
                if (NewTopicArticleLoader.this.callback != null) {
                    NewTopicArticleLoader.this.callback.hideLoading();
                }
            }

            @Override
            public void onSuccess(DsxMsgNewTopicArticleBean response) {
                // A null response writes nothing, but the host's dialogs are still dismissed.
                if (response != null) {
                    saveArticleList(response.data);
                }
                NewTopicArticleLoader.this.host.dismissDialogs();
            }
        };
        errorListener = new DefaultErrorListener(host) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // The failed page is requested again on the next loadNextPage.
                if (page > 1) {
                    page--;
                }
                if (NewTopicArticleLoader.this.callback != null) {
                    NewTopicArticleLoader.this.callback.hideLoading();
                }
            }
        };
        // The id has to stay distinct within the host, because initLoader hands back an existing
        // loader under the same id and skips onCreateLoader.
        host.getSupportLoaderManager().initLoader(40087, null, this);
        requestPage();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same selection and argument as the delete and inserts in saveArticleList, so other
        // notices' articles never appear.
        return new CursorLoader(host, DsxContract.NewTag.CONTENT_URI, null, "notice_id = ?", new String[]{noticeId}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callback != null) {
            callback.onCursorLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callback != null) {
            callback.onCursorLoaded(null);
        }
    }

    public void loadNextPage() {
        if (endReached) {
            return;
        }
        // Raised before requesting. The error listener lowers it again if the request fails.
        page++;
        requestPage();
    }

    public void refresh() {
        if (request != null) {
            // Cancelling keeps Volley from delivering the old reply, which would otherwise be
            // saved as if it were the new page 1.
            request.cancel();
        }
        endReached = false;
        page = 1;
        requestPage();
    }

    private void requestPage() {
        if (callback != null) {
            callback.showLoading();
        }
        request = DsxApi.getNoticeTopicArticleList(noticeId, page, 20, successListener, errorListener);
        if (page == 1) {
            // The host's loading dialog is shown only for the first page. dismissDialogs in
            // onSuccess closes it.
            host.showLoading2();
        }
        host.addRequest(request);
    }

    private void saveArticleList(DsxMsgNewTopicArticleData data) {
        if (data != null) {
            // Example: 20 are requested, so a reply of 7, or a null list, ends paging. A full 20
            // leaves it open, and the next reply decides. A null data leaves endReached unchanged.
            if (data.list == null || data.list.size() < 20) {
                endReached = true;
                if (callback != null) {
                    callback.onNoMoreData();
                }
            }
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // 第一页时先清空该通知的旧数据
        if (page == 1) {
            ops.add(ContentProviderOperation
                    .newDelete(DsxContract.NewTag.CONTENT_URI)
                    .withSelection("notice_id = ?", new String[]{noticeId}).build());
        }
        if (data != null && data.list != null) {
            for (DsxMsgNewTopicArticle message : data.list) {
                ContentValues item = DatabaseParser.save(message);
                // notice_id is added here because it is what the loader's selection and the
                // first-page delete filter on.
                item.put("notice_id", noticeId);
                ops.add(ContentProviderOperation
                        .newInsert(DsxContract.NewTag.CONTENT_URI)
                        .withValues(item).build());
            }
        }
        try {
            // Delete and inserts are applied together in one batch. Exceptions are only printed,
            // and the callback hears nothing.
            host.getContentResolver().applyBatch("com.obrodor.dsx.provider", ops);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
