package com.obrodor.dsx.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.modules.ai.AiActivity;
import com.obrodor.dsx.modules.trial.DsxTrialActivity;
import com.obrodor.dsx.session.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AiChatTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
        TestEnv.logIn("13800000001");
    }

    @After
    public void tearDown() {
        // Logging out after each test keeps the session held by UserManager's shared instance from
        // reaching the next test, which logs in again.
        UserManager.getInstance().logout();
    }

    /** From the trial tab's "apply again": the assistant in trial mode. */
    private static AiActivity openFromTrialTab() {
        home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        // The tab is clicked directly rather than through TestEnv.tap, so no clock advance comes
        // first; settle then lets the trial tab load before its fragment is looked up by tag.
        home.findViewById(R.id.home_tab_trial).performClick();
        TestEnv.settle();
        ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home_tab_trial").getView()
                .findViewById(R.id.trial_apply_again).performClick();
        // openNext builds whatever activity the click started; if that is not an AiActivity, the
        // return here fails with a cast error.
        return TestEnv.openNext();
    }

    private static void send(AiActivity ai, String text) {
        ((EditText) ai.findViewById(R.id.et_real)).setText(text);
        // Moving the clock 1.5 s on first keeps this click from falling inside the app's
        // repeat-tap gap, the same gap that TestEnv.tap steps over.
        TestEnv.advance(1500);
        ai.findViewById(R.id.rl_common_send).performClick();
        TestEnv.settle();
    }

    private static int storedMessages() {
        // The query takes no selection, so the count covers every stored row of the assistant's
        // table.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DsxContract.Ai.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Pulls the chat down, as the user does to see older messages. */
    private static void pullDown(AiActivity ai) {
        View list = ai.findViewById(R.id.smart_refresh_recycler_view_ai);
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The gesture starts 10 px from the top and moves down in 80 px steps from 40 to 1000 (13
        // moves), each event timed y ms after the down, then lifts at 1000 after 1100 ms.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 80) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, x, 1000, 0));
        // Advancing 2 s lets the timed steps set off by the pull run before settle waits for the
        // requests they sent.
        TestEnv.advance(2000);
        TestEnv.settle();
    }

    @Test
    public void theAssistantStartsTheTrialAndShowsItsResult() throws Exception {
        AiActivity ai = openFromTrialTab();
        // in trial mode the chat asks for a simulated delivery at once
        assertNotNull(TestEnv.texts(ai).toString(), TestEnv.withText(ai.getWindow().getDecorView(), "模拟投递"));
        String reply = "先填写你想投递的职位描述（JD），再填写简历，我来帮你算算竞争力。";
        assertTrue(TestEnv.texts(ai).contains(reply));
        // greeting (2), my message, the reply and its button row are kept
        assertEquals(5, storedMessages());

        ((View) TestEnv.withText(ai.getWindow().getDecorView(), "填写JD信息").getParent()).performClick();
        DsxTrialActivity jd = TestEnv.openNext();
        String url = com.obrodor.dsx.trial.TrialPage.url(jd);
        // The JD page must be opened with the session token in its query string.
        assertTrue(url, url.startsWith("https://h5.testing.example/jdJobs?token="));
        // the page reports the calculated result; the chat shows it as a card
        String result = "{\"delivery_id\":\"7001\",\"company\":\"星云电商\",\"function\":\"产品经理\","
                + "\"match_value\":82,\"competitive_score\":78,\"competitiveness_rank_percent\":30}";
        // The result travels URL-encoded in the result parameter of the app's own scheme link, as
        // the page would hand it over.
        com.obrodor.dsx.trial.TrialPage.follow(jd, "dashixiong://open?open_type=3&code=7&result="
                + java.net.URLEncoder.encode(result, "UTF-8"));
        TestEnv.settle();
        View card = TestEnv.withText(ai.getWindow().getDecorView(), "星云电商-产品经理");
        assertNotNull(TestEnv.texts(ai).toString(), card);
        // The card shows the result's match_value of 82 as 82%.
        assertTrue(TestEnv.texts(ai).contains("82%"));
        // The clock moves 1.5 s on so the card's click is not dropped as a repeat of the earlier
        // click.
        TestEnv.advance(1500);
        ai.findViewById(R.id.ll_simulated_result).performClick();
        DsxTrialActivity delivery = TestEnv.openNext();
        // The delivery page is opened with the delivery_id 7001 that the result carried.
        assertTrue(com.obrodor.dsx.trial.TrialPage.url(delivery).endsWith("&delivery_id=7001"));
    }

    @Test
    public void typedWordsFindTopicsAndTheChatIsKept() {
        AiActivity ai = openFromTrialTab();
        send(ai, "产品经理");
        assertTrue(TestEnv.texts(ai).toString(), TestEnv.texts(ai).contains("应届生如何准备产品经理面试？"));
        // A word that matches no topic gets the not-found reply instead of a topic.
        send(ai, "火星旅行");
        String notFound = "暂时没有找到相关内容，要不要发个问题问问大家？";
        assertTrue(TestEnv.texts(ai).toString(), TestEnv.texts(ai).contains(notFound));
        // 9 is 4 rows more than the 5 stored on opening, for the two messages sent.
        assertEquals(9, storedMessages());
        // Finishing the chat leaves home, still held in the static field, on the trial tab for the
        // second open.
        ai.finish();

        // opened again, older messages come back from the phone when the chat is pulled down
        AiActivity again = openAgainFromTrialTab();
        // This first check proves the reopened chat starts without the older messages, so the
        // later check can only pass through the pull.
        assertFalse(shows(again, notFound));
        pullDown(again);
        assertTrue(shows(again, notFound));
    }

    /**
     * Set by openFromTrialTab and reused by openAgainFromTrialTab, so it holds the home activity
     * of the test now running.
     */
    private static Activity home;

    private static AiActivity openAgainFromTrialTab() {
        // Moves the clock on, as TestEnv.tap does, so this tap is not dropped as a quick repeat of
        // the tap that opened the first chat.
        TestEnv.advance(1500);
        ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home_tab_trial").getView()
                .findViewById(R.id.trial_apply_again).performClick();
        return TestEnv.openNext();
    }

    /** Whether the chat holds a message with this text. */
    private static boolean shows(AiActivity ai, String text) {
        for (com.obrodor.dsx.beans.AiItem item : ai.currentItems()) {
            // Items without content are skipped, and the match is on the whole text, not a part of
            // it; the chat's items are checked rather than the screen, so a message outside the
            // shown rows still counts.
            if (item.content != null && text.equals(item.content.text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFailedSendLeavesNoWaitingRow() {
        AiActivity ai = openFromTrialTab();
        TestEnv.offline(() -> {
            send(ai, "面试");
            TestEnv.waitFor(() -> ai.getString(R.string.dsx_net_err).equals(TestEnv.latestToast()));
        });
        for (com.obrodor.dsx.beans.AiItem item : ai.currentItems()) {
            assertFalse("the waiting row stays", "999".equals(item.type));
        }
    }

    @Test
    public void aBlankMessageIsNotSent() {
        AiActivity ai = openFromTrialTab();
        // The count is taken after opening, since the greeting and the first exchange have already
        // added rows.
        int before = storedMessages();
        send(ai, "   ");
        // Three spaces count as blank: the app shows this toast and stores no row.
        assertEquals("标题不能全为空白", TestEnv.latestToast());
        assertEquals(before, storedMessages());
    }
}
