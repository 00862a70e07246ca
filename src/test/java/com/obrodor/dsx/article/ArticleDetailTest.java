package com.obrodor.dsx.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/** An answer opened from the home list; like, follow its topic and author, page on; logged out. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    /** 赵六: has liked nothing of the hot answers and follows neither their topics nor authors. */
    static final String PHONE = "13800000004";
    static final String ME = "100004";

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** Starts the app and taps the first answer of the home hot list; returns its screen. */
    static DsxArticleDetailActivity openHottest(String[] articleId) {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        ListView hot = Screens.topicList(home, "-1");
        // The hot list's adapter hands out Cursor rows; the first row gives the article id and the
        // text that is tapped.
        Cursor first = (Cursor) hot.getAdapter().getItem(0);
        articleId[0] = first.getString(first.getColumnIndex("article_id"));
        Screens.tapRow(hot, first.getString(first.getColumnIndex("content")));
        DsxArticleDetailActivity article = TestEnv.openNext();
        TestEnv.waitFor(() -> Screens.articleTexts(article).contains(Screens.article(articleId[0]).optString("content")));
        return article;
    }

    @Test
    public void anAnswerFromHomeIsLikedItsTopicAndAuthorFollowedAndPullingPagesToTheNext() {
        TestEnv.logIn(PHONE);
        String[] id = new String[1];
        DsxArticleDetailActivity article = openHottest(id);
        JSONObject answer = Screens.article(id[0]);
        // The praise count before the like; after the like the label shows one more, e.g. 3
        // becomes 4.
        int praised = answer.optJSONArray("praise").length();

        TestEnv.tap(article.findViewById(R.id.article_like));
        assertTrue(Screens.holds(Screens.article(id[0]), "praise", ME));
        assertEquals(String.valueOf(praised + 1), ((TextView) article.findViewById(R.id.article_like_title)).getText().toString());

        TestEnv.tap(Screens.articleRow(article, R.id.add_attention, null));
        // Following from the answer stores its topic_id in the user's follow_topics.
        assertTrue(Screens.holds(Screens.user(ME), "follow_topics", answer.optString("topic_id")));
        assertEquals(article.getString(R.string.attentioned),
                ((TextView) Screens.articleRow(article, R.id.add_attention, null)).getText().toString());

        TestEnv.tap(Screens.articleRow(article, R.id.follow, null));
        assertTrue(Screens.holds(Screens.user(ME), "follow_users", answer.optString("uuid")));
        assertEquals(article.getString(R.string.attentioned),
                ((TextView) Screens.articleRow(article, R.id.follow, null)).getText().toString());

        // The next answer's preview differs from the current text, so its arrival after pullUp can
        // be told apart.
        String next = ((TextView) Screens.articleRow(article, R.id.next_article_text, null)).getText().toString();
        assertNotEquals(answer.optString("content"), next);
        Screens.pullUp(article);
        TestEnv.waitFor(() -> Screens.articleTexts(article).contains(next));
        // Paging replaces the shown answer rather than adding to it, and pulling down brings the
        // earlier one back.
        assertFalse(Screens.articleTexts(article).contains(answer.optString("content")));
        Screens.pullDown(article);
        assertTrue(Screens.articleTexts(article).contains(answer.optString("content")));
    }

    @Test
    public void loggedOutALikeOrACommentOpensTheLoginAndSendsNothing() {
        String[] id = new String[1];
        DsxArticleDetailActivity article = openHottest(id);

        TestEnv.tap(article.findViewById(R.id.article_like));
        assertEquals(LoginActivity.class.getName(), TestEnv.startedScreen());
        assertEquals(0, ApiServer.calls("article/savePraise"));

        // startedScreen only peeks, so the login started by the like stays queued; clearing it
        // makes the next check see only what the comment tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TestEnv.tap(article.findViewById(R.id.article_input_editor));
        assertEquals(LoginActivity.class.getName(), TestEnv.startedScreen());
        // The comment input stays hidden.
        assertFalse(article.findViewById(R.id.inputBg).isShown());
    }

    @Test
    public void aFailedTopicFollowLeavesTheScreenWorking() throws Exception {
        TestEnv.logIn(PHONE);
        String[] id = new String[1];
        DsxArticleDetailActivity article = openHottest(id);
        JSONObject answer = Screens.article(id[0]);
        // The asker deletes the topic meanwhile: following it fails.
        String asker = Screens.user(ApiServer.record("topics", answer.optString("topic_id")).optString("uuid")).optString("phone");
        TestEnv.postAs(asker, "topic/deleteTopic", new JSONObject().put("topic_id", answer.optString("topic_id")));
        TestEnv.tap(Screens.articleRow(article, R.id.add_attention, null));
        // The failed follow adds nothing to the user's follow_topics.
        assertFalse(Screens.holds(Screens.user(ME), "follow_topics", answer.optString("topic_id")));

        // The answer itself can still be commented on.
        TestEnv.tap(article.findViewById(R.id.article_input_editor));
        ((EditText) article.findViewById(R.id.editor)).setText("问题删了，回答还在。");
        TestEnv.tap(article.findViewById(R.id.sendBtn));
        boolean saved = false;
        for (JSONObject c : Screens.comments(id[0])) {
            // Marks the comment found when any stored comment has this text and ME as its author.
            saved |= c.optString("content").equals("问题删了，回答还在。") && c.optString("uuid").equals(ME);
        }
        assertTrue("the comment was not sent", saved);
    }
}
