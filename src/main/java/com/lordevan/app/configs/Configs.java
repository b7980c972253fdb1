/*
 * Static one-line initialisers for the SDKs the app uses, each given the App instance. Which ones
 * run, and when, is decided by the caller.
 */
package com.lordevan.app.configs;

import com.clj.fastble.BleManager;
import com.lordevan.app.App;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cn.smssdk.SMSSDK;

/**
 * 三方服务的初始化
 */
public class Configs {

    // 友盟: 启用 QQ 和微信登录
    public static void uMeng(App app) {
        // Only SHARE_MEDIA.QQ and SHARE_MEDIA.WEIXIN are registered, which are the two platforms
        // UMLoginManager uses.
        UMShareAPI.init(app, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN);
    }

    // 美洽客服
    public static void mq(App app) {
        MQConfig.init(app, "lordevan");
    }

    // mob 短信验证
    public static void mob(App app) {
        SMSSDK.init(app);
    }

    // FastBle 蓝牙
    public static void blue(App app) {
        // BleManager is a shared instance; init hands it the application.
        BleManager.getInstance().init(app);
    }
}
