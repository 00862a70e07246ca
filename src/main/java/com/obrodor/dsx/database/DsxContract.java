/*
 * Holds the table names, column names, content URIs and matcher codes shared by DsxContentProvider
 * and DsxDatabaseHelper. Each nested class groups one table, or in HomeTopTag's case two tables
 * and a joined path. Its package-private strings name the columns in the helper's CREATE TABLE
 * statements and the table that getTableName returns. Its public CONTENT_URI is what callers
 * outside the package hand to a ContentResolver. Renaming a table constant therefore changes the
 * schema, the provider path and the URI at once.
 */
package com.obrodor.dsx.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class DsxContract {

    /**
     * Every CONTENT_URI below is built on this authority; a ContentResolver routes these URIs to
     * whichever provider is registered under it.
     */
    public static final String AUTHORITY = "com.obrodor.dsx.provider";

    /**
     * Columns of the topics table, which is also the right-hand side of the provider's home topic
     * list join on article_id, tag_id and tag_type.
     */
    public static class Topics implements BaseColumns {

        static final String TOPIC = "topic";
        /**
         * Declared BLOB in the topics table, as are TAGS and IMAGES; the other columns are TEXT or
         * INTEGER.
         */
        static final String TOPIC_MODEL = "topic_model";
        static final String RELEASE_TIME = "release_time";
        /**
         * Has TEXT affinity in topics, so numbers written to it are stored as text and ORDER BY
         * compares them as strings, e.g. "9" sorts after "10".
         */
        static final String RELEASE_TIMESTAMP = "release_timestamp";
        static final String IS_OWNER = "is_owner";
        static final String TOPIC_ID = "topic_id";
        static final String ARTICLE_ID = "article_id";
        static final String CONTENT = "content";
        static final String COMMENT_TOTAL = "comment_total";
        static final String PRAISE_TOTAL = "praise_total";
        static final String IS_PRAISE = "is_praise";
        static final String ANSWER_TIME = "answer_time";
        static final String DETAIL_ANSWER_TIME = "detail_answer_time";
        static final String NAME = "name";
        static final String AVATAR = "avatar";
        static final String UUID = "uuid";
        static final String TOTAL = "total";
        static final String TAG_ID = "tag_id";
        static final String TAG_TYPE = "tag_type";
        static final String TAGS = "tags";
        static final String IMAGES = "images";
        static final String FOLLOW_USER_STATUS = "follow_user_status";
        static final String IS_DELETED = "is_deleted";
        static final String TABLE_TOPICS = "topics";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_TOPICS);
        /**
         * Path registered under MATCHER_TOPIC_DETAILS; getTableName returns this same string as
         * the table name.
         */
        static final String TABLE_ARTICLES = "articles";
        /**
         * Matcher codes run from 1 to 15 across all nested classes; Java rejects duplicate case
         * labels, so a repeated value would stop getTableName from compiling.
         */
        static final int MATCHER_OTHER = 1;
        static final int MATCHER_TOPIC_DETAILS = 2;

    }

    /**
     * Constants for two tables: TAG_NAME, TAG_ID and TYPE are columns of home_top_tag, and
     * ARTICLE_ID, TOPIC_TAG_TYPE and TOPIC_TAG_ID are columns of home_topic_ids.
     */
    public static class HomeTopTag implements BaseColumns {

        static final String TAG_NAME = "tag_name";
        /**
         * In the join this name is also used for the topics column, since topics calls it tag_id
         * too.
         */
        static final String TAG_ID = "tag_id";
        static final String TYPE = "type";
        static final String ARTICLE_ID = "article_id";
        static final String TOPIC_TAG_TYPE = "topic_tag_type";
        static final String TOPIC_TAG_ID = "topic_tag_id";
        static final String TABLE_HOME_TOP_TAG = "home_top_tag";
        static final String TABLE_HOME_TOPIC_IDS = "home_topic_ids";
        /**
         * Alias of Topics.TABLE_TOPICS, used as the second path segment and the joined table of
         * the home topic list.
         */
        static final String TABLE_TOPICS = Topics.TABLE_TOPICS;

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DsxContract.HomeTopTag.TABLE_HOME_TOP_TAG);
        /**
         * Code 4 is the joined path home_topic_ids/topics and code 5 the plain home_topic_ids
         * table; CONTENT_URI here addresses only home_top_tag.
         */
        static final int MATCHER_HOME_TOP_TAG = 3;
        static final int MATCHER_HOME_TOPIC_IDS = 5;
        static final int MATCHER_HOME_TOPIC_LIST = 4;

    }

    /**
     * Carries only the content URI of home_topic_ids; that table's columns are declared in
     * HomeTopTag.
     */
    public static class HomeTopicIds implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.HomeTopTag.TABLE_HOME_TOPIC_IDS);
    }

    /**
     * Columns of the message table; LIST is BLOB and every other column is TEXT or INTEGER.
     */
    public static class Message2 implements BaseColumns {

        static final String STATUS = "status";
        static final String TYPE = "type";
        static final String COMMENT_TYPE = "comment_type";
        static final String COMMENT_ID = "comment_id";
        static final String TOPIC = "topic";
        static final String TOPIC_ID = "topic_id";
        static final String TIME = "time";
        static final String AVATAR = "avatar";
        static final String NAME = "name";
        static final String UUID = "uuid";
        static final String ARTICLE_ID = "article_id";
        static final String TAG_ID = "tag_id";
        static final String TAG_NAME = "tag_name";
        static final String TAG_TOTAL = "tag_total";
        static final String TAG_TYPE = "tag_type";
        static final String TAG_ICON = "tag_icon";
        static final String LIST_TOTAL = "list_total";
        static final String ARTICLE = "article";
        static final String NOTICE_ID = "notice_id";
        static final String LETTER_TOTAL = "letter_total";
        static final String LIST = "list";
        static final String MESSAGE = "message";

        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.Message2.MESSAGE);
        static final int MESSAGE_LIST = 6;

    }

    /**
     * Columns of the like table; the set is the same as NewFollower's.
     */
    public static class Like implements BaseColumns {

        static final String NAME = "name";
        static final String AVATAR = "avatar";
        static final String UUID = "uuid";
        static final String TIME = "time";
        static final String NOTICE_ID = "notice_id";
        static final String LIKE = "like";

        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.Like.LIKE);
        static final int LIKE_LIST = 7;

    }

    public static class TopicDetails implements BaseColumns {

        static final String TOPIC_ID = "topic_id";
        static final String UUID = "uuid";
        static final String RELEASE_TIMESTAMP = "release_timestamp";
        static final String TOPIC = "topic";
        static final String TOTAL = "total";
        static final String LIST = "list";
        /**
         * Mixed-case name: SQLite matches table names without regard to case, but UriMatcher
         * compares path segments exactly, so the URI has to keep this casing.
         */
        static final String TOPICDETAILS = "topicDetails";

        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.TopicDetails.TOPICDETAILS);
        static final int TOPICDETAILS_MATCHER = 8;
    }

    /**
     * Besides _id the table holds one BLOB column, also named ai, the same string as the table and
     * the path.
     */
    public static class Ai implements BaseColumns {

        static final String AI = "ai";

        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.Ai.AI);
        static final int AI_MATCHER = 9;

    }

    /**
     * Columns of follow_topic; IS_OWNER and the two totals are INTEGER, the rest TEXT.
     */
    public static class FollowTopic implements BaseColumns {
        static final String IS_OWNER = "is_owner";
        static final String TOPIC_ID = "topic_id";
        static final String TOPIC = "topic";
        static final String ARTICLE_TOTAL = "article_total";
        static final String FOLLOW_TOTAL = "follow_total";
        static final String FOLLOW_TOPIC = "follow_topic";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.FollowTopic.FOLLOW_TOPIC);
        static final int FOLLOW_TOPIC_MATCHER = 10;
    }

    /**
     * Columns of follow_tag; an upgrade from any version below 4 drops and recreates this table,
     * losing its rows.
     */
    public static class FollowTag implements BaseColumns {
        static final String TAG_ID = "tag_id";
        static final String TAG_NAME = "tag_name";
        static final String TAG_ICON = "tag_icon";
        static final String TYPE = "type";
        static final String ARTICLE_TOTAL = "article_total";
        static final String GSYSTEM_TYPE = "gsystem_type";
        static final String FOLLOW_TOTAL = "follow_total";
        static final String FOLLOW_TAG = "follow_tag";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.FollowTag.FOLLOW_TAG);
        static final int FOLLOW_TAG_MATCHER = 11;
    }

    /**
     * Columns of new_follower, all TEXT besides _id.
     */
    public static class NewFollower implements BaseColumns {
        static final String NAME = "name";
        static final String AVATAR = "avatar";
        static final String UUID = "uuid";
        static final String TIME = "time";
        static final String NOTICE_ID = "notice_id";
        static final String NEW_FOLLOWER = "new_follower";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.NewFollower.NEW_FOLLOWER);
        static final int NEW_FOLLOWER_MATCHER = 12;
    }

    /**
     * Columns of new_topic; TAGS is BLOB and the rest are TEXT.
     */
    public static class NewTopic implements BaseColumns {
        static final String NAME = "name";
        static final String AVATAR = "avatar";
        static final String UUID = "uuid";
        static final String TIME = "time";
        static final String ARTICLE_ID = "article_id";
        static final String CONTENT = "content";
        static final String TAGS = "tags";
        static final String TOPIC = "topic";
        static final String TOPIC_ID = "topic_id";
        static final String NOTICE_ID = "notice_id";
        static final String NEW_TOPIC = "new_topic";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.NewTopic.NEW_TOPIC);
        static final int NEW_TOPIC_MATCHER = 13;
    }

    /**
     * Same columns as NewTopic plus comment_total, praise_total and is_praise, all three INTEGER.
     */
    public static class NewTag implements BaseColumns {
        static final String NAME = "name";
        static final String AVATAR = "avatar";
        static final String UUID = "uuid";
        static final String TIME = "time";
        static final String ARTICLE_ID = "article_id";
        static final String CONTENT = "content";
        static final String TAGS = "tags";
        static final String TOPIC_ID = "topic_id";
        static final String TOPIC = "topic";
        static final String COMMENT_TOTAL = "comment_total";
        static final String PRAISE_TOTAL = "praise_total";
        static final String IS_PRAISE = "is_praise";
        static final String NOTICE_ID = "notice_id";
        static final String NEW_TAG = "new_tag";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.NewTag.NEW_TAG);
        static final int NEW_TAG_MATCHER = 14;
    }

    /**
     * Columns of analytics, all TEXT besides _id; the helper creates this table in onCreate and
     * when upgrading from below version 3.
     */
    public static class Analytics implements BaseColumns {
        static final String PATH = "path";
        static final String TIME = "time";
        static final String UUID = "uuid";
        static final String CHANNEL = "channel";
        static final String VERSION = "version";
        static final String BUSINESS_CONTENT = "business_content";
        static final String ANALYTICS = "analytics";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DsxContract.AUTHORITY + "/" + DsxContract.Analytics.ANALYTICS);
        static final int ANALYTICS_MATCHER = 15;
    }

    /**
     * CONTENT_URI of twelve nested classes in declaration order, from Topics through NewTag.
     */
    public static final Uri[] ALL_URIS = {Topics.CONTENT_URI, HomeTopTag.CONTENT_URI, HomeTopicIds.CONTENT_URI, Message2.CONTENT_URI, Like.CONTENT_URI,
        TopicDetails.CONTENT_URI, Ai.CONTENT_URI, FollowTopic.CONTENT_URI, FollowTag.CONTENT_URI,NewFollower.CONTENT_URI,NewTopic.CONTENT_URI,NewTag.CONTENT_URI};

}
