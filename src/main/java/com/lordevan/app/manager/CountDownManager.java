package com.lordevan.app.manager;

import android.os.CountDownTimer;

import com.lordevan.app.callback.CountDownCallback;

/**
 * 验证码倒计时: 全局一个, 60 秒, 每秒回调一次
 */
public class CountDownManager {

    private static CountDownManager instance;
    private CountDownTimer timer;
    private CountDownCallback callback;

    public static synchronized CountDownManager getInstance() {
        if (instance == null) instance = new CountDownManager();
        return instance;
    }

    /**
     * 开始 (或重新开始) 倒计时
     */
    public void codeCountDown(CountDownCallback countDownCallback) {
        cancel();
        callback = countDownCallback;
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null) callback.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CountDownCallback cb = callback;
                timer = null;
                callback = null;
                if (cb != null) cb.onFinish();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) timer.cancel();
        timer = null;
        callback = null;
    }
}
