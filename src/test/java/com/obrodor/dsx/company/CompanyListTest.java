package com.obrodor.dsx.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.city.DsxCityChoseActivity;
import com.obrodor.dsx.modules.company.list.DsxCompanyListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanyListTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @Test
    public void homeOpensCompanyListAndCityFilterNarrowsIt() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_company).performClick();
        DsxCompanyListActivity list = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("星云电商"));
        List<String> texts = TestEnv.texts(list);
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("瀚海银行"));

        list.findViewById(R.id.ftv_city).performClick();
        DsxCityChoseActivity city = TestEnv.openNext();
        System.out.println(TestEnv.texts(city));
        ListView provinces = city.findViewById(R.id.provinces);
        int shanghai = 1;
        provinces.performItemClick(provinces.getAdapter().getView(shanghai, null, provinces), shanghai, shanghai);
        GridView cities = city.findViewById(R.id.city_grid);
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        assertTrue(city.isFinishing());
        TestEnv.returnResult(list, city);
        TestEnv.waitFor(() -> !TestEnv.texts(list).contains("星云电商"));
        texts = TestEnv.texts(list);
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("瀚海银行"));
        assertTrue(texts.toString(), texts.contains("极光证券"));
        assertFalse(texts.toString(), texts.contains("蓝桥教育"));
        assertTrue(texts.toString(), texts.contains("上海"));
    }
}
