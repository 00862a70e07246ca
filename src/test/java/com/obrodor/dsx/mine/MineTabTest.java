/*
 * Robolectric tests for the home screen's mine tab. Logged out, the tab shows UnloginMineFragment;
 * logged in, it shows MineFragment with a header of name, counts and tags above four tabs for
 * answers, asks, praises and follows. Most tests log in, open the tab with openMineTab, switch
 * tabs with settle in between, and read texts from each page fragment found through
 * Screens.fragment; the effects of taps are then checked against ApiServer's records. The
 * own-profile screen reached from a home answer is tested on the same tabs. setUp starts the
 * server and tearDown logs the user out.
 */
package com.obrodor.dsx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.api.UserApi;
import com.obrodor.dsx.beans.DsxNameAndAvatarResultBean;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.modules.mine.DsxMineProfileActivity;
import com.obrodor.dsx.modules.mine.MineAnswerFragment;
import com.obrodor.dsx.modules.mine.MineNewFeedActivity;
import com.obrodor.dsx.modules.mine.MineAskFragment;
import com.obrodor.dsx.modules.mine.MineFollowTagFragment;
import com.obrodor.dsx.modules.mine.MineFollowTopicFragment;
import com.obrodor.dsx.modules.mine.MineFragment;
import com.obrodor.dsx.modules.mine.MinePraiseFragment;
import com.obrodor.dsx.modules.mine.UnloginMineFragment;
import com.obrodor.dsx.modules.mine.set.MineSetHome;
import com.obrodor.dsx.modules.tagdetail.DsxTagTopicDetailActivity;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apistub.ApiServer;

/** The mine tab, logged out and logged in, with its header and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** Starts the app, taps the mine tab and gives the home screen. */
    static FragmentActivity openMineTab() {
        // Starts home with a main intent and taps the mine tab. The page shown depends on the
        // current session, so callers that need MineFragment must log in first.
        FragmentActivity home = (FragmentActivity) TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.tap(home.findViewById(R.id.home_tab_mine));
        return home;
    }

    /** Logs a new user in and names it, as the name-and-avatar screen does after a first login. */
    static void logInNewUser(String phone, String name) {
        TestEnv.logIn(phone);
        // One Reply is passed as both listeners of saveUserInfo. await waits for the answer, and
        // code 0 is required before bean.data is read.
        TestEnv.Reply<DsxNameAndAvatarResultBean> saved = new TestEnv.Reply<>();
        TestEnv.send(UserApi.saveUserInfo(name, "/upload/avatar/new.png", null, saved, saved));
        assertEquals(0, saved.await().code);
        // The reply's name and avatar are copied into the session's user and stored back with
        // setUserInfo, so the mine tab shows the new name.
        UserInfo info = UserManager.getInstance().getUserInfo();
        info.name = saved.bean.data.name;
        info.avatar = saved.bean.data.avatar;
        UserManager.getInstance().setUserInfo(info);
    }

    /**
     * Returns the count text of the tab at index, or an empty string while the count view is
     * hidden; a visible count of 3 gives "3".
     */
    static String tabCount(TabLayout tabs, int index) {
        TextView count = tabs.getTabAt(index).getCustomView().findViewById(R.id.mine_tab_item_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void loggedOutTabShowsTheUpdateBadgeAndLeadsToLoginAndSettings() {
        // the installed app is older than the version the server offers
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The version is lowered through Robolectric's package manager shadow before openMineTab
        // runs, so the tab sees 0.9.0 when it opens.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        info.versionName = "0.9.0";
        FragmentActivity home = openMineTab();
        View page = Screens.fragment(home, UnloginMineFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_badge).getVisibility());

        // clearStarted empties the record of started screens, so startedScreen reports only what
        // the next tap starts.
        Screens.clearStarted();
        TestEnv.tap(page.findViewById(R.id.mine_unlogin_btn));
        assertEquals(LoginActivity.class.getName(), TestEnv.startedScreen());

        Screens.clearStarted();
        TestEnv.tap(page.findViewById(R.id.mine_navbar_setting));
        assertEquals(MineSetHome.class.getName(), TestEnv.startedScreen());

        Screens.clearStarted();
        TestEnv.tap(page.findViewById(R.id.mine_navbar_message));
        // The message entry needs a session, so when logged out it also leads to the log-in
        // screen.
        assertEquals(LoginActivity.class.getName(), TestEnv.startedScreen());

        // customer service is the feedback SDK's own screen (its stand-in shows none)
        Screens.clearStarted();
        TestEnv.tap(page.findViewById(R.id.mine_navbar_customerService));
        assertNull(TestEnv.startedScreen());
    }

    @Test
    public void afterLoggingInTheTabShowsTheUser() {
        FragmentActivity home = openMineTab();
        // The log-in button only starts LoginActivity; the session itself comes from
        // TestEnv.logIn.
        TestEnv.tap(Screens.fragment(home, UnloginMineFragment.class).getView().findViewById(R.id.mine_unlogin_btn));
        TestEnv.logIn("13800000001");
        // back on home, the mine tab is shown again
        TestEnv.tap(home.findViewById(R.id.home_tab_home));
        TestEnv.tap(home.findViewById(R.id.home_tab_mine));
        // With a session, the mine tab now holds MineFragment in place of the logged-out page.
        View page = Screens.fragment(home, MineFragment.class).getView();
        assertEquals("张三", ((TextView) page.findViewById(R.id.mine_topview_name)).getText().toString());
    }

    @Test
    public void loggedInTabShowsHeaderCountsAndTheFourTabs() {
        TestEnv.logIn("13800000001");
        FragmentActivity home = openMineTab();
        View page = Screens.fragment(home, MineFragment.class).getView();
        assertEquals("张三", ((TextView) page.findViewById(R.id.mine_topview_name)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.mine_follow_count)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.mine_fan_count)).getText().toString());
        // The message count badge is shown for this user.
        assertEquals(View.VISIBLE, page.findViewById(R.id.mine_navbar_message_count).getVisibility());
        List<String> header = TestEnv.texts(page.findViewById(R.id.mine_tags_view));
        assertTrue(header.toString(), header.contains("产品经理"));

        TabLayout tabs = page.findViewById(R.id.mine_login_tabs);
        // Tab counts run in the order answers, asks, praises, follows. tabCount gives an empty
        // string for a hidden count, so each of these must be visible.
        assertEquals("3", tabCount(tabs, 0));
        assertEquals("1", tabCount(tabs, 1));
        assertEquals("3", tabCount(tabs, 2));
        assertEquals("7", tabCount(tabs, 3)); // 2 topics and 5 tags followed

        List<String> answers = TestEnv.texts(Screens.fragment(home, MineAnswerFragment.class).getView());
        assertTrue(answers.toString(), answers.contains("Java开发转行做产品经理可行吗？"));

        // A page loads when its tab is selected; settle lets its request finish before its texts
        // are read.
        tabs.getTabAt(1).select();
        TestEnv.settle();
        List<String> asks = TestEnv.texts(Screens.fragment(home, MineAskFragment.class).getView());
        assertTrue(asks.toString(), asks.contains("银行客户经理的薪资结构是怎样的？"));

        tabs.getTabAt(2).select();
        TestEnv.settle();
        List<String> praises = TestEnv.texts(Screens.fragment(home, MinePraiseFragment.class).getView());
        assertTrue(praises.toString(), praises.contains("新能源汽车行业未来三年前景如何？"));

        tabs.getTabAt(3).select();
        TestEnv.settle();
        List<String> topics = TestEnv.texts(Screens.fragment(home, MineFollowTopicFragment.class).getView());
        assertTrue(topics.toString(), topics.contains("话题(2)") && topics.contains("应届生如何准备产品经理面试？"));
        // The follow tab holds a topic sub-page and a tag sub-page, switched by tapping their
        // labels; each label carries its count in brackets.
        TestEnv.tap(TestEnv.withText(Screens.fragment(home, MineFollowTopicFragment.class).getView(), "标签(5)"));
        List<String> tags = TestEnv.texts(Screens.fragment(home, MineFollowTagFragment.class).getView());
        assertTrue(tags.toString(), tags.contains("星云电商"));
    }

    @Test
    public void praiseTabUnlikesAndLikesAgain() {
        TestEnv.logIn("13800000001");
        FragmentActivity home = openMineTab();
        TabLayout tabs = home.findViewById(R.id.mine_login_tabs);
        tabs.getTabAt(2).select();
        TestEnv.settle();
        ListView list = Screens.fragment(home, MinePraiseFragment.class).getView().findViewById(R.id.mine_praise_pageList);
        View row = list.getChildAt(0);
        String content = ((TextView) row.findViewById(R.id.topic_article)).getText().toString();
        // The article id is found by matching the row's content against ApiServer's articles, with
        // the last match winning; assertNotNull fails the test when nothing matches.
        String articleId = null;
        for (JSONObject a : ApiServer.records("articles")) {
            if (content.equals(a.optString("content"))) {
                articleId = a.optString("article_id");
            }
        }
        assertNotNull(articleId);

        TestEnv.tap(row.findViewById(R.id.like_layout));
        // The unlike on the praise tab is applied at once: the user's uuid leaves the praise
        // array, and the tab count drops from 3 to 2.
        assertFalse(ApiServer.record("articles", articleId).optJSONArray("praise").toString().contains("100001"));
        assertEquals("2", tabCount(tabs, 2));

        // The first row is fetched again because the list may have redrawn. Liking again restores
        // the uuid and brings the count back to 3.
        TestEnv.tap(list.getChildAt(0).findViewById(R.id.like_layout));
        assertTrue(ApiServer.record("articles", articleId).optJSONArray("praise").toString().contains("100001"));
        assertEquals("3", tabCount(tabs, 2));
    }

    @Test
    public void offlinePraiseTabShowsTheCachedPraisedAnswers() {
        TestEnv.logIn("13800000001");
        FragmentActivity home = openMineTab(); // the home lists have filled the article cache
        // With the server stopped, the praise tab can only fill from data loaded earlier.
        ApiServer.stop();
        TabLayout tabs = home.findViewById(R.id.mine_login_tabs);
        tabs.getTabAt(2).select();
        TestEnv.settle();
        ListView list = Screens.fragment(home, MinePraiseFragment.class).getView().findViewById(R.id.mine_praise_pageList);
        assertTrue(list.getChildCount() > 0);
        // Every shown row whose content matches an article in ApiServer must be one the user
        // praised; rows that match no article are not checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            String content = ((TextView) list.getChildAt(i).findViewById(R.id.topic_article)).getText().toString();
            for (JSONObject a : ApiServer.records("articles")) {
                if (content.equals(a.optString("content"))) {
                    assertTrue(content, a.optJSONArray("praise").toString().contains("100001"));
                }
            }
        }
    }

    @Test
    public void unfollowingATopicIsCountedOnTheFollowTab() {
        TestEnv.logIn("13800000001");
        FragmentActivity home = openMineTab();
        TabLayout tabs = home.findViewById(R.id.mine_login_tabs);
        tabs.getTabAt(3).select();
        TestEnv.settle();
        View topicPage = Screens.fragment(home, MineFollowTopicFragment.class).getView();
        ListView list = topicPage.findViewById(R.id.follow_topic_list);
        // The row's item_menu sits two parents above the topic title.
        View row = (View) TestEnv.withText(list, "应届生如何准备产品经理面试？").getParent().getParent();
        TestEnv.tap(row.findViewById(R.id.item_menu));
        // The cancel-follow action is looked up from the activity rather than the row, because the
        // tapped menu shows it outside the list.
        TestEnv.tap(home.findViewById(R.id.menu_cancel_follow_action));

        // The topic must be gone from follow_topics and from the list, and the topic label drops
        // from 2 to 1.
        assertFalse(ApiServer.record("users", "100001").optJSONArray("follow_topics").toString().contains("1001"));
        assertNull(TestEnv.withText(list, "应届生如何准备产品经理面试？"));
        assertNotNull(TestEnv.withText(topicPage, "话题(1)"));
        // the tag tab loads the totals afresh and hands them to the whole page
        TestEnv.tap(TestEnv.withText(topicPage, "标签(5)"));
        // Seven follows minus the unfollowed topic gives 6.
        assertEquals("6", tabCount(tabs, 3));

        View tagPage = Screens.fragment(home, MineFollowTagFragment.class).getView();
        row = (View) TestEnv.withText(tagPage, "星云电商").getParent();
        // Climbs from the tag name to the first ancestor that holds an item_menu.
        while (row.findViewById(R.id.item_menu) == null) {
            row = (View) row.getParent();
        }
        TestEnv.tap(row.findViewById(R.id.item_menu));
        TestEnv.tap(home.findViewById(R.id.menu_cancel_follow_action));
        // The quotes around 101 make the match exact, so a longer id such as "1010" does not
        // satisfy it.
        assertFalse(ApiServer.record("users", "100001").optJSONArray("follow_tags").toString().contains("\"101\""));
        assertNull(TestEnv.withText(tagPage, "星云电商"));
        // The tag label drops from 5 to 4.
        assertNotNull(TestEnv.withText(tagPage, "标签(4)"));
    }

    @Test
    public void ownProfileOpensFromMyAnswerOnHome() {
        TestEnv.logIn("13800000001");
        FragmentActivity home = (FragmentActivity) TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        // Tapping the user's own name on a home answer opens DsxMineProfileActivity instead of the
        // other-person screen.
        TestEnv.tap(TestEnv.withText(home.getWindow().getDecorView(), "张三"));
        FragmentActivity profile = TestEnv.openNext();
        assertTrue(profile instanceof DsxMineProfileActivity);
        assertEquals("张三", TestEnv.texts(profile.findViewById(R.id.mine_topview_name)).get(0));
        assertEquals("2", TestEnv.texts(profile.findViewById(R.id.mine_follow_count)).get(0));
        TabLayout tabs = profile.findViewById(R.id.mine_login_tabs);
        assertEquals("3", tabCount(tabs, 0));
        assertEquals("7", tabCount(tabs, 3));
        List<String> answers = TestEnv.texts(Screens.fragment(profile, MineAnswerFragment.class).getView());
        assertTrue(answers.toString(), answers.contains("Java开发转行做产品经理可行吗？"));
        TestEnv.tap(profile.findViewById(R.id.mine_navbar_back));
        // The back button finishes the own-profile screen.
        assertTrue(profile.isFinishing());
    }

    /** On the own-profile screen too, an unfollow on the follow tab reaches the tab's count. */
    @Test
    public void ownProfileCountsAnUnfollowOnItsFollowTab() {
        TestEnv.logIn("13800000001");
        FragmentActivity home = (FragmentActivity) TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.tap(TestEnv.withText(home.getWindow().getDecorView(), "张三"));
        FragmentActivity profile = TestEnv.openNext();
        TabLayout tabs = profile.findViewById(R.id.mine_login_tabs);
        tabs.getTabAt(3).select();
        TestEnv.settle();
        View topicPage = Screens.fragment(profile, MineFollowTopicFragment.class).getView();
        View row = (View) TestEnv.withText(topicPage, "应届生如何准备产品经理面试？").getParent().getParent();
        TestEnv.tap(row.findViewById(R.id.item_menu));
        TestEnv.tap(profile.findViewById(R.id.menu_cancel_follow_action));
        // On the profile screen as well, the topic label drops to 1 right after the unfollow.
        assertNotNull(TestEnv.withText(topicPage, "话题(1)"));
        // the tag tab loads the totals afresh and hands them to the whole page
        TestEnv.tap(TestEnv.withText(topicPage, "标签(5)"));
        // Seven minus one gives 6 on the profile's own TabLayout.
        assertEquals("6", tabCount(tabs, 3));
    }

    @Test
    public void newFeedsBannerOpensTheAnswersOfPeopleFollowed() {
        TestEnv.logIn("13800000001"); // follows 李四 and 王五
        FragmentActivity home = openMineTab();
        TabLayout tabs = home.findViewById(R.id.mine_login_tabs);
        tabs.getTabAt(3).select();
        TestEnv.settle();
        View banner = home.findViewById(R.id.follow_new_data);
        // The new-feeds banner on the follow tab is shown for this user.
        assertEquals(View.VISIBLE, banner.getVisibility());
        TestEnv.tap(banner);
        FragmentActivity feeds = TestEnv.openNext();
        assertTrue(feeds instanceof MineNewFeedActivity);
        ListView list = feeds.findViewById(R.id.new_feeds_list);
        assertTrue(list.getChildCount() > 0);
        // Only DsxTopicArticle items are checked, and each must belong to one of the two followed
        // uuids, 100002 or 100003.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof DsxTopicArticle) {
                String uuid = ((DsxTopicArticle) item).uuid;
                assertTrue(uuid, "100002".equals(uuid) || "100003".equals(uuid));
            }
        }
        DsxTopicArticle first = (DsxTopicArticle) list.getItemAtPosition(0);
        Screens.clearStarted();
        // The clock is moved 1100 ms forward before the item click, as it is before the
        // recommended-topic click below.
        TestEnv.advance(1100);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(DsxArticleDetailActivity.class.getName(), TestEnv.startedScreen());
        // The article detail screen receives the first item's article_id as an extra.
        assertEquals(first.article_id, Screens.started().getStringExtra("article_id"));
    }

    @Test
    public void emptyTabsOfANewUserShowPlaceholdersAndRecommendations() {
        // A freshly named user has no answers, asks, praises or follows, so each tab shows its
        // empty state.
        logInNewUser("13900000009", "新同学");
        FragmentActivity home = openMineTab();
        View answers = Screens.fragment(home, MineAnswerFragment.class).getView();
        List<String> texts = TestEnv.texts(answers);
        assertTrue(texts.toString(), texts.contains("还没有回答过问题"));
        assertTrue(texts.toString(), texts.contains("推荐话题"));
        ListView list = answers.findViewById(R.id.mine_answer_pageList);
        // Position 1 is taken as the first recommended topic row, and performItemClick is given
        // the same position.
        View row = list.getChildAt(1);
        String title = ((TextView) row.findViewById(R.id.mine_recommend_topic_name)).getText().toString();
        String topicId = null;
        for (JSONObject t : ApiServer.records("topics")) {
            if (title.equals(t.optString("topic"))) {
                topicId = t.optString("topic_id");
            }
        }
        assertNotNull(title, topicId);
        Screens.clearStarted();
        TestEnv.advance(1100);
        // The topic detail screen must receive the id of the topic whose title the row shows.
        list.performItemClick(row, 1, 0);
        assertEquals(DsxTopicDetailActivity.class.getName(), TestEnv.startedScreen());
        assertEquals(topicId, Screens.started().getStringExtra("topic_id"));

        TabLayout tabs = home.findViewById(R.id.mine_login_tabs);
        tabs.getTabAt(1).select();
        TestEnv.settle();
        texts = TestEnv.texts(Screens.fragment(home, MineAskFragment.class).getView());
        assertTrue(texts.toString(), texts.contains("还没有提过问题"));
        tabs.getTabAt(2).select();
        TestEnv.settle();
        texts = TestEnv.texts(Screens.fragment(home, MinePraiseFragment.class).getView());
        assertTrue(texts.toString(), texts.contains("还没有赞过的回答"));
        tabs.getTabAt(3).select();
        TestEnv.settle();
        View topicPage = Screens.fragment(home, MineFollowTopicFragment.class).getView();
        texts = TestEnv.texts(topicPage);
        assertTrue(texts.toString(), texts.contains("话题(0)"));
        TextView follow = topicPage.findViewById(R.id.follow_btn);
        // Following a recommended topic changes the button text and adds exactly one entry to the
        // new user's follow_topics.
        TestEnv.tap(follow);
        assertEquals("已关注", follow.getText().toString());
        // The new user's uuid is read from the session, because it is assigned at log-in.
        String me = UserManager.getInstance().getUserInfo().uuid;
        assertEquals(1, ApiServer.record("users", me).optJSONArray("follow_topics").length());

        // With no tags followed, the tag sub-page shows a recommended tag, and tapping it opens
        // the tag detail with that tag's name.
        TestEnv.tap(TestEnv.withText(topicPage, "标签(0)"));
        View tagPage = Screens.fragment(home, MineFollowTagFragment.class).getView();
        TextView tag = tagPage.findViewById(R.id.recommend_tag_name);
        assertNotNull(TestEnv.texts(tagPage).toString(), tag);
        Screens.clearStarted();
        TestEnv.tap(tagPage.findViewById(R.id.recommend_tag_bg));
        assertEquals(DsxTagTopicDetailActivity.class.getName(), TestEnv.startedScreen());
        assertEquals(tag.getText().toString(), Screens.started().getStringExtra("tag_name"));
    }
}
