/*
 * Tests asking a new topic from the home screen and editing an existing topic from its page,
 * checking the stub server's stored records and what the app shows afterwards. openComposer starts
 * the app, logs in and taps the home screen's question button. The server is started before each
 * test and the user logged out after it.
 */
package com.obrodor.dsx.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.publish.topic.PubTopicActivity;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PubTopicTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    private PubTopicActivity openComposer() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.logIn("13800000001");
        home.findViewById(R.id.home_top_question).performClick();
        return TestEnv.openNext();
    }

    @Test
    public void askingATopicSavesItAndOpensIt() {
        PubTopicActivity composer = openComposer();
        ((EditText) composer.findViewById(R.id.et_topic_title)).setText("校招群面怎么准备？");
        ((EditText) composer.findViewById(R.id.et_topic_description)).setText("下周有群面");
        composer.findViewById(R.id.tv_next).performClick();
        // Publishing finishes the composer; the saved record is then found by its title, and if
        // several match, the last one wins.
        TestEnv.waitFor(composer::isFinishing);

        JSONObject saved = null;
        for (JSONObject t : ApiServer.records("topics")) {
            if (t.optString("topic").equals("校招群面怎么准备？")) {
                saved = t;
            }
        }
        assertNotNull(saved);
        assertEquals("下周有群面", saved.optString("content"));
        assertEquals("100001", saved.optString("uuid"));
        // Publishing also sends the PUBLIC_SUCCESS broadcast and opens the new topic's page by the
        // id the server gave it.
        assertTrue("no PUBLIC_SUCCESS broadcast", TestEnv.broadcastSent("com.obrodor.dsx.PUBLIC_SUCCESS"));
        DsxTopicDetailActivity page = TestEnv.openNext();
        assertEquals(saved.optString("topic_id"), page.getIntent().getStringExtra("topic_id"));
        TestEnv.waitFor(() -> TestEnv.texts(page).contains("下周有群面"));
        assertTrue(TestEnv.texts(page).contains("校招群面怎么准备？"));
    }

    @Test
    public void aBlankTitleIsRefusedWithoutARequest() {
        PubTopicActivity composer = openComposer();
        ((EditText) composer.findViewById(R.id.et_topic_title)).setText("   ");
        composer.findViewById(R.id.tv_next).performClick();
        TestEnv.settle();
        // A title of spaces only is refused in the app: the toast shows, releaseTopic is never
        // called and the composer stays open.
        assertEquals(composer.getString(R.string.all_whitespace_tip), TestEnv.latestToast());
        assertEquals(0, ApiServer.calls("Topic/releaseTopic"));
        assertFalse(composer.isFinishing());
    }

    @Test
    public void editingOwnTopicFromItsPageShowsTheNewText() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.logIn("13800000001");
        // Opens topic 1003's page directly with an explicit intent rather than through a list.
        Intent open = new Intent(home, DsxTopicDetailActivity.class).putExtra("topic_id", "1003");
        home.startActivity(open);
        DsxTopicDetailActivity page = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(page).contains("银行客户经理的薪资结构是怎样的？"));
        page.findViewById(R.id.tag_def_share).performClick();
        page.findViewById(R.id.bottomEditBtn).performClick();
        // The intent started for a result is kept so the composer's result can be handed back to
        // the page by hand, as Robolectric does not deliver it.
        Intent editIntent = shadowOf(page).peekNextStartedActivityForResult().intent;
        PubTopicActivity composer = TestEnv.openNext();
        EditText title = composer.findViewById(R.id.et_topic_title);
        // The composer opens with the topic's current title filled in.
        assertEquals("银行客户经理的薪资结构是怎样的？", title.getText().toString());
        title.setText("银行客户经理的薪资怎么算？");
        composer.findViewById(R.id.tv_next).performClick();
        TestEnv.waitFor(composer::isFinishing);
        assertEquals("银行客户经理的薪资怎么算？", ApiServer.record("topics", "1003").optString("topic"));
        // The composer finishes with RESULT_OK once the edit is stored; the page shows the new
        // title only after it receives that result.
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        shadowOf(page).receiveResult(editIntent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        TestEnv.waitFor(() -> TestEnv.texts(page).contains("银行客户经理的薪资怎么算？"));
    }
}
