/*
 * Reads and writes the private "spUtils" preferences file through one shared instance. Each call
 * fetches the preferences again from the application. Writes use apply(), so they reach disk in
 * the background, but later reads in the same process already see them.
 */
package com.lordevan.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordevan.app.App;

/**
 * SharedPreferences 工具; 每次从 App 取, 所以在 App.onCreate 里就能用
 */
public final class SPUtils {

    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return App.getInstance().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false, which is the same result as a stored false.
        return sp().getBoolean(key, false);
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
