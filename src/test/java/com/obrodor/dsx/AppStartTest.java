package com.obrodor.dsx;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.beans.DsxTopicListResultBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @Test
    public void splashOpensHomeWithTheServersTagsAndTopics() {
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        List<String> texts = TestEnv.texts(home);
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("校招"));

        // The hot tab shows the first topics of the server's hot list.
        TestEnv.Reply<DsxTopicListResultBean> hot = new TestEnv.Reply<>();
        TestEnv.send(DsxApi.getHotArticleList("20", 1, hot, hot));
        String first = hot.await().data.list.get(0).topic;
        String second = hot.bean.data.list.get(1).topic;
        TestEnv.waitFor(() -> TestEnv.texts(home).contains(first));
        assertTrue(TestEnv.texts(home).toString(), TestEnv.texts(home).contains(second));
    }
}
