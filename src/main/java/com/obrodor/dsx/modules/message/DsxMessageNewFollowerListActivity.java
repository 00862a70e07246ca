/*
 * Lists the new followers behind one follow notice, paged from a Cursor supplied by
 * LikeUserLoader. The title is a fixed bold string resource. The notice id comes from the
 * launching intent and is passed to the loader, which is built last with this activity as its
 * callback. The loader's callbacks swap cursors into the adapter, toggle the list's loading state
 * and show the end view. Tapping a row opens that user's profile by uuid, and a login-success
 * broadcast asks the loader to refresh.
 */
package com.obrodor.dsx.modules.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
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
import com.obrodor.dsx.modules.message.loader.LikeUserLoader;
import com.obrodor.dsx.modules.message.topic.NewFollowerAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.PageLoadListView;

public class DsxMessageNewFollowerListActivity extends BaseActivity implements LikeUserLoader.LikeUserCallback {

    private PageLoadListView listView;
    private NewFollowerAdapter adapter;
    /**
     * Created at the end of onCreate; the load-more listener and loginReceiver dereference it only
     * when they fire.
     */
    private LikeUserLoader presenter;
    private String noticeId;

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
        setContentView(R.layout.activity_new_follower_list);
        registerLoginReceiver();
        Intent intent = getIntent();
        // The only extra read here; it selects which notice's followers the loader fetches.
        noticeId = intent.getStringExtra("notice_id");
        buildHeader();
        listView = (PageLoadListView) findViewById(R.id.dsx_new_follower_list);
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
                // DsxMessageUser; its uuid picks the profile.
                DsxMessageUser user = DatabaseParser.read(c, DsxMessageUser.class);
                AppNavigator.openOtherPerson(DsxMessageNewFollowerListActivity.this, user.uuid);
            }
        });
        adapter = new NewFollowerAdapter(this);
        listView.setAdapter(adapter);
        // Built after the adapter is set on the list, so the first cursor it delivers has
        // somewhere to go.
        presenter = new LikeUserLoader(this, noticeId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
    }

    private void buildHeader() {
        TextView view = new TextView(this);
        view.setMaxLines(1);
        // 20dp of horizontal padding, converted to pixels for the screen's density.
        view.setPadding(AndroidUtils.dpToPx(this, 20), 0, AndroidUtils.dpToPx(this, 20), 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // One line with END ellipsizing, so a long title is cut off with an ellipsis instead of
        // wrapping.
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(ContextCompat.getColor(this, R.color.dsx_dark_222));
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setText(R.string.msg_new_fans_title);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // RelativeLayout params let CENTER_IN_PARENT center the title within the RelativeLayout it
        // is placed in by setTitleContent.
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(p);
        setTitleContent(view);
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
        // Replaces the adapter's cursor on each load or refresh; the unread count is left alone.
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
