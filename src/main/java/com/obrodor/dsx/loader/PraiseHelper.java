/*
 * Sends a praise or unpraise for an article and brings the local tables in line with the server's
 * answer. On code 0 the listener learns the new status, and the article's topics row gets its
 * is_praise flag and a praise count changed by one. Code 1159 means the article was already
 * praised: the listener and a toast report it, and only the flag is set. Each local change is a
 * batch of two updates, one on the topics row keyed by articleId and one on the home list row
 * keyed by homeArticleId.
 */
package com.obrodor.dsx.loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.android.volley.Response;
import com.obrodor.dsx.R;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxPraiseOperationBean;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.ToastUtils;

import java.util.ArrayList;

public class PraiseHelper {

    public static void togglePraise(final String homeArticleId,
                                    final String articleId, int praiseType,
                                    final BaseActivity activity, final PraiseListener listener) {
        activity.addRequest(DsxApi.savePraise(articleId, praiseType,
                new Response.Listener<DsxPraiseOperationBean>() {
                    @Override
                    public void onResponse(DsxPraiseOperationBean dsxPraiseOperationBean) {
                        int code = dsxPraiseOperationBean.code;
                        if (code == 0) {
                            updateLocalPraise(dsxPraiseOperationBean);
                        } else if (code == 1159) {
                            // Article was already praised
                            if (listener != null) {
                                listener.onAlreadyPraised(articleId);
                            }
                            ToastUtils.makeToast(R.string.praise_repeat);
                            ContentValues values = new ContentValues();
                            values.put("is_praise", 1);
                            // Only is_praise is set on this path; praise_total keeps its stored
                            // value.
                            ContentProviderOperation operation1 = ContentProviderOperation.newUpdate(DsxContract.Topics.CONTENT_URI).withValues(values).withSelection("article_id = " + articleId, null).build();

                            ContentValues values2 = new ContentValues();
                            values2.put("article_id", homeArticleId);
                            // Writes the row's own article_id back to it, so the home row's data
                            // stays the same while the update still runs.
                            ContentProviderOperation operation2 = ContentProviderOperation.newUpdate(DsxContract.HomeTopicIds.CONTENT_URI).withValues(values2).withSelection("article_id = " + homeArticleId, null).build();

                            ArrayList<ContentProviderOperation> operations = ListFactory.create();
                            operations.add(operation1);
                            operations.add(operation2);
                            try {
                                // Both updates go to the provider authority in one applyBatch
                                // call. A failure is printed and otherwise ignored, and response
                                // handling carries on to dismissDialogs.
                                activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
                            } catch (OperationApplicationException e) {
                                e.printStackTrace();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            activity.handleApiError(dsxPraiseOperationBean);
                        }
                        activity.dismissDialogs();
                    }

                    public void updateLocalPraise(DsxPraiseOperationBean dsxPraiseOperationBean) {
                        if (listener != null) {
                            // The listener gets the status before the table is touched, and it is
                            // called even when no topics row exists.
                            listener.onPraiseChanged(dsxPraiseOperationBean.data.status, articleId);
                        }
                        Cursor cursor = activity.getContentResolver().query(DsxContract.Topics.CONTENT_URI, null, "article_id = " + articleId, null, null);
                        if (cursor.moveToFirst()) {
                            DsxTopicArticle article = DatabaseParser.read(cursor, DsxTopicArticle.class);
                            int praiseTotal;
                            ContentValues values = new ContentValues();
                            // Status 1 means praised and adds one; any other status is an unpraise
                            // and subtracts one.
                            if (dsxPraiseOperationBean.data.status == 1) {
                                values.put("is_praise", 1);
                                praiseTotal = article.praise_total + 1;
                            } else {
                                values.put("is_praise", 0);
                                praiseTotal = article.praise_total - 1;
                            }
                            // Floor at zero: an unpraise on a stored count of 0 gives -1, which is
                            // stored as 0, while a praise on 5 stores 6.
                            if (praiseTotal < 0) praiseTotal = 0;
                            values.put("praise_total", praiseTotal);
                            ContentProviderOperation operation1 = ContentProviderOperation.newUpdate(DsxContract.Topics.CONTENT_URI).withValues(values).withSelection("article_id = " + articleId, null).build();

                            ContentValues values2 = new ContentValues();
                            values2.put("article_id", homeArticleId);
                            ContentProviderOperation operation2 = ContentProviderOperation.newUpdate(DsxContract.HomeTopicIds.CONTENT_URI).withValues(values2).withSelection("article_id = " + homeArticleId, null).build();

                            ArrayList<ContentProviderOperation> operations = ListFactory.create();
                            operations.add(operation1);
                            operations.add(operation2);
                            try {
                                activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
                            } catch (OperationApplicationException e) {
                                e.printStackTrace();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Closed on both paths, whether or not a row was found.
                        cursor.close();
                    }
                },
                new DefaultErrorListener(activity)));
    }

    public interface PraiseListener {
        void onPraiseChanged(int status, String articleId);

        void onAlreadyPraised(String articleId);
    }
}
