/*
 * Robolectric tests for the app's screens other than the device flow: help and notes pages from
 * the login screen, the about, version and help pages, the main screen's drawer, tabs, profile and
 * double back press, and the customer-service chat behind its permission request. Screens are
 * started through the base class, and the intent each click fires is caught with started(), which
 * skips component-less intents. Page content is read from the web view's last loaded data or from
 * all text views of a window. Some checks stop the test server to show the network-failure path.
 */
package com.lordevan.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevan.app.App;
import com.lordevan.app.AppTestBase;
import com.lordevan.app.R;
import com.lordevan.app.ui.activity.HelpActivity;
import com.lordevan.app.ui.activity.LoginActivity;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.ui.activity.VersionActivity;
import com.lordevan.app.ui.activity.WebView2Activity;
import com.lordevan.app.ui.activity.WebViewActivity;
import com.lordevan.app.ui.fragment.MonitorDataFragment;
import com.lordevan.app.ui.fragment.RemindFragment;
import com.lordevan.app.ui.fragment.SettingFragment;
import com.lordevan.app.ui.fragment.StatusFragment;
import com.lordevan.app.widget.image.MQGlideImageLoader4;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.imageloader.MQImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageJobsTest extends AppTestBase {

    @Test
    public void helpFromLoginScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.tx_help).performClick();
        WebViewActivity page = start(WebViewActivity.class, started(WebViewActivity.class));
        assertEquals("获取帮助", title(page));
        assertTrue(html(page).contains("帮助中心"));
        // With the server down, a second tap on help shows only the network toast and opens no
        // page.
        server.stop();
        login.findViewById(R.id.tx_help).performClick();
        waitForToast("网络连接失败，请检查网络");
        assertNull(opened());
    }

    @Test
    public void lookOnLoginForm() throws Exception {
        start(LoginActivity.class).findViewById(R.id.ll_look).performClick();
        final WebView2Activity page = start(WebView2Activity.class, started(WebView2Activity.class));
        assertEquals("使用须知", title(page));
        // The notes text arrives after the page starts, so it is polled for.
        waitFor(() -> html(page).contains("用户协议与隐私说明"));
    }

    @Test
    public void aboutVersionAndHelpPages() throws Exception {
        MainActivity main = mainScreen();
        main.findViewById(R.id.rl_menu_about).performClick();
        WebViewActivity about = start(WebViewActivity.class, started(WebViewActivity.class));
        assertEquals("关于我们", title(about));
        assertTrue(html(about).contains("<h3>关于我们</h3>"));
        main.findViewById(R.id.rl_menu_software).performClick();
        VersionActivity version = start(VersionActivity.class, started(VersionActivity.class));
        assertEquals("版本信息", title(version));
        // texts() gathers every text view in the window, so the check does not depend on which
        // view holds the line.
        assertTrue(texts(version.getWindow().getDecorView()).contains("当前版本 1.0"));
        HelpActivity help = start(HelpActivity.class);
        assertEquals("帮助", title(help));
        assertTrue(texts(help.getWindow().getDecorView()).contains("搜索并链接设备"));
    }

    @Test
    public void mainScreenDrawerTabsAndBack() throws Exception {
        String token = loggedIn("tom", "13800000001", "secret");
        // The base64 picture is uploaded first; the regex keeps the returned ImgUrl, which becomes
        // the profile's head image.
        String url = call("uploadImage", "{\"ImgBase64\":\"" + UpdateJobTest.PNG + "\"}", token)
                .replaceAll("(?s).*\"ImgUrl\":\"([^\"]+)\".*", "$1");
        call("updateUserInfo", "{\"UserTrueName\":\"汤姆\",\"HeadImgUrl\":\"" + url + "\"}", token);
        final MainActivity main = mainScreen();
        final TextView name = main.findViewById(R.id.tv_menu_name);
        final ImageView photo = main.findViewById(R.id.iv_photo);
        // The drawer has loaded the profile once the name shows and the photo is no longer the
        // default header resource.
        waitFor(() -> "汤姆".equals(name.getText().toString())
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.mipmap.header);

        DrawerLayout drawer = main.findViewById(R.id.dl_drawerLayout);
        // The menu button toggles the drawer; settle() plays the slide so isDrawerOpen reflects
        // the end state.
        main.findViewById(R.id.iv_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        main.findViewById(R.id.iv_menu).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        tab(home, R.id.bt_tab_status, StatusFragment.class, "眼卫士");
        tab(home, R.id.bt_tab_monitor, MonitorDataFragment.class, "监测报告");
        tab(home, R.id.bt_tab_remind, RemindFragment.class, "提醒");
        tab(home, R.id.bt_tab_setting, SettingFragment.class, "设置");
        // Returning to the first tab checks that switching back hides the other tabs again.
        tab(home, R.id.bt_tab_status, StatusFragment.class, "眼卫士");

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // After 2.1 s of real time, the next press counts as a first press again: one more toast
        // and no finish.
        Thread.sleep(2100);
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // An immediate second press then closes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void customerService() throws Exception {
        // The image loader is cleared, so the later check shows that opening the chat installs the
        // app's Glide loader.
        MQImage.setImageLoader(null);
        MainActivity main = mainScreen();
        main.findViewById(R.id.iv_guest).performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Both requested permissions are denied; the dialog's negative button then leads to the
        // rejection toast and no chat screen.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.reject_permission), ShadowToast.getTextOfLatestToast());
        assertNull(opened());

        // With the same permissions granted, the next tap opens the chat directly.
        shadowOf(App.getInstance()).grantPermissions(asked);
        main.findViewById(R.id.iv_guest).performClick();
        MQConversationActivity chat = start(MQConversationActivity.class, started(MQConversationActivity.class));
        assertTrue(MQImage.getImageLoader() instanceof MQGlideImageLoader4);
        // Agent picture: second child of the first view under the content root.
        final ImageView agent = (ImageView) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        waitFor(() -> agent.getDrawable() instanceof BitmapDrawable
                && shadowOf(agent.getDrawable()).getCreatedFromResId() != android.R.drawable.ic_menu_gallery);
        // the app's icon, not the loader's error picture
        int icon = BitmapFactory.decodeResource(chat.getResources(), chat.getApplicationInfo().icon).getPixel(24, 24);
        // One pixel of the app icon must equal one pixel of the loaded agent picture.
        assertEquals(icon, ((BitmapDrawable) agent.getDrawable()).getBitmap().getPixel(32, 32));
    }

    private MainActivity mainScreen() throws Exception {
        // Logs in and grants both location permissions before the main screen starts.
        loggedIn("tom", "13800000001", "secret");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return start(MainActivity.class);
    }

    private static void tab(Fragment home, int button, Class<?> shown, String title) {
        home.getView().findViewById(button).performClick();
        idle();
        // Only the tapped button may be selected; every other tab button must not be.
        for (int id : new int[]{R.id.bt_tab_status, R.id.bt_tab_monitor, R.id.bt_tab_remind, R.id.bt_tab_setting}) {
            assertEquals(id == button, home.getView().findViewById(id).isSelected());
        }
        assertEquals(title, ((TextView) home.getView().findViewById(R.id.tv_table_title)).getText().toString());
        // Of the home fragment's children, only the one of the expected class may be visible.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            assertEquals(f.getClass() == shown, f.isVisible());
        }
    }

    /** Frames of the drawer's slide: the clock moves on, the drawer computes its scroll as on a draw. */
    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms frames, about 0.96 s, let the slide finish.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Polls until a screen intent arrives, then checks that it targets the given class.
     */
    private static Intent started(Class<? extends Activity> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // The array lets the lambda hand the found intent out of waitFor.
        waitFor(() -> (next[0] = opened()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The next started screen, skipping the permission requests. */
    private static Intent opened() {
        Intent i = nextStarted();
        while (i != null && i.getComponent() == null) {
            i = nextStarted();
        }
        return i;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tool_bar_title)).getText().toString();
    }

    private static String html(Activity a) {
        WebView web = a.findViewById(R.id.wv_web_view);
        // Gives "" when nothing was loaded yet, so a polled contains() is just false until the
        // page arrives.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Depth-first walk that writes each text view's text on its own line; subclasses such as
     * buttons are included.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
