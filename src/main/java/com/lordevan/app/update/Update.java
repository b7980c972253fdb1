/*
 * Shows an app update dialog configured through Update.Builder, then downloads and installs the
 * new package when the user agrees. The confirm button calls start, which shows an
 * UpdateProgressDialog and feeds it progress from the UpdateAPK singleton. A finished download is
 * turned into a URI and passed to checkPermission. On Android O and later, if the app may not
 * install packages, the user is sent to the system settings page, and the host activity must
 * forward onActivityResult here so the stored uriData can then be installed.
 */
package com.lordevan.app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.lordevan.app.BaseConstants;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.ToastUtils;
import com.lordevan.app.util.UriUtils;
import com.lordevan.app.util.Utils;

import java.io.File;

/**
 * 应用版本更新
 */
public class Update {
    /**
     * Request code for the unknown-sources settings screen; onActivityResult acts only on this
     * code.
     */
    public static final int INSTALL_PERMISS_CODE = 169;
    /**
     * URI of the downloaded package, kept between checkPermission and onActivityResult so the
     * install can resume after the settings screen returns.
     */
    private Uri uriData;
    private Builder builder;
    private AlertDialog dialog;
    private UpdateProgressDialog updateProgressDialog;

    /**
     * Private so instances come only from Builder.build, which has already checked the download
     * URL.
     */
    private Update(Builder builder) {
        this.builder = builder;
    }

    /**
     * 显示对话框
     */
    public void show() {
        if (builder == null || builder.context == null) {
            return;
        }
        // The header is built from the optional fields, skipping any left at -1 or empty. A
        // version name replaces the version code line rather than adding to it, and the size goes
        // through Formatter.formatShortFileSize into a short unit string.
        String header = "";
        if (builder.versionCode != -1) {
            header = String.format("最新版本：%1$s", builder.versionCode);
        }
        if (!TextUtils.isEmpty(builder.versionName)) {
            header = String.format("最新版本：%1$s", builder.versionName);
        }
        if (builder.sizeBytes != -1) {
            header = header + String.format("\n新版本大小：%1$s", Formatter.formatShortFileSize(builder.context, builder.sizeBytes));
        }
        if (StringUtils.isNotEmpty(builder.content)) {
            header = header + String.format("更新内容\n\n%1$s", builder.content);
        }

        // Back presses and outside touches are turned off, so the dialog closes only through its
        // buttons.
        dialog = new AlertDialog
                .Builder(builder.context)
                .create();
        if (StringUtils.isNotEmpty(builder.title)) {
            dialog.setTitle(builder.title);
        } else {
            dialog.setTitle(StringUtils.isNotEmpty(builder.appName) ? builder.appName + "应用更新" : "应用更新");
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Sizes are in dp scaled by screen density. At density 2.0 the text is capped at 500 px
        // high, with 50 px side padding and 30 px top padding, and longer text scrolls.
        float d = builder.context.getResources().getDisplayMetrics().density;

        TextView tv = new TextView(builder.context);
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setVerticalScrollBarEnabled(true);
        tv.setTextSize(14);
        tv.setMaxHeight((int) (250 * d));
        dialog.setView(tv, (int) (25 * d), (int) (15 * d), (int) (25 * d), 0);
        // A forced update gets a single confirm button, so the user cannot put it off. Otherwise a
        // second button lets them decline and reports cancel to the callback.
        if (builder.isForce) {
            tv.setText("您需要更新应用才能继续使用\n\n" + header);

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // start runs before confirm is reported, so the download is already
                            // enqueued when the callback fires.
                            start(builder.context, builder.downloadUrl, builder.appName);
                            if (builder.callback != null) {
                                builder.callback.confirm();
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            tv.setText(header);

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "立即更新"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            start(builder.context, builder.downloadUrl, builder.appName);
                            if (builder.callback != null) {
                                builder.callback.confirm();
                            }
                            dialog.dismiss();
                        }
                    });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "以后再说"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (builder.callback != null) {
                                builder.callback.cancel();
                            }
                            dialog.dismiss();
                        }
                    });
        }
        // Skipped when the activity is finishing or the dialog is already showing.
        if (!builder.context.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Closes the prompt and the progress dialog, each only if it exists and is showing, so it can
     * be called before show or after a download.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
            updateProgressDialog.dismiss();
        }
    }

    /**
     * The progress dialog is set up before download is called and shown after it. The listener
     * reaches it through the updateProgressDialog field, which each call to start replaces.
     */
    private void start(final Activity context, String url, final String appName) {
        updateProgressDialog = new UpdateProgressDialog(context);
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.setCanceledOnTouchOutside(false);
        UpdateAPK.getInstance().download(url, BaseConstants.SAVE_DIR, new UpdateListener() {
            @Override
            public void success(File file) {
                // If the activity is finishing, the method returns here without installing.
                updateProgressDialog.setState(UpdateProgressDialog.SUCCESS_STATE, appName);
                if (context == null || context.isFinishing()) {
                    return;
                }
                // A null URI from UriUtils is reported with a toast. Otherwise checkPermission
                // decides between installing now and going through the settings screen.
                Uri uriForFile = UriUtils.getUriForFile(file);
                if(uriForFile != null) {
                    checkPermission(uriForFile);
                }else {
                    ToastUtils.showLong("更新失败");
                }
                updateProgressDialog.dismiss();
            }

            @Override
            public void progress(long total, long progress) {
                // progress is the whole percent, 0 to 100, published by UpdateAPK's download task;
                // total is not used here.
                updateProgressDialog.setProgressBar(progress);
                updateProgressDialog.setState(UpdateProgressDialog.PROGRESS_STATE, appName);
            }

            @Override
            public void failed() {
                updateProgressDialog.setState(UpdateProgressDialog.FAILED_STATE, appName);
                ToastUtils.showLong("更新失败");
            }
        });
        updateProgressDialog.show();
    }

    private void checkPermission(Uri data) {
        uriData = data;
        // Before Android O the install goes ahead directly. From O on, canRequestPackageInstalls
        // chooses between installing and opening settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0拿到未知权限应用的开关权限页面
            boolean haveInstallPermission = Utils.getApp().getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                toInstallPermissionSettingIntent();
            } else {
                installApk(data);
            }
        } else {
            installApk(data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Installs only when the settings screen returns RESULT_OK with this request code, using
        // the URI stored by checkPermission.
        if (resultCode == Activity.RESULT_OK
                && requestCode == INSTALL_PERMISS_CODE) {
            installApk(uriData);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        if (builder.context == null) {
            return;
        }
        // The package: URI opens the unknown-sources switch for this app alone. It is started for
        // result from the builder's activity, so the result comes back to that activity's
        // onActivityResult.
        Uri packageURI = Uri.parse("package:" + Utils.getApp().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        builder.context.startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    private void installApk(Uri data) {
        if (builder.context == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type sends the intent to the package installer, and the read grant lets the
        // installer open the URI from UriUtils.
        install.setDataAndType(data, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.context.startActivity(install);
    }

    /**
     * Holds the update options. A value of -1 in versionCode or sizeBytes means not given, and
     * show leaves those lines out.
     */
    public static class Builder {
        private String downloadUrl;
        private String appName;
        private String title;
        private boolean isForce = false;
        private Activity context;
        private String content;
        private int versionCode = -1;
        private long sizeBytes = -1;
        private String versionName;
        private UpdateDialogClickCallback callback;

        /**
         * A null activity is rejected at once, since show, start and both install steps use it.
         */
        public Builder(Activity context) {
            if (context == null) {
                throw new NullPointerException("context == null");
            }
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Null is rejected here, and build rejects a builder whose URL was never set.
         */
        public Builder setDownloadUrl(String downloadUrl) {
            if (downloadUrl == null) {
                throw new NullPointerException("url == null");
            }
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setVersionName(String versionName) {

            this.versionName = versionName;
            return this;
        }

        public Builder isForceUpdate(boolean isForce) {
            this.isForce = isForce;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setVersionSize(long sizeBytes) {
            this.sizeBytes = sizeBytes;
            return this;
        }

        public Builder setCallBack(UpdateDialogClickCallback callback) {
            this.callback = callback;
            return this;
        }

        public Update build() {
            if (downloadUrl == null) {
                throw new NullPointerException("downloadUrl == null");
            }
            return new Update(this);
        }
    }

}
