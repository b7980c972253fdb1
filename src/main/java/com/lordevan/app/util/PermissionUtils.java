/*
 * Runs one runtime permission request through a builder. permission() expands group names and
 * keeps only the manifest's declared permissions, and rationale() and callback() attach listeners.
 * request() splits the set into already granted and still needed, then asks the top activity of
 * the app's stack for the rest. The instance waits in the static sPending until the forwarded
 * system answer arrives. That answer sorts each permission into granted, denied or denied forever
 * and reports once to the callback. A later startRequest overwrites sPending, so only one request
 * can be pending at a time.
 */
package com.lordevan.app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lordevan.app.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限请求: 权限组名展开为组内权限, 向顶层 Activity 请求,
 * 结果由 BaseActivity.onRequestPermissionsResult 转回这里
 */
public final class PermissionUtils {

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * onRequestPermissionsResult ignores answers that carry any other code, so other requests from
     * the same activity pass through untouched.
     */
    private static final int REQUEST_CODE = 0x5E;
    private static final String GROUP = "android.permission-group.";
    // 组名, 组内权限 (android.permission. 之后的部分)
    private static final String[][] GROUPS = {
            {"CALENDAR", "READ_CALENDAR", "WRITE_CALENDAR"},
            {"CAMERA", "CAMERA"},
            {"CONTACTS", "READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS"},
            {"LOCATION", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION"},
            {"MICROPHONE", "RECORD_AUDIO"},
            {"PHONE", "READ_PHONE_STATE", "CALL_PHONE", "READ_CALL_LOG", "WRITE_CALL_LOG", "ADD_VOICEMAIL", "USE_SIP", "PROCESS_OUTGOING_CALLS"},
            {"SENSORS", "BODY_SENSORS"},
            {"SMS", "SEND_SMS", "RECEIVE_SMS", "READ_SMS", "RECEIVE_WAP_PUSH", "RECEIVE_MMS"},
            {"STORAGE", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE"}};

    /**
     * It is static because the forwarded answer arrives without a reference to the builder; the
     * first matching answer clears it.
     */
    private static PermissionUtils sPending;//正在等待结果的请求

    /**
     * Keeps insertion order and collapses duplicates, so a permission named both directly and
     * through its group is asked for once.
     */
    private final Set<String> permissions = new LinkedHashSet<>();
    private OnRationaleListener rationaleListener;
    private FullCallback callback;
    /**
     * request() appends permissions that are already granted, and the answer handler appends the
     * ones granted later; only onGranted receives this list.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> toRequest = new ArrayList<>();
    private Activity activity;

    private PermissionUtils(String... names) {
        List<String> declared = declaredPermissions();
        for (String name : names) {
            // A known group name becomes its members, e.g. "android.permission-group.CAMERA"
            // becomes "android.permission.CAMERA"; any other name stays as it is.
            for (String p : expand(name)) {
                // 清单里没声明的权限系统一定拒绝, 不去请求
                if (declared.contains(p)) permissions.add(p);
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        rationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Call this once per builder: granted and toRequest are appended to and never cleared, so a
     * second call would list every permission twice.
     */
    public void request() {
        for (String p : permissions) {
            // The check uses the application, so it needs no activity.
            if (ContextCompat.checkSelfPermission(Utils.getApp(), p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                toRequest.add(p);
            }
        }
        activity = App.getInstance().getActivityStack().getTopActivity();
        // With nothing to ask, onGranted fires at once, with an empty list if the manifest
        // declared none of the names. With no activity, every still-needed permission is reported
        // as denied and none as denied forever.
        if (toRequest.isEmpty() || activity == null) {
            report(new ArrayList<String>(), new ArrayList<>(toRequest));
            return;
        }
        // The listener is asked only about the first still-needed permission that the system wants
        // explained. Its single answer decides for the whole batch, and nothing is requested until
        // again() is called.
        if (rationaleListener != null) {
            for (String p : toRequest) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    rationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                        @Override
                        public void again(boolean again) {
                            if (again) {
                                startRequest();
                            } else {
                                // Declining reports all still-needed permissions as denied and
                                // none as denied forever.
                                report(new ArrayList<String>(), new ArrayList<>(toRequest));
                            }
                        }
                    });
                    return;
                }
            }
        }
        startRequest();
    }

    private void startRequest() {
        // The instance is registered before the system is asked, so the forwarded answer can find
        // it.
        sPending = this;
        ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 由 BaseActivity.onRequestPermissionsResult 调用
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils pending = sPending;
        // Unrelated codes, and answers with nothing pending, are ignored; a repeated answer is
        // dropped because sPending is cleared on the first one.
        if (requestCode != REQUEST_CODE || pending == null) return;
        sPending = null;
        List<String> names = Arrays.asList(permissions);
        List<String> deniedForever = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Results are matched by name, not by position, and only the names this request asked for
        // are read; a missing name or result counts as denied.
        for (String p : pending.toRequest) {
            int i = names.indexOf(p);
            if (i >= 0 && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                pending.granted.add(p);
            } else {
                denied.add(p);
                // 拒绝后系统不再要求说明, 即"不再询问"
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) deniedForever.add(p);
            }
        }
        pending.report(deniedForever, denied);
    }

    /**
     * Without a callback the outcome is dropped. Any denial yields onDenied even if others were
     * granted, so onGranted means every declared permission is held.
     */
    private void report(List<String> deniedForever, List<String> denied) {
        if (callback == null) return;
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    /**
     * 打开本应用的设置页
     */
    public static void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + Utils.getApp().getPackageName()));
        // The application context has no task of its own, so starting the settings screen from it
        // needs FLAG_ACTIVITY_NEW_TASK.
        Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Only exact group names listed in GROUPS expand. An unknown group name or a plain permission
     * comes back as a one-element list, which the constructor keeps only if the manifest declares
     * it.
     */
    private static List<String> expand(String name) {
        if (name.startsWith(GROUP)) {
            for (String[] g : GROUPS) {
                if (name.equals(GROUP + g[0])) {
                    List<String> list = new ArrayList<>();
                    for (int i = 1; i < g.length; i++) list.add("android.permission." + g[i]);
                    return list;
                }
            }
        }
        return Arrays.asList(name);
    }

    /**
     * Returns the manifest's requested permissions. If the lookup fails or the manifest lists
     * none, it returns an empty list and the constructor drops every name.
     */
    private static List<String> declaredPermissions() {
        try {
            String[] ps = Utils.getApp().getPackageManager().getPackageInfo(Utils.getApp().getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (ps != null) return Arrays.asList(ps);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new ArrayList<>();
    }
}
