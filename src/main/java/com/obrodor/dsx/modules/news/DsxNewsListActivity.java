/*
 * Shows a paged list of news items for the tag passed in the intent and opens a tapped item's url
 * in a web view. The activity builds the list, its adapter and a custom centred title, then
 * forwards scroll-to-end events to NewsListPresenter and implements that presenter's view
 * callbacks. The presenter owns the page counter and the loaded items, and calls showNews with the
 * whole list each time a page arrives. The first request is made at the end of onCreate, after the
 * list and adapter exist, because the callbacks write into both.
 */
package com.obrodor.dsx.modules.news;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxDetailNews;
import com.obrodor.dsx.modules.news.adapter.NewsListAdapter;
import com.obrodor.dsx.modules.news.presenter.NewsListPresenter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.List;

public class DsxNewsListActivity extends BaseActivity implements NewsListPresenter.NewsListView {

  private PageLoadListView listView;
  private NewsListAdapter adapter;
  private NewsListPresenter presenter;
  private String tagId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // May be null when the intent carries no "tag_id"; it is passed on to the presenter unchanged.
    tagId = getIntent().getStringExtra("tag_id");
    presenter = new NewsListPresenter(this, this);
    setContentView(R.layout.activity_news_list);
    listView = (PageLoadListView) findViewById(R.id.news_list);
    adapter = new NewsListAdapter(DsxNewsListActivity.this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the list's own adapter, and the null check skips any
                // position that yields no item.
                DsxDetailNews news = (DsxDetailNews) parent.getAdapter().getItem(position);
                if (news != null) {
                    // The analytics event is logged before navigating, so it is recorded even if
                    // opening the page fails.
                    AnalyticsManager.logEvent("25-1");
                    AppNavigator.openWebView(DsxNewsListActivity.this, news.url);
                }
            }
        });
    listView.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The presenter stops at the last page.
                presenter.loadNextPage();
            }
        });

    // The title is a bold 17dip label centred in its parent and handed to the base activity's
    // title area.
    TextView title = new TextView(this);
    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
    title.setTypeface(Typeface.DEFAULT_BOLD);
    title.setTextColor(ContextCompat.getColor(this, R.color.dsx_dark_222));
    title.setText(R.string.news_list_title);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    title.setLayoutParams(lp);
    setTitleContent(title);
    presenter.refresh(tagId);
  }

  /**
   * Only delegates to the base implementation.
   */
  @Override
  protected void bindBackButton() {
      super.bindBackButton();
  }

    /**
     * Receives the full accumulated list rather than only the new page, so the adapter's items are
     * replaced, not appended. The footer shows the end marker on the last page and a loading
     * indicator otherwise.
     */
    @Override
    public void showNews(List<DsxDetailNews> news, boolean isLastPage) {
        if (listView != null) {
            if (isLastPage) {
                listView.showEndView();
            } else {
                listView.showLoading();
            }
        }

        adapter.setItems(news);
    }

    /**
     * Both loading callbacks only toggle the list's loading flag, which the presenter sets around
     * each request.
     */
    @Override
    public void showLoading() {
        if (listView != null) {
            listView.setLoading(true);
        }
    }

    @Override
    public void hideLoading() {
        if (listView != null) {
            listView.setLoading(false);
        }
    }
}
