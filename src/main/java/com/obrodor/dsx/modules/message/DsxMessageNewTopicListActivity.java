/*
 * Shows the articles stored for one notice under a topic. The topic text from the launching intent
 * becomes a one-line title. A TagArticleLoader built with the notice id feeds cursors into a
 * TagTopicArticleAdapter through the Listener callbacks below. Reaching the end of the list asks
 * the loader for more, a tap opens the tapped row's article, and a login-success broadcast makes
 * the loader refresh. The receiver is registered in onCreate and unregistered in onDestroy, so the
 * two calls must stay paired.
 */
package com.obrodor.dsx.modules.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxMsgNewTagTopicArticle;
import com.obrodor.dsx.modules.message.loader.TagArticleLoader;
import com.obrodor.dsx.modules.message.topic.TagTopicArticleAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.PageLoadListView;

/**
 * 话题下的新文章列表
 */
public class DsxMessageNewTopicListActivity extends BaseActivity implements TagArticleLoader.Listener {
    private PageLoadListView listView;
    private TagTopicArticleAdapter adapter;
    private TagArticleLoader presenter;
    private String topic, noticeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_topic_list);
        // Paired with unregisterLoginReceiver in onDestroy. Dropping either call breaks the
        // pairing the Android receiver API expects.
        registerLoginReceiver();
        Intent intent = getIntent();
        // Either extra may be missing and come back null. A null topic leaves the title text
        // empty, and a null noticeId is passed to the loader as it is.
        topic = intent.getStringExtra("topic");
        noticeId = intent.getStringExtra("notice_id");
        addTopicHeader();
        listView = (PageLoadListView) findViewById(R.id.dsx_new_topic_list);
        listView.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // presenter is only assigned at the end of onCreate, but the list cannot ask for
                // another page before then.
                presenter.loadMore();
            }
        });
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter returning a Cursor for the row. The row is mapped
                // to the bean only to read its article_id.
                DsxMsgNewTagTopicArticle todo = DatabaseParser.read((Cursor) parent.getAdapter().getItem(position), DsxMsgNewTagTopicArticle.class);
                AppNavigator.openArticleDetailById(DsxMessageNewTopicListActivity.this, todo.article_id);
            }
        });
        adapter = new TagTopicArticleAdapter(this);
        listView.setAdapter(adapter);
        // Created last, after the adapter it reports to exists. Its progress, end-of-data and
        // cursor updates come back through the Listener methods of this activity.
        presenter = new TagArticleLoader(this, noticeId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
    }

    private void addTopicHeader() {
        TextView textView = new TextView(this);
        textView.setMaxLines(1);
        // 20 dp of padding on the left and right, converted to pixels for the current screen
        // density. Top and bottom stay 0.
        textView.setPadding(AndroidUtils.dpToPx(this, 20.0F), 0, AndroidUtils.dpToPx(this, 20.0F), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ContextCompat.getColor(this, R.color.dsx_dark_222));
        textView.setText(topic);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centring works because the title container is expected to be a RelativeLayout, matching
        // the layout params type used here.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams);
        setTitleContent(textView);
    }

    @Override
    public void onRequestStarted() {
        listView.setLoading(true);
    }

    @Override
    public void onRequestFinished() {
        listView.setLoading(false);
    }

    @Override
    public void onNoMoreData() {
        listView.showEndView();
    }

    @Override
    public void onCursorUpdated(Cursor cursor) {
        adapter.changeCursor(cursor);
    }


    private BaseBroadCastReceiver loginReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            // Must match the single action added in registerLoginReceiver. Any other action is
            // ignored.
            if ("com.obrodor.dsx.LOGIN_SUCCESS".equals(action)) {
                presenter.refresh();
            }
        }
    };

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrodor.dsx.LOGIN_SUCCESS");
        registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        unregisterReceiver(loginReceiver);
    }

}
