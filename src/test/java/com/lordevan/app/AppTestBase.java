package com.lordevan.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.lordevan.stub.device.EyeGuardDevice;
import com.lordevan.stub.server.AppServer;
import com.lordevan.app.util.BleUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: a fresh server stand-in on the base_url port, the device out of range, an empty activity stack. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // The app sends its requests to base_url, so the server must listen on that port.
        server = new AppServer(Uri.parse(App.getContext().getString(R.string.base_url)).getPort());
        server.start();
        EyeGuardDevice.get().reset();
        // Clears the service UUIDs so every test starts as though no device has been found.
        BleUtil.UUID_SERVICE = BleUtil.UUID_NOTIFY = BleUtil.UUID_WRITE = null;
        // Screens from earlier tests must not count as the top activity.
        ActivityStack.getInstance().getCopyOnWriteArrayList().clear();
        // a new default bus, so the screens of earlier tests no longer get events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // FileProvider keeps the storage paths of the first test's sandbox
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // a new Glide: a load that ended as the last test did can have its answer dropped with that
        // test's main looper, and a later load of the same image would wait on it
        Glide.tearDown();
    }

    @After
    public void stopServer() {
        // Frees the port for the next test's server.
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers come from the server's and stand-ins' threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds and polls every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets work posted from other threads run before the condition is
            // checked.
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(App.getContext(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    protected static Intent nextStarted() {
        return shadowOf(App.getInstance()).getNextStartedActivity();
    }

    /** Calls the server stand-in directly, as another client would; returns its JSON answer. */
    protected String call(String method, String json, String token) throws Exception {
        // Posts straight to the server, bypassing the app's network code and stored tokens.
        HttpURLConnection c = (HttpURLConnection) new URL(App.getContext().getString(R.string.base_url) + "api/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("AccessToken", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() read the whole body at once.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Registers an account on the server, as another client would. */
    protected void register(String name, String phone, String password) throws Exception {
        // Values go into the JSON unescaped, so keep quotes and backslashes out of them.
        call("register", "{\"UserName\":\"" + name + "\",\"UserPhone\":\"" + phone + "\",\"UserPassWord\":\"" + password + "\"}", null);
    }

    /** Registers an account on the server and stores its login on the app's User, as a login would. */
    protected String loggedIn(String name, String phone, String password) throws Exception {
        register(name, phone, password);
        String answer = call("login", "{\"UserName\":\"" + name + "\",\"UserPassWord\":\"" + password + "\"}", null);
        // Takes the first AccessToken in the answer; without one, replaceAll returns the whole
        // answer unchanged.
        String token = answer.replaceAll("(?s).*\"AccessToken\":\"([^\"]+)\".*", "$1");
        User user = App.getInstance().getCurrentUser();
        user.setAccessToken(token);
        user.isLogin(true);
        // Marks the guide as seen, so the start screen goes on to the main screen.
        user.setIsFirstInApp(true);
        return token;
    }
}
