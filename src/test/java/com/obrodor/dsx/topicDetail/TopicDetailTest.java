/*
 * Reaches a topic's page from the home hot list, through that topic's answer and its all-answers
 * row. It checks the header's answer and follower counts, following the topic, and that each
 * answer row opens its answer. It also checks that the asker can delete the topic, after which the
 * answer screen below drops it, and that a follow which failed after a server reset works after
 * logging in again. The expected values come from the ApiServer's records through answers and
 * followers. The article field keeps the answer screen from the last openTopic, so the delete test
 * can check it afterwards.
 */
package com.obrodor.dsx.topicDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.article.Screens;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/** A topic's page: its answers, follow, delete one's own topic (editing it: publish/PubTopicTest). */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

    /** 赵六 follows none of the topics but 1004. */
    private static final String PHONE = "13800000004";
    /**
     * The user id that PHONE logs in as, used to look up that user's stored follows.
     */
    private static final String ME = "100004";

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** The answer screen the topic was opened from. */
    private DsxArticleDetailActivity article;

    /** From the home hot list: the answer of this topic, then its "all answers" link. */
    private DsxTopicDetailActivity openTopic(String topicId) {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        String title = ApiServer.record("topics", topicId).optString("topic");
        // "-1" selects the home hot list, and the row is found by the topic's title.
        Screens.tapRow(Screens.topicList(home, "-1"), title);
        DsxArticleDetailActivity from = TestEnv.openNext();
        // The answer screen is kept in a field so that, after a deletion, the test can check what
        // it still shows.
        article = from;
        TestEnv.waitFor(() -> Screens.articleTexts(from).contains(title));
        // The all-answers row of the answer screen opens the topic page.
        TestEnv.tap(Screens.articleRow(from, R.id.topic_answers, null));
        DsxTopicDetailActivity topic = TestEnv.openNext();
        // The topic page is ready only once it shows the content of every live answer, deleted
        // ones excluded by answers.
        for (JSONObject answer : answers(topicId)) {
            TestEnv.waitFor(() -> TestEnv.texts(topic).contains(answer.optString("content")));
        }
        return topic;
    }

    @Test
    public void aTopicShowsItsAnswersIsFollowedAndOpensAnAnswer() {
        TestEnv.logIn(PHONE);
        DsxTopicDetailActivity topic = openTopic("1001");
        List<JSONObject> answers = answers("1001");
        int followers = followers("1001");
        // The header uses the count of live answers and followers; for example, 2 answers and 3
        // followers give that string formatted with 2 and 3.
        assertTrue(TestEnv.texts(topic).contains(topic.getString(R.string.answer_title_count, answers.size(), followers)));

        // ME does not follow 1001 at the start, so this tap follows it and the header's follower
        // count rises by one.
        TestEnv.tap(topic.findViewById(R.id.add_attention));
        assertTrue(Screens.holds(Screens.user(ME), "follow_topics", "1001"));
        assertEquals(topic.getString(R.string.attentioned), ((TextView) topic.findViewById(R.id.add_attention)).getText().toString());
        assertTrue(TestEnv.texts(topic).contains(topic.getString(R.string.answer_title_count, answers.size(), followers + 1)));

        // Each answer row opens that answer (the list starts with a header row).
        for (JSONObject answer : answers) {
            Screens.tapRow((ListView) topic.findViewById(R.id.page_list), answer.optString("content"));
            // Each tap starts one activity, and getNextStartedActivity takes it from the queue, so
            // every answer is checked against its own intent.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DsxArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(answer.optString("article_id"), opened.getStringExtra("article_id"));
        }
    }

    @Test
    public void theAskerDeletesTheTopic() {
        TestEnv.logIn("13800000001");
        // This user asked topic 1003, so the page offers the delete button.
        DsxTopicDetailActivity topic = openTopic("1003");
        String title = ApiServer.record("topics", "1003").optString("topic");

        TestEnv.tap(topic.findViewById(R.id.tag_def_share));
        TestEnv.tap(topic.findViewById(R.id.bottomDeleteBtn));
        // The delete only happens once the dialog is confirmed.
        TestEnv.confirm();

        // The topic is not removed from the store: its deleted field is set to 1.
        assertEquals(1, ApiServer.record("topics", "1003").optInt("deleted"));
        assertTrue(topic.isFinishing());
        assertEquals(topic.getString(R.string.delete_topic_toast), TestEnv.latestToast());
        // The answer screen below hears of it and drops the topic.
        assertFalse(Screens.articleTexts(article).contains(title));
    }

    @Test
    public void afterAFailedFollowTheTopicCanStillBeFollowed() {
        TestEnv.logIn(PHONE);
        DsxTopicDetailActivity topic = openTopic("1001");
        // The server restarts, which ends every session: the follow fails (4001).
        ApiServer.reset();
        TestEnv.tap(topic.findViewById(R.id.add_attention));
        // The failed follow leaves the stored follows unchanged.
        assertFalse(Screens.holds(Screens.user(ME), "follow_topics", "1001"));

        // Logging in again starts a new session, so the same button now goes through.
        TestEnv.logIn(PHONE);
        TestEnv.tap(topic.findViewById(R.id.add_attention));
        assertTrue(Screens.holds(Screens.user(ME), "follow_topics", "1001"));
        // The label must show followed, so the failed attempt did not leave the button stuck.
        assertEquals(topic.getString(R.string.attentioned), ((TextView) topic.findViewById(R.id.add_attention)).getText().toString());
    }

    /** The topic's live answers in the store. */
    private static List<JSONObject> answers(String topicId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : ApiServer.records("articles")) {
            // optInt gives 0 when "deleted" is absent, so an article without the field counts as
            // live.
            if (topicId.equals(a.optString("topic_id")) && a.optInt("deleted") != 1) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * Counts the users whose follow_topics hold the topic. It gives 0 when no user follows it.
     */
    private static int followers(String topicId) {
        int n = 0;
        for (JSONObject u : ApiServer.records("users")) {
            n += Screens.holds(u, "follow_topics", topicId) ? 1 : 0;
        }
        return n;
    }
}
