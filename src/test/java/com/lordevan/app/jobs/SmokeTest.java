package com.lordevan.app.jobs;

import com.lordevan.app.AppTestBase;
import com.lordevan.app.ui.activity.GuidePageActivity;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.ui.activity.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SmokeTest extends AppTestBase {
    @Test
    public void routes() throws Exception {
        start(SplashActivity.class);
        assertEquals(GuidePageActivity.class.getName(), nextStarted().getComponent().getClassName());
        loggedIn("tom", "13800000001", "secret");
        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        start(MainActivity.class);
    }
}
