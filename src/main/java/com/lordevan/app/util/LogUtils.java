/*
 * Forwards log calls to android.util.Log, but only while the debug flag is on.
 */
package com.lordevan.app.util;

import android.util.Log;

import com.lordevan.app.BaseConstants;

import java.util.Arrays;

/**
 * 日志, 只在 BaseConstants.LOGGER_DEBUG 时输出
 */
public final class LogUtils {

    private static final String TAG = "LogUtils";

    public static void i(String tag, String msg) {
        if (BaseConstants.LOGGER_DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void d(Object... contents) {
        // A single argument is logged as its String.valueOf; several are joined by
        // Arrays.deepToString, e.g. d("a", 1) logs "[a, 1]" under the fixed TAG.
        if (BaseConstants.LOGGER_DEBUG)
            Log.d(TAG, contents.length == 1 ? String.valueOf(contents[0]) : Arrays.deepToString(contents));
    }
}
