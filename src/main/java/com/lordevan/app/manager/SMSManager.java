/*
 * Verification-code front end. Each screen registers an SMSCallback, and the registration list
 * works as a stack whose last entry is the current screen. A request captures the current
 * callback. The SDK's answer is posted to the main thread and delivered only if that callback is
 * still registered. While delivering, answering names the receiving screen, so CountDownManager
 * can attach a countdown to it.
 */
package com.lordevan.app.manager;

import com.lordevan.app.App;
import com.lordevan.app.callback.SMSCallback;

import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

/**
 * 短信验证码: 全局一个, 每个界面注册自己的 SMSCallback, 结果在主线程回调给发出请求的那个界面
 */
public class SMSManager {

    private static SMSManager instance;
    // 已注册的界面回调, 最后一个是当前界面
    private final List<SMSCallback> callbacks = new ArrayList<>();
    // 正在回调的界面, 回调外为 null
    private SMSCallback answering;

    public static synchronized SMSManager getInstance() {
        if (instance == null) instance = new SMSManager();
        return instance;
    }

    /**
     * Call this when the screen is created, before sending any request; otherwise top() belongs to
     * another screen or is null.
     */
    public void registerCallBack(SMSCallback smsCallback) {
        callbacks.add(smsCallback);
    }

    public void getVerificationCode(String country, String phone) {
        // The target is fixed when the request is made, so the answer goes to the screen that
        // asked, even if another screen is on top by then.
        SMSSDK.getVerificationCode(country, phone, answer(top(), true));
    }

    public void submitVerificationCode(String country, String phone, String code) {
        SMSSDK.submitVerificationCode(country, phone, code, answer(top(), false));
    }

    /**
     * 界面销毁时去掉它的回调 (最后注册的那个), 之后它的结果不再回调; 别的界面的回调照旧
     */
    public void onDestroy() {
        // Pops the last entry whichever screen calls it, so screens must be destroyed in reverse
        // registration order.
        if (!callbacks.isEmpty()) callbacks.remove(callbacks.size() - 1);
    }

    // 当前界面的回调, 没有时为 null
    SMSCallback top() {
        return callbacks.isEmpty() ? null : callbacks.get(callbacks.size() - 1);
    }

    // 倒计时记在谁名下: 正在回调的界面, 否则当前界面
    SMSCallback owner() {
        // Only non-null while a callback is running on the main thread.
        return answering != null ? answering : top();
    }

    boolean isRegistered(SMSCallback smsCallback) {
        // List contains, which compares with equals.
        return callbacks.contains(smsCallback);
    }

    // 服务在工作线程回答, 切到主线程再回调给发出请求的界面 (已销毁的不再回调)
    private SMSSDK.Callback answer(final SMSCallback cb, final boolean send) {
        return new SMSSDK.Callback() {
            @Override
            public void onResult(final boolean success, final String message) {
                App.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery time: a screen removed since the request gets
                        // nothing, and so does a request made with no screen registered.
                        if (cb == null || !callbacks.contains(cb)) return;
                        // Set for the duration of the callback, so codeCountDown called inside it
                        // uses this screen. The finally block resets it even if the callback
                        // throws.
                        answering = cb;
                        try {
                            if (send) {
                                if (success) cb.sendSuccess(); else cb.sendFailed(message);
                            } else {
                                if (success) cb.verifySuccess(); else cb.verifyFailed(message);
                            }
                        } finally {
                            answering = null;
                        }
                    }
                });
            }
        };
    }
}
