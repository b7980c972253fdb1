package com.lordevan.app.manager;

import com.lordevan.app.App;
import com.lordevan.app.callback.SMSCallback;

import cn.smssdk.SMSSDK;

/**
 * 短信验证码: 全局一个, 结果在主线程回调给当前注册的 SMSCallback
 */
public class SMSManager {

    private static SMSManager instance;
    private SMSCallback callback;

    public static synchronized SMSManager getInstance() {
        if (instance == null) instance = new SMSManager();
        return instance;
    }

    public void registerCallBack(SMSCallback smsCallback) {
        callback = smsCallback;
    }

    public void getVerificationCode(String country, String phone) {
        SMSSDK.getVerificationCode(country, phone, answer(true));
    }

    public void submitVerificationCode(String country, String phone, String code) {
        SMSSDK.submitVerificationCode(country, phone, code, answer(false));
    }

    /**
     * 界面销毁时去掉回调, 之后的结果不再回调
     */
    public void onDestroy() {
        callback = null;
    }

    // 服务在工作线程回答, 切到主线程再回调
    private SMSSDK.Callback answer(final boolean send) {
        return new SMSSDK.Callback() {
            @Override
            public void onResult(final boolean success, final String message) {
                App.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        SMSCallback cb = callback;
                        if (cb == null) return;
                        if (send) {
                            if (success) cb.sendSuccess(); else cb.sendFailed(message);
                        } else {
                            if (success) cb.verifySuccess(); else cb.verifyFailed(message);
                        }
                    }
                });
            }
        };
    }
}
