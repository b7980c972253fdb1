/*
 * Wraps every subclass's content in a shared toolbar layout. The first call to either
 * setContentView overload or either setTitle overload inflates that layout once, makes its Toolbar
 * the support action bar and makes its back area close the activity. Later content calls empty the
 * layout's content container and put the new layout or view inside it, so the toolbar stays while
 * the content is replaced. The other public methods only pass calls on to the held
 * ToolbarLinearLayout and do not build it themselves.
 */
package com.lordevan.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.lordevan.app.R;
import com.lordevan.app.widget.ToolbarLinearLayout;

public abstract class ToolbarActivity extends BaseActivity{

    /**
     * Null until initActionBar first runs. Once set it is kept, and its null check is what stops
     * the wrapper layout from being set a second time.
     */
    protected ToolbarLinearLayout mToolbarLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设定显示内容布局
     *
     * @param layoutResID 布局Id
     */
    public void setContentView(int layoutResID) {
        initActionBar();
        // Emptying the container first means a second call replaces the content instead of adding
        // another layout beside the first.
        mToolbarLinearLayout.getContentView().removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mToolbarLinearLayout.getContentView());
    }

    /**
     * 设定显示内容布局
     *
     * @param view View
     */
    @Override
    public void setContentView(View view) {
        initActionBar();
        mToolbarLinearLayout.getContentView().removeAllViews();
        mToolbarLinearLayout.getContentView().addView(view);
    }

    /**
     * 初始化ActionBar的Toolbar
     */
    private void initActionBar() {
        if (mToolbarLinearLayout == null) {
            // This calls the base class directly because this class's own setContentView would
            // call initActionBar again before the field is assigned.
            super.setContentView(R.layout.tool_bar_content);
            mToolbarLinearLayout = (ToolbarLinearLayout) findViewById(R.id.tool_bar_container);

            Toolbar toolbar = mToolbarLinearLayout.getToolbar();
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                // The layout's back area finishes this activity.
                mToolbarLinearLayout.setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToolbarActivity.this.finish();
                    }
                });
                if (getSupportActionBar() != null) {
                    // The action bar's own title is hidden, and the setTitle methods below put
                    // titles on the layout instead.
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
        }
    }

    /**
     * 设定Title内容
     *
     * @param resId 字符串Id
     */
    public void setTitle(int resId) {
        initActionBar();
        mToolbarLinearLayout.setTitle(resId);
    }

    /**
     * 设定Title内容
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        initActionBar();
        mToolbarLinearLayout.setTitle(title);
    }

    /**
     * 右侧区域
     *
     * @param view 要替换的View
     */
    public void rightContainerAddView(View view) {
        // This and the methods below do not build the wrapper, so setContentView or setTitle must
        // run first or mToolbarLinearLayout is still null.
        mToolbarLinearLayout.rightContainerAddView(view);
    }

    /**
     * 右侧区域
     *
     * @param view 要添加的View
     */
    public void rightContainerAddOneView(View view) {
        mToolbarLinearLayout.rightContainerAddOneView(view);
    }

    /**
     * 右侧区域 添加多个View
     *
     * @param rightBuild RightBuild
     */
    public void addRightView(ToolbarLinearLayout.RightBuild rightBuild) {
        mToolbarLinearLayout.addRightView(rightBuild);
    }

    /**
     * 隐藏右侧区域
     *
     * @param isHidden boolean
     */
    public void isHiddenRightView(boolean isHidden) {
        mToolbarLinearLayout.isHiddenRightView(isHidden);
    }

    /**
     * 隐藏返回区域
     *
     * @param isHidden boolean
     */
    public void isHiddenBackView(boolean isHidden) {
       mToolbarLinearLayout.isHiddenBackView(isHidden);
    }

    /**
     * Toolbar的根布局
     *
     * @return {@link #mToolbarLinearLayout}
     */
    public ToolbarLinearLayout getToolbarLinearLayout() {
        return mToolbarLinearLayout;
    }

    /**
     * 返回Toolbar
     *
     * @return Toolbar
     */
    public Toolbar getToolbar() {
        return mToolbarLinearLayout.getToolbar();
    }

    /**
     * 设置背景颜色
     *
     * @param backgroundColor ColorInt
     */
    public void setToolbarContainerBackgroundColor(@ColorInt int backgroundColor) {
        mToolbarLinearLayout.setToolbarContainerBackgroundColor(backgroundColor);
    }

    /**
     * 设置背景图片
     *
     * @param resid DrawableRes
     */
    public void setToolbarContainerBackgroundResource(@DrawableRes int resid) {
        mToolbarLinearLayout.setToolbarContainerBackgroundResource(resid);
    }
}
