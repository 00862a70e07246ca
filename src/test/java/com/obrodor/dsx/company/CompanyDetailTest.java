/*
 * Opens a company's detail page through the home screen and the company list, then checks what it
 * shows and does: the card, rank and comparison texts, the articles tab, following, and the ask
 * button both logged in and logged out. openDetail is shared by both tests and returns once the
 * detail page shows the company's name. The logout after each test keeps the logged-out test free
 * of any earlier login.
 */
package com.obrodor.dsx.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.company.detail.DsxCompanyDetailActivity;
import com.obrodor.dsx.modules.company.list.DsxCompanyListActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.widget.DetailTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apistub.ApiServer;

/** A company's detail page, opened from the company list: card, rank, articles, follow, ask. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDetailTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void showsTheCompanyAndFollowsIt() throws Exception {
        TestEnv.logIn("13800000001");
        // openDetail(2) taps the third row of the list, the one whose detail shows 瀚海银行.
        DsxCompanyDetailActivity detail = openDetail(2);
        List<String> texts = TestEnv.texts(detail);
        assertTrue(texts.toString(), texts.contains("上海丨已上市丨1000人以上丨银行"));
        assertTrue(texts.toString(), texts.contains("NO.2 金融公司口碑榜"));
        // 7% above its industry's (银行) average
        assertTrue(texts.toString(), texts.contains("7%"));
        // the articles tab brings the company's articles up
        ((DetailTabLayout) detail.findViewById(R.id.detail_tab)).getTab(4).container.performClick();
        TestEnv.settle();
        texts = TestEnv.texts(detail);
        assertTrue(texts.toString(), texts.contains("银行客户经理的薪资结构是怎样的？"));

        detail.findViewById(R.id.def_follow_btn).performClick();
        // The wait reads the user record as JSON text and looks for the quoted "103", so a longer
        // number holding those digits does not match. The follow counts as stored once it does.
        TestEnv.waitFor(() -> ApiServer.record("users", "100001").toString().contains("\"103\""));
        TestEnv.settle();
        assertEquals("已关注", ((android.widget.TextView) detail.findViewById(R.id.follow_state)).getText().toString());
        assertEquals("2", ((android.widget.TextView) detail.findViewById(R.id.follow_count)).getText().toString());

        // on one board only: no label for all boards
        assertEquals(View.GONE, detail.findViewById(R.id.board_all_label).getVisibility());

        // Advances the clock 1100 ms first, as Screens.tapRow also does before its click.
        TestEnv.advance(1100);
        detail.findViewById(R.id.def_question_btn).performClick();
        // Robolectric's shadow application returns the intent of the next started activity, and
        // its component class name tells which screen the button opens.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.obrodor.dsx.modules.publish.topic.PubTopicActivity", ask.getComponent().getClassName());
    }

    @Test
    public void askWhenLoggedOutOpensLogin() {
        // There is no logIn call here, and tearDown logs out after every test, so the ask runs
        // logged out.
        DsxCompanyDetailActivity detail = openDetail(2);
        detail.findViewById(R.id.def_question_btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.obrodor.dsx.modules.login.LoginActivity", next.getComponent().getClassName());
    }

    static DsxCompanyDetailActivity openDetail(int row) {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_company).performClick();
        DsxCompanyListActivity list = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("星云电商"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the index
        // must be a row already on screen.
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        DsxCompanyDetailActivity detail = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(detail).contains("瀚海银行"));
        return detail;
    }
}
