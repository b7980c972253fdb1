/*
 * Reads the display size in pixels from the application's resource metrics, so no activity is
 * needed.
 */
package com.lordevan.app.util;

public final class ScreenUtils {

    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
