/*
 * Robolectric tests for the notice centre's four sub-lists: likes, new fans, new answers under a
 * followed tag, and new answers under a followed topic. Each test opens the notice centre through
 * MessageTestSteps, taps a notice by id to start its list screen, and waits until that list's rows
 * have loaded from ApiServer. Where possible, expected texts are read from ApiServer's own
 * records, such as article content and praise arrays, instead of being written out. setUp starts
 * the server and tearDown logs the user out after each test.
 */
package com.obrodor.dsx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.message.DsxMessageActivity;
import com.obrodor.dsx.session.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeListsTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /**
     * The notice centre's likes, new fans, new answers under a followed tag and under a
     * followed topic each list what their notice is about, and each loads again on a new log-in.
     */
    @Test
    public void eachListShowsItsNoticeAndLoadsAgainOnLogIn() {
        DsxMessageActivity notices = MessageTestSteps.openNoticeCentre();
        // Each tap is followed at once by openNext, so each Activity variable holds the screen
        // that its own notice started; the single notice centre stays open for all four taps.
        MessageTestSteps.tapNotice(notices, "4001");
        Activity likes = TestEnv.openNext();
        MessageTestSteps.tapNotice(notices, "4003");
        Activity fans = TestEnv.openNext();
        MessageTestSteps.tapNotice(notices, "4005");
        Activity tagAnswers = TestEnv.openNext();
        MessageTestSteps.tapNotice(notices, "4004");
        Activity topicAnswers = TestEnv.openNext();
        List<ListView> lists = Arrays.asList(likes.findViewById(R.id.dsx_like_list),
                fans.findViewById(R.id.dsx_new_follower_list), tagAnswers.findViewById(R.id.dsx_new_tag_list),
                topicAnswers.findViewById(R.id.dsx_new_topic_list));
        // Expected row counts, in the same order as lists: 3 likes, 2 fans, 2 tag answers and 2
        // topic answers. Index i pairs lists.get(i) with rows[i].
        int[] rows = {3, 2, 2, 2};
        for (int i = 0; i < rows.length; i++) {
            MessageTestSteps.awaitRows(lists.get(i), rows[i]);
        }
        assertShows(likes, "李四", "王五", "孙七");
        assertShows(fans, "王五", "李四");
        // Answer texts are looked up by article id in ApiServer, so these checks follow whatever
        // content the server holds.
        assertShows(tagAnswers, content("2004"), content("2012"));
        assertShows(topicAnswers, content("2007"), content("2008"));

        // Logging out empties the lists' tables; the next log-in loads each list again.
        UserManager.getInstance().logout();
        // A ListView's getCount includes footer views, so a list counts as empty when its count
        // equals its footer count; for example, one footer and no rows gives 1 == 1.
        TestEnv.waitFor(() -> lists.stream().allMatch(l -> l.getCount() == l.getFooterViewsCount()));
        TestEnv.logIn("13800000001");
        for (int i = 0; i < rows.length; i++) {
            MessageTestSteps.awaitRows(lists.get(i), rows[i]);
        }
        // After the reload, only the fans list is checked for content; the other lists are checked
        // by row count alone.
        assertShows(fans, "王五", "李四");
    }

    /** A like on an answer under a followed tag shows, and a second tap takes it back. */
    @Test
    public void anAnswerUnderAFollowedTagIsLikedThenUnliked() {
        DsxMessageActivity notices = MessageTestSteps.openNoticeCentre();
        MessageTestSteps.tapNotice(notices, "4005");
        Activity tagAnswers = TestEnv.openNext();
        ListView list = tagAnswers.findViewById(R.id.dsx_new_tag_list);
        MessageTestSteps.awaitRows(list, 2);

        // The row is looked up again before each tap and each read, so the test always uses the
        // view the list currently shows.
        TestEnv.tap(row(list, content("2004")).findViewById(R.id.like_layout));
        // The like reaches the server asynchronously, so the test polls the praise array; settle
        // then lets the UI redraw before the count is read.
        TestEnv.waitFor(() -> praisers("2004").contains("100001"));
        TestEnv.settle();
        assertEquals("1", ((TextView) row(list, content("2004")).findViewById(R.id.article_good)).getText().toString());

        TestEnv.tap(row(list, content("2004")).findViewById(R.id.like_layout));
        TestEnv.waitFor(() -> !praisers("2004").contains("100001"));
        TestEnv.settle();
        // After the unlike, the counter shows the like label instead of a number.
        assertEquals("赞", ((TextView) row(list, content("2004")).findViewById(R.id.article_good)).getText().toString());
    }

    /**
     * Gives the article's praise array as JSON text, so contains matches a uuid as a substring.
     * The record is expected to have a praise array.
     */
    private static String praisers(String articleId) {
        return ApiServer.record("articles", articleId).optJSONArray("praise").toString();
    }

    /**
     * Scans only the rows currently on screen and matches them by their topic_article text.
     * Children without that view are skipped, and if no row matches, the test fails with an
     * AssertionError.
     */
    private static View row(ListView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.topic_article);
            if (text != null && content.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + content);
    }

    private static String content(String articleId) {
        return ApiServer.record("articles", articleId).optString("content");
    }

    /**
     * Takes one snapshot of every text on the screen and checks each expected text against it. The
     * failure message lists all the texts that were shown.
     */
    private static void assertShows(Activity screen, String... texts) {
        List<String> shown = TestEnv.texts(screen);
        for (String text : texts) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
    }
}
