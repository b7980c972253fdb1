/*
 * Wraps Android's Base64 with NO_WRAP, so encoded text has no line breaks. encodeBytes returns
 * null for null input, while decode passes its input straight to the platform.
 */
package com.lordevan.app.util;

/**
 * Base64 编解码 (android.util.Base64, NO_WRAP)
 */
public final class Base64 {

    public static String encodeBytes(byte[] data) {
        return data == null ? null : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }
}
