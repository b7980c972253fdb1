/*
 * Countdown for verification codes, keyed by the SMSCallback of the screen that started it.
 * codeCountDown replaces that screen's running timer with a new 60 s one. cancel stops the
 * destroyed screen's timer and any timer whose screen is no longer registered in SMSManager. The
 * map holds each running timer until it finishes or is cancelled.
 */
package com.lordevan.app.manager;

import android.os.CountDownTimer;

import com.lordevan.app.callback.CountDownCallback;
import com.lordevan.app.callback.SMSCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 验证码倒计时: 全局一个, 60 秒, 每秒回调一次; 每个界面 (它的短信回调) 有自己的倒计时
 */
public class CountDownManager {

    /**
     * Lazily created; getInstance is synchronized, so only one instance is made.
     */
    private static CountDownManager instance;
    // 走着的倒计时和开始它的界面
    private final Map<CountDownTimer, SMSCallback> timers = new HashMap<>();

    public static synchronized CountDownManager getInstance() {
        if (instance == null) instance = new CountDownManager();
        return instance;
    }

    /**
     * 开始 (或重新开始) 当前界面的倒计时
     */
    public void codeCountDown(final CountDownCallback countDownCallback) {
        // Inside an SMS callback this is the answering screen; otherwise it is the top screen. So
        // a countdown started from sendSuccess belongs to the screen that sent the code.
        SMSCallback owner = SMSManager.getInstance().owner();
        // Stops only this owner's earlier timer, so a restart never leaves two timers for one
        // screen.
        stop(owner, false);
        // 60 000 ms total in 1 000 ms steps, which is about 60 onTick calls with the remaining
        // time falling.
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownCallback.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // A finished timer removes itself so a later stop does not cancel it again.
                timers.remove(this);
                countDownCallback.onFinish();
            }
        };
        timers.put(timer, owner);
        timer.start();
    }

    /**
     * 界面销毁时调用: 停掉当前界面和已销毁界面的倒计时, 别的界面的照常走完
     */
    public void cancel() {
        // Call this before SMSManager.onDestroy. Afterwards, top() is the screen below, and its
        // timer would be stopped instead.
        stop(SMSManager.getInstance().top(), true);
    }

    private void stop(SMSCallback owner, boolean orGone) {
        SMSManager sms = SMSManager.getInstance();
        Iterator<Map.Entry<CountDownTimer, SMSCallback>> it = timers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<CountDownTimer, SMSCallback> e = it.next();
            // Matches by identity. With orGone set, it also drops timers whose owner is no longer
            // registered.
            if (e.getValue() == owner || orGone && !sms.isRegistered(e.getValue())) {
                e.getKey().cancel();
                // Removal goes through the iterator so the map can change during the loop.
                it.remove();
            }
        }
    }
}
