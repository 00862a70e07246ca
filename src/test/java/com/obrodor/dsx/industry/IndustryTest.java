/*
 * Exercises the industry list and detail screens against the stub server. Both tests start from
 * openList, which taps the industry entrance on home and waits for 电子商务. The first test filters
 * the list by a category from the filter's grid, opens a detail and follows it. It then likes and
 * unlikes an article on the articles tab, checking each change both in the server record and on
 * screen. The second test seeds 25 articles under tag 203 and checks that the detail's article
 * list grows from 20 to 26 rows, with articleRows counting only DsxTopicArticle items; tearDown
 * logs out after each test.
 */
package com.obrodor.dsx.industry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterRecyclerView;
import com.obrodor.dsx.modules.industry.detail.DsxIndustryDetailActivity;
import com.obrodor.dsx.modules.industry.list.DsxIndustryListActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.widget.DetailTabLayout;
import com.obrodor.lib.widget.PageLoadListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiServer;

/** Industries from the home screen's entrance: the list with its filter, a detail page. */
@RunWith(RobolectricTestRunner.class)
public class IndustryTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void filtersOpensDetailFollowsAndLikesAnArticle() {
        TestEnv.logIn("13800000001");
        DsxIndustryListActivity list = openList();
        // The unfiltered list reports 5 in industry_total; after the filter, the same field must
        // read 2.
        assertEquals("5", ((TextView) list.findViewById(R.id.industry_total)).getText().toString());

        // 金融 from the category grid
        list.findViewById(R.id.ftv_entry).performClick();
        TestEnv.settle();
        // The filter panel is found in the window's view tree and its category grid inside it;
        // item 2 of the grid is clicked, then confirm.
        DsxFilterRecyclerView filter = TestEnv.find(list.getWindow().getDecorView(), DsxFilterRecyclerView.class);
        GridView categories = TestEnv.find(filter, GridView.class);
        TestEnv.clickItem(categories, 2);
        filter.findViewById(R.id.tv_filter_confirm).performClick();
        // The disappearance of 电子商务, which the unfiltered list shows, marks the moment the
        // filtered result replaced the list.
        TestEnv.waitFor(() -> !TestEnv.texts(list).contains("电子商务"));
        assertEquals("2", ((TextView) list.findViewById(R.id.industry_total)).getText().toString());
        assertTrue(TestEnv.texts(list).contains("证券"));

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        DsxIndustryDetailActivity detail = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(detail).contains("瀚海银行"));
        List<String> texts = TestEnv.texts(detail);
        assertTrue(texts.toString(), texts.contains("银行"));
        assertTrue(texts.toString(), texts.contains("￥15,000"));

        detail.findViewById(R.id.def_follow_btn).performClick();
        // The follow is confirmed on the server: follow_tags of users/100001 must contain "203",
        // the same tag the second test's seeded articles carry.
        TestEnv.waitFor(() -> ApiServer.record("users", "100001").optJSONArray("follow_tags").toString().contains("\"203\""));
        TestEnv.settle();
        assertEquals("已关注", ((TextView) detail.findViewById(R.id.follow_state)).getText().toString());

        // the articles tab, then the like on the industry's article
        ((DetailTabLayout) detail.findViewById(R.id.detail_tab)).getTab(4).container.performClick();
        // The tab at index 4 is opened by clicking its container view. After the settle, the
        // article's text must be shown.
        TestEnv.settle();
        assertTrue(TestEnv.texts(detail).contains("不同银行差别很大，股份制银行的浮动部分更高。"));
        detail.findViewById(R.id.like_layout).performClick();
        // Liking adds 100001 to article 2006's praise array on the server; after a settle, the
        // count label must read 1.
        TestEnv.waitFor(() -> ApiServer.record("articles", "2006").optJSONArray("praise").toString().contains("100001"));
        TestEnv.settle();
        assertEquals("1", ((TextView) detail.findViewById(R.id.article_good)).getText().toString());
        // a second tap takes the like back
        TestEnv.advance(1100);
        // This second tap comes 1100 ms after the first. It must remove 100001 from praise, and
        // the label must then read 赞 rather than a number.
        detail.findViewById(R.id.like_layout).performClick();
        TestEnv.waitFor(() -> !ApiServer.record("articles", "2006").optJSONArray("praise").toString().contains("100001"));
        TestEnv.settle();
        assertEquals("赞", ((TextView) detail.findViewById(R.id.article_good)).getText().toString());
    }

    @Test
    public void articlePagesAddUpWithoutRepeats() throws Exception {
        // Seeds 25 articles, article_id 2900 to 2924, all under topic 1003 and tag 203, with ago
        // 3000 to 3024. These go straight into the server without passing through the app.
        for (int i = 0; i < 25; i++) {
            ApiServer.put("articles", new JSONObject().put("article_id", String.valueOf(2900 + i)).put("topic_id", "1003")
                    .put("uuid", "100002").put("ago", 3000 + i).put("tags", new JSONArray().put("203"))
                    .put("images", new JSONArray()).put("content", "银行答案" + i).put("praise", new JSONArray()));
        }
        DsxIndustryListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // List row 2 opens a detail whose first article page must hold exactly 20 DsxTopicArticle
        // items.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        DsxIndustryDetailActivity detail = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(detail).contains("瀚海银行"));
        PageLoadListView articles = detail.findViewById(R.id.detail_article_list);
        assertEquals(20, articleRows(articles.getAdapter()));

        // Counts the getArticleByTagId calls made so far; the scrolling must add exactly one more.
        int before = ApiServer.calls("Article/getArticleByTagId");
        // scrolled to the end: the next page
        for (int i = 0; i < 30; i++) {
            // Thirty scrolls of 400 px each, with 20 ms of clock after each, move the list 12,000
            // px in all, which must reach its end.
            articles.scrollListBy(400);
            TestEnv.advance(20);
        }
        TestEnv.waitFor(() -> ApiServer.calls("Article/getArticleByTagId") == before + 1);
        TestEnv.settle();
        // The count goes from 20 to 26, six more articles. getDefEnd() is the end marker, which
        // must be visible after this last page.
        assertEquals(26, articleRows(articles.getAdapter()));
        // the last page: the end marker under the articles
        assertEquals(View.VISIBLE, articles.getDefEnd().getVisibility());
    }

    /**
     * Only DsxTopicArticle items are counted, so any other items in the adapter do not add to the
     * total.
     */
    private static int articleRows(ListAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof DsxTopicArticle) {
                n++;
            }
        }
        return n;
    }

    private static DsxIndustryListActivity openList() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_industry).performClick();
        DsxIndustryListActivity list = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("电子商务"));
        return list;
    }

}
