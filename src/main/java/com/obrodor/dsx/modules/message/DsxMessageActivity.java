/*
 * Shows the user's message notices in a paged, Cursor-backed list and opens a matching screen when
 * a notice is tapped. MessageListLoader drives loading, with this activity as its callback. The
 * activity swaps each loaded cursor into the adapter, toggles the list's loading state, and shows
 * the end view once no pages remain. Reaching the list's end requests the next page, and a
 * login-success broadcast asks the loader to refresh. Opening the screen and every cursor load
 * reset the unread count, and each tapped notice is marked read in the content provider after
 * navigation.
 */
package com.obrodor.dsx.modules.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxMessage;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.modules.message.loader.MessageListLoader;
import com.obrodor.dsx.modules.message.topic.MessageAdapter;
import com.obrodor.dsx.session.UnreadMsgManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.widget.PageLoadListView;

public class DsxMessageActivity extends BaseActivity implements MessageListLoader.MessageListCallback {

    private PageLoadListView listView;
    private MessageAdapter adapter;
    private MessageListLoader presenter;

    /**
     * Registered in onCreate and unregistered in onDestroy; presenter is dereferenced only when
     * the login-success action arrives.
     */
    private BaseBroadCastReceiver loginReceiver = new BaseBroadCastReceiver() {

        @Override
        protected void onReceiveAction(Context paramContext, String action, Intent intent) {
            if ("com.obrodor.dsx.LOGIN_SUCCESS".equals(action)) {
                presenter.refresh();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        registerLoginReceiver();
        // initList runs before the loader is built; its listeners read presenter only when they
        // fire, not while being set up.
        initList();
        presenter = new MessageListLoader(this, this);
        // Clears the unread count as soon as the screen opens; onCursorLoaded clears it again
        // after every load.
        UnreadMsgManager.getInstance().resetUnreadCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
    }

    private void initList() {
        listView = (PageLoadListView) findViewById(R.id.dsx_message_list);
        // The empty view shows in place of the list while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.dsx_message_empty));
        listView.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }
        });
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns a Cursor for each position, and DatabaseParser maps that
                // row's columns onto a DsxMessage.
                Cursor c = (Cursor) parent.getAdapter().getItem(position);
                DsxMessage message = DatabaseParser.read(c, DsxMessage.class);
                // Each type value picks a destination. Several types check how many entries
                // message.list holds, treating null or one entry as a single item. For example,
                // type 4 with three entries opens the topic by topic_id, while type 4 with one
                // entry opens the article by article_id. A type with no case here opens nothing,
                // but the notice is still marked read below.
                switch (message.type) {
                    case 1:
                        AppNavigator.openTopicDetailById(DsxMessageActivity.this, message.topic_id);
                        break;
                    case 2:
                        AppNavigator.openMessageLikeList(DsxMessageActivity.this, message.topic, message.article_id, message.notice_id);
                        break;
                    case 3:
                        // Both branches open the comment list for article_id and notice_id with a
                        // null last argument, whatever the list size.
                        if (message.list == null || message.list.size() <= 1) {
                            AppNavigator.openCommentList(DsxMessageActivity.this, message.article_id, message.notice_id, null);
                        } else {
                            AppNavigator.openCommentList(DsxMessageActivity.this, message.article_id, message.notice_id, null);
                        }
                        break;
                    case 4:
                        if (message.list == null || message.list.size() <= 1) {
                            AppNavigator.openArticleDetailById(DsxMessageActivity.this, message.article_id);

                        } else {
                            AppNavigator.openTopicDetailById(DsxMessageActivity.this, message.topic_id);
                        }
                        break;
                    case 5:
                        // Type 5 decides by tag_total instead of list size: tag_total 2 opens the
                        // tag list for notice_id and tag_name, while tag_total 1 or 0 opens the
                        // article.
                        if (message.tag_total > 1) {
                            AppNavigator.openMessageNewTagList(DsxMessageActivity.this, message.notice_id, message.tag_name);
                        } else {
                            AppNavigator.openArticleDetailById(DsxMessageActivity.this, message.article_id);
                        }
                        break;
                    case 6:
                        // One follower (or a null list) opens that person's profile by uuid; two
                        // or more open the new-follower list for this notice.
                        if (message.list == null || message.list.size() <= 1) {
                            AppNavigator.openOtherPerson(DsxMessageActivity.this, message.uuid);
                        } else {
                            AppNavigator.openMessageNewFollowerList(DsxMessageActivity.this, message.notice_id);
                        }
                        break;
                    case 7:
                        // One entry opens the single article; more open the new-topic list for the
                        // notice, titled by message.topic.
                        if (message.list == null || message.list.size() <= 1) {
                            AppNavigator.openArticleDetailById(DsxMessageActivity.this, message.article_id);
                        } else {
                            AppNavigator.openMessageNewTopicList(DsxMessageActivity.this, message.notice_id, message.topic);
                        }

                        break;
                    case 8:
                        AppNavigator.openTopicDetailById(DsxMessageActivity.this, message.topic_id);
                        break;
                    case 9:
                        AppNavigator.openArticleDetailById(DsxMessageActivity.this, message.article_id);
                        break;

                    case 10:
                        // Opens a conversation keyed by the sender's uuid, with name passed along.
                        AppNavigator.openConversation(DsxMessageActivity.this, message.uuid, message.name);
                        break;

                }
                // mark the clicked notice as read
                try {
                    // Runs after navigation has been requested; any exception from the update is
                    // caught and only logged, so the click still completes. The update targets
                    // every row whose notice_id matches the clicked notice.
                    ContentValues values = new ContentValues();
                    values.put("status", 1);
                    getContentResolver().update(DsxContract.Message2.CONTENT_URI, values,
                            "notice_id = ?", new String[]{String.valueOf(message.notice_id)});
                } catch (Exception e) {
                    Logger.d(e.getStackTrace());
                }

            }
        });
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Replaces the adapter's cursor with the newly loaded one for each page or refresh.
        adapter.changeCursor(cursor);
        UnreadMsgManager.getInstance().resetUnreadCount();
    }

    @Override
    public void onNoMoreData() {
        // Called by the loader when no further pages exist, so the list stops offering more.
        listView.showEndView();
    }

    @Override
    public void showLoading() {
        listView.setLoading(true);
    }

    @Override
    public void hideLoading() {
        listView.setLoading(false);
    }

    /**
     * The filter holds only the login-success action, the same one loginReceiver checks for.
     */
    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obrodor.dsx.LOGIN_SUCCESS");
        registerReceiver(loginReceiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        unregisterReceiver(loginReceiver);
    }

}
