/*
 * Shows long toasts through the application context from any thread, posting to the app when the
 * caller is not on the main thread.
 */
package com.lordevan.app.util;

import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.lordevan.app.App;

/**
 * 长提示; 工作线程调用时转到主线程显示
 */
public final class ToastUtils {

    public static void showLong(@StringRes int resId) {
        // The resource text is resolved on the calling thread, before any thread switch.
        showLong(App.getContext().getText(resId));
    }

    public static void showLong(final CharSequence text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
            }
        };
        // The main thread is recognized by its looper; a worker thread with no looper gets null
        // here and takes the post path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            App.getInstance().post(show);
        }
    }
}
