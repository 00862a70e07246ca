package com.obrodor.dsx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.api.UserApi;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.modules.tag.DsxEditUserTagActivity;
import com.obrodor.dsx.modules.tag.OtherTagShowFragment;
import com.obrodor.dsx.modules.tag.TagShowFragment;
import com.obrodor.dsx.modules.tagdetail.DsxTagTopicDetailActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.widget.taglist.ChooseTagView;
import com.obrodor.lib.model.BaseResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * The overlays with all of a person's tags, opened by "more" in the tag row of the mine tab and of
 * another person's profile. Text is measured as on a device, so that a long tag row ends in "more".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagOverlayTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /** The logged-in user picks every tag as interest tag, as the tag editor saves them. */
    private static void chooseAllTags() {
        List<String> ids = new ArrayList<>();
        for (JSONObject t : ApiServer.records("tags")) {
            ids.add(t.optString("tag_id"));
        }
        TestEnv.Reply<BaseResponse> saved = new TestEnv.Reply<>();
        TestEnv.send(UserApi.saveInterestTags(0, ids, saved, saved));
        assertEquals(0, saved.await().code);
    }

    private static <F extends Fragment> F overlay(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void mineTagsOverlayShowsAllTagsAndOpensOne() {
        TestEnv.logIn("13800000001");
        chooseAllTags();
        FragmentActivity home = MineTabTest.openMineTab();
        View row = home.findViewById(R.id.mine_tags_view);
        assertNull(TestEnv.withText(row, "电池工程师"));
        TestEnv.tap(TestEnv.withText(row, "更多"));

        View layer = overlay(home, TagShowFragment.class).getView();
        assertEquals("我的标签", TestEnv.texts(layer.findViewById(R.id.showTags_title)).get(0));
        assertEquals(View.VISIBLE, layer.findViewById(R.id.showTags_icon).getVisibility());
        Screens.clearStarted();
        TestEnv.tap(TestEnv.withText(layer, "电池工程师"));
        assertEquals(DsxTagTopicDetailActivity.class.getName(), TestEnv.startedScreen());
        assertEquals("304", Screens.started().getStringExtra("tag_id"));
        assertNull(overlay(home, TagShowFragment.class));

        // the edit row leads to the tag editor; a tap on the dimmed rest only closes the layer
        TestEnv.tap(TestEnv.withText(row, "更多"));
        Screens.clearStarted();
        TestEnv.tap(overlay(home, TagShowFragment.class).getView().findViewById(R.id.ll_mine_tag_box));
        assertEquals(DsxEditUserTagActivity.class.getName(), TestEnv.startedScreen());
        TestEnv.tap(TestEnv.withText(row, "更多"));
        Screens.clearStarted();
        TestEnv.tap(overlay(home, TagShowFragment.class).getView().findViewById(R.id.showTags_bg));
        assertNull(overlay(home, TagShowFragment.class));
        assertNull(TestEnv.startedScreen());
    }

    @Test
    public void anotherPersonsTagsOverlayShowsTheirTags() {
        TestEnv.logIn("13800000003"); // 王五 picks every tag
        chooseAllTags();
        TestEnv.logIn("13800000001");
        FragmentActivity home = (FragmentActivity) TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        FragmentActivity person = FollowFansListTest.openAuthor(home, "王五");
        TestEnv.tap(TestEnv.withText(person.findViewById(R.id.mine_tags_view), "更多"));

        View layer = overlay(person, OtherTagShowFragment.class).getView();
        assertEquals("TA的标签", TestEnv.texts(layer.findViewById(R.id.showTags_title)).get(0));
        assertTrue(TestEnv.texts(layer).contains("电池工程师"));
        Screens.clearStarted();
        TestEnv.tap(TestEnv.withText(layer, "秋招"));
        assertEquals(DsxTagTopicDetailActivity.class.getName(), TestEnv.startedScreen());
        assertEquals("10", Screens.started().getStringExtra("tag_id"));
        assertNull(overlay(person, OtherTagShowFragment.class));
        assertNotNull(person.findViewById(R.id.ll_my_follow));
    }

    /** A tag wider than the row gets a row of its own instead of hanging the screen. */
    @Test
    public void aTagWiderThanTheRowTakesARowOfItsOwn() throws InterruptedException {
        ChooseTagView row = new ChooseTagView(RuntimeEnvironment.getApplication());
        row.setMaxWidth(1);
        DsxTag tag = new DsxTag();
        tag.tag_name = "薪资";
        // laid out on a thread of its own, so that a layout that never ends fails the test
        Thread layout = new Thread(() -> row.setTags(new ArrayList<>(List.of(tag))));
        layout.setDaemon(true);
        layout.start();
        layout.join(10000);
        assertFalse("the layout does not end", layout.isAlive());
        assertEquals(1, row.getmTagLine());
    }
}
