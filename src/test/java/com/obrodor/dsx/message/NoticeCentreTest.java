/*
 * Tests the notice centre that opens from the mine tab's message button. It checks the unread
 * badge before and after, the rows and the list end, the unread dot of a tapped row, and which
 * screen each notice type starts with what extras. MessageTestSteps.started reads the next
 * recorded start intent without launching the activity. This keeps the notice centre in front, so
 * later taps still reach its list, and each check sees the intent of the tap just before it.
 */
package com.obrodor.dsx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.comment.DsxCommentListActivity;
import com.obrodor.dsx.modules.conversation.ConversationActivity;
import com.obrodor.dsx.modules.message.DsxMessageActivity;
import com.obrodor.dsx.modules.message.DsxMessageLikeListActivity;
import com.obrodor.dsx.modules.message.DsxMessageNewFollowerListActivity;
import com.obrodor.dsx.modules.message.DsxMessageNewTagListActivity;
import com.obrodor.dsx.modules.message.DsxMessageNewTopicListActivity;
import com.obrodor.dsx.session.UnreadMsgManager;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.widget.PageLoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeCentreTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** The mine tab's message button opens the notices; a tap opens a letter and marks it read. */
    @Test
    public void messageButtonShowsTheNoticesClearsTheCountAndATapMarksOneRead() {
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        TextView badge = home.findViewById(R.id.mine_navbar_message_count);
        // The badge shows 4 unread before the centre is opened.
        assertEquals("4", badge.getText().toString());
        home.findViewById(R.id.mine_navbar_message).performClick();
        DsxMessageActivity notices = TestEnv.openNext();
        MessageTestSteps.awaitRows(notices.findViewById(R.id.dsx_message_list), 6);
        List<String> texts = TestEnv.texts(notices);
        assertTrue(texts.toString(), texts.contains("2 条新私信"));
        assertTrue(texts.toString(), texts.contains("你关注的标签下有 2 个新回答"));
        // Opening the centre clears the unread count, and the badge on the home screen hides.
        assertEquals(0, UnreadMsgManager.getInstance().getUnreadCount());
        assertEquals(View.GONE, badge.getVisibility());
        // All six fit one page: the list shows its end and no loading footer.
        PageLoadListView list = notices.findViewById(R.id.dsx_message_list);
        // The end view being shown means no further page is expected.
        assertEquals(View.VISIBLE, list.getDefEnd().getVisibility());
        // Child 1 is the letter row, so this index relies on the list being at its top.
        View letterRow = list.getChildAt(1);
        assertEquals(View.VISIBLE, letterRow.findViewById(R.id.unread).getVisibility());
        MessageTestSteps.tapNotice(notices, "4006");
        Intent conversation = MessageTestSteps.started(ConversationActivity.class);
        assertEquals("100002", conversation.getStringExtra("uuid"));
        assertEquals("李四", conversation.getStringExtra("user_name"));
        // The server has to mark the notice read before the row redraws, so the test waits instead
        // of asserting right away.
        TestEnv.waitFor(() -> list.getChildAt(1).findViewById(R.id.unread).getVisibility() == View.GONE);
    }

    /** Rule: each notice type opens what it is about, with the ids that screen reads. */
    @Test
    public void eachNoticeTypeOpensItsScreen() {
        DsxMessageActivity notices = MessageTestSteps.openNoticeCentre();

        MessageTestSteps.tapNotice(notices, "4005"); // type 5: two new answers under a followed tag
        Intent tag = MessageTestSteps.started(DsxMessageNewTagListActivity.class);
        // Every notice screen is given notice_id; only some also get an article_id or a tag_name.
        assertEquals("4005", tag.getStringExtra("notice_id"));
        assertEquals("电子商务", tag.getStringExtra("tag_name"));

        MessageTestSteps.tapNotice(notices, "4004"); // type 7: two new answers under a followed topic
        Intent topic = MessageTestSteps.started(DsxMessageNewTopicListActivity.class);
        assertEquals("4004", topic.getStringExtra("notice_id"));

        MessageTestSteps.tapNotice(notices, "4003"); // type 6: two new fans
        assertEquals("4003", MessageTestSteps.started(DsxMessageNewFollowerListActivity.class).getStringExtra("notice_id"));

        MessageTestSteps.tapNotice(notices, "4002"); // type 3: a comment
        // Comment and like notices pass the answer's id as article_id as well as the notice id.
        Intent comments = MessageTestSteps.started(DsxCommentListActivity.class);
        assertEquals("2001", comments.getStringExtra("article_id"));
        assertEquals("4002", comments.getStringExtra("notice_id"));

        MessageTestSteps.tapNotice(notices, "4001"); // type 2: three likes of an answer
        Intent likes = MessageTestSteps.started(DsxMessageLikeListActivity.class);
        assertEquals("2001", likes.getStringExtra("article_id"));
        assertEquals("4001", likes.getStringExtra("notice_id"));
    }
}
