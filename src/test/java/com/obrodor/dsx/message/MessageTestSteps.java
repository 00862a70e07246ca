package com.obrodor.dsx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.beans.DsxMessage;
import com.obrodor.dsx.modules.message.DsxMessageActivity;
import com.obrodor.lib.serializable.DatabaseParser;

import org.robolectric.RuntimeEnvironment;

/** The steps the message tests share: the way to the notice centre, a tap on a row, a push. */
final class MessageTestSteps {

    private MessageTestSteps() {
    }

    /** Logs 张三 in, starts the app and opens the notice centre with the mine tab's message button. */
    static DsxMessageActivity openNoticeCentre() {
        TestEnv.logIn("13800000001");
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_tab_mine).performClick();
        TestEnv.settle();
        home.findViewById(R.id.mine_navbar_message).performClick();
        DsxMessageActivity notices = TestEnv.openNext();
        awaitRows(notices.findViewById(R.id.dsx_message_list), 6);
        return notices;
    }

    /** Waits until the list holds at least rows rows (its footer not counted). */
    static void awaitRows(ListView list, int rows) {
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= rows);
    }

    /** Taps the row of the notice with this id as the user would, and gives the row's message. */
    static DsxMessage tapNotice(DsxMessageActivity notices, String noticeId) {
        ListView list = notices.findViewById(R.id.dsx_message_list);
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            DsxMessage message = DatabaseParser.read((Cursor) list.getItemAtPosition(i), DsxMessage.class);
            if (noticeId.equals(message.notice_id)) {
                list.setSelection(i);
                TestEnv.idle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                TestEnv.advance(600);
                return message;
            }
        }
        throw new AssertionError("no notice " + noticeId);
    }

    /** The screen the app started last (not yet shown), checked by its class. */
    static Intent started(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * A push as the push SDK hands it to the app: its action, addressed to the app's package, with
     * the push's extras JSON under cn.jpush.android.EXTRA.
     */
    static void push(String action, String extras) {
        Intent intent = new Intent(action);
        intent.addCategory("com.obrodor.dsx");
        intent.setPackage("com.obrodor.dsx");
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        TestEnv.idle();
    }
}
