/*
 * Shows permission prompts as alert dialogs on the top activity of the app's stack. The rationale
 * dialog passes the user's choice to ShouldRequest, and the settings dialog either opens the app's
 * settings or tells the listener. Both dialogs are non-cancelable, so Back or an outside tap
 * cannot close them without a choice. When no usable activity exists, the negative path runs at
 * once, so the caller is not left waiting on a dialog that cannot appear.
 */
package com.lordevan.app.widget.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.lordevan.app.App;
import com.lordevan.app.util.PermissionUtils;

/**
 * 权限相关的对话框, 显示在顶层 Activity 上
 */
public class DialogHelper {

    /**
     * 说明为什么需要权限, 用户选择后继续或放弃请求
     */
    public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest, @StringRes int message) {
        // A finishing activity cannot host a new dialog, so it is treated the same as having no
        // activity, and the request is declined.
        Activity top = App.getInstance().getActivityStack().getTopActivity();
        if (top == null || top.isFinishing()) {
            shouldRequest.again(false);
            return;
        }
        new AlertDialog.Builder(top)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For PermissionUtils, again(true) goes on to the system request, and
                        // again(false) reports the whole batch as denied.
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 权限被永久拒绝, 引导去应用设置页; 取消时通知 listener (可为 null)
     */
    public static void showOpenAppSettingDialog(final PermissionHelper.OnPermissionDeniedListener listener) {
        // The same guard as above applies here; when there is nowhere to show the dialog, the
        // listener hears a denial.
        Activity top = App.getInstance().getActivityStack().getTopActivity();
        if (top == null || top.isFinishing()) {
            if (listener != null) listener.onPermissionDenied();
            return;
        }
        new AlertDialog.Builder(top)
                .setTitle("提示")
                .setMessage("权限已被拒绝且不再询问, 请到应用设置中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opening settings does not call the listener, so the caller gets no
                        // answer for this choice.
                        PermissionUtils.launchAppDetailsSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPermissionDenied();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
