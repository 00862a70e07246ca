/*
 * Serves the app's SQLite tables to ContentResolver callers, mapping each path under
 * DsxContract.AUTHORITY to a table through a static UriMatcher and getTableName. query, insert,
 * update and delete all resolve the table that way and open the database from the
 * DsxDatabaseHelper made in onCreate. On a change they notify observers of the same URI, and query
 * registers its cursors for those notifications. applyBatch runs the base batch in one transaction
 * and sends notifications afterwards. One path resolves to an inner join of home_topic_ids and
 * topics instead of a single table.
 */
package com.obrodor.dsx.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.obrodor.dsx.database.DsxContract.Ai;
import com.obrodor.dsx.database.DsxContract.Analytics;
import com.obrodor.dsx.database.DsxContract.FollowTag;
import com.obrodor.dsx.database.DsxContract.FollowTopic;
import com.obrodor.dsx.database.DsxContract.HomeTopTag;
import com.obrodor.dsx.database.DsxContract.Like;
import com.obrodor.dsx.database.DsxContract.Message2;
import com.obrodor.dsx.database.DsxContract.NewFollower;
import com.obrodor.dsx.database.DsxContract.NewTag;
import com.obrodor.dsx.database.DsxContract.NewTopic;
import com.obrodor.dsx.database.DsxContract.TopicDetails;
import com.obrodor.dsx.database.DsxContract.Topics;

import java.util.ArrayList;

public class DsxContentProvider extends ContentProvider {

    /**
     * Unregistered paths match NO_MATCH, which no case in getTableName handles, so they reach its
     * default branch and throw.
     */
    private static final UriMatcher uriMatcher;
    private DsxDatabaseHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(DsxContract.AUTHORITY, Topics.TABLE_TOPICS, Topics.MATCHER_OTHER);
        uriMatcher.addURI(DsxContract.AUTHORITY, Topics.TABLE_ARTICLES, Topics.MATCHER_TOPIC_DETAILS);
        uriMatcher.addURI(DsxContract.AUTHORITY, HomeTopTag.TABLE_HOME_TOP_TAG, HomeTopTag.MATCHER_HOME_TOP_TAG);
        // Two-segment path home_topic_ids/topics; its code makes getTableName return a join
        // expression, which SQLiteQueryBuilder in query accepts as its tables string.
        uriMatcher.addURI(DsxContract.AUTHORITY, HomeTopTag.TABLE_HOME_TOPIC_IDS + "/" + HomeTopTag.TABLE_TOPICS, HomeTopTag.MATCHER_HOME_TOPIC_LIST);
        uriMatcher.addURI(DsxContract.AUTHORITY, HomeTopTag.TABLE_HOME_TOPIC_IDS, HomeTopTag.MATCHER_HOME_TOPIC_IDS);
        uriMatcher.addURI(DsxContract.AUTHORITY, Message2.MESSAGE, Message2.MESSAGE_LIST);
        uriMatcher.addURI(DsxContract.AUTHORITY, Like.LIKE, Like.LIKE_LIST);
        uriMatcher.addURI(DsxContract.AUTHORITY, TopicDetails.TOPICDETAILS, TopicDetails.TOPICDETAILS_MATCHER);
        uriMatcher.addURI(DsxContract.AUTHORITY, Ai.AI, Ai.AI_MATCHER);
        uriMatcher.addURI(DsxContract.AUTHORITY, FollowTopic.FOLLOW_TOPIC, FollowTopic.FOLLOW_TOPIC_MATCHER);
        uriMatcher.addURI(DsxContract.AUTHORITY, FollowTag.FOLLOW_TAG, FollowTag.FOLLOW_TAG_MATCHER);
        uriMatcher.addURI(DsxContract.AUTHORITY, NewFollower.NEW_FOLLOWER, NewFollower.NEW_FOLLOWER_MATCHER);
        uriMatcher.addURI(DsxContract.AUTHORITY, NewTopic.NEW_TOPIC, NewTopic.NEW_TOPIC_MATCHER);
        uriMatcher.addURI(DsxContract.AUTHORITY, NewTag.NEW_TAG, NewTag.NEW_TAG_MATCHER);
        uriMatcher.addURI(DsxContract.AUTHORITY, Analytics.ANALYTICS, Analytics.ANALYTICS_MATCHER);
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file; each method below opens it on first use
        // through getReadableDatabase or getWritableDatabase.
        dbHelper = new DsxDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(getTableName(uri));
        Cursor cursor;
        // Optional limit query parameter, e.g. topics?limit=20 appends LIMIT 20; UriMatcher
        // ignores the query string, so the same table is chosen with or without it.
        String limit = uri.getQueryParameter("limit");
        if (!TextUtils.isEmpty(limit)) {
            cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
        } else {
            cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null) {
            // Lets a later notifyChange on this URI, such as insert, update and delete send, tell
            // the cursor's observers that its data changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = db.insert(tableName, null, values);
        // insert returns -1 when the row could not be written; then nothing is notified and null
        // is returned. Otherwise the id is appended, e.g. row 7 on topics gives topics/7.
        if (id > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
            return ContentUris.withAppendedId(uri, id);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = db.delete(tableName, selection, selectionArgs);
        // Observers hear about a delete only when at least one row matched; update follows the
        // same rule.
        if (deleteCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any path.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update(tableName, values, selection, selectionArgs);
        if (updateCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return updateCount;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] contentProviderResults;
        // The base applyBatch calls this provider's insert, update and delete for each operation,
        // so the one transaction makes the batch commit or roll back as a whole; those calls still
        // send their own notifications as they run.
        db.beginTransaction();
        try {
            contentProviderResults = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            // Always runs, committing only if setTransactionSuccessful was reached; the
            // notifications below are sent whether the batch succeeded or threw.
            db.endTransaction();
            Uri uri = null;
            for (ContentProviderOperation o : operations) {
                // Skips a URI equal to the previous operation's, so consecutive operations on one
                // URI notify once; e.g. URIs A, A, B, A send A, B, A.
                if (o.getUri().equals(uri)) {
                    continue;
                }
                uri = o.getUri();
                getContext().getContentResolver().notifyChange(o.getUri(), null);
            }
        }
        return contentProviderResults;
    }

    /**
     * Turns a URI into the table expression given to SQLite; an unknown URI throws
     * UnsupportedOperationException, which query, insert, update and delete pass on to the caller.
     */
    private String getTableName(Uri uri) {
        String tableName;
        switch (uriMatcher.match(uri)) {
            case Topics.MATCHER_OTHER:
                tableName = Topics.TABLE_TOPICS;
                break;
            case Topics.MATCHER_TOPIC_DETAILS:
                tableName = Topics.TABLE_ARTICLES;
                break;
            case HomeTopTag.MATCHER_HOME_TOP_TAG:
                tableName = HomeTopTag.TABLE_HOME_TOP_TAG;
                break;
            case HomeTopTag.MATCHER_HOME_TOPIC_LIST:
                // Pairs rows whose article id, tag id and tag type agree between home_topic_ids
                // and topics; both tables have _id and article_id, so those names must be
                // table-qualified in a projection or selection.
                tableName = HomeTopTag.TABLE_HOME_TOPIC_IDS + " INNER JOIN " + HomeTopTag.TABLE_TOPICS + " ON " + HomeTopTag.TABLE_HOME_TOPIC_IDS + "." + HomeTopTag.ARTICLE_ID + " = " + HomeTopTag.TABLE_TOPICS + "." + HomeTopTag.ARTICLE_ID +
                        " AND " + HomeTopTag.TABLE_HOME_TOPIC_IDS + "." + HomeTopTag.TOPIC_TAG_ID + " = " + HomeTopTag.TABLE_TOPICS + "." + HomeTopTag.TAG_ID + " AND " +
                        HomeTopTag.TABLE_HOME_TOPIC_IDS + "." + HomeTopTag.TOPIC_TAG_TYPE + " = " + HomeTopTag.TABLE_TOPICS + "." + Topics.TAG_TYPE;
                break;
            case HomeTopTag.MATCHER_HOME_TOPIC_IDS:
                tableName = HomeTopTag.TABLE_HOME_TOPIC_IDS;
                break;
            case Message2.MESSAGE_LIST:
                tableName = Message2.MESSAGE;
                break;
            case Like.LIKE_LIST:
                tableName = Like.LIKE;
                break;
            case TopicDetails.TOPICDETAILS_MATCHER:
                tableName = TopicDetails.TOPICDETAILS;
                break;
            case Ai.AI_MATCHER:
                tableName = Ai.AI;
                break;
            case FollowTopic.FOLLOW_TOPIC_MATCHER:
                tableName = FollowTopic.FOLLOW_TOPIC;
                break;
            case FollowTag.FOLLOW_TAG_MATCHER:
                tableName = FollowTag.FOLLOW_TAG;
                break;
            case NewFollower.NEW_FOLLOWER_MATCHER:
                tableName = NewFollower.NEW_FOLLOWER;
                break;
            case NewTopic.NEW_TOPIC_MATCHER:
                tableName = NewTopic.NEW_TOPIC;
                break;
            case NewTag.NEW_TAG_MATCHER:
                tableName = NewTag.NEW_TAG;
                break;
            case Analytics.ANALYTICS_MATCHER:
                tableName = Analytics.ANALYTICS;
                break;
            default:
                throw new UnsupportedOperationException("unkown uri:" + uri.toString());
        }
        return tableName;
    }
}
