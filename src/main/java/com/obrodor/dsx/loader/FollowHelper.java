/*
 * Sends follow and unfollow requests for topics and tags and mirrors each successful result into
 * the local follow tables through the content resolver. Each toggle shows the loading dialog and
 * queues the request on the activity. On a code-0 response the listener is called before the table
 * is written; other codes go to handleApiError and then the failure callback, and the dialog is
 * dismissed either way. A cancelFlag of 0 means follow, so the row is inserted or updated; any
 * other value deletes an existing row. The data classes carry the request fields and build the
 * stored row values.
 */
package com.obrodor.dsx.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;

public class FollowHelper {

    /**
     * Sends a follow or unfollow for data.topicId. Only a code-0 response changes the local table;
     * a failure goes to the activity's handleApiError and then to the listener.
     */
    public static void toggleTopicFollow(final TopicFollowData data, final BaseActivity activity,
                                         final FollowListener listener) {
        JsonRequest<BaseResponse> request = DsxApi.followTopic(data.topicId, data.cancelFlag, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.code == 0) {
                    if (listener != null) {
                        listener.onFollowed(data);
                    }
                    // The table is written after the listener returns, so a listener that reads
                    // the table synchronously still sees the old row.
                    updateTopicFollowDb(data);
                } else {
                    activity.handleApiError(response);
                    if (listener != null) {
                        listener.onFollowFailed(data, response);
                    }
                }
                activity.dismissDialogs();
            }
        }, new DefaultErrorListener(activity));
        activity.showLoading2();
        activity.addRequest(request);
    }

    // Keeps the local follow table in sync: update or delete an existing row, insert a new one on follow
    private static void updateTopicFollowDb(final TopicFollowData data) {
        Cursor cursor = AppContext.getContext().getContentResolver().query(
                DsxContract.FollowTopic.CONTENT_URI, null,
                "topic_id=?", new String[]{data.topicId}, null);
        // An existing row decides between update and insert; unfollowing a topic that has no row
        // writes nothing.
        if (cursor.getCount() > 0) {
            if (data.cancelFlag == 0) {
                ContentValues dbValues = data.toValues();
                AppContext.getContext().getContentResolver().update(
                        DsxContract.FollowTopic.CONTENT_URI, dbValues,
                        "topic_id=?",
                        new String[]{data.topicId});
            } else {
                AppContext.getContext().getContentResolver().delete(
                        DsxContract.FollowTopic.CONTENT_URI, "topic_id=?", new String[]{data.topicId});
            }
        } else {
            if (data.cancelFlag == 0) {
                ContentValues dbValues = data.toValues();
                AppContext.getContext().getContentResolver().insert(
                        DsxContract.FollowTopic.CONTENT_URI, dbValues);
            }
        }
        cursor.close();
    }

    /**
     * Same flow as toggleTopicFollow, but the request and the table row are keyed by the tag id
     * together with its type.
     */
    public static void toggleTagFollow(final TagFollowData data, final BaseActivity activity, final FollowListener listener) {
        JsonRequest<BaseResponse> request = DsxApi.followTag(data.tagId, data.type, data.cancelFlag, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.code == 0) {
                    if (listener != null) {
                        listener.onFollowed(data);
                    }
                    updateTagFollowDb(data);
                } else {
                    activity.handleApiError(response);
                    if (listener != null) {
                        listener.onFollowFailed(data, response);
                    }
                }
                activity.dismissDialogs();
            }
        }, new DefaultErrorListener(activity));
        activity.showLoading2();
        activity.addRequest(request);
    }

    private static void updateTagFollowDb(final TagFollowData data) {
        // Values are placed into the clause unquoted: tagId "12" with type 3 gives "tag_id = 12
        // AND type = 3". The same clause serves the query, the update and the delete.
        String where = "tag_id = " + data.tagId + " AND type = " + data.type;
        Cursor cursor = AppContext.getContext().getContentResolver().query(
                DsxContract.FollowTag.CONTENT_URI, null, where, null, null);
        if (cursor.getCount() > 0) {
            if (data.cancelFlag == 0) {
                ContentValues dbValues = data.toValues();
                AppContext.getContext().getContentResolver().update(DsxContract.FollowTag.CONTENT_URI, dbValues, where, null);
            } else {
                AppContext.getContext().getContentResolver().delete(DsxContract.FollowTag.CONTENT_URI, where, null);
            }
        } else {
            if (data.cancelFlag == 0) {
                ContentValues dbValues = data.toValues();
                AppContext.getContext().getContentResolver().insert(
                        DsxContract.FollowTag.CONTENT_URI, dbValues);
            }
        }
        cursor.close();
    }

    public static abstract class FollowData {
        /**
         * 0 means follow and any other value means unfollow, both in the request and in the table
         * write.
         */
        public int cancelFlag;
        public int articleTotal;
        public int followTotal;
    }

    public static class TopicFollowData extends FollowData {
        public int isOwner;
        public String topicId;
        public String topicTitle;

        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("is_owner", isOwner);
            values.put("topic_id", topicId);
            values.put("topic", topicTitle);
            values.put("article_total", articleTotal);
            values.put("follow_total", followTotal);
            return values;
        }
    }

    public static class TagFollowData extends FollowData {
        public String tagId;
        public String tagName;
        public int type;
        public String tagIcon;

        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("tag_id", tagId);
            values.put("tag_name", tagName);
            values.put("type", type);
            // An empty icon is left out, so an update keeps the icon already stored in the row.
            if (!TextUtils.isEmpty(tagIcon)) {
                values.put("tag_icon", tagIcon);
            }
            values.put("article_total", articleTotal);
            values.put("follow_total", followTotal);
            return values;
        }
    }

    /**
     * Both callbacks receive the same data object that was passed to the toggle call.
     */
    public interface FollowListener {
        void onFollowed(FollowData data);

        void onFollowFailed(FollowData data, BaseResponse response);
    }
}
