/*
 * Lists the users behind one like notice, paged from a Cursor supplied by NoticeLikeLoader. The
 * title shows the notice's topic on one line, and a right-hand title button opens the related
 * article. Topic, notice id and article id come from the launching intent's extras and are read
 * before the header is built. The loader is created last with the notice id and this activity as
 * its callback; the callback receives cursors, loading state and the end-of-data signal. Tapping a
 * row opens that user's profile by uuid, and a login-success broadcast asks the loader to refresh.
 */
package com.obrodor.dsx.modules.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxMessageUser;
import com.obrodor.dsx.modules.message.loader.NoticeLikeLoader;
import com.obrodor.dsx.modules.message.topic.LikeAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.PageLoadListView;

public class DsxMessageLikeListActivity extends BaseActivity implements NoticeLikeLoader.LikeListCallback {

    private String topic;
    private String noticeId;
    private PageLoadListView listView;
    private LikeAdapter adapter;
    /**
     * Created at the end of onCreate; the load-more listener and loginReceiver read it only when
     * they fire.
     */
    private NoticeLikeLoader presenter;
    /**
     * Read from the intent and used by the title button's click listener when it is tapped.
     */
    private String articleId;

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
        setContentView(R.layout.activity_like_list);
        registerLoginReceiver();
        Intent intent = getIntent();
        // Extras are read before buildHeader, which needs topic for the title text and articleId
        // for the button.
        topic = intent.getStringExtra("topic");
        noticeId = intent.getStringExtra("notice_id");
        articleId = intent.getStringExtra("article_id");
        buildHeader();
        listView = (PageLoadListView) findViewById(R.id.dsx_like_list);
        listView.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }
        });
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getAdapter().getItem(position);
                // Each adapter item is a Cursor row that DatabaseParser maps onto a
                // DsxMessageUser, whose uuid picks the profile to open.
                DsxMessageUser user = DatabaseParser.read(c, DsxMessageUser.class);
                AppNavigator.openOtherPerson(DsxMessageLikeListActivity.this, user.uuid);
            }
        });
        adapter = new LikeAdapter(this);
        listView.setAdapter(adapter);
        // Built after the adapter is attached, so cursors delivered to onCursorLoaded always find
        // an adapter.
        presenter = new NoticeLikeLoader(this, noticeId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
    }

    private void buildHeader() {
        TextView view = new TextView(this);
        view.setMaxLines(1);
        // 20dp of horizontal padding on each side, converted to pixels for the screen's density.
        view.setPadding(AndroidUtils.dpToPx(this, 20), 0, AndroidUtils.dpToPx(this, 20), 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // With a single line and END ellipsizing, a long topic is cut to one line ending in an
        // ellipsis.
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(Color.BLACK);
        view.setText(topic);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The params are RelativeLayout ones, so CENTER_IN_PARENT centers the title both ways
        // inside the RelativeLayout that setTitleContent places it in.
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(p);
        setTitleContent(view);

        TextView rightView = new TextView(this);
        rightView.setTextColor(ContextCompat.getColor(this, R.color.colorPurple));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        rightView.setText(R.string.like_check_article);
        // Only vertical padding of 10dp top and bottom, which enlarges the tap area without
        // shifting the text sideways.
        rightView.setPadding(0, AndroidUtils.dpToPx(this, 10), 0, AndroidUtils.dpToPx(this, 10));
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads articleId at click time, so the value taken from the intent in onCreate is
                // used.
                AppNavigator.openArticleDetailById(DsxMessageLikeListActivity.this, articleId);
            }
        });
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Only vertical centering is set; horizontal placement is left to setTitleRightContent.
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightView.setLayoutParams(rp);
        setTitleRightContent(rightView);
    }

    @Override
    public void showLoading() {
        listView.setLoading(true);
    }

    @Override
    public void hideLoading() {
        listView.setLoading(false);
    }

    @Override
    public void onNoMoreData() {
        listView.showEndView();
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Only swaps the cursor; unlike the main message list, no unread count is touched here.
        adapter.changeCursor(cursor);
    }

    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obrodor.dsx.LOGIN_SUCCESS");
        registerReceiver(loginReceiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        unregisterReceiver(loginReceiver);
    }
}
