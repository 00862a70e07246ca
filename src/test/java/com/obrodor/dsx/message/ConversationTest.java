/*
 * Tests the one-to-one letter screen, which is opened from the notice centre. Letters from the
 * other side are posted straight to the API server as that user, and then a push broadcast with
 * open_type 10 and the sender's uuid makes the open screen fetch them. The helpers share the talk
 * with user 100002, which is seeded with three letters. last returns an empty item while the list
 * is empty, so wait conditions can read its fields before anything loads. setUp starts the server,
 * and tearDown logs out so each test begins signed out.
 */
package com.obrodor.dsx.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.beans.ConversationItem;
import com.obrodor.dsx.modules.conversation.ConversationActivity;
import com.obrodor.dsx.modules.message.DsxMessageActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** A letter notice opens the talk; an answer is sent; a letter that arrives by push shows. */
    @Test
    public void letterNoticeOpensTheTalkToAnswerAndNewLettersArriveByPush() throws JSONException {
        // Notice 4006 is the letter notice; its tap opens the talk with user 100002, already
        // loaded.
        ConversationActivity talk = openTalkWithLisi();
        assertEquals("李四", ((android.widget.TextView) talk.findViewById(R.id.tv_top_conversation_name)).getText().toString());
        assertEquals("群面一般怎么准备？", last(talk).content);

        send(talk, "先练习结构化表达。");
        // letter_id stays null until the server has stored the letter, so its arrival shows the
        // send finished and lets the record be read.
        TestEnv.waitFor(() -> last(talk).letter_id != null);
        JSONObject sent = ApiServer.record("letters", last(talk).letter_id);
        assertEquals("100001", sent.optString("from"));
        assertEquals("100002", sent.optString("to"));
        assertEquals("先练习结构化表达。", sent.optString("content"));

        letterFromLisi("好的，谢谢！");
        // Posting the letter alone does not change the screen; the push naming the sender's uuid
        // is what makes it load again.
        MessageTestSteps.push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"open_type\":\"10\",\"uuid\":\"100002\"}");
        TestEnv.waitFor(() -> "好的，谢谢！".equals(last(talk).content));
        // Three seeded letters plus the one sent plus the one received make 5.
        assertEquals(5, talk.getItems().size());
        // "left" marks a letter from the other side.
        assertEquals("left", last(talk).position);
    }

    /** Pulling down at the top of a long talk loads the letters before the first page. */
    @Test
    public void pullingDownLoadsEarlierLetters() throws JSONException {
        // 22 new letters plus the 3 seeded make 25, more than the 20 the first page holds.
        for (int i = 1; i <= 22; i++) {
            letterFromLisi("第 " + i + " 条");
        }
        ConversationActivity talk = openTalkWithLisi();
        assertEquals(20, talk.getItems().size());
        RecyclerView recycler = talk.findViewById(R.id.recycler_view);
        // The drag has to start with the first item in view, so the list is scrolled to the top
        // first.
        recycler.scrollToPosition(0);
        TestEnv.settle();
        pullDown(talk.findViewById(R.id.smart_refresh_recycler_view_conversation));
        TestEnv.waitFor(() -> talk.getItems().size() == 25);
        assertEquals("你好，想请教一下产品面试的问题。", talk.getItems().get(0).content);
        // After the load, the earliest seeded letter is first and the newest posted letter is
        // still last: 25 in all.
        assertEquals("第 22 条", last(talk).content);
    }

    /** A message of only blanks is not sent: a hint shows and the server has no new letter. */
    @Test
    public void blankMessageIsNotSent() {
        ConversationActivity talk = openTalkWithLisi();
        send(talk, "   ");
        TestEnv.settle();
        assertEquals(talk.getString(R.string.all_whitespace_tip), TestEnv.latestToast());
        assertEquals(0, ApiServer.calls("letter/put"));
        // Still the 3 seeded letters: nothing was added locally either.
        assertEquals(3, talk.getItems().size());
    }

    /** The first letter of a talk not begun yet shows when its push arrives. */
    @Test
    public void firstLetterOfANewTalkShowsOnPush() throws JSONException {
        DsxMessageActivity notices = MessageTestSteps.openNoticeCentre();
        MessageTestSteps.tapNotice(notices, "4003"); // new fans: 王五 and 李四
        Activity fans = TestEnv.openNext();
        ListView list = fans.findViewById(R.id.dsx_new_follower_list);
        MessageTestSteps.awaitRows(list, 2);
        // Row 0 of the fans list is the first new follower; its profile offers the way into a
        // talk.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity wangwu = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(wangwu).contains("王五"));
        wangwu.findViewById(R.id.ll_conversation).performClick();
        ConversationActivity talk = TestEnv.openNext();
        // This talk has no letters yet, which is why it is not opened with openTalkWithLisi, whose
        // wait needs at least one item.
        assertEquals(0, talk.getItems().size());
        TestEnv.postAs("13800000003", "letter/put", new JSONObject().put("uuid", "100001").put("content", "在吗？"));
        // The push carries uuid 100003, the sender, which matches this empty talk.
        MessageTestSteps.push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"open_type\":\"10\",\"uuid\":\"100003\"}");
        TestEnv.waitFor(() -> talk.getItems().size() == 1);
        assertEquals("在吗？", last(talk).content);
    }

    /**
     * Waits for at least one item, so it only suits talks that already have letters.
     */
    private static ConversationActivity openTalkWithLisi() {
        DsxMessageActivity notices = MessageTestSteps.openNoticeCentre();
        MessageTestSteps.tapNotice(notices, "4006");
        ConversationActivity talk = TestEnv.openNext();
        TestEnv.waitFor(() -> talk.getItems().size() > 0);
        return talk;
    }

    private static void letterFromLisi(String content) throws JSONException {
        JSONObject reply = TestEnv.postAs("13800000002", "letter/put", new JSONObject().put("uuid", "100001").put("content", content));
        // Code 0 is the server's success reply; anything else stops the test here instead of in a
        // later wait.
        assertEquals(0, reply.optInt("code"));
    }

    /** Types into the input and taps send. */
    private static void send(ConversationActivity talk, String text) {
        ((EditText) talk.findViewById(R.id.et_real)).setText(text);
        // The tap goes to this send area after the text is set, and settle lets the screen handle
        // it.
        View sendArea = talk.findViewById(R.id.rl_common_send_fake);
        sendArea.performClick();
        TestEnv.settle();
    }

    private static ConversationItem last(ConversationActivity talk) {
        List<ConversationItem> items = talk.getItems();
        // An empty ConversationItem has null fields, so last(talk).letter_id or .content can be
        // read safely before items arrive.
        return items.isEmpty() ? new ConversationItem() : items.get(items.size() - 1);
    }

    /** A finger drags down 400 px and lets go. */
    private static void pullDown(View view) {
        // One timeline: DOWN at y 50, twenty MOVEs from y 70 to 450 in steps of 20 (event time t
        // plus y), then UP at y 450 at t plus 500, a 400 px pull in all.
        long t = SystemClock.uptimeMillis();
        List<MotionEvent> events = new ArrayList<>();
        events.add(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 450; y += 20) {
            events.add(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        events.add(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        for (MotionEvent e : events) {
            view.dispatchTouchEvent(e);
        }
        // The drag only ends the gesture; idle runs the refresh it set off.
        TestEnv.idle();
    }
}
