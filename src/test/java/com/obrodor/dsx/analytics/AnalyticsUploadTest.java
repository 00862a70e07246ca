package com.obrodor.dsx.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.session.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    private static final String UPLOAD = "admin/Monitor/uploadMobileLog";

    @Before
    public void setUp() {
        TestEnv.startServer();
        TestEnv.logIn("13800000001");
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    private static int storedEvents() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DsxContract.Analytics.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void eventsAreKeptAndSentInBatchesOf50ToTheAdmin() throws Exception {
        // the first event of a run goes out at once, with the screens' events after it
        TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        TestEnv.waitFor(() -> storedEvents() == 0 && !ApiServer.mobileLogs().isEmpty());
        int uploads = ApiServer.calls(UPLOAD);
        int sent = ApiServer.mobileLogs().size();

        // events saved soon after an upload wait in the database
        for (int i = 0; i < 120; i++) {
            AnalyticsManager.logEvent("test-" + i);
        }
        TestEnv.settle();
        // All 120 stay stored, and no upload call is made while no job has run.
        assertEquals(120, storedEvents());
        assertEquals(uploads, ApiServer.calls(UPLOAD));

        // until the upload job runs
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(OneTimeWorkRequest.from(AnalyticsWorker.class));
        TestEnv.waitFor(() -> storedEvents() == 0);
        // 120 events in batches of 50 take three calls: 50, 50 and 20.
        assertEquals(uploads + 3, ApiServer.calls(UPLOAD));
        List<String> lines = ApiServer.mobileLogs();
        assertEquals(sent + 120, lines.size());
        JSONObject last = new JSONObject(lines.get(lines.size() - 1));
        // Events go out in the order they were logged, so the last line holds test-119.
        assertEquals("test-119", last.getString("path"));
        assertEquals("100001", last.getString("uuid"));
        assertEquals("IFCHANGE", last.getString("channel"));
        assertTrue(last.getString("device").length() > 0);
    }
}
