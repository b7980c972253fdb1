package com.lordevan.app.callback;

/**
 * The value is the literal display text, not a code.
 */
public interface SexCallback {
    /**
     * @param sex "男", "女" 或 "保密"
     */
    void sex(String sex);
}
