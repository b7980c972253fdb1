/*
 * Base for app dialogs that inflates a layout supplied by a subclass, docks the window at a chosen
 * gravity and, for TOP or BOTTOM docking, slides the content in on show and out on dismiss. The
 * constructor inflates the layout and calls the subclass's initView, so views are wired before the
 * constructor returns. show() waits for a measured height before it starts a TranslateAnimation.
 * dismiss() animates translationY and calls Dialog.dismiss only when that animation ends, and
 * keyDownNumber lets a repeated dismiss close the dialog at once.
 */
package com.lordevan.app.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.lordevan.app.App;
import com.lordevan.app.R;
import com.lordevan.app.User;
import com.lordevan.app.util.ScreenUtils;

public abstract class BaseDialog extends Dialog {

    /**
     * Root of the inflated content; it is the target of both slide animations, and its measured
     * height is the slide distance.
     */
    protected View         RootView;
    protected Activity context;
    /**
     * 停靠位置
     */
    private int            gravity;
    /**
     * 入场时间默认0.3秒
     */
    private int            mStartAnimationTime = 300;
    private boolean        isNeedAnimation     = true;
    /**
     * Counts dismiss() calls since the last reset to 0; the value 1 marks the call that starts the
     * exit animation.
     */
    private int            keyDownNumber       = 0;

    /**
     * @param gravity 停靠位置
     */
    public BaseDialog(Activity context, @StyleRes int theme, int gravity) {
        super(context, theme);
        // Must be set before setContentView below, because the inflation there uses this context.
        this.context = context;
        this.gravity = gravity;
        // initView runs here, inside BaseDialog's constructor and before a subclass's field
        // initializers and constructor body run; a subclass field given an initializer would
        // overwrite what initView stored in it.
        setContentView(getLayoutResource());
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Docking is set once here; the same gravity value later picks the slide direction in
        // show() and dismiss().
        attributes.gravity = gravity;
        window.setAttributes(attributes);
    }

    public BaseDialog(Activity activity) {
        this(activity, R.style.BaseDialog, Gravity.CENTER);
    }

    public BaseDialog(Activity activity, int gravity) {
        this(activity, R.style.BaseDialog, gravity);
    }

    protected abstract int getLayoutResource();

    protected abstract void initView(View view);

    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(context).inflate(layoutResID, null);
        RootView = view;
        initView(view);
        super.setContentView(view);

    }

    @Override
    public void setContentView(View view) {
        RootView = view;
        super.setContentView(view);
    }

    /**
     * 是否需要进出场动画
     *
     * @param isNeedAnimation
     */
    public void isNeedAnimation(boolean isNeedAnimation) {
        this.isNeedAnimation = isNeedAnimation;
    }

    public void setAnimationDuration(int duration) {
        this.mStartAnimationTime = duration;
    }

    protected App getAppInstance() {
        return App.getInstance();
    }

    /**
     * Returns the current user when one is set, otherwise a newly constructed User, so the result
     * is never null.
     */
    protected User getUser() {
        if (getAppInstance().getCurrentUser() != null) {
            return getAppInstance().getCurrentUser();
        }
        return new User();
    }


    public void post(Runnable runnable) {
        getAppInstance().post(runnable);
    }

    public void postDelayed(Runnable runnable, int delay) {
        getAppInstance().postDelayed(runnable, delay);
    }

    public void removeCallbacks(Runnable runnable) {
        getAppInstance().removeCallbacks(runnable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void show() {
        // Returns without showing when the host activity is finishing or destroyed, so no window
        // is added for an activity that is going away.
        if (context.isFinishing() || context.isDestroyed())
            return;
        super.show();
        if (RootView != null) {
            if (isNeedAnimation) {
                // Gravity is compared by equality, so only plain BOTTOM or TOP animates; CENTER or
                // a combination such as BOTTOM | CENTER_HORIZONTAL shows without a slide.
                if (Gravity.BOTTOM == gravity) {
                    if (RootView.getHeight() != 0) {
                        // For BOTTOM the content starts one height below its resting place and
                        // rises to 0; with a 400 px height it moves from y = 400 to y = 0.
                        showAnimation(0, 0, RootView.getHeight(), 0);
                    } else {
                        // Before the first layout the height is still 0, so the slide waits for
                        // the first pre-draw pass, when the height is known.
                        RootView.getViewTreeObserver()
                                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                                    @Override
                                    public boolean onPreDraw() {
                                        // Removed first so the listener fires once and not on
                                        // every later frame.
                                        RootView.getViewTreeObserver().removeOnPreDrawListener(this);
                                        showAnimation(0, 0, RootView.getHeight(), 0);
                                        return true;
                                    }
                                });
                    }
                } else if (Gravity.TOP == gravity) {
                    if (RootView.getHeight() != 0) {
                        // For TOP the offset is negative, so the content drops in from above its
                        // resting place.
                        showAnimation(0, 0, -RootView.getHeight(), 0);
                    } else {
                        RootView.getViewTreeObserver()
                                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        RootView.getViewTreeObserver().removeOnPreDrawListener(this);
                                        showAnimation(0, 0, -RootView.getHeight(), 0);

                                        return true;
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * 平移动画，进场
     * fromXValue 横坐标初始值
     * toXValue    横坐标移动到的位置
     * fromYValue  纵坐标初始值
     * toYValue    纵坐标移动到的位置
     */
    private void showAnimation(final float fromXValue, final float toXValue, final float fromYValue, final float toYValue) {
        post(new Runnable() {
            public void run() {
                // The values are pixel offsets from the laid-out position, and the duration is
                // mStartAnimationTime (300 ms unless changed). The animation moves only the
                // drawing, not translationY.
                TranslateAnimation translateAnimation = new TranslateAnimation(fromXValue, toXValue, fromYValue, toYValue);
                translateAnimation.setFillEnabled(true);
                translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator));
                translateAnimation.setDuration(mStartAnimationTime);
                RootView.startAnimation(translateAnimation);
            }
        });
    }

    /**
     * 退场平移动画
     * 正数 向下位移 负数 相反
     *
     * @param fromYValue 开始坐标
     * @param toYValue   移动坐标
     */

    private void dismissAnimation(final float fromYValue, final float toYValue) {
        // Unlike the entry, the exit moves the real translationY, so the view stays off-screen
        // until the window is gone and does not snap back; it is put back once the window is gone.
        post(new Runnable() {
            @Override
            public void run() {
                // Runs from fromYValue to toYValue and copies each value into translationY; for
                // BOTTOM with a 400 px height that is 0 to 400 over mStartAnimationTime.
                ValueAnimator animator = ValueAnimator.ofFloat(fromYValue, toYValue);
                animator.setTarget(RootView);
                animator.setDuration(mStartAnimationTime)
                        .start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float curTranslationY = (float) animation.getAnimatedValue();
                        RootView.setTranslationY(curTranslationY);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // Calls Dialog.dismiss directly and skips this class's dismiss() and
                            // its counter, so the end of the animation cannot start another exit.
                            BaseDialog.super.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Reset in finally so the next show/dismiss cycle animates again, and
                            // shows in place, even if the dismissal threw.
                            keyDownNumber = 0;
                            RootView.setTranslationY(0);
                        }
                    }
                });
            }
        });

    }

    @Override
    public void dismiss() {
        keyDownNumber++;
        // Only the first call while showing, when the count becomes 1, starts an exit. For
        // example, two quick taps give counts 1 and then 2, and the second call closes the dialog
        // at once.
        if (isShowing() && keyDownNumber == 1) {
            if (RootView != null && isNeedAnimation) {
                if (Gravity.BOTTOM == gravity) {
                    dismissAnimation(0, RootView.getHeight());
                } else if (Gravity.TOP == gravity) {
                    dismissAnimation(0, -RootView.getHeight());
                } else {
                    // Other gravities have no exit slide and close immediately.
                    if (isShowing()) {
                        super.dismiss();
                        keyDownNumber = 0;
                    }
                }
            } else {
                super.dismiss();
                keyDownNumber = 0;
            }
        } else {
            // Reached when the dialog is not showing or when an exit animation is already running.
            super.dismiss();
            // A second call during the exit animation is reset again when it ends.
            keyDownNumber = 0;
        }

    }

    /**
     * 宽度沾满全屏
     */
    protected void setFullWidthScreen() {
        // Sets the window width to the screen width from ScreenUtils and leaves the other window
        // attributes, such as gravity, as they were.
        int screenWidth = ScreenUtils.getScreenWidth();
        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
        windowParams.width = screenWidth;
        this.getWindow().setAttributes(windowParams);
    }

    /**
     * 沾满全屏
     */
    protected void setFullScreen() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
        windowParams.width = screenWidth;
        windowParams.height = screenHeight;
        this.getWindow().setAttributes(windowParams);
    }
}
