/*
 * Robolectric tests that drive the main screen against a stub wearable and a test server. The
 * phone setup is faked first (BLE feature, adapter on or off, location permission), then the
 * activity is started. Each test then checks the toasts, the status views, which frames reached
 * the device and the step total the server returns afterwards. Fresh per test are the BLE manager,
 * the login token and the hours the stub device holds.
 */
package com.lordevan.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.lordevan.app.App;
import com.lordevan.app.AppTestBase;
import com.lordevan.app.R;
import com.lordevan.app.ui.activity.LinkingDeviceActivity;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.ui.activity.WebViewActivity;
import com.lordevan.app.util.BluDataUtils;
import com.lordevan.stub.device.EyeGuardDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wearable at start, link, sync and settings. */
public class DeviceJobsTest extends AppTestBase {
    /**
     * One hour in milliseconds; the hour helpers subtract multiples of it from now.
     */
    private static final long HOUR = 3600000;
    private final EyeGuardDevice dev = EyeGuardDevice.get();
    /**
     * JUnit makes a new instance per test, so each test takes its own now and both helpers count
     * hours back from it.
     */
    private final long now = System.currentTimeMillis();
    private String token;
    private ActivityController<MainActivity> ctl;
    private MainActivity main;

    /**
     * Destroying the BLE manager stops a link from an earlier test carrying over; the login gives
     * the token that total() sends.
     */
    @Before
    public void fresh() throws Exception {
        BleManager.getInstance().destroy();
        token = loggedIn("tom", "13800000001", "secret");
    }

    /**
     * Permissions are only ever granted here, never revoked, so passing granted=false keeps
     * whatever an earlier call granted.
     */
    private void phone(boolean ble, boolean granted, boolean blueOn) {
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(blueOn);
        if (granted) {
            shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * The previous activity is paused, stopped and destroyed before a new one is built, so a
     * restart in the same test runs the full start-up again.
     */
    private void startMain() {
        if (ctl != null) ctl.pause().stop().destroy();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        idle();
    }

    /**
     * Each check of the condition moves the main looper's clock on by one second, so delayed scan
     * and link work fires without real waiting.
     */
    private void scanUntilToast(String text) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowToast.showedToast(text);
        });
    }

    /**
     * Example: hours(1, 3) stores 101, 102 and 103 steps, 306 in all.
     */
    private void hours(int from, int to) {// the device holds the hours now-from .. now-to, steps 100 + n
        for (int n = from; n <= to; n++) dev.addHour(now - n * HOUR, 100 + n, "1", "11", "01");
    }

    private void seed(int ago, int steps) {// the server's newest record
        // The record is built with the stub's own format, then parsed into the server's form, so
        // it matches what an upload would store.
        server.addHistory("tom", BluDataUtils.getHistoryVO(BluDataUtils.readHistoryList(
                EyeGuardDevice.record(now - ago * HOUR, steps, null, null, null))));
    }

    private int total() throws Exception {
        String r = call("equipmentMovementRecord", "{\"Year\":2000,\"Month\":1}", token);
        // With (?s) the pattern spans line breaks, and the greedy .* keeps the digits of the last
        // "Total" field; if no field matches, the whole reply reaches parseInt and the test fails.
        return Integer.parseInt(r.replaceAll("(?s).*\"Total\":(\\d+).*", "$1"));
    }

    private int frames(int flag) {
        int n = 0;
        // The mask turns the signed first byte into 0..255, so a flag such as 0xC2 (194) can
        // match; a raw byte would be negative.
        for (byte[] b : dev.received()) if ((b[0] & 0xFF) == flag) n++;
        return n;
    }

    private void assertHistoryReadOnce(int requests) {
        Set<String> seen = new HashSet<>();
        // Each 0xB2 frame is parsed and kept as a string; a repeated request makes add() return
        // false and the test fail.
        for (byte[] b : dev.received()) if ((b[0] & 0xFF) == 0xB2) assertTrue(seen.add(BluDataUtils.readHistoryList(b).toString()));
        // The count of distinct requests must equal the expected number.
        assertEquals(requests, seen.size());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int tag() {
        return main.findViewById(R.id.iv_manager_tag).getVisibility();
    }

    @Test
    public void startWithoutDevice() throws Exception {
        // First pass: BLE present, no permission, adapter off.
        phone(true, false, false);
        startMain();
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        // Both location permissions are reported denied, then the dialog's negative button is
        // taken.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("必须开启权限才能使用蓝牙功能");

        // Second pass: permission granted but the adapter is off, so the app asks to enable it.
        phone(true, true, false);
        startMain();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is switched on before RESULT_OK is delivered, so the scan that follows finds
        // Bluetooth enabled.
        phone(true, true, true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        // The device is not in range, so the scan ends with the not-found toast and the status
        // stays idle.
        scanUntilToast("没有搜索到眼卫士设备,请稍后在设备管理点击链接");
        assertEquals(View.GONE, tag());
        assertEquals("NOT RUNNING", text(R.id.tv_status));
    }

    @Test
    public void startUploadsHistory() throws Exception {
        phone(true, true, true);
        dev.setInRange(true);
        // The stub's clock runs two hours off.
        dev.setClockOffset(2 * HOUR);
        hours(1, 30);
        startMain();
        scanUntilToast("链接设备成功");
        waitForToast("上传数据成功");
        assertEquals(View.VISIBLE, tag());
        assertEquals("RUNNING", text(R.id.tv_status));
        click(R.id.bt_tab_setting);
        assertTrue(((Switch) main.findViewById(R.id.s_switch)).isChecked());
        // Exactly one 0xC2 frame is sent, and afterwards the offset is under a minute.
        assertEquals(1, frames(0xC2));
        assertFalse(ShadowToast.showedToast("当前设备可能出现故障，请稍后重试"));
        assertTrue(Math.abs(dev.getClockOffset()) < 60000);
        assertHistoryReadOnce(169);// a week and an hour back
        // Hours 1..30 hold 100+n steps: 30*100 + (1+..+30) = 3000 + 465 = 3465.
        assertEquals(30 * 100 + 465, total());
    }

    @Test
    public void startWithClockRightUploadsOnlyNewer() throws Exception {
        phone(true, true, true);
        dev.setInRange(true);
        hours(1, 30);
        // The server already holds the record ten hours back with 110 steps.
        seed(10, 110);
        startMain();
        scanUntilToast("上传数据成功");
        // With the clock right, no 0xC2 frame is sent.
        assertEquals(0, frames(0xC2));
        assertHistoryReadOnce(10);
        // Server holds 110 + hours 1..9 (900 + 45) = 1055, written as 10*100 + 55.
        assertEquals(10 * 100 + 55, total());
    }

    @Test
    public void linkDevice() throws Exception {
        phone(true, true, true);
        // Only the server record five hours back exists when the app starts, and the device is out
        // of range.
        seed(5, 7);
        startMain();
        scanUntilToast("没有搜索到眼卫士设备,请稍后在设备管理点击链接");
        dev.setInRange(true);
        // Device appears only now, so linking has to go through the device screen.
        hours(1, 3);
        click(R.id.rl_menu_facility);
        Intent intent = nextStarted();
        assertEquals(LinkingDeviceActivity.class.getName(), intent.getComponent().getClassName());
        LinkingDeviceActivity link = start(LinkingDeviceActivity.class, intent);
        link.findViewById(R.id.tv_gain_help).performClick();
        waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
        Intent help = shadowOf(link).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("data").contains("帮助中心"));
        link.findViewById(R.id.tv_search_device).performClick();
        scanUntilToast("链接设备成功");
        // A successful link closes the linking screen.
        assertTrue(link.isFinishing());
        waitForToast("上传数据成功");
        assertEquals(View.VISIBLE, tag());
        assertHistoryReadOnce(5);
        // 7 from the seed plus 101 + 102 + 103 from the device = 313.
        assertEquals(7 + 300 + 6, total());
        click(R.id.rl_menu_facility);
        // A second tap on the device menu while linked only shows the already-linked toast.
        assertTrue(ShadowToast.showedToast("设备已链接"));
    }

    @Test
    public void syncFromStatusTab() throws Exception {
        phone(true, true, true);
        dev.setInRange(true);
        seed(3, 7);
        startMain();
        scanUntilToast("上传数据成功");
        // These hours are added after the start-up upload, so only they are new for the manual
        // sync.
        hours(1, 2);
        server.stop();
        click(R.id.ll_data);
        waitForToast("网络连接失败，请检查网络");
        assertFalse(ShadowToast.showedToast("同步数据成功"));// the records did not reach the server
        server.start();
        click(R.id.ll_data);
        waitForToast("同步数据成功");
        // Seed 7 + 101 + 102 = 210; the failed attempt added nothing.
        assertEquals(7 + 200 + 3, total());
        click(R.id.bt_tab_setting);
        // Turning the switch off drops the link, so a sync tap only reports that no device is
        // linked.
        click(R.id.s_switch);
        click(R.id.ll_data);
        assertTrue(ShadowToast.showedToast("设备未链接"));
    }

    @Test
    public void settingsSwitch() throws Exception {
        phone(true, true, true);
        dev.setInRange(true);
        seed(1, 7);
        startMain();
        scanUntilToast("上传数据成功");
        click(R.id.bt_tab_setting);
        Switch sw = main.findViewById(R.id.s_switch);
        assertEquals("状态: ON", text(R.id.tv_setting_status));
        click(R.id.s_switch);
        assertTrue(ShadowToast.showedToast("断开蓝牙成功"));
        assertFalse(sw.isChecked());
        assertEquals("状态: OFF", text(R.id.tv_setting_status));
        assertEquals("NOT RUNNING", text(R.id.tv_status));
        assertEquals(View.GONE, tag());
        // The earlier link toast is cleared, so the wait below needs the toast from this
        // reconnect.
        ShadowToast.reset();
        click(R.id.s_switch);
        scanUntilToast("链接设备成功");
        assertTrue(sw.isChecked());
        assertEquals("状态: ON", text(R.id.tv_setting_status));
        waitForToast("上传数据成功");
    }

    @Test
    public void settingsSpeed() throws Exception {
        // No phone setup is needed; only the settings tab's speed control is used.
        startMain();
        click(R.id.bt_tab_setting);
        click(R.id.tv_subtract);
        assertTrue(ShadowToast.showedToast("最小为1"));
        // Five taps reach the top of the 1..6 range; the sixth hits the maximum and shows its
        // toast.
        for (int i = 0; i < 6; i++) click(R.id.tv_add);
        assertTrue(ShadowToast.showedToast("最大为6"));
        assertSpeed(6);
        click(R.id.tv_subtract);
        assertSpeed(5);
        // The stop row resets the speed to 1.
        click(R.id.rl_stop);
        assertSpeed(1);
        click(R.id.tv_add);
        click(R.id.tv_add);
        assertSpeed(3);
        // After a full restart the speed is still 3, so it is stored outside the activity.
        startMain();
        click(R.id.bt_tab_setting);
        assertSpeed(3);
    }

    private void assertSpeed(int speed) throws Exception {
        assertEquals(speed + "/6 速", text(R.id.tv_speed));
        assertEquals(speed + "", text(R.id.tv_setting_data));
        // Progress is speed*20, e.g. 3 gives 60; the check polls instead of reading once.
        waitFor(() -> ((ProgressBar) main.findViewById(R.id.pb_progressbar)).getProgress() == speed * 20);
    }

}
