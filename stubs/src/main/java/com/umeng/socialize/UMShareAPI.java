/* Stand-in for UMeng share's UMShareAPI (not served by any registry): a plain QQ / WeChat sign-in service. It answers
   on the main thread with the account signed in on that platform through setAccount (uid, name, iconurl), or with
   an error when none is signed in or the platform was not enabled by init. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new HashMap<>();
    private static final Set<SHARE_MEDIA> ENABLED = EnumSet.noneOf(SHARE_MEDIA.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 启用平台 (Configs.uMeng 调用)
    public static synchronized void init(Context context, SHARE_MEDIA... platforms) {
        ENABLED.addAll(Arrays.asList(platforms));
    }

    // 测试用: 在该平台登录一个账号; uid 为 null 时退出
    public static synchronized void setAccount(SHARE_MEDIA platform, String uid, String name, String iconurl) {
        if (uid == null) {
            ACCOUNTS.remove(platform);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("name", name);
        map.put("iconurl", iconurl);
        ACCOUNTS.put(platform, map);
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> account;
        final boolean enabled;
        synchronized (UMShareAPI.class) {
            enabled = ENABLED.contains(platform);
            account = ACCOUNTS.get(platform) == null ? null : new HashMap<>(ACCOUNTS.get(platform));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!enabled) {
                    listener.onError(platform, new IllegalStateException(platform + " 未初始化"));
                } else if (account == null) {
                    listener.onError(platform, new IllegalStateException(platform + " 没有登录的账号"));
                } else {
                    listener.onComplete(platform, account);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 替身不打开 QQ / 微信, 结果已由 getPlatformInfo 直接回调, 这里没有要处理的
    }
}
