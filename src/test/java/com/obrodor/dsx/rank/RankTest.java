/*
 * Checks the web board pages: the home entrance loads the index page into a WebView with token,
 * platform and device parameters in its URL. A company's detail page counts the boards that hold
 * it, lists them all in a sheet and starts a web screen for the board tapped. The server is
 * started before each test and the user logged out after it.
 */
package com.obrodor.dsx.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.company.detail.DsxCompanyDetailActivity;
import com.obrodor.dsx.modules.company.list.DsxCompanyListActivity;
import com.obrodor.dsx.modules.rank.DsxRankActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.model.TokenStore;
import com.obrodor.lib.util.DeviceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import apistub.ApiServer;

/** The board pages: the index from the home screen, a company's boards from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void homeBoardEntranceOpensTheIndexPageWithTheLoginToken() throws Exception {
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_board).performClick();
        DsxRankActivity rank = TestEnv.openNext();
        WebView web = TestEnv.find(rank.getWindow().getDecorView(), WebView.class);
        // The device parameter is the model and the device id joined by ";" and URL-encoded as
        // UTF-8.
        String device = URLEncoder.encode(android.os.Build.MODEL + ";" + DeviceId.getDeviceId(), "UTF-8");
        assertEquals("http://h5.stage.service.example/index?token=" + TokenStore.getToken()
                + "&from=app&platform=android&device=" + device, shadowOf(web).getLastLoadedUrl());
        // Makes sure the token is not empty, so the URL match above cannot pass with an empty
        // token.
        assertTrue(TokenStore.getToken().length() > 0);
    }

    @Test
    public void companyWithManyBoardsListsThemAllAndOpensOne() throws Exception {
        // 8 more boards holding 星云电商 (9 in all): the sheet lists them in a scrolling list
        for (int i = 0; i < 8; i++) {
            // Adds boards with ids 580 to 587, each listing tag ids 102 and 101.
            ApiServer.put("ranks", new JSONObject().put("rank_id", String.valueOf(580 + i))
                    .put("name", "榜单" + i).put("tag_ids", new JSONArray().put("102").put("101")));
        }
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_entrance_company).performClick();
        DsxCompanyListActivity list = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(list).contains("星云电商"));
        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        DsxCompanyDetailActivity detail = TestEnv.openNext();
        TestEnv.waitFor(() -> TestEnv.texts(detail).contains("NO.1 互联网公司口碑榜"));
        // the card counts the boards that hold the company, not the members of its first board
        assertEquals("全部9个榜单", ((TextView) detail.findViewById(R.id.board_all_label)).getText().toString());

        detail.findViewById(R.id.board_all_label).performClick();
        TestEnv.waitFor(() -> detail.findViewById(R.id.board_list) != null);
        ListView boards = detail.findViewById(R.id.board_list);
        // The sheet's list holds every one of the nine boards, one row each.
        assertEquals(9, boards.getAdapter().getCount());
        assertTrue(TestEnv.texts(detail).toString(), TestEnv.texts(detail).contains("全部9个榜单"));
        // Row 8 is the last row; the URL below names rankId 587, the board added last in the loop
        // (580 + 7).
        boards.performItemClick(boards.getAdapter().getView(8, null, boards), 8, 8);
        String url = shadowOf(detail).getNextStartedActivity().getStringExtra("url");
        // Nobody is logged in during this test, so the token parameter is empty; the rank
        // parameter is URL-encoded JSON whose first field is tag_id "101".
        assertTrue(url, url.startsWith("http://h5.stage.service.example/companyDetails?rankId=587&token=&from=app"));
        assertTrue(url, url.contains("&cardType=0&rank=%7B%22tag_id%22%3A%22101%22"));
    }
}
