package com.obrodor.dsx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.message.DsxMessageActivity;
import com.obrodor.dsx.session.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeCentreTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void mineMessageButtonOpensTheNotices() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.logIn("13800000001");
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        home.findViewById(R.id.mine_navbar_message).performClick();
        DsxMessageActivity notices = TestEnv.openNext();
        ListView list = notices.findViewById(R.id.dsx_message_list);
        TestEnv.waitFor(() -> list.getAdapter().getCount() > 1);
        System.out.println(TestEnv.texts(notices));
    }
}
