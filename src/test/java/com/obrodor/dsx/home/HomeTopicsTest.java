/*
 * Exercises the home screen's tag tabs and their topic lists against the stub server. selectTab
 * waits for the tabs, selects one by its DsxTag name and searches HomeFragment's child fragments
 * for the TopicListFragment bound to that tag, returning its view. contentsTagged computes, from
 * the server's stored articles, what a tag's list should hold, newest first; rows reads what a
 * ListView's adapter really holds through its cursors. Tests compare the two while posting
 * answers, paging past 20 rows, refreshing, and logging in and out. The entrance test reads
 * started screens through nextStarted, which takes intents off the queue one at a time.
 */
package com.obrodor.dsx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.article.Screens;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.modules.company.list.DsxCompanyListActivity;
import com.obrodor.dsx.modules.function.list.DsxFunctionListActivtiy;
import com.obrodor.dsx.modules.industry.list.DsxIndustryListActivity;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.mine.set.MineSetHome;
import com.obrodor.dsx.modules.rank.DsxRankActivity;
import com.obrodor.dsx.modules.search.DsxSearchActivity;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.modules.trial.TrialEntranceActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.widget.topiclist.TopicListFragment;
import com.obrodor.lib.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/** The home tag tabs with their topic lists, pull to refresh, paging, banner, entrances. */
@RunWith(RobolectricTestRunner.class)
public class HomeTopicsTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void aTagTabShowsItsAnswersAndPullingDownShowsANewOne() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        // The tab named 校招 is selected, and the server's contents for tag "1" are gathered; the
        // newest of them must appear on the page.
        View page = selectTab(home, "校招");
        List<String> tagged = contentsTagged("1");
        assertFalse(tagged.isEmpty());
        TestEnv.waitFor(() -> shows(page, tagged.get(0)));

        // The new answer goes through the API as a second account while the page is already shown;
        // a pull to refresh must then bring it in.
        JSONObject answer = new JSONObject();
        put(answer, "topic_id", "1003");
        put(answer, "content", "校招面试官更看重实习经历。");
        put(answer, "tags", new JSONArray().put(tag("1")));
        assertEquals(0, TestEnv.postAs("13800000002", "Article/releaseArticle", answer).optInt("code"));
        Screens.pullToRefresh(page.findViewById(R.id.swipe_list));

        TestEnv.waitFor(() -> shows(page, "校招面试官更看重实习经历。"));
        // The earlier top answer is still shown, so the refresh adds to the list rather than
        // replacing it. The toast must equal topic_article_new_count formatted with "1".
        assertTrue(shows(page, tagged.get(0)));
        assertEquals(home.getString(R.string.topic_article_new_count, "1"), TestEnv.latestToast());
    }

    @Test
    public void theEntrancesAndTheBannerOpenTheirScreens() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        int[] entrances = {R.id.home_search, R.id.home_entrance_company, R.id.home_entrance_industry,
                R.id.home_entrance_function, R.id.home_entrance_board, R.id.home_entrance_trial};
        Class<?>[] screens = {DsxSearchActivity.class, DsxCompanyListActivity.class, DsxIndustryListActivity.class,
                DsxFunctionListActivtiy.class, DsxRankActivity.class, TrialEntranceActivity.class};
        // Each tap must start exactly the screen at the same index of screens. nextStarted removes
        // the intent it reads, so an intent left over from one tap cannot satisfy the next
        // assertion.
        for (int i = 0; i < entrances.length; i++) {
            TestEnv.tap(home.findViewById(entrances[i]));
            assertEquals(screens[i].getName(), nextStarted());
        }

        // The banner's second page (swiped to) opens its topic with the answers.
        ViewPager banner = home.findViewById(R.id.home_banner_pager);
        // Moves to the item with remainder 1 when divided by 3, within the same block of three as
        // the current item. For example, current item 7 gives 7 − 1 + 1 = 7, and current item 9
        // gives 9 − 0 + 1 = 10.
        banner.setCurrentItem(banner.getCurrentItem() - banner.getCurrentItem() % 3 + 1, false);
        TestEnv.advance(1100);
        // ViewPager children are not kept in item order, so the child to click is the one whose
        // layout params' position field equals the current item. That field is not public, so
        // reflection reads it.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == banner.getCurrentItem()) {
                child.performClick();
            }
        }
        DsxTopicDetailActivity topic = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(topic).contains("九月到十月是网申高峰，笔试题可以提前刷一刷。"));
        assertTrue(TestEnv.texts(topic).contains("提前批七月就开始了，最好暑假前把简历和作品集准备好。"));
        // The topic screen must still be open after its answers have loaded.
        assertFalse(topic.isFinishing());

        // Asking a question needs a logged-in user: the app opens the login instead.
        TestEnv.tap(home.findViewById(R.id.home_top_question));
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void aFullPageLoadsTheNextWhenScrolledToItsEnd() {
        // Stores 21 answers directly in the server under tag "3", with article_id 29000 to 29020
        // and ago 10 to 30. Together with the answer already tagged "3", they make the 22 asserted
        // below.
        for (int i = 0; i < 21; i++) {
            JSONObject answer = new JSONObject();
            put(answer, "article_id", String.valueOf(29000 + i));
            put(answer, "topic_id", "1003");
            put(answer, "uuid", "100002");
            put(answer, "content", "薪资补充 " + i);
            put(answer, "tags", new JSONArray().put("3"));
            put(answer, "images", new JSONArray());
            put(answer, "praise", new JSONArray());
            put(answer, "ago", 10 + i);
            ApiServer.put("articles", answer);
        }
        List<String> tagged = contentsTagged("3");
        assertEquals(22, tagged.size());
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        View page = selectTab(home, "薪资");
        ListView list = page.findViewById(R.id.page_list);
        // The first load brings exactly 20 rows, and the last entry of contentsTagged's
        // newest-first order is not yet among them.
        TestEnv.waitFor(() -> rows(list).size() >= 20);
        assertEquals(20, rows(list).size());
        assertFalse(rows(list).contains(tagged.get(21)));

        // Selecting the last row moves the list to its end, which must load the next page: the
        // total reaches 22, including the missing entry.
        list.setSelection(rows(list).size() - 1);
        TestEnv.waitFor(() -> rows(list).size() == 22);
        assertTrue(rows(list).contains(tagged.get(21)));

        // a refresh that replaces the stored list (an hour later) starts paging again at page 2
        list.setSelection(0);
        // Writing 0 under dsx_last_get_topic_list_time_3 makes the refresh replace the stored
        // list. The list drops back to 20 rows, and reaching its end must load 22 again, so paging
        // starts over.
        PrefsUtils.putLong("dsx_last_get_topic_list_time_3", 0);
        Screens.pullToRefresh(page.findViewById(R.id.swipe_list));
        TestEnv.waitFor(() -> rows(list).size() == 20);
        list.setSelection(rows(list).size() - 1);
        TestEnv.waitFor(() -> rows(list).size() == 22);
    }

    /** Logging in while home is shown brings the user's tags as tabs; the lists keep their answers. */
    @Test
    public void afterLoggingInTheHomeListsStillShowAnswers() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        // Screens.topicList with tag id "-1" gives the hot list. It must hold rows before the
        // login and again after it.
        assertFalse(rows(Screens.topicList(home, "-1")).isEmpty());
        TestEnv.logIn("13800000001");
        // The test waits for a second tag/nav call after the login, then settles, so that any
        // rebuilt tabs exist before the list is read.
        TestEnv.waitFor(() -> ApiServer.calls("tag/nav") == 2);
        TestEnv.settle();
        assertFalse(rows(Screens.topicList(home, "-1")).isEmpty());
    }

    /** Logging out empties the local tables: the home lists load their answers again, for no one. */
    @Test
    public void afterLoggingOutTheHomeListsShowAnswersAgain() {
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        assertFalse(rows(Screens.topicList(home, "-1")).isEmpty());

        // Logs out the way a user does: the mine tab, then settings, exit and its confirmation. It
        // waits for settings to finish before checking the session is gone.
        TestEnv.tap(home.findViewById(R.id.home_tab_mine));
        TestEnv.tap(home.findViewById(R.id.mine_navbar_setting));
        MineSetHome settings = TestEnv.openNext();
        TestEnv.tap(settings.findViewById(R.id.mine_set_exit));
        TestEnv.confirm();
        TestEnv.waitFor(settings::isFinishing);
        assertFalse(UserManager.getInstance().isLoggedIn());

        TestEnv.tap(home.findViewById(R.id.home_tab_home));
        // the hot list (the page on show, made again if the new tags rebuilt the tabs) shows
        // answers again, without a pull to refresh
        assertFalse(rows(Screens.topicList(home, "-1")).isEmpty());
    }

    /** Selects the tab of this tag name; returns the view of its topic list. */
    private static View selectTab(Activity home, String name) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Searching by name starts only once more than one tab exists.
        TestEnv.waitFor(() -> tabs.getTabCount() > 1);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            DsxTag tag = (DsxTag) tabs.getTabAt(i).getTag();
            if (name.equals(tag.tag_name)) {
                tabs.getTabAt(i).select();
                TestEnv.settle();
                // The tag's list sits two fragment levels down, HomeFragment and then its
                // children. The list is matched by tag_id from the fragment's "tag" argument, not
                // by the tab's position.
                for (Fragment home2 : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
                    if (home2 instanceof HomeFragment) {
                        for (Fragment f : home2.getChildFragmentManager().getFragments()) {
                            DsxTag shown = (DsxTag) f.getArguments().getSerializable("tag");
                            if (f instanceof TopicListFragment && tag.tag_id.equals(shown.tag_id)) {
                                return f.getView();
                            }
                        }
                    }
                }
            }
        }
        // Reached when no tab has this name or no child list fragment has its tag_id; the test
        // fails with the name in the message.
        throw new AssertionError("no tab " + name);
    }

    /** The answers' contents the server holds under a tag, newest first. */
    private static List<String> contentsTagged(String tagId) {
        // Keeps the articles whose tags hold tagId (Screens.holds decides this) and that are not
        // marked deleted=1. It then sorts them by descending time; optLong turns a missing time
        // into 0, so such articles sort last.
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject a : ApiServer.records("articles")) {
            if (Screens.holds(a, "tags", tagId) && a.optInt("deleted") != 1) {
                all.add(a);
            }
        }
        all.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        List<String> out = new ArrayList<>();
        for (JSONObject a : all) {
            out.add(a.optString("content"));
        }
        return out;
    }

    /** The contents of the rows the list holds (shown or scrolled away). */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Walks every adapter item, whether on screen or scrolled away, and skips items that are
        // not Cursors.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor) {
                out.add(((Cursor) item).getString(((Cursor) item).getColumnIndex("content")));
            }
        }
        return out;
    }

    private static boolean shows(View page, String text) {
        return TestEnv.texts(page.findViewById(R.id.page_list)).contains(text);
    }

    private static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns; null means nothing has been
        // started since the last read.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Builds the tag object a posted answer carries: the given tag_id with type 0.
     */
    private static JSONObject tag(String id) {
        JSONObject tag = new JSONObject();
        put(tag, "tag_id", id);
        put(tag, "type", 0);
        return tag;
    }

    /**
     * Wraps JSONObject.put so the builders above need no checked exception; a value put rejects,
     * such as a non-finite double, surfaces as IllegalArgumentException.
     */
    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
