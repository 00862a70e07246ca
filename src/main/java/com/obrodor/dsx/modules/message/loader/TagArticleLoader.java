/*
 * Pages articles for one notice id from the server into the local NewTopic table and exposes them
 * as a cursor. The constructor registers a CursorLoader scoped to that notice id and immediately
 * requests page 1. Each successful response is written through a content-provider batch, and the
 * loader hands the resulting cursor to the Listener. page and endReached are shared between
 * loadMore, refresh, the response handlers and saveArticles, so page must still hold the requested
 * page number when its response arrives.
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
import com.obrodor.dsx.beans.DsxMsgNewTagTopicArticle;
import com.obrodor.dsx.beans.DsxMsgNewTagTopicArticleBean;
import com.obrodor.dsx.beans.DsxMsgNewTagTopicArticleData;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;

public class TagArticleLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private BaseActivity host;
    /**
     * 1-based number of the most recently requested page; saveArticles reads it to decide whether
     * to clear old rows first.
     */
    private int page = 1;
    private JsonRequest<DsxMsgNewTagTopicArticleBean> loadTask;
    private Listener listener;
    /**
     * Set once a short page arrives and blocks loadMore until refresh clears it.
     */
    private boolean endReached = false;
    private String noticeId;

    private BaseResponseListener<DsxMsgNewTagTopicArticleBean> responseListener;
    private DefaultErrorListener errorListener;

    public TagArticleLoader(BaseActivity host, String contentId, Listener listener) {
        if (host == null) {
            throw new IllegalArgumentException("BaseActivity host can not be null");
        }
        this.host = host;
        this.listener = listener;
        this.noticeId = contentId;

        // Success path: saves the page, then dismisses the loading indicator that fetchPage shows
        // for page 1.
        responseListener = new BaseResponseListener<DsxMsgNewTagTopicArticleBean>(host) {
            @Override
            public void onResponse(DsxMsgNewTagTopicArticleBean resp) {
                // The listener hears that the request finished only after the base class has
                // handled the response.
                super.onResponse(resp);
                if (TagArticleLoader.this.listener != null) {
                    TagArticleLoader.this.listener.onRequestFinished();
                }
            }

            @Override
            public void onSuccess(DsxMsgNewTagTopicArticleBean resp) {
                if (resp != null) {
                    saveArticles(resp.data);
                }
                TagArticleLoader.this.host.dismissDialogs();
            }
        };

        // Example: if page 3 fails, page drops back to 2, so the next loadMore asks for page 3
        // again; a failed first page leaves page at 0, and the next loadMore requests page 1.
        errorListener = new DefaultErrorListener(host) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Step back so the next loadMore requests the failed page again.
                page--;
                if (TagArticleLoader.this.listener != null) {
                   TagArticleLoader.this.listener.onRequestFinished();
                }
            }
        };

        // Registers the cursor loader under this id, so the loader manager calls back
        // onCreateLoader on this object, and then requests the first page.
        host.getSupportLoaderManager().initLoader(30087, null, this);
        fetchPage();
    }

    public void loadMore() {
        if (endReached) {
            return;
        }
        // Advanced before fetching so that fetchPage and, later, saveArticles both see the new
        // page number.
        page++;
        fetchPage();
    }

    public void refresh() {
        // Cancelling the pending request keeps a late response for an older page from being saved
        // after the reset.
        if (loadTask != null) {
            loadTask.cancel();
        }
        endReached = false;
        page = 1;
        fetchPage();
    }

    private void fetchPage() {
        if (listener != null) {
            listener.onRequestStarted();
        }

        // The page size of 20 here must match the 20 that saveArticles uses to detect the last
        // page.
        loadTask = DsxApi.getNoticeArticleList(noticeId, page, 20, responseListener, errorListener);
        // Only the first page shows the loading indicator; onSuccess dismisses it.
        if (page == 1) {
            host.showLoading2();
        }
        host.addRequest(loadTask);
    }

    private void saveArticles(DsxMsgNewTagTopicArticleData data) {
        // A page shorter than the page size means there is nothing more to load
        if (data != null && (data.list == null || data.list.size() < 20)) {
            // Example: a page of 13 items, or a null list, sets the flag; a full page of 20 does
            // not.
            endReached = true;
            if (listener != null) {
                listener.onNoMoreData();
            }
        }

        ArrayList<android.content.ContentProviderOperation> provider = new ArrayList<>();

        // On page 1, the delete of this notice's old rows is queued ahead of the inserts in the
        // same batch, so a refresh replaces the list instead of appending to it.
        if (page == 1) {
            provider.add(
                    ContentProviderOperation.newDelete(DsxContract.NewTopic.CONTENT_URI).
                            withSelection("notice_id = ?", new String[]{noticeId}).build()
            );
        }

        if (data != null && data.list != null) {
            for (DsxMsgNewTagTopicArticle topic : data.list) {
                ContentValues values = DatabaseParser.save(topic);
                // Tags each row with the notice id so both the delete selection and the loader's
                // query match it.
                values.put("notice_id", noticeId);
                provider.add(android.content.ContentProviderOperation.newInsert(DsxContract.NewTopic.CONTENT_URI)
                        .withValues(values).build());
            }
        }

        try {
            // Failures are only printed: the listener is not notified, and page and endReached
            // keep the values already set.
            host.getContentResolver().applyBatch("com.obrodor.dsx.provider", provider);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries only the rows for this notice id, in the provider's default order.
        return new CursorLoader(host, DsxContract.NewTopic.CONTENT_URI, null,
                "notice_id = ?", new String[]{noticeId}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (listener != null) {
            listener.onCursorUpdated(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (listener != null) {
            // A null cursor tells the listener to drop its reference to the old cursor.
            listener.onCursorUpdated(null);
        }
    }

    /**
     * Callbacks to the UI for cursor changes, request start and end, and the end of paging.
     */
    public interface Listener {
        void onCursorUpdated(Cursor data);

        void onRequestStarted();

        void onRequestFinished();

        void onNoMoreData();
    }
}
