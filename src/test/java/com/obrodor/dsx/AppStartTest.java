package com.obrodor.dsx;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
    }
}
