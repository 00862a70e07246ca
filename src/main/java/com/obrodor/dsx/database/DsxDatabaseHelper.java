/*
 * Builds and migrates the SQLite file behind DsxContentProvider, taking every table and column
 * name from DsxContract. SQLiteOpenHelper calls onCreate for a missing file, which creates all
 * thirteen tables at version 4. It calls onUpgrade for a file with a lower stored version, which
 * brings it forward through cumulative version steps. Several steps drop and recreate tables, so
 * their rows are discarded rather than migrated. The CREATE statements repeated in onUpgrade must
 * stay identical to those in onCreate, or an upgraded file and a fresh one would end up with
 * different schemas.
 */
package com.obrodor.dsx.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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

public class DsxDatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name in the app's database directory; changing it makes the helper open a new empty
     * file instead of the existing one.
     */
    private static final String DATABASE_NAME = "ifchange_dsx.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; a matching if (i
     * < 5) step must then be added there so older files reach the same schema as onCreate.
     */
    private static final int DATABASE_VERSION = 4;

    public DsxDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called only when the file does not exist; SQLiteOpenHelper runs it inside a transaction and
     * then records version 4, so onUpgrade is skipped for a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the id the provider's insert appends
        // to its URI is this column's value; the same holds for every table below.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Topics.TABLE_TOPICS + "(" +
                Topics._ID + " INTEGER PRIMARY KEY, " + Topics.TOPIC + " TEXT, " + Topics.TOPIC_MODEL + " BLOB, " +
                Topics.RELEASE_TIME + " TEXT, " + Topics.RELEASE_TIMESTAMP + " TEXT, " + Topics.IS_OWNER + " INTEGER, " + Topics.TOPIC_ID + " TEXT, " +
                Topics.ARTICLE_ID + " TEXT, " + Topics.CONTENT + " TEXT, " + Topics.COMMENT_TOTAL + " INTEGER, " + Topics.PRAISE_TOTAL + " INTEGER, " + Topics.IS_PRAISE + " INTEGER, " +
                Topics.ANSWER_TIME + " TEXT, " + Topics.DETAIL_ANSWER_TIME + " TEXT, " + Topics.NAME + " TEXT, " + Topics.AVATAR + " TEXT, " + Topics.UUID + " TEXT, " + Topics.TOTAL + " INTEGER, " +
                Topics.TAG_ID + " TEXT, " + Topics.TAG_TYPE + " INTEGER, " + Topics.TAGS + " BLOB, " + Topics.IMAGES + " BLOB, " + Topics.FOLLOW_USER_STATUS + " INTEGER, " +
                Topics.IS_DELETED + " INTEGER " +
                ");");
        // Holds HomeTopTag's tag_name, tag_id and type columns; it takes no part in the provider's
        // join.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + HomeTopTag.TABLE_HOME_TOP_TAG + "(" +
                HomeTopTag._ID + " INTEGER PRIMARY KEY, " + HomeTopTag.TAG_NAME + " TEXT, " + HomeTopTag.TAG_ID + " TEXT, " + HomeTopTag.TYPE + " INTEGER " +
                ");");
        // Key columns that the provider's home topic list join matches against topics.article_id,
        // tag_id and tag_type.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + HomeTopTag.TABLE_HOME_TOPIC_IDS + "(" +
                HomeTopTag._ID + " INTEGER PRIMARY KEY, " + HomeTopTag.ARTICLE_ID + " TEXT, " + HomeTopTag.TOPIC_TAG_TYPE + " INTEGER, " + HomeTopTag.TOPIC_TAG_ID + " TEXT " +
                ");");
        // The same definition is repeated twice in onUpgrade; a change to this column list has to
        // be copied to both places.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Message2.MESSAGE + "(" +
                Message2._ID + " INTEGER PRIMARY KEY, " + Message2.STATUS + " INTEGER, " + Message2.TYPE + " INTEGER, " + Message2.COMMENT_TYPE + " INTEGER, " + Message2.COMMENT_ID + " TEXT, " + Message2.TOPIC + " TEXT, " +
                Message2.TOPIC_ID + " TEXT, " + Message2.TIME + " TEXT, " + Message2.AVATAR + " TEXT, " + Message2.NAME + " TEXT, " + Message2.UUID + " TEXT, " +
                Message2.ARTICLE_ID + " TEXT, " + Message2.NOTICE_ID + " TEXT, " + Message2.TAG_ID + " TEXT, " + Message2.TAG_NAME + " TEXT, " + Message2.TAG_TOTAL + " INTEGER, " +
                Message2.TAG_TYPE + " INTEGER, " + Message2.TAG_ICON + " TEXT, " + Message2.LIST_TOTAL + " INTEGER, " + Message2.ARTICLE + " TEXT, " + Message2.LETTER_TOTAL + " INTEGER, " +
                Message2.LIST + " BLOB " +
                ");");
        // Same column layout as new_follower below.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Like.LIKE + "(" +
                Like._ID + " INTEGER PRIMARY KEY, " + Like.NAME + " TEXT, " + Like.AVATAR + " TEXT, " + Like.UUID + " TEXT, " +
                Like.TIME + " TEXT, " + Like.NOTICE_ID + " TEXT " +
                ");");
        // The only table where release_timestamp is INTEGER and total is TEXT; topics declares
        // them the other way round.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TopicDetails.TOPICDETAILS + "(" +
                TopicDetails._ID + " INTEGER PRIMARY KEY, " + TopicDetails.TOPIC_ID + " TEXT, " + TopicDetails.UUID + " TEXT, " +
                TopicDetails.RELEASE_TIMESTAMP + " INTEGER, " + TopicDetails.TOPIC + " BLOB, " + TopicDetails.TOTAL + " TEXT, " + TopicDetails.LIST + " BLOB" +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Ai.AI + "(" +
                Ai._ID + " INTEGER PRIMARY KEY, " + Ai.AI + " BLOB" +
                ");");
        // Also created by the upgrade step for files below version 2, with the same statement.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + FollowTopic.FOLLOW_TOPIC + "(" +
                FollowTopic._ID + " INTEGER PRIMARY KEY, " + FollowTopic.IS_OWNER + " INTEGER, " + FollowTopic.TOPIC_ID + " TEXT, " +
                FollowTopic.TOPIC + " TEXT, " + FollowTopic.ARTICLE_TOTAL + " INTEGER, " + FollowTopic.FOLLOW_TOTAL + " INTEGER " +
                ");");
        // Also created by the upgrade steps for files below version 2 and below version 4; the
        // latter drops it first.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + FollowTag.FOLLOW_TAG + "(" +
                FollowTag._ID + " INTEGER PRIMARY KEY, " + FollowTag.TAG_ID + " TEXT, " + FollowTag.TAG_NAME + " TEXT, " +
                FollowTag.TAG_ICON + " TEXT, " + FollowTag.TYPE + " INTEGER, " + FollowTag.ARTICLE_TOTAL + " INTEGER, " +
                FollowTag.GSYSTEM_TYPE + " TEXT, " + FollowTag.FOLLOW_TOTAL + " INTEGER " +
                ");");
        // new_follower, new_topic and new_tag are also created by the upgrade step for files below
        // version 2.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + NewFollower.NEW_FOLLOWER + "(" +
                NewFollower._ID + " INTEGER PRIMARY KEY, " + NewFollower.NAME + " TEXT, " + NewFollower.AVATAR + " TEXT, " + NewFollower.UUID + " TEXT, " +
                NewFollower.TIME + " TEXT, " + NewFollower.NOTICE_ID + " TEXT " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + NewTopic.NEW_TOPIC + "(" +
                NewTopic._ID + " INTEGER PRIMARY KEY, " + NewTopic.NAME + " TEXT, " + NewTopic.AVATAR + " TEXT, " + NewTopic.UUID + " TEXT, " +
                NewTopic.TIME + " TEXT, " + NewTopic.ARTICLE_ID + " TEXT, " + NewTopic.CONTENT + " TEXT, " + NewTopic.TAGS + " BLOB, " + NewTopic.TOPIC + " TEXT, " +
                NewTopic.TOPIC_ID + " TEXT, " + NewTopic.NOTICE_ID + " TEXT " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + NewTag.NEW_TAG + "(" +
                NewTag._ID + " INTEGER PRIMARY KEY, " + NewTag.NAME + " TEXT, " + NewTag.AVATAR + " TEXT, " + NewTag.UUID + " TEXT, " +
                NewTag.TIME + " TEXT, " + NewTag.ARTICLE_ID + " TEXT, " + NewTag.CONTENT + " TEXT, " + NewTag.TAGS + " BLOB, " + NewTag.TOPIC_ID + " TEXT, " +
                NewTag.TOPIC + " TEXT, " + NewTag.COMMENT_TOTAL + " INTEGER, " + NewTag.PRAISE_TOTAL + " INTEGER, " + NewTag.IS_PRAISE + " INTEGER, " +
                NewTag.NOTICE_ID + " TEXT " +
                ");");
        // Also created by the upgrade step for files below version 3.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Analytics.ANALYTICS + "(" +
                Analytics._ID + " INTEGER PRIMARY KEY, " + Analytics.PATH + " TEXT, " + Analytics.TIME + " TEXT, " + Analytics.UUID + " TEXT, " + Analytics.CHANNEL + " TEXT, " +
                Analytics.VERSION + " TEXT, " + Analytics.BUSINESS_CONTENT + " TEXT " +
                ");");
    }

    /**
     * i is the version stored in the file and newVersion is DATABASE_VERSION. The steps are
     * separate ifs, not else-ifs, so an older file runs every later step in order. For example,
     * version 1 runs the < 2, < 3 and < 4 blocks, and version 3 runs only the < 4 block.
     * SQLiteOpenHelper runs this in one transaction, so a failing statement leaves the file at its
     * old version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int newVersion) {
        if (i < 2) {
            // IF NOT EXISTS keeps these creations from failing on a file that already has the
            // table.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + FollowTopic.FOLLOW_TOPIC + "(" +
                    FollowTopic._ID + " INTEGER PRIMARY KEY, " + FollowTopic.IS_OWNER + " INTEGER, " + FollowTopic.TOPIC_ID + " TEXT, " +
                    FollowTopic.TOPIC + " TEXT, " + FollowTopic.ARTICLE_TOTAL + " INTEGER, " + FollowTopic.FOLLOW_TOTAL + " INTEGER " +
                    ");");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + FollowTag.FOLLOW_TAG + "(" +
                    FollowTag._ID + " INTEGER PRIMARY KEY, " + FollowTag.TAG_ID + " TEXT, " + FollowTag.TAG_NAME + " TEXT, " +
                    FollowTag.TAG_ICON + " TEXT, " + FollowTag.TYPE + " INTEGER, " + FollowTag.ARTICLE_TOTAL + " INTEGER, " +
                    FollowTag.GSYSTEM_TYPE + " TEXT, " + FollowTag.FOLLOW_TOTAL + " INTEGER " +
                    ");");
            // A plain DROP TABLE raises an error if the table is missing, which aborts the whole
            // upgrade; message rows are discarded, then the table is rebuilt with the current
            // column list.
            sqLiteDatabase.execSQL("DROP TABLE " + Message2.MESSAGE);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Message2.MESSAGE + "(" +
                    Message2._ID + " INTEGER PRIMARY KEY, " + Message2.STATUS + " INTEGER, " + Message2.TYPE + " INTEGER, " + Message2.COMMENT_TYPE + " INTEGER, " + Message2.COMMENT_ID + " TEXT, " + Message2.TOPIC + " TEXT, " +
                    Message2.TOPIC_ID + " TEXT, " + Message2.TIME + " TEXT, " + Message2.AVATAR + " TEXT, " + Message2.NAME + " TEXT, " + Message2.UUID + " TEXT, " +
                    Message2.ARTICLE_ID + " TEXT, " + Message2.NOTICE_ID + " TEXT, " + Message2.TAG_ID + " TEXT, " + Message2.TAG_NAME + " TEXT, " + Message2.TAG_TOTAL + " INTEGER, " +
                    Message2.TAG_TYPE + " INTEGER, " + Message2.TAG_ICON + " TEXT, " + Message2.LIST_TOTAL + " INTEGER, " + Message2.ARTICLE + " TEXT, " + Message2.LETTER_TOTAL + " INTEGER, " +
                    Message2.LIST + " BLOB " +
                    ");");
            // Files below version 2 get new_follower, new_topic and new_tag here, with the
            // definitions used in onCreate.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + NewFollower.NEW_FOLLOWER + "(" +
                    NewFollower._ID + " INTEGER PRIMARY KEY, " + NewFollower.NAME + " TEXT, " + NewFollower.AVATAR + " TEXT, " + NewFollower.UUID + " TEXT, " +
                    NewFollower.TIME + " TEXT, " + NewFollower.NOTICE_ID + " TEXT " +
                    ");");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + NewTopic.NEW_TOPIC + "(" +
                    NewTopic._ID + " INTEGER PRIMARY KEY, " + NewTopic.NAME + " TEXT, " + NewTopic.AVATAR + " TEXT, " + NewTopic.UUID + " TEXT, " +
                    NewTopic.TIME + " TEXT, " + NewTopic.ARTICLE_ID + " TEXT, " + NewTopic.CONTENT + " TEXT, " + NewTopic.TAGS + " BLOB, " + NewTopic.TOPIC + " TEXT, " +
                    NewTopic.TOPIC_ID + " TEXT, " + NewTopic.NOTICE_ID + " TEXT " +
                    ");");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + NewTag.NEW_TAG + "(" +
                    NewTag._ID + " INTEGER PRIMARY KEY, " + NewTag.NAME + " TEXT, " + NewTag.AVATAR + " TEXT, " + NewTag.UUID + " TEXT, " +
                    NewTag.TIME + " TEXT, " + NewTag.ARTICLE_ID + " TEXT, " + NewTag.CONTENT + " TEXT, " + NewTag.TAGS + " BLOB, " + NewTag.TOPIC_ID + " TEXT, " +
                    NewTag.TOPIC + " TEXT, " + NewTag.COMMENT_TOTAL + " INTEGER, " + NewTag.PRAISE_TOTAL + " INTEGER, " + NewTag.IS_PRAISE + " INTEGER, " +
                    NewTag.NOTICE_ID + " TEXT " +
                    ");");
            // topics is rebuilt with the current column list; rows cached before the upgrade are
            // lost.
            sqLiteDatabase.execSQL("DROP TABLE " + Topics.TABLE_TOPICS);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Topics.TABLE_TOPICS + "(" +
                    Topics._ID + " INTEGER PRIMARY KEY, " + Topics.TOPIC + " TEXT, " + Topics.TOPIC_MODEL + " BLOB, " +
                    Topics.RELEASE_TIME + " TEXT, " + Topics.RELEASE_TIMESTAMP + " TEXT, " + Topics.IS_OWNER + " INTEGER, " + Topics.TOPIC_ID + " TEXT, " +
                    Topics.ARTICLE_ID + " TEXT, " + Topics.CONTENT + " TEXT, " + Topics.COMMENT_TOTAL + " INTEGER, " + Topics.PRAISE_TOTAL + " INTEGER, " + Topics.IS_PRAISE + " INTEGER, " +
                    Topics.ANSWER_TIME + " TEXT, " + Topics.DETAIL_ANSWER_TIME + " TEXT, " + Topics.NAME + " TEXT, " + Topics.AVATAR + " TEXT, " + Topics.UUID + " TEXT, " + Topics.TOTAL + " INTEGER, " +
                    Topics.TAG_ID + " TEXT, " + Topics.TAG_TYPE + " INTEGER, " + Topics.TAGS + " BLOB, " + Topics.IMAGES + " BLOB, " + Topics.FOLLOW_USER_STATUS + " INTEGER, " +
                    Topics.IS_DELETED + " INTEGER " +
                    ");");
        }
        // For files at version 1 or 2, message is rebuilt again and analytics is added, so a
        // version-1 file drops message twice, once in each step.
        if (i < 3) {
            sqLiteDatabase.execSQL("DROP TABLE " + Message2.MESSAGE);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Message2.MESSAGE + "(" +
                    Message2._ID + " INTEGER PRIMARY KEY, " + Message2.STATUS + " INTEGER, " + Message2.TYPE + " INTEGER, " + Message2.COMMENT_TYPE + " INTEGER, " + Message2.COMMENT_ID + " TEXT, " + Message2.TOPIC + " TEXT, " +
                    Message2.TOPIC_ID + " TEXT, " + Message2.TIME + " TEXT, " + Message2.AVATAR + " TEXT, " + Message2.NAME + " TEXT, " + Message2.UUID + " TEXT, " +
                    Message2.ARTICLE_ID + " TEXT, " + Message2.NOTICE_ID + " TEXT, " + Message2.TAG_ID + " TEXT, " + Message2.TAG_NAME + " TEXT, " + Message2.TAG_TOTAL + " INTEGER, " +
                    Message2.TAG_TYPE + " INTEGER, " + Message2.TAG_ICON + " TEXT, " + Message2.LIST_TOTAL + " INTEGER, " + Message2.ARTICLE + " TEXT, " + Message2.LETTER_TOTAL + " INTEGER, " +
                    Message2.LIST + " BLOB " +
                    ");");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Analytics.ANALYTICS + "(" +
                    Analytics._ID + " INTEGER PRIMARY KEY, " + Analytics.PATH + " TEXT, " + Analytics.TIME + " TEXT, " + Analytics.UUID + " TEXT, " + Analytics.CHANNEL + " TEXT, " +
                    Analytics.VERSION + " TEXT, " + Analytics.BUSINESS_CONTENT + " TEXT " +
                    ");");
        }
        // Files below version 4 have follow_tag rebuilt with the definition used elsewhere, so a
        // version-1 file creates it, drops it and creates it again within one upgrade.
        if (i < 4) {
            // Existing follow_tag rows are discarded; the recreated table starts empty.
            sqLiteDatabase.execSQL("DROP TABLE " + FollowTag.FOLLOW_TAG);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + FollowTag.FOLLOW_TAG + "(" +
                    FollowTag._ID + " INTEGER PRIMARY KEY, " + FollowTag.TAG_ID + " TEXT, " + FollowTag.TAG_NAME + " TEXT, " +
                    FollowTag.TAG_ICON + " TEXT, " + FollowTag.TYPE + " INTEGER, " + FollowTag.ARTICLE_TOTAL + " INTEGER, " +
                    FollowTag.GSYSTEM_TYPE + " TEXT, " + FollowTag.FOLLOW_TOTAL + " INTEGER " +
                    ");");
        }
    }
}
