/*
 * Robolectric tests for follow and fans lists. The user's own lists open from the mine tab's
 * counts; another person's lists open from their profile, which is reached by tapping an author's
 * name on home. Both list screens are a ViewPager with follows on page 0 and fans on page 1, and
 * shownPage reads the texts of a single page fragment found through Screens.fragment. Following
 * and unfollowing are checked on ApiServer's users records, whose follow_users arrays hold uuids.
 */
package com.obrodor.dsx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.fans.DsxOtherFollowFansListActivity;
import com.obrodor.dsx.modules.fans.OtherFansFragment;
import com.obrodor.dsx.modules.fans.OtherFollowFragment;
import com.obrodor.dsx.modules.mineFans.DsxMineFollowListActivity;
import com.obrodor.dsx.modules.mineFans.FollowMyFragment;
import com.obrodor.dsx.modules.mineFans.MyFollowFragment;
import com.obrodor.dsx.modules.otherPerson.OtherPersonActivity;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apistub.ApiServer;

/** The follow and fans lists, of the user and of another person. */
@RunWith(RobolectricTestRunner.class)
public class FollowFansListTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /**
     * Reads the texts of one page fragment only, so the follows and fans pages never mix in an
     * assertion.
     */
    private static List<String> shownPage(FragmentActivity list, Class<? extends androidx.fragment.app.Fragment> page) {
        return TestEnv.texts(Screens.fragment(list, page).getView());
    }

    @Test
    public void mineFollowAndFansCountsOpenTheirOwnTab() {
        TestEnv.logIn("13800000002"); // 李四 follows 张三; 张三 and 孙七 follow him
        FragmentActivity home = MineTabTest.openMineTab();
        TestEnv.tap(home.findViewById(R.id.mine_follow_layout));
        FragmentActivity follows = TestEnv.openNext();
        assertTrue(follows instanceof DsxMineFollowListActivity);
        // Tapping the follow count opens the pager on page 0; tapping the fans count opens the
        // same kind of screen on page 1.
        assertEquals(0, ((ViewPager) follows.findViewById(R.id.vp_view_list)).getCurrentItem());
        assertTrue(shownPage(follows, MyFollowFragment.class).contains("张三"));
        // Someone who only follows this user must not appear on the follows page.
        assertFalse(shownPage(follows, MyFollowFragment.class).contains("孙七"));

        TestEnv.tap(home.findViewById(R.id.mine_fans_layout));
        FragmentActivity fans = TestEnv.openNext();
        assertEquals(1, ((ViewPager) fans.findViewById(R.id.vp_view_list)).getCurrentItem());
        assertTrue(shownPage(fans, FollowMyFragment.class).contains("孙七"));
    }

    @Test
    public void emptyFollowListRecommendsPeopleToFollow() {
        TestEnv.logIn("13800000004"); // 赵六 follows nobody
        FragmentActivity home = MineTabTest.openMineTab();
        TestEnv.tap(home.findViewById(R.id.mine_follow_layout));
        FragmentActivity follows = TestEnv.openNext();
        View page = Screens.fragment(follows, MyFollowFragment.class).getView();
        // A user who follows nobody sees a recommendation heading and list instead of an empty
        // page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_recommend_des).getVisibility());
        ListView recommended = page.findViewById(R.id.lv_recommend);
        assertTrue(recommended.getChildCount() > 0);
        View row = recommended.getChildAt(0);
        // The recommended person's uuid is found by matching the shown name against ApiServer's
        // users; if two users share a name, the last match is used.
        String name = TestEnv.texts(row.findViewById(R.id.tv_fans_name)).get(0);
        String uuid = null;
        for (JSONObject u : ApiServer.records("users")) {
            if (name.equals(u.optString("name"))) {
                uuid = u.optString("uuid");
            }
        }
        // Following from a recommendation takes one tap and asks for no confirmation. The
        // logged-in user's follow_users gains the uuid, and the first row then shows the followed
        // label.
        TestEnv.tap(row.findViewById(R.id.ll_fans_status));
        assertTrue(ApiServer.record("users", "100004").optJSONArray("follow_users").toString().contains(uuid));
        assertNotNull(TestEnv.withText(recommended.getChildAt(0), "已关注"));
    }

    /** Opens the profile of the author of a home-list answer by tapping the name. */
    static FragmentActivity openAuthor(FragmentActivity home, String name) {
        // withText searches the whole window, so the name must be visible in the home list once it
        // has loaded.
        TestEnv.tap(TestEnv.withText(home.getWindow().getDecorView(), name));
        FragmentActivity person = TestEnv.openNext();
        assertTrue(person instanceof OtherPersonActivity);
        return person;
    }

    @Test
    public void anotherPersonsCountsOpenTheirListsWhereOneCanFollow() {
        TestEnv.logIn("13800000001");
        FragmentActivity home = (FragmentActivity) TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        FragmentActivity person = openAuthor(home, "王五"); // follows 张三 and 赵六; 张三 follows him
        // The profile counters read as a label, a space and a number; here the person follows two
        // people and has one fan.
        assertEquals("关注 2", TestEnv.texts(person.findViewById(R.id.ll_my_follow)).get(0));
        assertEquals("粉丝 1", TestEnv.texts(person.findViewById(R.id.ll_follow_my)).get(0));

        TestEnv.tap(person.findViewById(R.id.ll_follow_my));
        FragmentActivity fans = TestEnv.openNext();
        assertTrue(fans instanceof DsxOtherFollowFansListActivity);
        assertEquals(1, ((ViewPager) fans.findViewById(R.id.vp_view_list)).getCurrentItem());
        // A person this one follows who does not follow back must not appear on the fans page.
        assertFalse(shownPage(fans, OtherFansFragment.class).contains("赵六"));

        TestEnv.tap(person.findViewById(R.id.ll_my_follow));
        FragmentActivity follows = TestEnv.openNext();
        assertEquals(0, ((ViewPager) follows.findViewById(R.id.vp_view_list)).getCurrentItem());
        // rowOf climbs from the name's TextView up to the row that holds the follow button.
        View row = rowOf(TestEnv.withText(Screens.fragment(follows, OtherFollowFragment.class).getView(), "赵六"));
        // Following from another person's list also takes a single tap, and it adds uuid 100004 to
        // user 100001's follow_users.
        TestEnv.tap(row.findViewById(R.id.ll_fans_status));
        assertTrue(ApiServer.record("users", "100001").optJSONArray("follow_users").toString().contains("100004"));

        // unfollowing asks first; cancelling sends nothing
        TestEnv.tap(row.findViewById(R.id.ll_fans_status));
        TestEnv.tap(TestEnv.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertTrue(ApiServer.record("users", "100001").optJSONArray("follow_users").toString().contains("100004"));
        // A fresh tap opens a new confirmation dialog, and confirming it removes the uuid on the
        // server.
        TestEnv.tap(row.findViewById(R.id.ll_fans_status));
        TestEnv.tap(TestEnv.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertFalse(ApiServer.record("users", "100001").optJSONArray("follow_users").toString().contains("100004"));
    }

    /** The list row that holds view. */
    static View rowOf(View view) {
        // Walks up from the view to the first view, itself included, that contains ll_fans_status;
        // a null start fails the assertNotNull first.
        assertNotNull(view);
        while (view.findViewById(R.id.ll_fans_status) == null) {
            view = (View) view.getParent();
        }
        return view;
    }
}
