/*
 * Base for all screens. Each activity is pushed on App's ActivityStack in onCreate and removed in
 * onDestroy, so the stack holds only live activities, and finishByTag can close tagged ones.
 * showFragment keeps one Fragment per class in a container and switches visibility instead of
 * replacing. Permission results are forwarded to PermissionUtils.
 */
package com.lordevan.app.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.lordevan.app.App;
import com.lordevan.app.User;
import com.lordevan.app.util.PermissionUtils;

/**
 * Activity 基类: 进出 ActivityStack, 切换 Fragment, 状态栏颜色
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, before any subclass code. Overriding addToStack changes
        // how this activity is registered.
        addToStack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed on every destroy, whether by finish or by the system.
        App.getInstance().getActivityStack().remove(this);
    }

    /**
     * 加入堆栈; 子类可重写为带 tag 的 addToStack(String)
     */
    public void addToStack() {
        App.getInstance().getActivityStack().add(this);
    }

    public void addToStack(String tag) {
        // The tag lets ActivityStack.finishByTag close this activity later; BindActivity uses
        // "login", for example.
        App.getInstance().getActivityStack().add(this, tag);
    }

    public User getCurrentUser() {
        return App.getInstance().getCurrentUser();
    }

    public static void setStatusBarColor(Activity activity, @ColorRes int colorRes) {
        // Does nothing below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the system-bar flag added, or
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /**
     * 在容器中显示 clazz 的 Fragment (按类名作 tag 复用), 同一容器里的其它 Fragment 隐藏
     */
    public void showFragment(Class<? extends Fragment> clazz, int containerId) {
        FragmentManager fm = getSupportFragmentManager();
        // The simple class name is the tag, which keeps one instance per Fragment class in this
        // activity.
        String tag = clazz.getSimpleName();
        Fragment target = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            // Hides every other fragment in this container; fragments in other containers stay as
            // they are.
            if (fragment != target && fragment.getId() == containerId) ft.hide(fragment);
        }
        if (target == null) {
            try {
                // Needs a public no-argument constructor; a failure is rethrown unchecked.
                target = clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // An empty Bundle, so getArguments in the new fragment is never null.
            target.setArguments(new Bundle());
            ft.add(containerId, target, tag);
        } else {
            ft.show(target);
        }
        // Does not throw after onSaveInstanceState, but the change may be lost if the state is
        // restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
