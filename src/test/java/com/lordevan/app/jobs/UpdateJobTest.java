/*
 * Exercises the app update flow. Update.Builder configures a confirm dialog; confirming opens an
 * UpdateProgressDialog that downloads the URL into the ryb folder on external storage, and a
 * finished download leads to an install intent, preceded by a request for the unknown-sources
 * setting when the package manager does not allow installs. The download comes either from the
 * test server's upload endpoint, which serves back the uploaded bytes, or from a local HttpServer
 * that answers 404. Dialog text is read with PageJobsTest.texts on the dialog's decor view.
 */
package com.lordevan.app.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordevan.app.App;
import com.lordevan.app.AppTestBase;
import com.lordevan.app.R;
import com.lordevan.app.ui.activity.VersionActivity;
import com.lordevan.app.update.Update;
import com.lordevan.app.update.UpdateDialogClickCallback;
import com.lordevan.app.update.UpdateProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateJobTest extends AppTestBase {
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGP47+CAFTEMLQkAmbNfwaFk8aAAAAAASUVORK5CYII=";

    @Test
    public void updateDownloadsThenInstalls() throws Exception {
        byte[] apk = new byte[10000];
        // A fixed byte pattern, i * 31 truncated to a byte, so the byte-for-byte check catches any
        // truncated or altered download.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        String token = loggedIn("tom", "13800000001", "secret");
        // Uploaded through the image endpoint so the test server will serve the bytes back at
        // ImgUrl.
        String url = call("uploadImage", "{\"ImgBase64\":\"" + Base64.getEncoder().encodeToString(apk) + "\"}", token)
                .replaceAll("(?s).*\"ImgUrl\":\"([^\"]+)\".*", "$1");
        VersionActivity activity = start(VersionActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        String name = url.substring(url.lastIndexOf('/') + 1);
        // The download is expected under ryb with the URL's last path segment as its file name.
        File file = new File(Environment.getExternalStorageDirectory(), "ryb/" + name);

        Update update = new Update.Builder(activity).setDownloadUrl(url).setVersionName("1.1").build();
        UpdateProgressDialog progress = confirm(update, "最新版本：1.1");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_download_progressBar)).getProgress());
        assertEquals("100/100", ((TextView) progress.findViewById(R.id.tv_download_schedule)).getText().toString());
        assertEquals("下载成功", ((TextView) progress.findViewById(R.id.tv_download_state)).getText().toString());
        // The same settings launch is read once with its request code and once as an intent.
        assertEquals(Update.INSTALL_PERMISS_CODE, shadow.getNextStartedActivityForResult().requestCode);
        Intent ask = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertEquals("package:com.lordevan.app", ask.getDataString());
        // Cancelling the settings screen starts nothing; only RESULT_OK goes on to install.
        update.onActivityResult(Update.INSTALL_PERMISS_CODE, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        update.onActivityResult(Update.INSTALL_PERMISS_CODE, Activity.RESULT_OK, null);
        assertInstall(shadow.getNextStartedActivity(), name);

        // With installs already allowed, the second update goes straight to the install intent
        // without the settings step.
        shadowOf(App.getInstance().getPackageManager()).setCanRequestPackageInstalls(true);
        confirm(new Update.Builder(activity).setDownloadUrl(url).setVersionName("1.2").build(), "最新版本：1.2");
        assertInstall(shadow.getNextStartedActivity(), name);
    }

    @Test
    public void failedDownloadShowsFailedState() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the latch holds every request until the test
        // releases it.
        HttpServer http = HttpServer.create(new InetSocketAddress(0), 0);
        http.createContext("/", ex -> {
            try {
                answer.await();
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        http.start();
        try {
            VersionActivity activity = start(VersionActivity.class);
            new Update.Builder(activity).setDownloadUrl("http://localhost:" + http.getAddress().getPort() + "/ryb-1.1.apk")
                    .setAppName("眼卫士").build().show();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            UpdateProgressDialog progress = (UpdateProgressDialog) ShadowDialog.getLatestDialog();
            // While the server holds the request the download stays pending, so the dialog is
            // still up after a second of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(progress.isShowing());
            answer.countDown();
            // The 404 fails the download; the dialog stays open showing the failed state and a
            // hint that quotes the app name.
            waitForToast("更新失败");
            assertTrue(progress.isShowing());
            assertEquals("下载失败", ((TextView) progress.findViewById(R.id.tv_download_state)).getText().toString());
            assertTrue(((TextView) progress.findViewById(R.id.tv_download_failed_hint)).getText().toString().contains("'眼卫士'"));
            // Cancel closes the dialog and no install is started.
            progress.findViewById(R.id.tv_download_cancel).performClick();
            assertFalse(progress.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void laterAndForcedUpdate() throws Exception {
        VersionActivity activity = start(VersionActivity.class);
        // A one-element array lets the anonymous callback record which button was pressed.
        final String[] said = {null};
        UpdateDialogClickCallback callback = new UpdateDialogClickCallback() {
            @Override
            public void confirm() {
                said[0] = "confirm";
            }

            @Override
            public void cancel() {
                said[0] = "cancel";
            }
        };
        new Update.Builder(activity).setDownloadUrl("http://localhost/app.apk").setAppName("眼卫士").setCallBack(callback).build().show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(PageJobsTest.texts(dialog.getWindow().getDecorView()).contains("眼卫士应用更新"));
        assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancel", said[0]);
        assertFalse(dialog.isShowing());

        // A forced update shows its own message, offers no later option and hides the negative
        // button.
        new Update.Builder(activity).setDownloadUrl("http://localhost/app.apk").setVersionName("2.0").isForceUpdate(true).build().show();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String texts = PageJobsTest.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.contains("您需要更新应用才能继续使用") && texts.contains("最新版本：2.0"));
        assertFalse(texts.contains("以后再说"));
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * Shows the update, checks the header and the 立即更新 button, confirms, and waits until the
     * progress dialog closes after the download; the progress dialog is returned for further
     * checks.
     */
    private static UpdateProgressDialog confirm(Update update, String header) throws Exception {
        update.show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(PageJobsTest.texts(dialog.getWindow().getDecorView()).contains(header));
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UpdateProgressDialog);
        waitFor(() -> !progress.isShowing());
        return (UpdateProgressDialog) progress;
    }

    private static void assertInstall(Intent install, String name) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.lordevan.app.fileprovider/ryb/" + name, install.getDataString());
        // The read grant lets the installer open the file through the FileProvider URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
