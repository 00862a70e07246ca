/*
 * Fetches the user's followed tags from the server twenty at a time, writes each page into the
 * local FollowTag table, and lets a CursorLoader over that table feed the view. start registers
 * the loader and requests page 1, while loadNextPage and refresh move the shared page counter.
 * Every reply passes a generation check in loadPage before saveTags either replaces the cache
 * (page 1) or appends to it. The MineView receives loading, totals, empty and cursor events, and
 * may be null.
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
import com.obrodor.dsx.beans.DsxFollowTag;
import com.obrodor.dsx.beans.DsxMineFollowTagBean;
import com.obrodor.dsx.beans.DsxMineFollowTagData;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载关注的标签，分页请求后写入本地缓存，并通过Loader读取缓存。
 */
public class FollowTagLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Also the end-of-list test: a page with fewer than 20 items stops further loadNextPage calls,
     * so a last page of exactly 20 costs one more request that comes back short or empty.
     */
    private static final int PAGE_SIZE = 20;

    private BaseActivity activity;
    private MineView view;
    private BaseResponseListener<DsxMineFollowTagBean> successListener;
    private DefaultErrorListener errorListener;

    /**
     * One-based number of the page most recently requested; saveTags reads this field when a reply
     * arrives to decide whether to clear the cache.
     */
    private int page = 1;
    /**
     * Generation counter raised by start and refresh; each request captures it so replies from an
     * earlier generation are ignored.
     */
    private int refreshCount;
    /**
     * Set once a short page is saved; cleared only by start and refresh.
     */
    private boolean endReached;

    public FollowTagLoader(BaseActivity activity, MineView view) {
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity can not be null");
        }
        this.activity = activity;
        this.view = view;
        // Every accepted reply hides the loading indicator, and a non-null body has its data
        // saved.
        successListener = new BaseResponseListener<DsxMineFollowTagBean>(activity) {
            @Override
            public void onResponse(DsxMineFollowTagBean result) {
                super.onResponse(result);
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onSuccess(DsxMineFollowTagBean result) {
                if (result != null) {
                    saveTags(result.data);
                }
            }
        };
        // On failure the page counter steps back so the next loadNextPage asks for the same page
        // again, e.g. page 3 fails, page becomes 2, and the following call requests 3; page 1
        // stays at 1.
        errorListener = new DefaultErrorListener(activity) {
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

    /**
     * 开启Loader并加载第一页数据
     */
    public void start() {
        // initLoader reuses a loader already registered under 2020 instead of creating a second
        // one, so calling start again keeps the cursor stream and only restarts paging.
        activity.getSupportLoaderManager().initLoader(2020, null, this);
        // Raising the generation before page 1 is requested makes any reply still in flight be
        // dropped on arrival.
        refreshCount++;
        endReached = false;
        page = 1;
        loadPage(page);
    }

    /**
     * 停止Loader监听
     */
    public void stop() {
        activity.getSupportLoaderManager().destroyLoader(2020);
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // The counter is advanced before the request, and the error listener's rollback undoes it
        // if that request fails.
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
        // Same reset as start without touching the loader, so saved rows reach the view only if
        // start has registered it.
        refreshCount++;
        endReached = false;
        page = 1;
        loadPage(page);
    }

    private void loadPage(int page) {
        // A reply sent before the latest start or refresh is dropped, so a late page cannot be
        // saved as the first one.
        final int generation = refreshCount;
        // Wraps the shared success listener so only replies whose captured generation still
        // matches reach it.
        Response.Listener<DsxMineFollowTagBean> listener = new Response.Listener<DsxMineFollowTagBean>() {
            @Override
            public void onResponse(DsxMineFollowTagBean result) {
                if (generation == refreshCount) {
                    successListener.onResponse(result);
                }
            }
        };
        // Errors bypass the generation check and go straight to the error listener, which may roll
        // back the page counter.
        JsonRequest<DsxMineFollowTagBean> request = DsxApi.getFollowTagList(null, page, PAGE_SIZE,
                listener, errorListener);
        if (view != null) {
            view.showLoading();
        }
        activity.addRequest(request);
    }

    /**
     * Reports totals, updates the end flag, then builds one batch of provider operations and
     * applies it under the provider authority.
     */
    private void saveTags(DsxMineFollowTagData data) {
        if (data == null) {
            return;
        }
        if (view != null) {
            view.onTotalsLoaded(data.totals);
        }
        List<DsxFollowTag> tags = data.list;
        // A null list also counts as the end; 20 items leave paging open, 7 items close it.
        if (tags == null || tags.size() < PAGE_SIZE) {
            endReached = true;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Page 1 puts a delete of every cached row ahead of the inserts in the same batch, so the
        // table ends up holding the fresh first page; later pages only append.
        if (page == 1) {
            // 第一页时清空本地缓存的关注标签
            operations.add(ContentProviderOperation.newDelete(DsxContract.FollowTag.CONTENT_URI).build());
            // An empty or missing first page shows the empty view, while the delete still clears
            // the old rows.
            if (tags == null || tags.size() == 0) {
                if (view != null) {
                    view.showEmpty();
                }
            }
        }
        if (tags != null) {
            for (DsxFollowTag tag : tags) {
                // DatabaseParser turns each tag into column values for one insert.
                ContentValues values = DatabaseParser.save(tag);
                operations.add(ContentProviderOperation.newInsert(DsxContract.FollowTag.CONTENT_URI)
                        .withValues(values)
                        .build());
            }
        }
        try {
            // Failures are only printed; the view gets no error callback.
            activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the whole table with no selection or sort order, so rows come back in the
        // provider's default order.
        return new CursorLoader(activity, DsxContract.FollowTag.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader's cursor is passed through unchanged on every load.
        if (view != null) {
            view.onCursorLoaded(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
