/*
 * Applies the same paging-and-cache scheme as FollowTagLoader to followed topics, the FollowTopic
 * table and loader id 2019. start registers the CursorLoader and fetches page 1, while
 * loadNextPage and refresh move the page counter. Each server reply passes a generation check in
 * loadPage, then saveTopics either replaces the cached rows (page 1) or appends to them. The
 * loader then delivers the table to the MineView, which may be null.
 */
package com.obrodor.dsx.modules.mine.content;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFollowTopic;
import com.obrodor.dsx.beans.DsxMineFollowTopicBean;
import com.obrodor.dsx.beans.DsxMineFollowTopicData;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载关注的话题，分页请求后写入本地缓存，并通过Loader读取缓存。
 */
public class FollowTopicLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Both the request size and the end-of-list threshold: fewer than 20 topics in a reply marks
     * the end.
     */
    private static final int PAGE_SIZE = 20;
    private BaseActivity activity;
    private MineView view;
    /**
     * Page most recently requested, starting at 1; saveTopics reads it at reply time.
     */
    private int page = 1;
    /**
     * Raised by start and refresh; replies captured under an older value are dropped.
     */
    private int refreshCount;
    /**
     * True after a short page, blocking loadNextPage until the next start or refresh.
     */
    private boolean endReached;
    private BaseResponseListener<DsxMineFollowTopicBean> successListener;
    private DefaultErrorListener errorListener;

    public FollowTopicLoader(BaseActivity activity, MineView view) {
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity can not be null");
        }
        this.activity = activity;
        this.view = view;
        // Accepted replies always hide the loading indicator; only non-null bodies reach
        // saveTopics.
        this.successListener = new BaseResponseListener<DsxMineFollowTopicBean>(activity) {
            @Override
            public void onResponse(DsxMineFollowTopicBean result) {
                super.onResponse(result);
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onSuccess(DsxMineFollowTopicBean result) {
                if (result != null) {
                    saveTopics(result.data);
                }
            }
        };
        // A failed request undoes its page increment, e.g. page 2 fails, page returns to 1, and
        // the next loadNextPage asks for page 2 again.
        this.errorListener = new DefaultErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (page > 1) {
                    page--;
                }
                if (view != null) {
                    view.hideLoading();
                }
            }
        };
    }

    public void start() {
        // A loader already registered under 2019 is reused by initLoader, not recreated.
        activity.getSupportLoaderManager().initLoader(2019, null, this);
        // Raising the generation before the request means any page still in flight from an earlier
        // run is discarded on arrival.
        refreshCount++;
        endReached = false;
        page = 1;
        loadPage(page);
    }

    public void stop() {
        // Destroying the loader stops cursor delivery, but requests already queued still run and
        // their replies still write to the table.
        activity.getSupportLoaderManager().destroyLoader(2019);
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // After a short page no further request is made.
        if (endReached) {
            return;
        }
        page++;
        loadPage(page);
    }

    /**
     * 刷新第一页数据
     */
    public void refresh() {
        // Restarts from page 1 without touching the loader.
        refreshCount++;
        endReached = false;
        page = 1;
        loadPage(page);
    }

    /**
     * Handles each accepted body: totals first, then the end flag, then one batch of provider
     * operations.
     */
    private void saveTopics(DsxMineFollowTopicData data) {
        if (data == null) {
            return;
        }
        if (view != null) {
            view.onTotalsLoaded(data.totals);
        }
        List<DsxFollowTopic> topics = data.list;
        // E.g. 20 topics keep paging open; 12 topics or a null list close it.
        if (topics == null || topics.size() < PAGE_SIZE) {
            endReached = true;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // On page 1 the batch starts with a delete of all cached topics, so after it runs the
        // table holds only the new first page.
        if (page == 1) {
            // 第一页时清空本地缓存的关注话题
            operations.add(ContentProviderOperation.newDelete(DsxContract.FollowTopic.CONTENT_URI).build());
            // The empty view is shown only for an empty first page; an empty later page just ends
            // paging.
            if (topics == null || topics.size() == 0) {
                if (view != null) {
                    view.showEmpty();
                }
            }
        }
        if (topics != null) {
            for (DsxFollowTopic topic : topics) {
                // DatabaseParser maps each topic to column values for one insert.
                ContentValues values = DatabaseParser.save(topic);
                operations.add(ContentProviderOperation.newInsert(DsxContract.FollowTopic.CONTENT_URI)
                        .withValues(values)
                        .build());
            }
        }
        try {
            // Both failure types are printed and swallowed; the view is not told.
            activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort order, so every cached topic row is returned.
        return new CursorLoader(activity, DsxContract.FollowTopic.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each reload of the table is forwarded as delivered.
        if (view != null) {
            view.onCursorLoaded(cursor);
        }
    }

    /**
     * Captures the generation so this request's reply is accepted only if no start or refresh has
     * happened since it was sent.
     */
    private void loadPage(int page) {
        final int generation = refreshCount;
        Response.Listener<DsxMineFollowTopicBean> listener = new Response.Listener<DsxMineFollowTopicBean>() {
            @Override
            public void onResponse(DsxMineFollowTopicBean result) {
                if (generation == refreshCount) {
                    successListener.onResponse(result);
                }
            }
        };
        // The error listener is not wrapped, so errors from any generation reach it.
        JsonRequest<DsxMineFollowTopicBean> request = DsxApi.getFollowTopicList(null, page, PAGE_SIZE, listener, errorListener);
        if (view != null) {
            view.showLoading();
        }
        activity.addRequest(request);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
