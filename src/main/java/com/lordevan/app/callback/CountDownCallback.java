/*
 * Receives CountDownManager's countdown: onTick about once a second with the remaining
 * milliseconds, then onFinish.
 */
package com.lordevan.app.callback;

public interface CountDownCallback {
    void onTick(long millisUntilFinished);

    void onFinish();
}
