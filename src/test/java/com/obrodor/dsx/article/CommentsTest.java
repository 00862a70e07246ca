/*
 * Drives the logged-in comment flows of an article against the ApiServer store. Each test opens
 * the hottest article as the test phone user, works on the article screen or on the comment list
 * reached from it, and checks both the texts shown and the comment records in the store. Screens
 * supplies the row scrolling, taps and store reads. saved turns a posted comment into its record
 * or null, so a post shows as non-null and a delete as null. tearDown logs out after each test, so
 * a session never carries into the next one.
 */
package com.obrodor.dsx.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.modules.comment.DsxCommentListActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiServer;

/**
 * Comments on an answer: the list, post, reply, delete one's own; on both screens (logged
 * out: ArticleDetailTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        // UserManager is reached through getInstance, so without this logout one test's login
        // would still hold in the next test.
        UserManager.getInstance().logout();
    }

    @Test
    public void onTheAnswerACommentIsPostedAReplySentAndOnesOwnDeleted() {
        TestEnv.logIn(ArticleDetailTest.PHONE);
        // A one-element array lets openHottest hand back the article id beside the activity; from
        // here on id[0] is read as that id.
        String[] id = new String[1];
        DsxArticleDetailActivity article = ArticleDetailTest.openHottest(id);
        // Screens.comments keeps only this article's records whose deleted field is not 1.
        List<JSONObject> comments = Screens.comments(id[0]);
        // Newest first: Long.compare(b, a) sorts by time in descending order, so times 5 and 9
        // give 9 then 5. A record without time counts as 0 and lands last.
        comments.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        List<String> shown = Screens.articleTexts(article);
        assertTrue(shown.toString(), shown.contains(comments.get(0).optString("content")));
        assertTrue(shown.contains(article.getString(R.string.comment_title_count, comments.size())));

        TestEnv.tap(article.findViewById(R.id.article_input_editor));
        ((EditText) article.findViewById(R.id.editor)).setText("写得很清楚。");
        TestEnv.tap(article.findViewById(R.id.sendBtn));
        // saved matches both the text and the tester's uuid, so a non-null record shows the post
        // was stored as the tester's.
        JSONObject mine = saved(id[0], "写得很清楚。");
        assertNotNull(mine);
        assertTrue(Screens.articleTexts(article).contains("写得很清楚。"));
        assertTrue(Screens.articleTexts(article).contains(article.getString(R.string.comment_title_count, comments.size() + 1)));

        // A tap on another's comment answers it.
        JSONObject other = comments.get(0);
        // The name comes from the commenter's user record, and both the hint and the shown reply
        // use it.
        String otherName = Screens.user(other.optString("uuid")).optString("name");
        TestEnv.tap(Screens.articleItem(article, other.optString("content")));
        EditText editor = article.findViewById(R.id.editor);
        assertEquals(article.getString(R.string.comment_input_reply, otherName), editor.getHint().toString());
        editor.setText("我也想知道。");
        TestEnv.tap(article.findViewById(R.id.sendBtn));
        JSONObject reply = saved(id[0], "我也想知道。");
        assertEquals(other.optString("uuid"), reply.optString("ruuid"));
        assertEquals(other.optString("comment_id"), reply.optString("rcomment_id"));
        assertTrue(Screens.articleTexts(article).contains(
                article.getString(R.string.comment_content_reply, otherName, "我也想知道。")));

        // A tap on one's own comment offers to delete it.
        TestEnv.tap(Screens.articleItem(article, "写得很清楚。"));
        TestEnv.confirm();
        // Null means the record is gone or flagged deleted, because Screens.comments drops the
        // flagged ones.
        assertNull(saved(id[0], "写得很清楚。"));
        assertFalse(Screens.articleTexts(article).contains("写得很清楚。"));
    }

    @Test
    public void theCommentListShowsThemAllAndTakesAndDeletesOnesOwn() {
        TestEnv.logIn(ArticleDetailTest.PHONE);
        String[] id = new String[1];
        DsxArticleDetailActivity article = ArticleDetailTest.openHottest(id);
        List<JSONObject> comments = Screens.comments(id[0]);
        TestEnv.tap(Screens.articleItem(article, article.getString(R.string.all_comment_count, comments.size())));
        DsxCommentListActivity list = TestEnv.openNext();
        TextView title = list.findViewById(R.id.topBarTitle);
        TestEnv.waitFor(() -> title.getText().toString().equals(list.getString(R.string.all_count_comments, comments.size())));
        for (JSONObject c : comments) {
            // A reply shows as "回复 <name>：<content>".
            assertTrue(TestEnv.texts(list).stream().anyMatch(t -> t.endsWith(c.optString("content"))));
        }

        ((EditText) list.findViewById(R.id.editor)).setText("列表里也能评论。");
        TestEnv.tap(list.findViewById(R.id.sendBtn));
        assertNotNull(saved(id[0], "列表里也能评论。"));
        assertEquals(list.getString(R.string.all_count_comments, comments.size() + 1), title.getText().toString());
        assertTrue(TestEnv.texts(list).contains("列表里也能评论。"));

        // tapRow moves the selection one row at a time until a laid-out child shows the text, then
        // clicks that row.
        Screens.tapRow((ListView) list.findViewById(R.id.pageLoadList), "列表里也能评论。");
        TestEnv.confirm();
        assertNull(saved(id[0], "列表里也能评论。"));
        assertEquals(list.getString(R.string.all_count_comments, comments.size()), title.getText().toString());
        assertFalse(TestEnv.texts(list).contains("列表里也能评论。"));
    }

    @Test
    public void aCommentPageThatFailedIsLoadedOnTheNextScroll() {
        TestEnv.logIn(ArticleDetailTest.PHONE);
        String[] id = new String[1];
        DsxArticleDetailActivity article = ArticleDetailTest.openHottest(id);
        int before = Screens.comments(id[0]).size();
        // Seeds 25 more comments by user 100002, with ids 39000 to 39024, so the list has more
        // than one page to load.
        for (int i = 0; i < 25; i++) {
            JSONObject c = new JSONObject();
            try {
                c.put("comment_id", String.valueOf(39000 + i)).put("article_id", id[0]).put("uuid", "100002")
                        .put("content", "第" + i + "条评论").put("ago", 10 + i);
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
            ApiServer.put("comments", c);
        }
        TestEnv.tap(Screens.articleItem(article, article.getString(R.string.all_comment_count, before)));
        DsxCommentListActivity list = TestEnv.openNext();
        ListView rows = list.findViewById(R.id.pageLoadList);
        TextView title = list.findViewById(R.id.topBarTitle);
        // A title counting before + 25, for example 28 when 3 existed, shows that the seeded
        // comments are counted.
        TestEnv.waitFor(() -> title.getText().toString().equals(list.getString(R.string.all_count_comments, before + 25)));

        // While offline, scrolling to the end must end in the network error toast, which the wait
        // checks.
        TestEnv.offline(() -> {
            TestEnv.scrollToEnd(rows);
            TestEnv.waitFor(() -> list.getString(R.string.dsx_net_err).equals(TestEnv.latestToast()));
        });
        // Scrolling back up one screen height first means the following scrollToEnd reaches the
        // end anew.
        rows.scrollListBy(-rows.getHeight());
        TestEnv.scrollToEnd(rows);
        // the failed second page comes now, not the third
        TestEnv.waitFor(() -> rows.getAdapter().getCount() >= before + 25);
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        TestEnv.logIn(ArticleDetailTest.PHONE);
        String[] id = new String[1];
        DsxArticleDetailActivity article = ArticleDetailTest.openHottest(id);

        TestEnv.tap(article.findViewById(R.id.article_input_editor));
        ((EditText) article.findViewById(R.id.editor)).setText("");
        TestEnv.tap(article.findViewById(R.id.sendBtn));

        assertEquals(0, ApiServer.calls("article/saveComment"));
        assertTrue(article.findViewById(R.id.inputBg).isShown());
    }

    /** The comment of the logged-in tester with this text on the article, in the store. */
    private static JSONObject saved(String articleId, String text) {
        for (JSONObject c : Screens.comments(articleId)) {
            // Both the text and the tester's uuid must match, so an equal text from another user
            // is not taken; the first match wins.
            if (c.optString("content").equals(text) && c.optString("uuid").equals(ArticleDetailTest.ME)) {
                return c;
            }
        }
        return null;
    }
}
