/*
 * Static entry points that each request one Android permission group through PermissionUtils and
 * turn the outcome into simple callbacks. Every public method passes a rationale string resource
 * and a group name to the private request overloads, and the shorter overload passes a null denial
 * listener. When a rationale is needed, DialogHelper shows one with that string. On success the
 * grant listener runs; on refusal, a permanent refusal leads to DialogHelper's app-settings
 * dialog, while an ordinary refusal calls the denial listener if one was given.
 */
package com.lordevan.app.widget.helper;

import android.support.annotation.StringRes;

import com.lordevan.app.R;
import com.lordevan.app.util.LogUtils;
import com.lordevan.app.util.PermissionUtils;

import java.util.List;

public class PermissionHelper {
    /**
     * Called from the onGranted handler that PermissionUtils invokes.
     */
    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    /**
     * Called when a request is refused with no permanent refusal; the same listener is also handed
     * to the app-settings dialog.
     */
    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }

    //==================*请求权限*==========================

    /**
     * 相机权限
     *
     * @param listener
     */
    public static void requestCamera(OnPermissionGrantedListener listener) {
        // No denial listener is passed, so an ordinary refusal of the camera request produces no
        // callback.
        request(listener, R.string.camera_permissions, "android.permission-group.CAMERA");
    }

    /**
     * 外部存储权限
     *
     * @param listener
     */
    public static void requestStorage(PermissionHelper.OnPermissionGrantedListener listener, PermissionHelper.OnPermissionDeniedListener onPermissionDeniedListener) {
        // Same group and message as the overload with one listener, but an ordinary refusal is
        // reported to onPermissionDeniedListener.
        request(listener, onPermissionDeniedListener, R.string.provide_read_permissions, "android.permission-group.STORAGE");
    }

    /**
     * 外部存储权限
     *
     * @param listener
     */
    public static void requestStorage(PermissionHelper.OnPermissionGrantedListener listener) {
        request(listener, R.string.provide_read_permissions, "android.permission-group.STORAGE");
    }

    /**
     * 手机权限
     *
     * @param listener
     */
    public static void requestPhone(PermissionHelper.OnPermissionGrantedListener listener) {
        request(listener, R.string.read_phone_state_permissions, "android.permission-group.PHONE");
    }

    /**
     * 手机权限
     *
     * @param listener
     */
    public static void requestPhone(PermissionHelper.OnPermissionGrantedListener listener, PermissionHelper.OnPermissionDeniedListener onPermissionDeniedListener) {
        request(listener, onPermissionDeniedListener, R.string.read_phone_state_permissions, "android.permission-group.PHONE");
    }

    /**
     * 短信权限
     *
     * @param listener
     */
    public static void requestSms(PermissionHelper.OnPermissionGrantedListener listener) {
        request(listener, R.string.sms_permissions, "android.permission-group.SMS");
    }

    /**
     * 定位权限
     *
     * @param listener
     */
    public static void requestLocation(PermissionHelper.OnPermissionGrantedListener listener) {
        request(listener, R.string.access_coarse_location_permissions, "android.permission-group.LOCATION");
    }

    /**
     * 定位权限
     *
     * @param listener
     */
    public static void requestLocation(PermissionHelper.OnPermissionGrantedListener listener, PermissionHelper.OnPermissionDeniedListener onPermissionDeniedListener) {
        request(listener, onPermissionDeniedListener, R.string.access_coarse_location_permissions, "android.permission-group.LOCATION");
    }

    /**
     * 联系人权限
     *
     * @param listener
     */
    public static void requesContacts(PermissionHelper.OnPermissionGrantedListener listener) {
        request(listener, R.string.read_contacts_permissions, "android.permission-group.CONTACTS");
    }

    /**
     * 日历权限
     *
     * @param listener
     */
    public static void requesCalendar(PermissionHelper.OnPermissionGrantedListener listener) {
        request(listener, R.string.read_calendar_permissions, "android.permission-group.CALENDAR");
    }

    /**
     * 传感器权限
     *
     * @param listener
     */
    public static void requesSensors(PermissionHelper.OnPermissionGrantedListener listener) {
        request(listener, R.string.sensors_permissions, "android.permission-group.SENSORS");
    }

    /**
     * 录音权限
     *
     * @param listener
     */
    public static void requesMicrophone(PermissionHelper.OnPermissionGrantedListener listener) {
        request(listener, R.string.microphone_permissions, "android.permission-group.MICROPHONE");
    }

    //==================*请求权限*==========================

    /**
     * 请求权限
     *
     * @param listener
     * @param contentMessage
     * @param permissions
     */
    private static void request(PermissionHelper.OnPermissionGrantedListener listener, @StringRes int contentMessage, String... permissions) {
        // Passes null for the denial listener; both listeners may be null in the full overload.
        request(listener, null, contentMessage, permissions);
    }

    /**
     * 请求权限
     *
     * @param listener
     * @param onPermissionDeniedListener
     * @param contentMessage
     * @param permissions
     */
    private static void request(PermissionHelper.OnPermissionGrantedListener listener, PermissionHelper.OnPermissionDeniedListener onPermissionDeniedListener, @StringRes int contentMessage, String... permissions) {
        // Builds one PermissionUtils request for the given names, attaches the rationale and
        // result handlers, and then starts it with request().
        PermissionUtils.permission(permissions)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest rationaleRequest) {
                        // Hands the ShouldRequest object to the dialog, which decides whether the
                        // request continues; contentMessage selects the explanation text.
                        DialogHelper.showRationaleDialog(rationaleRequest, contentMessage);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // The grant listener is optional, and the granted list is logged either
                        // way.
                        if (listener != null)
                            listener.onPermissionGranted();
                        LogUtils.d(permissionsGranted);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // A non-empty list of permanent refusals takes precedence: the user is
                        // pointed to app settings, and the denial listener, which may be null,
                        // goes to that dialog instead of being called here. With one permanent and
                        // one ordinary refusal, only the settings-dialog path runs.
                        if (!permissionsDeniedForever.isEmpty()) {
                            DialogHelper.showOpenAppSettingDialog(onPermissionDeniedListener);
                        } else {
                            if (onPermissionDeniedListener != null)
                                onPermissionDeniedListener.onPermissionDenied();
                        }
                        LogUtils.d(permissionsDeniedForever, permissionsDenied);
                    }
                })
                .request();
    }
}
