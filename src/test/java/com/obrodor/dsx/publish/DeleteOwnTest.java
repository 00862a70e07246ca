/*
 * Deletes the logged-in user's own answer from its detail page: it opens answer 2003 by id, taps
 * the delete button behind the right-hand menu area and confirms. It then checks that the page
 * finishes, that the server record is marked deleted and that the delete toast is shown.
 */
package com.obrodor.dsx.publish;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

/** Deleting one's own answer from its page (one's own topic: topicDetail/TopicDetailTest). */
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

    @Test
    public void deletingOwnAnswerFromItsPage() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.logIn("13800000001");
        AppNavigator.openArticleDetailById(home, "2003");
        DsxArticleDetailActivity page = TestEnv.openNext();
        // Waits until the answer text has loaded before the menu is used.
        TestEnv.waitFor(() -> TestEnv.texts(page).contains("大促前后会忙一些，平时基本能按时下班，看具体部门。"));
        page.findViewById(R.id.rightTouchArea).performClick();
        page.findViewById(R.id.bottomDeleteBtn).performClick();
        TestEnv.confirm();
        TestEnv.waitFor(page::isFinishing);
        // The server keeps the record and sets its deleted field to 1.
        assertEquals(1, ApiServer.record("articles", "2003").optInt("deleted"));
        assertEquals(page.getString(R.string.delete_article_toast), TestEnv.latestToast());
    }
}
