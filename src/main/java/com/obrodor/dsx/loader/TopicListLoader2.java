/*
 * Fetches pages of topic articles for one tag over the network, stores them in two provider tables
 * (article rows, and the list of article ids for each tag), and shows the joined rows through a
 * CursorLoader. A caller first sets the tag with changeTag and then asks for data with
 * loadNextPage, refresh or reload. loadPage records the page and mode in shared fields and queues
 * a request built by a subclass. responseCallback passes the result to handleData, which reports
 * page-one data to the listener and starts SaveTopicsTask in the background. Page 1 either
 * replaces or merges the stored list, and later pages are added to it.
 */
package com.obrodor.dsx.loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.DsxTopicListData;
import com.obrodor.dsx.beans.DsxTopicListResultBean;
import com.obrodor.dsx.database.DsxContract.HomeTopicIds;
import com.obrodor.dsx.database.DsxContract.Topics;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.task.BackgroundTask;
import com.obrodor.lib.util.PrefsUtils;
import com.obrodor.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TopicListLoader2 implements LoaderManager.LoaderCallbacks<Cursor> {


    private BaseActivity activity;
    private TopicListListener listener;
    /**
     * The page the counter stands at. loadNextPage raises it before sending, and onRequestFinished
     * may lower it again.
     */
    protected int page = 1;
    /**
     * The page of the request most recently sent. handleData reads it when the response arrives,
     * so a newer loadPage call changes how an older response is saved.
     */
    protected int loadingPage = 1;
    protected boolean refreshing = false;
    protected DsxTag tag;
    protected ApiResponseHandler<DsxTopicListResultBean> responseCallback;
    private Toast toast;
    /**
     * Counts refreshes that found no new article. The toast in mergeUpdate reads it, and only
     * increments change it here.
     */
    protected int noNewCount = 0;

    public TopicListLoader2(BaseActivity activity, TopicListListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity can not be null");
        }
        this.activity = activity;
        this.listener = listener;
        // The response handler is built once and shared by every page request, so it works out the
        // page from the loadingPage and page fields rather than from its own state.
        responseCallback = new ApiResponseHandler<DsxTopicListResultBean>(activity) {
            @Override
            public void onSuccess(DsxTopicListResultBean data) {
                handleResult(data);
            }
            public void handleResult(DsxTopicListResultBean result) {
                    handleData(result.data);

                if (listener != null) {
                    // A full page of 20 reports noMore = false, so more can be loaded. A page of
                    // 13, an empty list or missing data reports true.
                    if (result.data != null && result.data.list != null && (result.data.list.size() == 20)) {
                        listener.onHasMore(false);
                    } else {
                        listener.onHasMore(true);
                    }
                }
            }

            @Override
            public void onRequestFinished() {
                // A failed next page is requested again on the following scroll.
                if (page > 1 && page == loadingPage) {
                    page--;
                }
                if (listener != null) {
                    listener.onHasMore(false);
                }
            }
        };


    }

    protected abstract int getTopicType();

    private void handleData(DsxTopicListData data) {
        // Only page 1 reports the first article and total. The article is null when total is 0 or
        // the list is empty.
        if (listener != null && loadingPage == 1) {
            listener.onFirstArticle(data.total, data.total > 0 && data.list != null && data.list.size() > 0
                    ? data.list.get(0) : null,data.tag);
        }
        // The page and refresh flag are copied into the task now, so a later loadPage call cannot
        // change how this batch is saved.
        new SaveTopicsTask(data.list, loadingPage, refreshing).execute(new Object[0]);
    }

    /**
     * Static, so saves from every loader instance run one at a time. Each save reads the tables
     * and then writes them, and two overlapping saves would interleave those steps.
     */
    private static final Object LOCK = new Object();

    /**
     * mode holds the page number. Page 1 goes through refreshIfStale, and any other page goes
     * through saveAll.
     */
    class SaveTopicsTask extends BackgroundTask {
        List<DsxTopicArticle> articles;
        int mode;
        boolean refresh;

        SaveTopicsTask(List<DsxTopicArticle> articles, int mode, boolean refresh) {
            this.articles = articles;
            this.mode = mode;
            this.refresh = refresh;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            synchronized(LOCK) {
            if (mode == 1) {
                refreshIfStale();
            } else {
                saveAll();
            }

                return null;
            }
        }

        private void refreshIfStale() {
            // The key holds only tag_id, so two tag types that share an id also share one timer.
            String key = "dsx_last_get_topic_list_time_" + tag.tag_id;
            long now = System.currentTimeMillis();
            // replace the stored list at most once an hour per tag, merge otherwise
            long dvalue = 1000 * 60 * 60;
            long lastTime = PrefsUtils.getLong(key, 0);

            if (now - lastTime >= dvalue) {
                // The time is stored before the batch is applied, so the hour counts from this
                // attempt.
                PrefsUtils.putLong(key, now);
                replaceAll();
            } else {
                mergeUpdate();
            }
        }

        /**
         * Rebuilds the stored list for the tag from this page alone. Both deletes are added to the
         * batch before any insert, so the new rows are not removed by them.
         */
        private void replaceAll() {
            String selection1 = "topic_tag_id = ? AND topic_tag_type = ?";

            String selection2 = "tag_id = ? AND tag_type = ?";

            String[] tagArgs = new String[]{String.valueOf(tag.tag_id), String.valueOf(tag.type)};

            ArrayList<ContentProviderOperation> operations = ListFactory.create();
            operations.add(ContentProviderOperation.newDelete(HomeTopicIds.CONTENT_URI)
                    .withSelection(selection1, tagArgs).build());
            operations.add(ContentProviderOperation.newDelete(Topics.CONTENT_URI)
                    .withSelection(selection2, tagArgs).build());
            Set<String> set = new HashSet<>();
            for (DsxTopicArticle article : articles) {
                // topic type 1 keeps a single article per topic
                if (set.contains(article.topic_id) && getTopicType() == 1) {
                    continue;
                }
                set.add(article.topic_id);

                ContentValues values = DatabaseParser.save(article);
                values.put("tag_id", tag.tag_id);
                values.put("tag_type", tag.type);
                operations.add(ContentProviderOperation.newInsert(Topics.CONTENT_URI)
                        .withValues(values).build());

                ContentValues values2 = new ContentValues();
                values2.put("article_id", article.article_id);
                values2.put("topic_tag_id", tag.tag_id);
                values2.put("topic_tag_type", tag.type);
                operations.add(ContentProviderOperation.newInsert(HomeTopicIds.CONTENT_URI)
                        .withValues(values2).build());
            }

            try {
                // Exceptions from the batch are only printed. No listener is told, and the cursor
                // shows whatever the tables then hold.
                activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps stored articles for the tag, puts the fetched page first, and counts how many
         * fetched ids were not stored before. Every existence check reads the tables before the
         * batch runs. The in-loop set keeps one topic from being inserted twice within the page.
         */
        private void mergeUpdate() {
            ArrayList<ContentProviderOperation> operations = ListFactory.create();

            String listSelection = "topic_tag_id = ? AND topic_tag_type = ?";

            String topicListSelection = "topic_tag_id = ? AND topic_tag_type = ?";

            String[] tagArgs = new String[]{String.valueOf(tag.tag_id), String.valueOf(tag.type)};

            List<String> oldList = ListFactory.create();
            Cursor tagCursor = activity.getContentResolver()
                    .query(HomeTopicIds.CONTENT_URI, null, topicListSelection, tagArgs, null);

            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and oldList stays empty.
            tagCursor.moveToFirst();
            while (!tagCursor.isAfterLast()) {
                oldList.add(tagCursor.getString(tagCursor.getColumnIndex("article_id")));
                tagCursor.moveToNext();
            }
            tagCursor.close();
            // All id rows for the tag are deleted and then inserted again in merged order. Their
            // order in the table is the only record of list position.
            operations.add(ContentProviderOperation.newDelete(HomeTopicIds.CONTENT_URI)
                    .withSelection(listSelection, tagArgs).build());
            Set<String> set = new HashSet<>();
            List<String> newList = new ArrayList<>();
            for (DsxTopicArticle article : articles) {
                if (set.contains(article.topic_id) && getTopicType() == 1) {
                    continue;
                }
                set.add(article.topic_id);

                newList.add(article.article_id);
                ContentValues values = DatabaseParser.save(article);
                values.put("tag_id", tag.tag_id);
                values.put("tag_type", tag.type);
                String selection = "article_id = ? AND tag_id = ? AND tag_type = ?";
                String[] selectionArgs = new String[]{article.article_id,
                        String.valueOf(tag.tag_id), String.valueOf(tag.type)};
                // For topic type 1 a row is matched by topic rather than by article, so a newer
                // article replaces the stored one for the same topic.
                if (TopicListLoader2.this.getTopicType() == 1) {
                    selection = "topic_id = ? AND tag_id = ? AND tag_type = ?";
                    selectionArgs = new String[]{article.topic_id,
                            String.valueOf(tag.tag_id), String.valueOf(tag.type)};
                }
                Cursor cursor = activity.getContentResolver()
                        .query(Topics.CONTENT_URI, null, selection, selectionArgs, null);
                if (cursor.getCount() > 0) {
                    if (TopicListLoader2.this.getTopicType() == 1) {
                        cursor.moveToFirst();
                        String oldArticleId = cursor.getString(cursor.getColumnIndex("article_id"));
                        // The replaced article id is dropped from oldList so it is not appended
                        // again. For example, stored [x] and fetched [y] with the same topic
                        // update the topic row to y and give the list [y].
                        if (!oldArticleId.equals(article.article_id)) {
                            oldList.remove(oldArticleId);
                        }
                    }

                    // The update reuses the selection from the lookup, so it changes exactly the
                    // row or rows that were found.
                    operations.add(ContentProviderOperation.newUpdate(Topics.CONTENT_URI)
                            .withSelection(selection, selectionArgs)
                            .withValues(values).build());
                } else {
                    operations.add(ContentProviderOperation.newInsert(Topics.CONTENT_URI)
                            .withValues(values).build());
                }
                cursor.close();
            }

            int dup = 0;
            int totalNew = newList.size();
            // A stored id that was also fetched keeps its fetched position, and stored ids not
            // fetched are appended. For example, fetched [a,b,c] and stored [b,d] give [a,b,c,d],
            // with dup = 1 and newCount = 3 - 1 = 2.
            for (String articleId : oldList) {
                if (newList.contains(articleId)) {
                    dup++;
                } else {
                    newList.add(articleId);
                }
            }
            // If every fetched id was already stored, dup equals totalNew and newCount is 0.
            final int newCount = totalNew - dup;

            for (String articleId : newList) {
                ContentValues values = new ContentValues();
                values.put("article_id", articleId);
                values.put("topic_tag_id", tag.tag_id);
                values.put("topic_tag_type", tag.type);
                operations.add(ContentProviderOperation.newInsert(HomeTopicIds.CONTENT_URI)
                        .withValues(values).build());
            }

            try {
                activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Only a pull-to-refresh reports the count. The toast is posted to the UI thread
            // because this runs in the background.
            if (refresh) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The first two refreshes with nothing new show nothing. From the third
                        // on, a message is shown and the previous one is cancelled first, so they
                        // do not pile up. For example, noNewCount 0 and 1 stay silent, and 2 shows
                        // the message.
                        if (newCount > 0) {
                            ToastUtils.makeToast(activity.getString(R.string.topic_article_new_count, String.valueOf(newCount)));
                        } else {
                            if (noNewCount > 1) {
                                if (toast != null) {
                                    toast.cancel();
                                }
                                toast = ToastUtils.makeToast(R.string.tag_article_refresh_no);
                            }
                            noNewCount++;
                        }
                    }
                });
            }
        }

        /**
         * Adds a later page to the stored list without removing anything. An article already
         * stored is updated in place, and a new one is inserted, so its id row is added after the
         * existing ones.
         */
        private void saveAll() {
            ArrayList<ContentProviderOperation> operations = ListFactory.create();
            Set<String> set = new HashSet<>();
            for (DsxTopicArticle article : articles) {
                if (set.contains(article.topic_id) && getTopicType() == 1) {
                    continue;
                }
                set.add(article.topic_id);

                ContentValues values = DatabaseParser.save(article);
                values.put("tag_id", tag.tag_id);
                values.put("tag_type", tag.type);
                String selection = "article_id = ? AND tag_id = ? AND tag_type = ?";
                String[] selectionArgs = new String[]{article.article_id,
                        String.valueOf(tag.tag_id), String.valueOf(tag.type)};
                if (TopicListLoader2.this.getTopicType() == 1) {
                    selection = "topic_id = ? AND tag_id = ? AND tag_type = ?";
                    selectionArgs = new String[]{article.topic_id,
                            String.valueOf(tag.tag_id), String.valueOf(tag.type)};
                }
                boolean exist = false;
                Cursor cursor = activity.getContentResolver()
                        .query(Topics.CONTENT_URI, null, selection, selectionArgs, null);
                if (cursor.getCount() > 0) {
                    // For topic type 1 an existing topic row is left as it is, and its id row is
                    // not touched either, so the article stored first for the topic stays.
                    if (TopicListLoader2.this.getTopicType() == 1) {
                        exist = true;
                    } else {
                        operations.add(ContentProviderOperation.newUpdate(Topics.CONTENT_URI)
                                .withSelection(selection, selectionArgs)
                                .withValues(values).build());
                    }
                } else {
                    operations.add(ContentProviderOperation.newInsert(Topics.CONTENT_URI)
                            .withValues(values).build());
                }
                cursor.close();

                if (exist) {
                    continue;
                }

                String selection2 = "article_id = ? AND topic_tag_id = ? AND topic_tag_type = ?";
                String[] selectionArgs2 = new String[]{article.article_id,
                        String.valueOf(tag.tag_id), String.valueOf(tag.type)};
                ContentValues values2 = new ContentValues();
                values2.put("article_id", article.article_id);
                values2.put("topic_tag_id", tag.tag_id);
                values2.put("topic_tag_type", tag.type);

                Cursor cursor2 = activity.getContentResolver()
                        .query(HomeTopicIds.CONTENT_URI, null, selection2, selectionArgs2, null);
                // An existing id row is updated with the same values it already holds, so it keeps
                // its place in the list.
                if (cursor2.getCount() > 0) {
                    operations.add(ContentProviderOperation.newUpdate(HomeTopicIds.CONTENT_URI)
                            .withSelection(selection2, selectionArgs2)
                            .withValues(values2).build());
                } else {
                    operations.add(ContentProviderOperation.newInsert(HomeTopicIds.CONTENT_URI)
                            .withValues(values2).build());
                }
                cursor2.close();
            }

            try {
                activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The tag must be set before the loader starts, because onCreateLoader reads it. A different
     * id or type restarts the loader so the cursor's selection uses the new tag. The same tag comes
     * from a list view made again (a tab shown again, or the tabs rebuilt): the loaded rows are
     * handed to it again.
     */
    public void changeTag(DsxTag newTag, int loaderId) {
        if (tag == null) {
            tag = newTag;
            activity.getSupportLoaderManager().initLoader(loaderId, null, this);
            loadPage(1, false, false);
        } else if (!tag.tag_id.equals(newTag.tag_id) || tag.type != newTag.type) {
            tag = newTag;
            activity.getSupportLoaderManager().restartLoader(loaderId, null, this);
            loadPage(1, false, false);
        } else {
            // Same tag: initLoader reuses the loader with this id and gives back its last cursor,
            // and no page is requested.
            activity.getSupportLoaderManager().initLoader(loaderId, null, this);
        }
    }

    public void refresh() {
        // Marks the page-1 load as a refresh, which turns on the new-article count in mergeUpdate.
        loadPage(1, false, true);
    }

    /**
     * Loads page 1 again as a plain load (no new-article count), e.g. after the tables were
     * emptied. Before the first changeTag there is no tag to load.
     */
    public void reload() {
        if (tag != null) {
            loadPage(1, false, false);
        }
    }

    public void loadNextPage() {
        // The page counter is advanced before the request is sent, and stepped back if the request
        // fails.
        page++;
        loadPage(page, false, false);
    }

    /**
     * showLoading is false in every call in this class. The request goes through
     * activity.addRequest, and its result comes back through responseCallback.
     */
    private void loadPage(int page, boolean showLoading, boolean refreshing) {
        this.page = page;
        this.loadingPage = page;
        this.refreshing = refreshing;
        JsonRequest<DsxTopicListResultBean> request = buildRequest(page);
        if (showLoading) {
            activity.showLoading2();
        }
        if (listener != null) {
            listener.onLoading();
        }
        activity.addRequest(request);
    }

    /**
     * Called by loadPage with the page to fetch. The returned request is queued on the activity as
     * it is.
     */
    protected abstract JsonRequest<DsxTopicListResultBean> buildRequest(int page);

    /**
     * The qualified column names read from both tables. _id comes from home_topic_ids, so each
     * cursor row stands for one entry in the tag's id list.
     */
    private static final String[] TOPIC_PROJECTION = new String[]{
            "home_topic_ids._id",
            "topics.topic",
            "topics.is_owner",
            "topics.topic_id",
            "topics.article_id",
            "topics.content",
            "topics.comment_total",
            "topics.praise_total",
            "topics.is_praise",
            "topics.answer_time",
            "topics.name",
            "topics.avatar",
            "topics.tags",
            "topics.uuid",
    };

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // create a cursor loader
        CursorLoader loader = new CursorLoader(activity);
        // The "topics" segment on the id table's URI selects the joined rows that the projection
        // names.
        loader.setUri(Uri.withAppendedPath(HomeTopicIds.CONTENT_URI, "topics"));
        loader.setProjection(TOPIC_PROJECTION);
        loader.setSelection("home_topic_ids.topic_tag_id = ? AND "
                + "home_topic_ids.topic_tag_type = ?");
        // Reads tag at creation time, which is why changeTag sets the tag before initLoader or
        // restartLoader. No sort order is set, so row order is left to the provider.
        loader.setSelectionArgs(new String[]{String.valueOf(tag.tag_id), String.valueOf(tag.type)});
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // hand the cursor to the listener
        if (listener != null) {
            listener.onCursorLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Callbacks from the loader. onFirstArticle is called for page 1 only. onHasMore carries
     * noMore, which is false only after a full page of 20.
     */
    public interface TopicListListener {
        void onFirstArticle(int total, DsxTopicArticle topicArticle, DsxTag tag);

        void onCursorLoaded(Cursor cursor);

        void onHasMore(boolean noMore);

        void onLoading();
    }
}
