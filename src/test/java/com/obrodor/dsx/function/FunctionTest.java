/*
 * Exercises the function list and detail screens against the stub server. openList goes from home
 * through the function entrance and waits for 产品经理, which proves the list has loaded. openDetail
 * opens one row of that list and waits for ￥17,500 on the detail page. The first test filters by
 * industry, opens a detail, picks a city for the salary figures and follows the function; the
 * others unfollow a followed function and follow while logged out. tearDown logs out, so each test
 * starts with no session unless it calls logIn itself.
 */
package com.obrodor.dsx.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.city.DsxCityChoseActivity;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterIndustryView;
import com.obrodor.dsx.modules.function.detail.DsxFunctionDetailActivity;
import com.obrodor.dsx.modules.function.list.DsxFunctionListActivtiy;
import com.obrodor.dsx.session.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiServer;

/** Functions from the home screen's entrance: the list with its industry filter, a detail page. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void filtersByIndustryShowsSalaryByCityAndFollows() {
        TestEnv.logIn("13800000001");
        DsxFunctionListActivtiy list = openList();
        // The unfiltered list reports 4 functions in function_total; after the filter, the same
        // field must read 2.
        assertEquals("4", ((TextView) list.findViewById(R.id.function_total)).getText().toString());

        // the whole 金融 group
        list.findViewById(R.id.ftv_function).performClick();
        TestEnv.settle();
        // The industry filter is searched for in the window's whole view tree once the filter tab
        // is tapped and the UI has settled. Item 2 of the left list and item 0 of the right list
        // are clicked before confirming.
        DsxFilterIndustryView industry = TestEnv.find(list.getWindow().getDecorView(), DsxFilterIndustryView.class);
        TestEnv.clickItem(industry.findViewById(R.id.lv_left), 2);
        TestEnv.clickItem(industry.findViewById(R.id.lv_right), 0);
        industry.findViewById(R.id.tv_filter_confirm).performClick();
        // The disappearance of 产品经理, which the unfiltered list shows, marks the moment the
        // filtered result replaced the list. Two kept rows and one excluded row are then checked.
        TestEnv.waitFor(() -> !TestEnv.texts(list).contains("产品经理"));
        List<String> texts = TestEnv.texts(list);
        assertTrue(texts.toString(), texts.contains("Java开发工程师"));
        assertTrue(texts.toString(), texts.contains("客户经理"));
        assertFalse(texts.toString(), texts.contains("电池工程师"));
        assertEquals("2", ((TextView) list.findViewById(R.id.function_total)).getText().toString());

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Row 0 of the filtered list opens Java开发工程师, whose detail shows ￥19,000; openDetail(0) on
        // the unfiltered list waits for ￥17,500 instead.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        DsxFunctionDetailActivity detail = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(detail).contains("￥19,000"));
        assertTrue(TestEnv.texts(detail).contains("Java开发工程师"));

        // salary in 上海, chosen while the promotion tab shows: the average tab then has its figure
        detail.findViewById(R.id.btn_promotion).performClick();
        detail.findViewById(R.id.chose_city_btn).performClick();
        DsxCityChoseActivity city = TestEnv.openNext();
        // Item 2 of provinces and item 0 of city_grid must lead to 上海, as the wait below checks.
        // returnResult hands the city screen's result back to the detail activity.
        TestEnv.clickItem(city.findViewById(R.id.provinces), 2);
        TestEnv.clickItem(city.findViewById(R.id.city_grid), 0);
        TestEnv.returnResult(detail, city);
        TestEnv.waitFor(() -> "上海".equals(((TextView) detail.findViewById(R.id.current_city_name)).getText().toString()));
        // Settles once the city name has changed, so that pending work has finished before the
        // average tab is shown; that tab must then contain ￥23,750.
        TestEnv.settle();
        detail.findViewById(R.id.btn_average).performClick();
        assertTrue(TestEnv.texts(detail).toString(), TestEnv.texts(detail).contains("￥23,750"));

        detail.findViewById(R.id.def_follow_btn).performClick();
        // The follow is checked on the server first: users/100001's follow_tags must gain "302".
        // Only after a settle is the label expected to read 已关注.
        TestEnv.waitFor(() -> ApiServer.record("users", "100001").optJSONArray("follow_tags").toString().contains("\"302\""));
        TestEnv.settle();
        assertEquals("已关注", ((TextView) detail.findViewById(R.id.follow_state)).getText().toString());
    }

    @Test
    public void followButtonUnfollowsAFollowedFunction() {
        TestEnv.logIn("13800000001");
        // Row 0 opens already followed (已关注), so the tap unfollows. The wait requires "301" to
        // leave follow_tags, and the label to return to 关注.
        DsxFunctionDetailActivity detail = openDetail(0);
        assertEquals("已关注", ((TextView) detail.findViewById(R.id.follow_state)).getText().toString());
        detail.findViewById(R.id.def_follow_btn).performClick();
        TestEnv.waitFor(() -> !ApiServer.record("users", "100001").optJSONArray("follow_tags").toString().contains("\"301\""));
        assertEquals("关注", ((TextView) detail.findViewById(R.id.follow_state)).getText().toString());
    }

    @Test
    public void followWhenLoggedOutOpensLogin() {
        // There is no logIn here, and tearDown logged out any earlier session. The follow tap must
        // therefore open LoginActivity and make no tag/follow call at all.
        DsxFunctionDetailActivity detail = openDetail(0);
        detail.findViewById(R.id.def_follow_btn).performClick();
        TestEnv.settle();
        assertEquals("com.obrodor.dsx.modules.login.LoginActivity", TestEnv.startedScreen());
        assertEquals(0, ApiServer.calls("tag/follow"));
    }

    private static DsxFunctionListActivtiy openList() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_function).performClick();
        DsxFunctionListActivtiy list = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("产品经理"));
        return list;
    }

    /**
     * Every detail opened this way must show ￥17,500 before the method returns, so it only suits
     * rows whose detail carries that figure, as row 0 does.
     */
    private static DsxFunctionDetailActivity openDetail(int row) {
        DsxFunctionListActivtiy list = openList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        DsxFunctionDetailActivity detail = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(detail).contains("￥17,500"));
        return detail;
    }
}
