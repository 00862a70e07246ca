/*
 * Supplies the user's own topics from server pages fetched by loadTopics and from the TopicDetails
 * table, read once through a CursorLoader started by loadCachedTopics. A request counter discards
 * replies to superseded pages. Cached detail rows are converted to DsxUserTopic objects before
 * they reach the TopicListener.
 */
package com.obrodor.dsx.modules.mine.content;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.UserApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTopicDetail;
import com.obrodor.dsx.beans.DsxUserTopic;
import com.obrodor.dsx.beans.DsxUserTopicListResultBean;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.serializable.DatabaseParser;

import java.util.ArrayList;
import java.util.List;

public class UserTopicLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private BaseActivity activity;
    private TopicListener listener;
    /**
     * Built from the first non-null cursor; afterwards later loads are ignored, including when
     * that first list was empty.
     */
    private List<DsxUserTopic> topics;
    /** Counts the page requests; only the reply to the latest one is handed on. */
    private int pageRequests;


    public UserTopicLoader(BaseActivity activity, TopicListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("parameter activity can not be null");
        }
        this.activity = activity;
        // The listener may be null; each callback checks it.
        this.listener = listener;
    }

    public void loadTopics(String token, int page, int size){
        // Example: loadTopics called twice yields counters 1 and 2; only the reply tagged 2
        // reaches the listener while no newer call has been made.
        final int pageRequest = ++pageRequests;

        // Failures reach only the default error listener.
        JsonRequest<DsxUserTopicListResultBean> request = UserApi.getTopicList(token, page, size, new
                        BaseResponseListener(activity) {

                            @Override
                            public void onSuccess(Object result) {
                                // The raw listener type passes the body as Object, so it is cast
                                // to the topic list bean.
                                handleResult((DsxUserTopicListResultBean) result);
                            }

                            public void handleResult(DsxUserTopicListResultBean result){
                                if (listener != null && pageRequest == pageRequests){
                                    listener.onTopicsWithTotals(result.data.list, result.data.totals);
                                }
                            }
                        }, new DefaultErrorListener(activity)
                );
        activity.addRequest(request);

    }

    public void loadCachedTopics(){
        String uuid = UserManager.getInstance().getUserInfo().uuid;
        // The loader under 65541 starts only when the user has a non-empty uuid.
        if (!AndroidUtils.isEmptyOrNull(uuid)) {
            activity.getSupportLoaderManager().initLoader(65541, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cl = new CursorLoader(activity);
        cl.setUri(DsxContract.TopicDetails.CONTENT_URI);
        String uuid = UserManager.getInstance().getUserInfo().uuid;
        // With an empty or null uuid no selection or sort is set, so the query would return every
        // TopicDetails row in default order.
        if (!AndroidUtils.isEmptyOrNull(uuid)) {
            cl.setSelectionArgs(new String[]{uuid});
            cl.setSelection("uuid =? ");
            cl.setSortOrder("RELEASE_TIMESTAMP DESC");
        }
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (listener != null && topics == null && cursor != null) {
            topics = new ArrayList<>();
            // On an empty cursor the loop is skipped because isAfterLast is already true.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DsxTopicDetail topicDetail = DatabaseParser.read(cursor, DsxTopicDetail.class);

                // Copies fields from the detail's nested topic, taking the article total from its
                // total field; rows are not deduplicated.
                if (topicDetail != null){
                    DsxUserTopic userTopic = new DsxUserTopic();
                    userTopic.is_owner = topicDetail.topic.is_owner;
                    userTopic.topic_id = topicDetail.topic.topic_id;
                    userTopic.topic = topicDetail.topic.topic;
                    userTopic.release_time = topicDetail.topic.release_time;
                    userTopic.release_timestamp = topicDetail.topic.release_timestamp;
                    userTopic.article_total = topicDetail.topic.total;
                    topics.add(userTopic);
                }  
                cursor.moveToNext();
            }
            // An empty result produces no callback.
            if (topics != null && topics.size() > 0) {
                listener.onTopicsLoaded(topics);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public interface TopicListener{
        /**
         * Cached topics converted from detail rows, newest first, delivered at most once.
         */
        void onTopicsLoaded(List<DsxUserTopic> topics);
        /**
         * Server page for the latest request, with the user's totals.
         */
        void onTopicsWithTotals(List<DsxUserTopic> topics, DsxUserTotals totals);
    }
}
