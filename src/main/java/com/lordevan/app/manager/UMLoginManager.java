/*
 * Third-party login through UMShareAPI for SHARE_MEDIA.QQ or WEIXIN. qq and wx both go through
 * login, which asks the SDK for the account info and relays the result unchanged to a
 * LoginCallBack. Only completion and error are forwarded.
 */
package com.lordevan.app.manager;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * QQ / 微信 第三方登录, 取得账号信息 (uid, name, iconurl)
 */
public class UMLoginManager {

    /**
     * Used both to obtain the UMShareAPI instance and as the activity that starts the platform
     * login.
     */
    private Activity activity;

    public UMLoginManager(Activity activity) {
        this.activity = activity;
    }

    public void qq(LoginCallBack callBack) {
        login(SHARE_MEDIA.QQ, callBack);
    }

    public void wx(LoginCallBack callBack) {
        login(SHARE_MEDIA.WEIXIN, callBack);
    }

    private void login(SHARE_MEDIA platform, final LoginCallBack callBack) {
        // Results come through UMAuthListener. The map is forwarded as the SDK supplies it,
        // without checking any keys.
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, Map<String, String> map) {
                callBack.complete(share_media, map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                callBack.error(share_media, throwable);
            }
        });
    }

    /**
     * Receives the platform and either its info map or the error.
     */
    public interface LoginCallBack {
        void error(SHARE_MEDIA share_media, Throwable throwable);

        void complete(SHARE_MEDIA share_media, Map<String, String> map);
    }
}
