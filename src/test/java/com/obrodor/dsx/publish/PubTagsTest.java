/*
 * Tests the tag screen reached from the answer composer: choosing suggested tags, adding a typed
 * tag, the limits on tag length and count, and what the server stores on publishing. tagScreenFor
 * walks the path from app start to the tag screen and waits for the suggestions; chips, suggestion
 * and input read and drive the screen's two flexbox areas. The last test edits an existing answer,
 * passes each screen's result back to the one that opened it, and then checks paging to the
 * following answer. The server is started before each test and the user logged out after it.
 */
package com.obrodor.dsx.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.article.Screens;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.modules.publish.article.PubArticleActivity;
import com.obrodor.dsx.modules.publish.tags.PubTagsActivity;
import com.obrodor.dsx.modules.publish.tags.widget.TagFlexboxEditView;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PubTagsTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** From the start: a topic's page, "write an answer", the text, then Next to the tag screen. */
    private PubTagsActivity tagScreenFor(String text) {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.logIn("13800000001");
        AppNavigator.openTopicDetailById(home, "1001");
        DsxTopicDetailActivity page = TestEnv.openNext();
        page.findViewById(R.id.write_answer).performClick();
        PubArticleActivity composer = TestEnv.openNext();
        ((EditText) composer.findViewById(R.id.et_article)).setText(text);
        composer.findViewById(R.id.tv_next).performClick();
        // The shared awaitNext is used so system permission screens queued at app start are
        // skipped; the suggestions then arrive after the screen opens, hence the wait until
        // fbl_select has a child.
        PubTagsActivity tags = PubArticleTest.awaitNext();
        // the suggestions
        TestEnv.waitFor(() -> ((ViewGroup) tags.findViewById(R.id.fbl_select)).getChildCount() > 0);
        return tags;
    }

    private static List<String> chips(PubTagsActivity tags) {
        ViewGroup box = tags.findViewById(R.id.fbl_edit);
        List<String> out = new ArrayList<>();
        // The box's last child is skipped, so only the chips before it are read; an empty box
        // gives an empty list.
        for (int i = 0; i < box.getChildCount() - 1; i++) {
            out.add(((TextView) box.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static View suggestion(PubTagsActivity tags, String name) {
        ViewGroup select = tags.findViewById(R.id.fbl_select);
        for (int i = 0; i < select.getChildCount(); i++) {
            if (((TextView) select.getChildAt(i)).getText().toString().equals(name)) {
                return select.getChildAt(i);
            }
        }
        // A missing suggestion fails the test with its name rather than returning null.
        throw new AssertionError("no suggestion " + name);
    }

    private static EditText input(PubTagsActivity tags) {
        return ((TagFlexboxEditView) tags.findViewById(R.id.fbl_edit)).getEditText();
    }

    @Test
    public void pickedSuggestedAndCustomTagsArePublishedAndTheAnswerOpens() {
        PubTagsActivity tags = tagScreenFor("面试前先把产品经理的常见问题过一遍");
        // The two words found in the answer's text arrive already chosen as chips, and the
        // matching suggestion shows as selected.
        assertEquals(Arrays.asList("面试", "产品经理"), chips(tags));
        assertTrue(suggestion(tags, "面试").isSelected());

        // Tapping an unselected suggestion appends it as a chip after the existing ones.
        suggestion(tags, "校招").performClick();
        input(tags).setText("群面");
        // Typed text shows the add row with that name; tapping the row appends the chip.
        TestEnv.waitFor(() -> tags.findViewById(R.id.rl_add_tag).getVisibility() == View.VISIBLE);
        assertEquals("群面", ((TextView) tags.findViewById(R.id.tv_add_tag_name)).getText().toString());
        tags.findViewById(R.id.rl_add_tag).performClick();
        TestEnv.waitFor(() -> chips(tags).contains("群面"));
        assertEquals(Arrays.asList("面试", "产品经理", "校招", "群面"), chips(tags));
        assertEquals(View.VISIBLE, tags.findViewById(R.id.fbl_select).getVisibility());

        TestEnv.advance(1100); // the screen's buttons share one listener that takes a tap a second
        tags.findViewById(R.id.tv_next).performClick();
        DsxArticleDetailActivity article = PubArticleTest.awaitNext();
        // The article id the detail screen is opened with is the key of the record the server
        // stored.
        JSONObject saved = ApiServer.record("articles", article.getIntent().getStringExtra("article_id"));
        assertNotNull(saved);
        assertEquals("面试前先把产品经理的常见问题过一遍", saved.optString("content"));
        assertEquals("1001", saved.optString("topic_id"));
        List<String> names = new ArrayList<>();
        JSONArray ids = saved.optJSONArray("tags");
        // Tags are stored as ids; each is resolved back to its name, and the stored order must
        // match the chip order.
        for (int i = 0; i < ids.length(); i++) {
            names.add(ApiServer.record("tags", ids.optString(i)).optString("tag_name"));
        }
        assertEquals(Arrays.asList("面试", "产品经理", "校招", "群面"), names);
        assertTrue(tags.isFinishing());
        TestEnv.waitFor(() -> TestEnv.texts(article).contains("面试前先把产品经理的常见问题过一遍"));
    }

    @Test
    public void aTagNameIsCutAtEightCharactersAndTenTagsAreTheMost() {
        PubTagsActivity tags = tagScreenFor("面试前先把产品经理的常见问题过一遍");
        input(tags).setText("校园招聘宣讲会时间");
        // A nine-character name is cut to its first eight characters, and a toast gives the
        // reason.
        assertEquals("校园招聘宣讲会时", input(tags).getText().toString());
        assertEquals(tags.getString(R.string.pub_tags_length_too_long), TestEnv.latestToast());
        // Clears the box before the suggestions are clicked.
        input(tags).setText("");

        ViewGroup select = tags.findViewById(R.id.fbl_select);
        int i = 0;
        // Clicks suggestions in order, skipping selected ones, until ten chips show; the server
        // must offer enough suggestions or getChildAt runs past the end.
        while (chips(tags).size() < 10) {
            View s = select.getChildAt(i++);
            if (!s.isSelected()) {
                s.performClick();
            }
        }
        input(tags).setText("群面");
        TestEnv.waitFor(() -> tags.findViewById(R.id.rl_add_tag).getVisibility() == View.VISIBLE);
        tags.findViewById(R.id.rl_add_tag).performClick();
        // An eleventh tag is refused with the count toast, and the chips stay at ten without the
        // typed name.
        TestEnv.waitFor(() -> tags.getString(R.string.pub_tags_count_limited).equals(TestEnv.latestToast()));
        assertEquals(10, chips(tags).size());
        assertFalse(chips(tags).contains("群面"));
    }

    @Test
    public void editingOwnAnswerSavesItAndItsPageShowsTheNewText() throws Exception {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.logIn("13800000001");
        AppNavigator.openArticleDetailById(home, "2001");
        DsxArticleDetailActivity page = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(page).toString().contains("先把常见的产品面试题过一遍"));
        // The edit button is reached through rightTouchArea; the intent it starts for a result is
        // kept so the reply can be handed back at the end.
        page.findViewById(R.id.rightTouchArea).performClick();
        page.findViewById(R.id.bottomEditBtn).performClick();
        Intent toComposer = shadowOf(page).peekNextStartedActivityForResult().intent;
        PubArticleActivity composer = TestEnv.openNext();
        EditText text = composer.findViewById(R.id.et_article);
        assertTrue(text.getText().toString().startsWith("先把常见的产品面试题过一遍"));
        text.setText("先过一遍常见的产品面试题。");
        composer.findViewById(R.id.tv_next).performClick();
        // Kept likewise, so the tag screen's result can be returned to the composer.
        Intent toTags = shadowOf(composer).peekNextStartedActivityForResult().intent;
        PubTagsActivity tags = PubArticleTest.awaitNext();
        // Editing brings back the answer's stored tags as chips.
        assertEquals(Arrays.asList("面试", "产品经理"), chips(tags));
        tags.findViewById(R.id.tv_next).performClick();
        TestEnv.waitFor(tags::isFinishing);

        JSONObject saved = ApiServer.record("articles", "2001");
        assertEquals("先过一遍常见的产品面试题。", saved.optString("content"));
        // The images list is unchanged; org.json writes "/" as "\/", so the escape is undone
        // before comparing.
        assertEquals("[\"/upload/article/2001-1.png\"]", saved.optJSONArray("images").toString().replace("\\/", "/"));
        // the results go back the way the screens were opened
        shadowOf(composer).receiveResult(toTags, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // Robolectric records each result without delivering it, so each is passed on by hand; the
        // composer finishes on the tag screen's result and hands article id 2001 on to the page.
        assertTrue(composer.isFinishing());
        assertEquals("2001", shadowOf(composer).getResultIntent().getStringExtra("article_id"));
        shadowOf(page).receiveResult(toComposer, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        TestEnv.waitFor(() -> TestEnv.texts(page).contains("先过一遍常见的产品面试题。"));

        // paging on brings the next answer, then offers the one the server names after it
        String next = nextText(page);
        // Pulling up loads the following answer, whose text the page's next row showed before.
        Screens.pullUp(page);
        TestEnv.waitFor(() -> Screens.articleTexts(page).contains(next));
        String nextId = null;
        // The following answer's id is found by matching its content among the server's records;
        // if several match, the last one wins.
        for (JSONObject a : ApiServer.records("articles")) {
            nextId = next.equals(a.optString("content")) ? a.optString("article_id") : nextId;
        }
        // The detail reply's next_article_ids lists the answers after that one; the first entry's
        // content should then fill the page's next row.
        JSONObject detail = TestEnv.postAs("13800000001", "article/detail", new JSONObject().put("article_id", nextId));
        String after = Screens.article(detail.getJSONObject("data").getJSONArray("next_article_ids").getString(0)).optString("content");
        TestEnv.waitFor(() -> after.equals(nextText(page)));
    }

    private static String nextText(Activity page) {
        // Screens.articleRow finds the next-answer row on the page; its text is what the paging
        // checks compare.
        return ((TextView) Screens.articleRow(page, R.id.next_article_text, null)).getText().toString();
    }
}
