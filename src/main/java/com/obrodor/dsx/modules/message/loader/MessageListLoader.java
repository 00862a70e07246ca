/*
 * Pages the notice list from DsxApi.getNoticeList, 15 entries at a time, into the Message2 table.
 * A CursorLoader with no selection shows that whole table and hands each cursor to the callback.
 * The constructor starts the loader and requests page 1. loadNextPage and refresh change the
 * shared page counter, and the error listener steps it back. saveMessageList reads the counter to
 * decide whether to wipe the table first. A page shorter than 15 sets endReached, which blocks
 * loadNextPage until refresh.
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
import com.obrodor.dsx.beans.DsxMessage;
import com.obrodor.dsx.beans.DsxMessageListBean;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;

/**
 * 消息数据分页加载类
 */
public class MessageListLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private BaseActivity host;
    /**
     * Latest request sent, cancelled by refresh.
     */
    private JsonRequest<DsxMessageListBean> request;
    private BaseResponseListener<DsxMessageListBean> successListener;
    private DefaultErrorListener errorListener;
    private boolean endReached = false;
    /**
     * 1-based number of the page last requested. Page 1 is the only one that clears stored
     * messages.
     */
    private int page = 1;

    /**
     * showLoading runs before each request, hideLoading after every response or error, and
     * onNoMoreData once the last page arrives.
     */
    public interface MessageListCallback {
        public void onNoMoreData();

        public void hideLoading();

        public void showLoading();

        public void onCursorLoaded(Cursor cursor);
    }

    private MessageListCallback callback;

    public MessageListLoader(BaseActivity host, MessageListCallback callback) {
        if (host == null) {
            throw new IllegalArgumentException("BaseActivity can not be null");
        }
        this.host = host;
        this.callback = callback;
        successListener = new BaseResponseListener<DsxMessageListBean>(host) {
            @Override
            public void onResponse(DsxMessageListBean baseBean) {
                super.onResponse(baseBean);
                if (MessageListLoader.this.callback != null) {
                    MessageListLoader.this.callback.hideLoading();
                }
            }

            @Override
            public void onSuccess(DsxMessageListBean response) {
                // The whole response is passed on, and saveMessageList reads response.data from
                // it.
                saveMessageList(response);
                MessageListLoader.this.host.dismissDialogs();
            }
        };
        errorListener = new DefaultErrorListener(host) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                if (page > 1) {
                    // A failed later page is undone, so the next loadNextPage asks for the same
                    // page again. Page 1 is never stepped below 1.
                    page--;
                }
                if (MessageListLoader.this.callback != null) {
                    MessageListLoader.this.callback.hideLoading();
                }
            }
        };
        // initLoader returns a loader already registered under this id without calling
        // onCreateLoader, so the id must be unique within the host.
        host.getSupportLoaderManager().initLoader(10086, null, this);
        requestPage();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection every Message2 row is shown, which is why page 1 wipes the whole
        // table.
        return new CursorLoader(host, DsxContract.Message2.CONTENT_URI, null, null, null, null);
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

    public void refresh() {
        if (request != null) {
            // Under Volley's cancel rule the old request's reply is dropped, so it cannot be saved
            // against the reset page.
            request.cancel();
        }
        endReached = false;
        page = 1;
        requestPage();
    }

    private void saveMessageList(DsxMessageListBean data) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // 第一页时先清空旧数据
        if (page == 1) {
            ops.add(ContentProviderOperation
                    .newDelete(DsxContract.Message2.CONTENT_URI).build());
        }

        if (data.data != null) {
            // Example: a reply of 9 entries, below the 15 requested, marks the end. Exactly 15
            // leads to one more request, whose shorter reply then ends the list. A null data
            // leaves endReached as it was.
            if (data.data.list == null || data.data.list.size() < 15) {
                endReached = true;
                if (callback != null) {
                    callback.onNoMoreData();
                }
            }
        }

        if (data.data != null && data.data.list != null) {
            for (DsxMessage message : data.data.list) {
                // Each message maps to one insert. Nothing ties it to a notice, unlike the other
                // loaders.
                ContentValues item = DatabaseParser.save(message);
                ops.add(ContentProviderOperation
                        .newInsert(DsxContract.Message2.CONTENT_URI)
                        .withValues(item).build());
            }
        }
        try {
            // The delete and all inserts go as one batch. Failures are printed and not reported to
            // the callback.
            host.getContentResolver().applyBatch("com.obrodor.dsx.provider", ops);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void loadNextPage() {
        if (endReached) {
            return;
        }
        page++;
        requestPage();
    }

    private void requestPage() {
        if (callback != null) {
            callback.showLoading();
        }
        // The 15 here must agree with the threshold in saveMessageList. If it were 20, a full page
        // of 20 would still count as the end after any reply shorter than 15.
        request = DsxApi.getNoticeList(page, 15, successListener, errorListener);
        host.addRequest(request);
    }
}
