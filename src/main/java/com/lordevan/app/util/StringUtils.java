/*
 * Treats null and zero-length text alike as empty; isNotEmpty negates that, so whitespace-only
 * text counts as not empty.
 */
package com.lordevan.app.util;

/**
 * 字符串工具
 */
public final class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}
