/*
 * Pages the users who liked one notice from DsxApi.getNoticePraiseList into the Like table, with
 * the notice id added to each row. A CursorLoader filtered by that id passes cursors to the
 * callback, so new rows show up through the database. The constructor starts the loader and
 * requests page 1. loadNextPage and refresh change the shared page counter, the error listener
 * undoes a failed step, and saveLikeList reads the counter to clear this notice's old rows before
 * page 1. Pages ask for 20 users, and a shorter reply sets endReached until refresh.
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
import com.obrodor.dsx.beans.DsxLikeListBean;
import com.obrodor.dsx.beans.DsxLikeListData;
import com.obrodor.dsx.beans.DsxMessageUser;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;

/**
 * 点赞名单的数据控制器
 */
public class NoticeLikeLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private BaseActivity host;
    private String noticeId;

    /**
     * Latest request sent, kept for cancellation in refresh.
     */
    private JsonRequest<DsxLikeListBean> request;
    private BaseResponseListener<DsxLikeListBean> successListener;
    private DefaultErrorListener errorListener;

    /**
     * 1-based number of the page last requested. Only page 1 triggers the delete of stored rows.
     */
    private int page = 1;
    private boolean endReached = false;

    public interface LikeListCallback {
        public void showLoading();

        public void onNoMoreData();

        public void hideLoading();

        public void onCursorLoaded(Cursor cursor);
    }

    private LikeListCallback callback;

    public NoticeLikeLoader(BaseActivity host, String noticeId, LikeListCallback callback) {
        if (host == null) {
            throw new IllegalArgumentException("BaseActivity host can not be null");
        }
        this.host = host;
        this.callback = callback;
        this.noticeId = noticeId;
        successListener = new BaseResponseListener<DsxLikeListBean>(host) {
            @Override
            public void onResponse(DsxLikeListBean baseBean) {
                super.onResponse(baseBean);
                if (NoticeLikeLoader.this.callback != null) {
                    NoticeLikeLoader.this.callback.hideLoading();
                }
            }

            @Override
            public void onSuccess(DsxLikeListBean response) {
                // A null response saves nothing, yet dismissDialogs still runs.
                if (response != null) {
                    saveLikeList(response.data);
                }
                NoticeLikeLoader.this.host.dismissDialogs();
            }
        };
        errorListener = new DefaultErrorListener(host) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                if (page > 1) {
                    // A failed later page is undone, so the same page is requested on the next
                    // loadNextPage. Page 1 stays at 1.
                    page--;
                }
                if (NoticeLikeLoader.this.callback != null) {
                    NoticeLikeLoader.this.callback.hideLoading();
                }
            }
        };
        // initLoader returns any loader already under this id in the host without calling
        // onCreateLoader, so this id must not be shared with another loader there.
        host.getSupportLoaderManager().initLoader(10087, null, this);
        requestPage();
    }


    private void saveLikeList(DsxLikeListData data) {
        if (data != null) {
            // Example: 20 are requested, so a reply of 4 users, or a null list, marks the end.
            // Exactly 20 keeps paging open for one more request. A null data leaves endReached as
            // it was.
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
                    .newDelete(DsxContract.Like.CONTENT_URI)
                    .withSelection("notice_id = ?", new String[]{noticeId}).build());
        }
        if (data != null && data.list != null) {
            for (DsxMessageUser message : data.list) {
                ContentValues item = DatabaseParser.save(message);
                // notice_id is what the loader's selection and the first-page delete filter on, so
                // every inserted row needs it.
                item.put("notice_id", noticeId);
                ops.add(ContentProviderOperation
                        .newInsert(DsxContract.Like.CONTENT_URI)
                        .withValues(item).build());
            }
        }
        try {
            // All operations are applied in one batch. Exceptions are printed only, and the
            // callback is not informed.
            host.getContentResolver().applyBatch("com.obrodor.dsx.provider", ops);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches the selection used when writing, so only this notice's likes are listed.
        return new CursorLoader(host, DsxContract.Like.CONTENT_URI, null, "notice_id = ?", new String[]{noticeId}, null);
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
        // Raised before the request. The error listener lowers it again on failure.
        page++;
        requestPage();
    }

    public void refresh() {
        if (request != null) {
            // Volley drops the reply of a cancelled request, so it cannot be saved against the
            // reset page.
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
        request = DsxApi.getNoticePraiseList(noticeId, page, 20, successListener, errorListener);
        if (page == 1) {
            // Only page 1 shows the host's loading dialog. dismissDialogs in onSuccess closes it.
            host.showLoading2();
        }
        host.addRequest(request);
    }
}
