/*
 * Tests the search screen's timing rules, its history and its paging, using SearchTest's helpers
 * to open the screen, type and read what is shown. A suggestion reply that lands after a search
 * must not cover the results, a cleared history must stay empty when the screen is opened again,
 * and the answer results must load further pages on a pull-up. pause sleeps the thread for real
 * time rather than moving the test clock, and searchKey presses the keyboard's search action.
 */
package com.obrodor.dsx.search;

import static com.obrodor.dsx.search.SearchTest.box;
import static com.obrodor.dsx.search.SearchTest.history;
import static com.obrodor.dsx.search.SearchTest.openSearch;
import static com.obrodor.dsx.search.SearchTest.resultRows;
import static com.obrodor.dsx.search.SearchTest.shown;
import static com.obrodor.dsx.search.SearchTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.modules.search.DsxSearchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt during the sleep fails the test rather than being swallowed.
            throw new IllegalStateException(e);
        }
    }

    private static void searchKey(DsxSearchActivity search) {
        // Sends the search action to the box, as the keyboard's search key does.
        box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void suggestionsThatComeAfterTheSearchDoNotReplaceTheResults() {
        DsxSearchActivity search = openSearch();
        // the suggestion request is on its way when the user searches
        type(search, "产品");
        pause(450);
        TestEnv.idle();
        searchKey(search);
        TestEnv.settle();
        // The results show and the suggestion list stays hidden even though the suggestion reply
        // came after the search.
        assertTrue(shown(search, R.id.ll_search_result));
        assertFalse(shown(search, R.id.recycler_view_search_fuzzy_list));

        // the user searches before the pause in typing is over
        type(search, "银行");
        searchKey(search);
        // Here the search comes first and the pause runs after it, so any work waiting on the
        // typing pause fires late; the results must still stay.
        pause(450);
        TestEnv.settle();
        assertTrue(shown(search, R.id.ll_search_result));
        assertFalse(shown(search, R.id.recycler_view_search_fuzzy_list));
        // The history lists the newest search first.
        assertEquals(java.util.Arrays.asList("银行", "产品"), history(search));

        // typing again brings suggestions back; an empty box shows the history
        type(search, "银行客户");
        TestEnv.waitFor(() -> shown(search, R.id.recycler_view_search_fuzzy_list));
        type(search, "");
        // An empty box hides the results and brings back the history view.
        TestEnv.waitFor(() -> shown(search, R.id.scroll_view_search));
        assertFalse(shown(search, R.id.ll_search_result));
    }

    @Test
    public void clearingTheHistoryEmptiesItForGood() {
        DsxSearchActivity search = openSearch();
        type(search, "加班");
        searchKey(search);
        TestEnv.settle();
        type(search, "");
        TestEnv.waitFor(() -> shown(search, R.id.scroll_view_search));
        assertEquals(Collections.singletonList("加班"), history(search));
        // Clearing empties the list at once; the screen opened again from a fresh home screen
        // shows it still empty.
        search.findViewById(R.id.iv_del_history_record).performClick();
        assertTrue(history(search).isEmpty());
        SearchTest.cancel(search);
        android.app.Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_search).performClick();
        DsxSearchActivity again = TestEnv.openNext();
        assertTrue(history(again).isEmpty());
    }

    @Test
    public void theArticleTabPagesAndARowOpensTheAnswer() {
        // 25 answers from another user that mention the words
        for (int i = 0; i < 25; i++) {
            JSONObject params = new JSONObject();
            try {
                params.put("topic_id", "1006").put("content", "实习心得第" + (i + 1) + "篇");
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            // Each answer is posted as a second account through the API; code 0 marks success.
            assertEquals(0, TestEnv.postAs("13800000002", "Article/releaseArticle", params).optInt("code"));
        }
        DsxSearchActivity search = openSearch();
        type(search, "实习心得");
        searchKey(search);
        TestEnv.settle();
        TabLayout tabs = search.findViewById(R.id.tab_layout_search);
        // The tab at index 4 is the one this test pages; its first page shows 20 rows.
        tabs.getTabAt(4).view.performClick();
        TestEnv.waitFor(() -> resultRows(search, 4).getAdapter().getItemCount() == 20);
        RecyclerView rows = resultRows(search, 4);

        pullUp(rows);
        // One pull-up loads the remaining five; a second pull-up finds no more and the count stays
        // at 25.
        TestEnv.waitFor(() -> rows.getAdapter().getItemCount() == 25);
        pullUp(rows);
        TestEnv.settle();
        assertEquals(25, rows.getAdapter().getItemCount());

        rows.scrollToPosition(0);
        TestEnv.settle();
        TextView first = rows.getChildAt(0).findViewById(R.id.tv_article_content);
        rows.getChildAt(0).performClick();
        // Tapping the first row starts the answer's detail screen, and that row's text contains
        // the search words.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DsxArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(TestEnv.texts(search).toString(), first.getText().toString().contains("实习心得"));
    }

    /** Scrolls the list to its end and pulls it up, as a finger does. */
    private static void pullUp(RecyclerView rows) {
        // Scrolls to the last row first, then drags on the enclosing SmartRefreshLayout found by
        // climbing the parents.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        TestEnv.settle();
        android.view.ViewGroup layout = (android.view.ViewGroup) rows.getParent();
        while (!(layout instanceof com.scwang.smartrefresh.layout.SmartRefreshLayout)) {
            layout = (android.view.ViewGroup) layout.getParent();
        }
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at 80% of the layout's height and moves up 40 px every 16 ms for
        // ten steps, 400 px in all, before lifting at t + 200.
        float y = layout.getHeight() * 0.8f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, y - i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y - 400, 0));
        TestEnv.settle();
    }
}
