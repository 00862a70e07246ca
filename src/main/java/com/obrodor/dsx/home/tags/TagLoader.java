/*
 * Shows the tags stored in the local HomeTopTag table and refreshes that table from the network.
 * load starts a CursorLoader on the table and at the same moment sends a remote request. When the
 * response arrives, saveTags replaces the table's rows in one batch. Whenever the loader delivers
 * a cursor, onLoadFinished parses every row and passes the resulting list to the callback.
 */
package com.obrodor.dsx.home.tags;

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
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxHomeTagListBean;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;
import java.util.List;

public class TagLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private TagsCallback callback;
    private BaseActivity activity;

    /**
     * activity is required because load, saveTags and fetchRemote all dereference it. callback may
     * be null, in which case parsed tags are simply dropped.
     */
    public TagLoader(BaseActivity activity, TagsCallback callback){
        if(activity == null){
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.activity = activity;
        this.callback = callback;
    }

    public void load() {
        // 65536 is this loader's id in the activity's LoaderManager. initLoader reuses a loader
        // that already has that id instead of creating a second one.
        activity.getSupportLoaderManager().initLoader(65536,null,this);
        // The remote fetch starts whatever the cache holds, so stored rows can be shown first and
        // the server result later replaces them.
        fetchRemote();
    }

    private void readTags(Cursor cursor) {
        List<DsxTag> tags = ListFactory.create();
        // On an empty cursor, moveToFirst leaves the position after the last row, so the loop
        // never runs and the callback receives an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            tags.add(DatabaseParser.read(cursor, DsxTag.class));
            cursor.moveToNext();
        }
        if(callback != null){
            callback.onTagsLoaded(tags);
        }
    }

    private void saveTags(List<DsxTag> tags) {
        ArrayList<ContentProviderOperation> operations = ListFactory.create();
        // The unfiltered delete is placed first in the batch so the table ends up holding only the
        // tags from this response. An empty response list therefore clears the table.
        operations.add(ContentProviderOperation.newDelete(DsxContract.HomeTopTag.CONTENT_URI).build());
        for(DsxTag t: tags){
            ContentValues values = DatabaseParser.save(t);
            operations.add(ContentProviderOperation.newInsert(DsxContract.HomeTopTag.CONTENT_URI)
                    .withValues(values).build());
        }
        // Both exception types are only printed, so a failed save is never reported to the
        // callback.
        try {
            activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void fetchRemote() {
        JsonRequest<DsxHomeTagListBean> request = DsxApi.getTagNav(new BaseResponseListener<DsxHomeTagListBean>(activity) {
            @Override
            public void onSuccess(DsxHomeTagListBean response) {
                onTagsReceived(response);
            }

            public void onTagsReceived(DsxHomeTagListBean response){
                // A null data field skips the save entirely and leaves the cached rows untouched.
                if(response.data != null){
                    saveTags(response.data);
                }
            }
        }, new DefaultErrorListener(activity));
        activity.addRequest(request);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The null projection, selection and sort order select every column of every row in the
        // provider's default order.
        return new CursorLoader(activity, DsxContract.HomeTopTag.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        readTags(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public interface TagsCallback{
        void onTagsLoaded(List<DsxTag> tags);
    }

}
