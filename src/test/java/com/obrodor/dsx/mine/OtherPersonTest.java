/*
 * Checks another user's profile as the logged-in user sees it, against the stub server's seeded
 * records. Each test starts the stub server first and logs out afterwards, and reaches the profile
 * through openWangWu. The header test compares header views and tab counts, then follows and
 * unfollows and checks the server's follow list. The tab test selects each tab in turn and
 * compares its rows with the server records for user 100003. The logged-out test checks that
 * tapping follow opens the log-in screen and sends no follow call.
 */
package com.obrodor.dsx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.conversation.ConversationActivity;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.otherPerson.OtherPersonAnswerFragment;
import com.obrodor.dsx.modules.otherPerson.OtherPersonAskFragment;
import com.obrodor.dsx.modules.otherPerson.OtherPersonFollowTagFragment;
import com.obrodor.dsx.modules.otherPerson.OtherPersonFollowTopicFragment;
import com.obrodor.dsx.modules.otherPerson.OtherPersonPraiseFragment;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiServer;

/** Another person's profile (王五, who follows 张三 back), opened from an answer on home. */
@RunWith(RobolectricTestRunner.class)
public class OtherPersonTest {

    @Before
    public void setUp() {
        // Runs before every test so that each test reads and changes its own copy of the server
        // records.
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        // UserManager is a single shared instance, so without this a session from one test would
        // carry into the next one.
        UserManager.getInstance().logout();
    }

    /**
     * Starts the app at its main screen and passes home and the author's name to
     * FollowFansListTest.openAuthor, which returns the opened profile.
     */
    private static FragmentActivity openWangWu() {
        FragmentActivity home = (FragmentActivity) TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        return FollowFansListTest.openAuthor(home, "王五");
    }

    private static boolean follows(String who, String whom) {
        // Reads the live follow_users array of user `who` from the stub server and matches `whom`
        // as a substring of its JSON text.
        return ApiServer.record("users", who).optJSONArray("follow_users").toString().contains(whom);
    }

    @Test
    public void profileShowsTheHeaderFollowsUnfollowsAndStartsAChat() {
        TestEnv.logIn("13800000001");
        FragmentActivity person = openWangWu();
        assertEquals("王五", TestEnv.texts(person.findViewById(R.id.mine_topview_name)).get(0));
        assertTrue(TestEnv.texts(person.findViewById(R.id.mine_tags_view)).contains("职业规划"));
        TabLayout tabs = person.findViewById(R.id.other_login_tabs);
        // Tabs in order are answers, asks, praises and follows, as the second test selects them.
        assertEquals("3", MineTabTest.tabCount(tabs, 0));
        assertEquals("1", MineTabTest.tabCount(tabs, 1));
        assertEquals("3", MineTabTest.tabCount(tabs, 2));
        assertEquals("5", MineTabTest.tabCount(tabs, 3)); // 2 topics and 3 tags followed
        // This view shows only while the two users follow each other.
        assertEquals(View.VISIBLE, person.findViewById(R.id.ll_each_other_follow).getVisibility());

        // Tapping the mutual-follow view unfollows, so the server drops 100003 from 100001's list,
        // the plain follow button comes back and the fans count drops from 1 to 0.
        TestEnv.tap(person.findViewById(R.id.ll_each_other_follow));
        assertFalse(follows("100001", "100003"));
        assertEquals(View.VISIBLE, person.findViewById(R.id.ll_not_follow).getVisibility());
        assertEquals("粉丝 0", TestEnv.texts(person.findViewById(R.id.ll_follow_my)).get(0));

        // Following again restores both the server record and the mutual view, and the count goes
        // back to 1.
        TestEnv.tap(person.findViewById(R.id.ll_not_follow));
        assertTrue(follows("100001", "100003"));
        assertEquals(View.VISIBLE, person.findViewById(R.id.ll_each_other_follow).getVisibility());
        assertEquals("粉丝 1", TestEnv.texts(person.findViewById(R.id.ll_follow_my)).get(0));

        // a chat with that person
        Screens.clearStarted();
        TestEnv.tap(person.findViewById(R.id.ll_conversation));
        assertEquals(ConversationActivity.class.getName(), TestEnv.startedScreen());
        // The chat screen gets the person's id and name as extras.
        assertEquals("100003", Screens.started().getStringExtra("uuid"));
        assertEquals("王五", Screens.started().getStringExtra("user_name"));
    }

    @Test
    public void theFourTabsShowThatPersonsAnswersAsksPraisesAndFollows() {
        TestEnv.logIn("13800000001");
        FragmentActivity person = openWangWu();
        List<String> answers = TestEnv.texts(Screens.fragment(person, OtherPersonAnswerFragment.class).getView());
        assertTrue(answers.toString(), answers.contains(ApiServer.record("articles", "2012").optString("content")));

        TabLayout tabs = person.findViewById(R.id.other_login_tabs);
        tabs.getTabAt(1).select();
        TestEnv.settle();
        List<String> asks = TestEnv.texts(Screens.fragment(person, OtherPersonAskFragment.class).getView());
        for (JSONObject t : ApiServer.records("topics")) {
            // Each seeded topic must appear in the asks tab exactly when its uuid is 100003; the
            // topic text is the failure message.
            assertEquals(t.optString("topic"), "100003".equals(t.optString("uuid")), asks.contains(t.optString("topic")));
        }

        tabs.getTabAt(2).select();
        TestEnv.settle();
        List<String> praises = TestEnv.texts(Screens.fragment(person, OtherPersonPraiseFragment.class).getView());
        int shown = 0;
        for (JSONObject a : ApiServer.records("articles")) {
            if (praises.contains(a.optString("content"))) {
                assertTrue(a.optString("article_id"), a.optJSONArray("praise").toString().contains("100003"));
                shown++;
            }
        }
        // The praises tab must show at least one article, and every shown article must list 100003
        // in its praise array.
        assertTrue(praises.toString(), shown > 0);

        tabs.getTabAt(3).select();
        TestEnv.settle();
        View topics = Screens.fragment(person, OtherPersonFollowTopicFragment.class).getView();
        assertTrue(TestEnv.texts(topics).toString(), TestEnv.texts(topics).contains("在电商公司工作加班多吗？"));
        // The follows tab opens on topics; tapping the tag heading switches it, and the tag
        // fragment is looked up only after that.
        TestEnv.tap(TestEnv.withText(topics, "标签(3)"));
        List<String> tags = TestEnv.texts(Screens.fragment(person, OtherPersonFollowTagFragment.class).getView());
        assertTrue(tags.toString(), tags.contains("Java开发工程师"));
    }

    @Test
    public void followingWhileLoggedOutAsksForLogin() {
        FragmentActivity person = openWangWu();
        assertEquals("王五", TestEnv.texts(person.findViewById(R.id.mine_topview_name)).get(0));
        Screens.clearStarted();
        TestEnv.tap(person.findViewById(R.id.ll_not_follow));
        assertEquals(LoginActivity.class.getName(), TestEnv.startedScreen());
        // The stub server counts calls per path, so zero proves nothing reached user/follow.
        assertEquals(0, ApiServer.calls("user/follow"));
    }
}
