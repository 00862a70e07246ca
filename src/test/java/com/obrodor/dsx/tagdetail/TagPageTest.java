/*
 * Opens a tag's page by tapping the tag chip on the first answer of the home hot list. It checks
 * that the page shows every stored answer carrying the tag, and the answer and follower counts,
 * through an unfollow and a new follow. Logged out, tapping follow must open the login screen and
 * must make no follow call. The expected counts are worked out from the ApiServer's records rather
 * than fixed, so they follow the data.
 */
package com.obrodor.dsx.tagdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.article.Screens;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.tagdetail.DsxTagTopicDetailActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

/** A tag's page: its answers, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class TagPageTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** Taps the first tag chip of the first answer in the home hot list; returns the tag's page. */
    private static DsxTagTopicDetailActivity openFirstTag(String[] tagId) {
        // tagId is a one-element array used as an out-parameter, because the method returns the
        // page and the caller also needs the tag's id.
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        ListView hot = Screens.topicList(home, "-1");
        // Each item of the hot list's adapter is a Cursor row. Its article_id leads to the
        // answer's record, whose first tag is the tag that gets opened.
        Cursor first = (Cursor) hot.getAdapter().getItem(0);
        JSONObject answer = Screens.article(first.getString(first.getColumnIndex("article_id")));
        tagId[0] = answer.optJSONArray("tags").optString(0);
        String name = ApiServer.record("tags", tagId[0]).optString("tag_name");
        ViewGroup chips = hot.getChildAt(0).findViewById(R.id.tags_layout);
        // The chip is chosen by the tag's name rather than its position. Every chip showing that
        // name is tapped, and if none matches, openNext finds no page.
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (TestEnv.withText(chips.getChildAt(i), name) != null) {
                TestEnv.tap(chips.getChildAt(i));
            }
        }
        DsxTagTopicDetailActivity page = TestEnv.openNext();
        // The page counts as loaded once the tag's name is on screen.
        TestEnv.waitFor(() -> TestEnv.texts(page).contains(name));
        return page;
    }

    @Test
    public void aTagPageShowsItsAnswersAndIsUnfollowedAndFollowedAgain() {
        TestEnv.logIn("13800000001");
        String[] tag = new String[1];
        DsxTagTopicDetailActivity page = openFirstTag(tag);
        // User 100001 already follows this tag, so the first tap on follow unfollows it.
        assertTrue(Screens.holds(Screens.user("100001"), "follow_tags", tag[0]));
        int answers = 0;
        // Each stored article whose tags hold this tag is counted, and the test waits until its
        // content is shown on the page.
        for (JSONObject a : ApiServer.records("articles")) {
            if (Screens.holds(a, "tags", tag[0])) {
                answers++;
                TestEnv.waitFor(() -> TestEnv.texts(page).contains(a.optString("content")));
            }
        }
        // The followers are counted from the stored users, and this count includes the logged-in
        // user.
        int followers = followers(tag[0]);
        TextView follow = page.findViewById(R.id.tag_follow_text);
        TextView counts = page.findViewById(R.id.tag_def_number);
        // The counts line is the same format string filled with the answers and the followers. For
        // example, with 4 answers and 3 followers, it reads as that string formatted with 4 and 3.
        assertEquals(page.getString(R.string.topic_tag_article_count, answers, followers), counts.getText().toString());
        assertEquals(page.getString(R.string.attentioned), follow.getText().toString());

        // The first tap unfollows: the user's stored follow_tags drops the tag, the label changes,
        // and the follower count goes down by one, e.g. from 3 to 2.
        TestEnv.tap(page.findViewById(R.id.tag_def_follow));
        assertFalse(Screens.holds(Screens.user("100001"), "follow_tags", tag[0]));
        assertEquals(page.getString(R.string.attention), follow.getText().toString());
        assertEquals(page.getString(R.string.topic_tag_article_count, answers, followers - 1), counts.getText().toString());

        // A second tap follows again and brings both the label and the count back to where they
        // started.
        TestEnv.tap(page.findViewById(R.id.tag_def_follow));
        assertTrue(Screens.holds(Screens.user("100001"), "follow_tags", tag[0]));
        assertEquals(page.getString(R.string.attentioned), follow.getText().toString());
        assertEquals(page.getString(R.string.topic_tag_article_count, answers, followers), counts.getText().toString());
    }

    @Test
    public void followingWhenLoggedOutOpensTheLogin() {
        String[] tag = new String[1];
        DsxTagTopicDetailActivity page = openFirstTag(tag);

        TestEnv.tap(page.findViewById(R.id.tag_def_follow));

        assertEquals(LoginActivity.class.getName(), TestEnv.startedScreen());
        // No request to tag/follow may reach the server when no one is logged in.
        assertEquals(0, ApiServer.calls("tag/follow"));
    }

    /**
     * Counts the users whose follow_tags hold the tag. It returns 0 when no user follows it.
     */
    private static int followers(String tagId) {
        int n = 0;
        for (JSONObject u : ApiServer.records("users")) {
            n += Screens.holds(u, "follow_tags", tagId) ? 1 : 0;
        }
        return n;
    }
}
