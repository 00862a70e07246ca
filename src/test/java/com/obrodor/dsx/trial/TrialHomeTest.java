/*
 * Robolectric tests of the home screen's trial tab, each run against the API stub that TestEnv
 * starts before it. A test logs in by phone number or stays logged out, starts the app from an
 * intent, then drives views by clicking and calling TestEnv.settle or waitFor so queued work runs
 * before the checks. The stub's records are read or changed through ApiServer to check or force
 * server-side outcomes. tearDown logs out so a session does not carry into the next test.
 */
package com.obrodor.dsx.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.trial.DsxTrialActivity;
import com.obrodor.dsx.modules.trial.TrialEntranceActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TrialHomeTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        // UserManager.getInstance() is shared across tests, so without this the logged-out test
        // could inherit the previous login.
        UserManager.getInstance().logout();
    }

    private static View trialTab(Activity home) {
        home.findViewById(R.id.home_tab_trial).performClick();
        // The tab switch is let run before the fragment is looked up; an early lookup by tag could
        // return null and fail on getView.
        TestEnv.settle();
        Fragment tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home_tab_trial");
        return tab.getView();
    }

    @Test
    public void theTrialTabShowsHistoryAndRecommendedTopicsToFollow() {
        TestEnv.logIn("13800000001");
        View tab = trialTab(TestEnv.startApp(new Intent(Intent.ACTION_MAIN)));
        ListView list = tab.findViewById(R.id.page_list);
        // my two results, newest first
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        List<String> texts = TestEnv.texts((Activity) tab.getContext());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "实习期间应该注意什么？", "Java开发转行做产品经理可行吗？", "查看更多", "Java开发工程师", "蓝桥教育", "67%")));

        // Before this click the third question is not among the texts; "查看更多" reveals it.
        tab.findViewById(R.id.show_more).performClick();
        TestEnv.settle();
        assertTrue(TestEnv.texts((Activity) tab.getContext()).contains("应届生如何准备产品经理面试？"));

        ViewGroup recommend = tab.findViewById(R.id.trial_recommend_container);
        View first = recommend.getChildAt(0);
        assertEquals("实习期间应该注意什么？", ((TextView) first.findViewById(R.id.trial_recommend_topic)).getText().toString());
        first.findViewById(R.id.follow_status).performClick();
        // The follow is answered asynchronously, so the label is polled until it reads "已关注"
        // rather than checked once.
        TestEnv.waitFor(() -> "已关注".equals(((TextView) first.findViewById(R.id.follow_status_text)).getText().toString()));
        // The stub's user record 100001 is read as the account of the number logged in above, and
        // must now list topic 1006.
        JSONArray follows = ApiServer.record("users", "100001").optJSONArray("follow_topics");
        assertTrue(follows.toString(), follows.toString().contains("\"1006\""));

        // a result row opens that delivery's result page
        list.performItemClick(list.getChildAt(1), 1, 0);
        DsxTrialActivity result = TestEnv.openNext();
        assertTrue(TrialPage.url(result), TrialPage.url(result).contains("/deliveryResult?") && TrialPage.url(result).endsWith("&delivery_id=7002"));
    }

    /** A follow the server refuses (the topic was deleted meanwhile) is told once, with the server's words. */
    @Test
    public void aRefusedFollowIsToldOnce() throws Exception {
        TestEnv.logIn("13800000001");
        View tab = trialTab(TestEnv.startApp(new Intent(Intent.ACTION_MAIN)));
        ViewGroup recommend = tab.findViewById(R.id.trial_recommend_container);
        View first = recommend.getChildAt(0);
        assertEquals("实习期间应该注意什么？", ((TextView) first.findViewById(R.id.trial_recommend_topic)).getText().toString());
        // The topic is marked deleted only after the tab has loaded, so it is still shown but the
        // follow request meets a refusal.
        ApiServer.put("topics", ApiServer.record("topics", "1006").put("deleted", 1));

        // The count is taken before the click so the check below proves exactly one new toast, not
        // merely some toast.
        int toasts = ShadowToast.shownToastCount();
        first.findViewById(R.id.follow_status).performClick();
        TestEnv.settle();
        assertEquals("该问题已被删除", TestEnv.latestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // After the refusal the button must still show the plain follow label.
        assertEquals(tab.getContext().getString(R.string.focus), ((TextView) first.findViewById(R.id.follow_status_text)).getText().toString());
    }

    @Test
    public void aLinkOpensTheTrialHomeOnItsOwnScreen() {
        TestEnv.logIn("13800000001");
        TestEnv.startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("dashixiong://open?open_type=13")));
        TrialEntranceActivity entrance = TestEnv.openNext();
        List<String> texts = TestEnv.texts(entrance);
        assertTrue(texts.toString(), texts.contains("模拟投递") && texts.contains("蓝桥教育"));
    }

    @Test
    public void loggedOutTheTabOffersTheTrialInsteadOfAHistory() {
        View tab = trialTab(TestEnv.startApp(new Intent(Intent.ACTION_MAIN)));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.history_empty).getVisibility());
        // isShown is false when the list or any of its ancestors is hidden.
        assertFalse(tab.findViewById(R.id.page_list).isShown());
        tab.findViewById(R.id.real_go_trial).performClick();
        Activity ai = TestEnv.openNext();
        // The empty-state button must open a screen flagged as an AI trial.
        assertTrue(ai.getIntent().getBooleanExtra("ai_trial", false));
    }
}
