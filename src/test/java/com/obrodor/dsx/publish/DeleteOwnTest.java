package com.obrodor.dsx.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DeleteOwnTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    private static Activity home() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.logIn("13800000001");
        return home;
    }

    /** Taps the confirm button of the dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        dialog.findViewById(R.id.dsx_dialog_left_btn_text).performClick();
    }

    @Test
    public void deletingOwnAnswerFromItsPage() {
        AppNavigator.openArticleDetailById(home(), "2003");
        DsxArticleDetailActivity page = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(page).contains("大促前后会忙一些，平时基本能按时下班，看具体部门。"));
        page.findViewById(R.id.rightTouchArea).performClick();
        page.findViewById(R.id.bottomDeleteBtn).performClick();
        confirm();
        TestEnv.waitFor(page::isFinishing);
        assertEquals(1, ApiServer.record("articles", "2003").optInt("deleted"));
        assertEquals(page.getString(R.string.delete_article_toast), TestEnv.latestToast());
    }

    @Test
    public void deletingOwnTopicFromItsPageTellsTheApp() {
        AppNavigator.openTopicDetailById(home(), "1003");
        DsxTopicDetailActivity page = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(page).contains("银行客户经理的薪资结构是怎样的？"));
        page.findViewById(R.id.tag_def_share).performClick();
        page.findViewById(R.id.bottomDeleteBtn).performClick();
        confirm();
        TestEnv.waitFor(page::isFinishing);
        assertEquals(1, ApiServer.record("topics", "1003").optInt("deleted"));
        assertEquals(page.getString(R.string.delete_topic_toast), TestEnv.latestToast());
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "com.obrodor.dsx.DELETE_TOPIC".equals(i.getAction()) && "1003".equals(i.getStringExtra("topic_id"));
        }
        assertTrue("no DELETE_TOPIC broadcast", told);
    }

    @Test
    public void anotherUsersTopicOffersSharingNotDeleting() {
        AppNavigator.openTopicDetailById(home(), "1001");
        DsxTopicDetailActivity page = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(page).contains("应届生如何准备产品经理面试？"));
        page.findViewById(R.id.tag_def_share).performClick();
        assertTrue(page.findViewById(R.id.moreActionsBg).getVisibility() != android.view.View.VISIBLE);
        assertEquals(0, ApiServer.record("topics", "1001").optInt("deleted"));
    }
}
