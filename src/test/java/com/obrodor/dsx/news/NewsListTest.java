/*
 * Pages an industry's news list to the end. The test first adds 23 news items for tag 201, which
 * together with the 2 seeded items makes 25. It then goes from home to the industry list, the
 * detail page, its news tab and "all news". It checks a first page of 20, one more request that
 * brings in the last 5, no request after the end, and the web page a row opens.
 */
package com.obrodor.dsx.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.industry.detail.DsxIndustryDetailActivity;
import com.obrodor.dsx.modules.industry.list.DsxIndustryListActivity;
import com.obrodor.dsx.modules.news.DsxNewsListActivity;
import com.obrodor.dsx.widget.DetailTabLayout;
import com.obrodor.lib.widget.PageLoadListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/** The news of an industry, from its detail page's "all news", paged to the end. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @Test
    public void pagesToTheLastPageAndStopsThere() throws Exception {
        // 电子商务 has 2 news in the seed; 23 more make two pages
        for (int i = 0; i < 23; i++) {
            // The ids run from 690 to 712 and the ago values from 10 to 32.
            ApiServer.put("news", new JSONObject().put("news_id", String.valueOf(690 + i))
                    .put("tag_ids", new JSONArray().put("201")).put("title", "电商快讯" + i).put("src", "快讯")
                    .put("url", "http://stage.service.example/news/" + (690 + i) + ".html").put("ago", 10 + i));
        }
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_industry).performClick();
        DsxIndustryListActivity list = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("电子商务"));
        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        DsxIndustryDetailActivity detail = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(detail).contains("星云电商"));
        ((DetailTabLayout) detail.findViewById(R.id.detail_tab)).getTab(3).container.performClick();
        TestEnv.settle();
        assertTrue(TestEnv.texts(detail).contains("电商快讯0"));
        detail.findViewById(R.id.go_all_news).performClick();

        DsxNewsListActivity news = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(news).contains("电商快讯0"));
        PageLoadListView rows = news.findViewById(R.id.news_list);
        // The adapter holds one more row than there are news items, so subtracting 1 counts the
        // news alone: 20 on the first page.
        assertEquals(20, rows.getAdapter().getCount() - 1);
        int asked = ApiServer.calls("news/getList");

        TestEnv.scrollToEnd(rows);
        // The second page adds the other 5, for 25 in all.
        TestEnv.waitFor(() -> rows.getAdapter().getCount() - 1 == 25);
        assertEquals(View.VISIBLE, rows.getDefEnd().getVisibility());
        // The test compares the server's call count with the one taken before scrolling, so
        // exactly one page request was made.
        assertEquals(asked + 1, ApiServer.calls("news/getList"));
        // at the end: no further page is asked for
        TestEnv.scrollToEnd(rows);
        TestEnv.settle();
        assertEquals(asked + 1, ApiServer.calls("news/getList"));

        // a row opens its web page
        rows.performItemClick(rows.getChildAt(0), rows.getFirstVisiblePosition(), 0);
        // This takes the started intent off Robolectric's list, and its url must begin with the
        // prefix used for the added news.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("http://stage.service.example/news/"));
    }
}
