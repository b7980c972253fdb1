/*
 * Per-screen receiver for SMSManager: the send pair answers getVerificationCode, and the verify
 * pair answers submitVerificationCode.
 */
package com.lordevan.app.callback;

public interface SMSCallback {
    void sendSuccess();

    void sendFailed(String msg);

    void verifySuccess();

    void verifyFailed(String msg);
}
