/*
 * Shows a paged, pull-to-refresh list of feed articles. FeedsListLoader fetches the pages and
 * reports back through appendFeeds, onLoadStart, onLoadFinished and onNoMoreData. The refresh
 * gesture and the list's load-more event both go to the loader. Tapping a row opens that article's
 * detail page.
 */
package com.obrodor.dsx.modules.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.modules.mine.widget.TopicArticleAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.List;

public class MineNewFeedActivity extends BaseActivity implements FeedsListLoader.FeedsListView {

    private SwipeRefreshLayout refreshLayout;

    private PageLoadListView listView;

    private TopicArticleAdapter feedAdapter;

    private FeedsListLoader presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feed);

        initHeader();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.feed_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The presenter is assigned at the end of onCreate; this runs only on a user
                // gesture, after onCreate has finished.
                presenter.refresh();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorPurple);

        listView = (PageLoadListView) findViewById(R.id.new_feeds_list);
        listView.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The list asks for the next page itself; the loader tracks the page number and
                // reports it back in appendFeeds.
                presenter.loadNextPage();
            }
        });

        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's adapter for the tapped position, and a null item
                // opens nothing.
                DsxTopicArticle article = (DsxTopicArticle) parent.getAdapter().getItem(position);
                if (article != null) {
                    AppNavigator.openArticleDetail(MineNewFeedActivity.this, article.article_id, article.topic);
                }
            }
        });
        feedAdapter = new TopicArticleAdapter(this);
        listView.setAdapter(feedAdapter);
        // The loader is created last, once the adapter is attached, so its callbacks find the list
        // and adapter ready.
        presenter = new FeedsListLoader(this, this);
    }

    private void initHeader() {
        TextView tvTitle = new TextView(this);
        tvTitle.setMaxLines(1);
        // One line with 20dp side padding; a long title is cut with an ellipsis at the end.
        tvTitle.setPadding(AndroidUtils.dpToPx(this, 20.0F), 0, AndroidUtils.dpToPx(this, 20.0F), 0);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.dsx_dark_222));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setText(R.string.msg_new_feeds_title);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitle.setLayoutParams(layoutParams);
        setTitleContent(tvTitle);
    }

    @Override
    public void appendFeeds(int page, List<DsxTopicArticle> feeds) {
        // Page 1 is a first load or a refresh, so the old rows are cleared before adding; later
        // pages append. Page 2 adds to page 1's rows.
        if (page == 1) {
            feedAdapter.clear();
        }
        feedAdapter.addItems(feeds);
        // Closes any dialog left open once rows arrive.
        dismissDialogs();
    }
    @Override
    public void onNoMoreData() {
        // Callbacks may arrive when the view is null, so each one checks before touching it.
        if(listView != null) {
            listView.showEndView();
        }
    }
    @Override
    public void onLoadStart() {
        if(listView != null) {
            listView.setLoading(true);
        }
    }

    @Override
    public void onLoadFinished() {
        // Both the list's loading state and the pull-to-refresh spinner are cleared, since either
        // could have started the load.
        if(listView != null) {
            listView.setLoading(false);
        }
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
