/*
 * Sends the launch to exactly one next screen, chosen from the current user's guide and login
 * flags. It then calls finish() so that Back cannot return to this screen.
 */
package com.lordevan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lordevan.app.User;

/**
 * 启动页: 没看过引导页 -> 引导页; 已登录 -> 主页; 否则 -> 登录页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = getCurrentUser();
        // isFirstInApp 为 true 表示引导页已看过
        Class<?> next = !user.getIsFirstInApp() ? GuidePageActivity.class
                : user.getIsLogin() ? MainActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
