/*
 * Application entry point that publishes itself in a static field, then builds the shared activity
 * stack, the current User and a main-thread Handler, then runs third-party setup through Configs.
 * Other code reaches these through the static accessors, and uses the post helpers to queue work
 * onto the main thread.
 */
package com.lordevan.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.lordevan.app.configs.Configs;

public class App extends Application {
    public static  App  instance;
    private ActivityStack activityStack;//用于管理所有的activity
    private User user;//用于代表登录用户
    private Handler mainThreadHandler;//创建异步通信handler


    //创建application
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initData and configs, so getInstance and getContext already return this
        // object while those run.
        instance=this;
        initData();
        configs();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate and installs the extra dex files, so classes stored in them can
        // load during the setup that follows.
        MultiDex.install(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        activityStack= ActivityStack.getInstance();
        user = new User();
        mainThreadHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * 这里做了三方的初始化
     */
    private void configs() {
        Configs.uMeng(this);//友盟的初始化
        Configs.mq(this);//美七的初始化
        Configs.mob(this);//mob的初始化
        Configs.blue(this);//ble蓝牙的初始化
    }

    public static App getInstance(){
        return instance;
    }
    /**
     * 在此获取  ActivityStack
     */
    public ActivityStack getActivityStack() {
        return activityStack;
    }

    /**
     * 在此获取 User 类
     */
    public User getCurrentUser() {
        // Fallback creation; a new User reads its saved fields from SPUtils in its constructor.
        if (user == null){
             user = new User();
        }
        return user;
    }

    /**
     * 获取主线程handler的发送消息方法
     */
    public void post(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, int delayMillis) {
        // The runnable runs on the main thread after delayMillis; removeCallbacks cancels it while
        // it is still pending.
        mainThreadHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        mainThreadHandler.removeCallbacks(runnable);
    }

    /**
     * 获取app的context
     */
    public static Context getContext() {
        // Only valid after onCreate has set instance; before that, instance is null and this call
        // throws NullPointerException.
        return instance.getApplicationContext();
    }


}
