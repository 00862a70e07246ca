/*
 * Exercises the company list opened from the home screen: its industry, scale and city filters
 * narrowing the rows, the empty text, the 全国 choice that lifts the city filter, the reset of
 * filters on a new visit, and paging on pull-up. Each test opens the list and waits for a known
 * company name. It then drives the filter panels, found in the window's view tree, or the city
 * picker screen, whose choice is handed back with TestEnv.returnResult. companies reduces the
 * shown texts to the five known names in order, so assertions compare plain lists.
 */
package com.obrodor.dsx.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxCity;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.city.DsxCityChoseActivity;
import com.obrodor.dsx.modules.company.list.DsxCompanyListActivity;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterIndustryView;
import com.obrodor.dsx.modules.company.list.widget.DsxFilterRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiServer;

/** Company list from the home screen's entrance, with its city, industry and other filters. */
@RunWith(RobolectricTestRunner.class)
public class CompanyListTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @Test
    public void filtersByIndustryScaleAndCity() {
        DsxCompanyListActivity list = openList();
        assertTrue(TestEnv.texts(list).contains("瀚海银行"));

        // industry: the whole 互联网 group and 证券 from 金融
        list.findViewById(R.id.ftv_industry).performClick();
        TestEnv.settle();
        // The filter panel is looked up under the window's decor view, not under the list's own
        // layout.
        DsxFilterIndustryView industry = TestEnv.find(list.getWindow().getDecorView(), DsxFilterIndustryView.class);
        // The left list picks a group and the right list picks an entry of that group; the two
        // pairs pick group 1 entry 0, then group 2 entry 2.
        TestEnv.clickItem(industry.findViewById(R.id.lv_left), 1);
        TestEnv.clickItem(industry.findViewById(R.id.lv_right), 0);
        TestEnv.clickItem(industry.findViewById(R.id.lv_left), 2);
        TestEnv.clickItem(industry.findViewById(R.id.lv_right), 2);
        industry.findViewById(R.id.tv_filter_confirm).performClick();
        TestEnv.waitFor(() -> !TestEnv.texts(list).contains("瀚海银行"));
        // The expected order is the order shown on screen, which companies keeps.
        assertEquals(List.of("星云电商", "蓝桥教育", "极光证券"), companies(list));

        // scale: 500-999人 and 1000人以上
        list.findViewById(R.id.ftv_entry).performClick();
        TestEnv.settle();
        DsxFilterRecyclerView entry = TestEnv.find(list.getWindow().getDecorView(), DsxFilterRecyclerView.class);
        // The scale choices sit in the GridView inside the panel; positions 4 and 5 are the two
        // scales named above.
        GridView scales = TestEnv.find(entry, GridView.class);
        TestEnv.clickItem(scales, 4);
        TestEnv.clickItem(scales, 5);
        entry.findViewById(R.id.tv_filter_confirm).performClick();
        TestEnv.waitFor(() -> !TestEnv.texts(list).contains("蓝桥教育"));
        assertEquals(List.of("星云电商", "极光证券"), companies(list));

        // city: 上海, from the province list
        DsxCityChoseActivity city = openCityChoice(list);
        TestEnv.clickItem(city.findViewById(R.id.provinces), 2);
        TestEnv.clickItem(city.findViewById(R.id.city_grid), 0);
        // The list changes only after the picker's result is handed back, so the wait comes after
        // this call.
        TestEnv.returnResult(list, city);
        TestEnv.waitFor(() -> !TestEnv.texts(list).contains("星云电商"));
        assertEquals(List.of("极光证券"), companies(list));
        // The chosen city's name also appears among the list's texts.
        assertTrue(TestEnv.texts(list).contains("上海"));
    }

    @Test
    public void noMatchShowsEmptyTextAndAllCountryBringsCompaniesBack() {
        DsxCompanyListActivity list = openList();
        // 珠海 has no company
        DsxCityChoseActivity city = openCityChoice(list);
        TestEnv.clickItem(city.findViewById(R.id.provinces), 5);
        TestEnv.clickItem(city.findViewById(R.id.city_grid), 2);
        TestEnv.returnResult(list, city);
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("暂无符合条件的公司"));
        assertEquals(List.of(), companies(list));

        // the picker opens on 珠海's province with its cities; the hot cities hold 全国, which
        // lifts the city filter
        city = openCityChoice(list);
        // On this second opening the picker is checked to start on the last chosen province: its
        // heading, the grid's third city, and the all-country entry hidden.
        GridView grid = city.findViewById(R.id.city_grid);
        assertEquals("广东", ((TextView) ((View) grid.getParent()).findViewById(R.id.province_name)).getText().toString());
        assertEquals("珠海", ((DsxCity) grid.getItemAtPosition(2)).name);
        assertEquals(View.GONE, city.findViewById(R.id.all_country_layout).getVisibility());
        // Picking province 0 is what makes the all-country entry visible.
        TestEnv.clickItem(city.findViewById(R.id.provinces), 0);
        View allCountry = city.findViewById(R.id.all_country_city_name);
        assertEquals(View.VISIBLE, city.findViewById(R.id.all_country_layout).getVisibility());
        allCountry.performClick();
        TestEnv.returnResult(list, city);
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("星云电商"));
        assertFalse(TestEnv.texts(list).contains("暂无符合条件的公司"));
        assertTrue(TestEnv.texts(list).contains("全国"));
    }

    /** The scale chosen on one visit is not shown chosen on the next one, whose list is unfiltered. */
    @Test
    public void aNewVisitStartsWithoutTheLastVisitsFilters() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.tap(home.findViewById(R.id.home_entrance_company));
        DsxCompanyListActivity list = TestEnv.openNext();
        list.findViewById(R.id.ftv_entry).performClick();
        TestEnv.settle();
        DsxFilterRecyclerView entry = TestEnv.find(list.getWindow().getDecorView(), DsxFilterRecyclerView.class);
        TestEnv.clickItem(TestEnv.find(entry, GridView.class), 4);
        entry.findViewById(R.id.tv_filter_confirm).performClick();
        TestEnv.settle();
        // The first list is finished, so the second tap opens a new list activity rather than
        // returning to this one.
        list.finish();

        TestEnv.tap(home.findViewById(R.id.home_entrance_company));
        DsxCompanyListActivity again = TestEnv.openNext();
        again.findViewById(R.id.ftv_entry).performClick();
        TestEnv.settle();
        GridView scales = TestEnv.find(TestEnv.find(again.getWindow().getDecorView(), DsxFilterRecyclerView.class), GridView.class);
        // On the new visit position 0 is shown chosen, and the earlier choice, position 4, is not.
        assertTrue(shownSelected(scales, 0));
        assertFalse(shownSelected(scales, 4));
    }

    private static boolean shownSelected(GridView grid, int position) {
        // getView with a null convertView builds a fresh row from the adapter's current state, so
        // the selection is read from the adapter and not from a row on screen.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.city_name).isSelected();
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheLast() throws Exception {
        // Seeds 20 companies with tag ids 150 to 169, all with city 610100, industry 11 and scale
        // 2, each with a tag record of the same id.
        for (int i = 0; i < 20; i++) {
            String id = String.valueOf(150 + i);
            ApiServer.put("tags", new JSONObject().put("tag_id", id).put("tag_name", "西安公司" + i)
                    .put("type", 1).put("gsystem_type", "0").put("category", "公司"));
            ApiServer.put("companies", new JSONObject().put("tag_id", id).put("city_id", "610100")
                    .put("industry_ids", new JSONArray().put("11")).put("scale_id", "2")
                    .put("finance_id", "1").put("nature_id", "1").put("score", 3.5));
        }
        DsxCompanyListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // With this data the first load shows 20 rows, and the pull-up brings the total to 25, a
        // second page of 5.
        assertEquals(20, rows.getAdapter().getItemCount());

        pullUp(list.findViewById(R.id.smart_refresh_recycler_view_company_list), rows);
        TestEnv.waitFor(() -> rows.getAdapter().getItemCount() == 25);
        TestEnv.advance(1000);
        // the last page: no further load
        int asked = ApiServer.calls("company/getList");
        pullUp(list.findViewById(R.id.smart_refresh_recycler_view_company_list), rows);
        TestEnv.settle();
        assertEquals(25, rows.getAdapter().getItemCount());
        assertEquals(asked, ApiServer.calls("company/getList"));
    }

    /** Scrolls the rows to their end and drags the refresh layout up, as a finger does. */
    static void pullUp(View refreshLayout, RecyclerView rows) {
        // Scrolling to the last row first puts the list at its end, where the drag can act as a
        // pull-up.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        TestEnv.settle();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400, moves up in two steps of 100 to y 200, 10 ms apart, then
        // lifts there.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 200, 0));
        TestEnv.settle();
    }

    private static DsxCompanyListActivity openList() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_company).performClick();
        DsxCompanyListActivity list = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("星云电商"));
        return list;
    }

    private static DsxCityChoseActivity openCityChoice(DsxCompanyListActivity list) {
        list.findViewById(R.id.ftv_city).performClick();
        // The tap on the city filter starts the picker, which openNext hands back as the city
        // choice activity.
        return TestEnv.openNext();
    }

    /** The company names shown in the list, in order. */
    private static List<String> companies(Activity list) {
        List<String> names = new java.util.ArrayList<>();
        for (String text : TestEnv.texts(list)) {
            // Only the five known names pass, so the 20 companies seeded in the paging test are
            // skipped; names keep the order texts gives them.
            if (List.of("星云电商", "蓝桥教育", "瀚海银行", "远山汽车", "极光证券").contains(text)) {
                names.add(text);
            }
        }
        return names;
    }
}
