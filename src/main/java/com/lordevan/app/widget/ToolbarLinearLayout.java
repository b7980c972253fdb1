/*
 * Binds to child views declared in its inflated XML: the toolbar container, toolbar, title,
 * content frame, back button and a right-side container. It exposes methods that change those
 * views. The references are looked up in onFinishInflate, so a setter throws NullPointerException
 * if it is called before inflation finishes or if the layout lacks one of those ids. addRightView
 * builds a single TextView action from a RightBuild, a chainable holder whose -1 and null defaults
 * mean "not set", and replaces whatever the right container held.
 */
package com.lordevan.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.util.StringUtils;

public class ToolbarLinearLayout extends LinearLayout {
    private RelativeLayout toolbarContainer;
    private Toolbar toolbar;
    private TextView titleView;
    private FrameLayout contentView;
    private LinearLayout rightContainer;
    private LinearLayout back;

    public ToolbarLinearLayout(Context context) {
        this(context, null);
    }

    public ToolbarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups happen here rather than in the constructor because XML children are attached
        // only once inflation completes.
        toolbarContainer = (RelativeLayout) findViewById(R.id.rl_toolbar_container);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        titleView = (TextView) findViewById(R.id.tool_bar_title);
        contentView = (FrameLayout) findViewById(R.id.tool_bar_content_view);
        rightContainer = (LinearLayout) findViewById(R.id.ll_right_container);
        back = (LinearLayout) findViewById(R.id.iv_toolbar_back);
    }

    public void setTitle(int textId) {
        titleView.setText(textId);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public FrameLayout getContentView() {
        return contentView;
    }

    public void setBackOnClickListener(View.OnClickListener onClickListener) {
        back.setOnClickListener(onClickListener);
    }

    public void isHiddenBackView(boolean isHidden) {
        back.setVisibility(isHidden ? GONE : VISIBLE);
    }

    public void isHiddenRightView(boolean isHidden) {
        rightContainer.setVisibility(isHidden ? GONE : VISIBLE);
    }

    /**
     * Appends, so repeated calls stack views side by side; rightContainerAddOneView and
     * addRightView clear the container first.
     */
    public void rightContainerAddView(View childView) {
        rightContainer.addView(childView);
    }

    public void rightContainerAddOneView(View childView) {
        rightContainer.removeAllViews();
        rightContainer.addView(childView);
    }

    public void setToolbarContainerBackgroundColor(@ColorInt int color) {
        toolbarContainer.setBackgroundColor(color);
    }

    public void setToolbarContainerBackgroundResource(@DrawableRes int res) {
        toolbarContainer.setBackgroundResource(res);
    }

    /**
     * Passing null just empties the right container.
     */
    public void addRightView(RightBuild rightBuild) {
        rightContainer.removeAllViews();
        if (rightBuild != null) {
            TextView actionBarMore = new TextView(getContext());
            // These are LinearLayout.LayoutParams, matching rightContainer's type.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            actionBarMore.setLayoutParams(layoutParams);
            // -1 is the unset marker, so a caller cannot choose colour -1 itself (opaque white,
            // 0xFFFFFFFF); that value falls back to the default 0xFF303030.
            if (rightBuild.textColor != -1) {
                actionBarMore.setTextColor(rightBuild.textColor);
            } else {
                actionBarMore.setTextColor(0xFF303030);
            }
            actionBarMore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.w28));
            // The paired icon goes above the text, and only when both setTextOrIcon values are
            // set.
            if (rightBuild.iText != -1 && rightBuild.iIcon != -1) {
                Drawable drawableSort = getResources().getDrawable(rightBuild.iIcon);
                drawableSort.setBounds(0, 0,
                        getResources().getDimensionPixelOffset(R.dimen.w36),
                        getResources().getDimensionPixelOffset(R.dimen.h36));
                actionBarMore.setCompoundDrawables(null, drawableSort, null, null);
            }
            if (rightBuild.textInt != -1) {
                actionBarMore.setText(rightBuild.textInt);
            }
            // This runs after the resource text, so a non-empty String wins when both are set.
            if (StringUtils.isNotEmpty(rightBuild.text)) {
                actionBarMore.setText(rightBuild.text);
            }
            // setCompoundDrawables replaces all four sides, so this right icon also drops any top
            // icon set just above.
            if (rightBuild.icon != -1) {
                Drawable drawableSort = getResources().getDrawable(rightBuild.icon);
                drawableSort.setBounds(0, 0,
                        getResources().getDimensionPixelOffset(R.dimen.w50),
                        getResources().getDimensionPixelOffset(R.dimen.h50));
                actionBarMore.setCompoundDrawables(null, null, drawableSort, null);
            }
            if (rightBuild.listener != null) {
                actionBarMore.setOnClickListener(rightBuild.listener);
            }
            rightContainer.addView(actionBarMore);
        }
    }


    public static class RightBuild {
        /**
         * Each -1 means unset; addRightView compares these fields with -1 before using them.
         */
        private int textInt = -1;//default不存在
        private int textColor = -1;//default不存在
        private String text;//default为空
        private int icon = -1;//default不存在
        private int iText = -1;
        private int iIcon = -1;
        private View.OnClickListener listener;

        public RightBuild setText(@StringRes int text) {
            textInt = text;
            return this;
        }

        public RightBuild setTextColor(int color) {
            textColor = color;
            return this;
        }


        public RightBuild setText(String text) {
            this.text = text;
            return this;
        }

        public RightBuild setIcon(@DrawableRes int icon) {
            this.icon = icon;
            return this;
        }

        public RightBuild setTextOrIcon(@StringRes int text, @DrawableRes int icon) {
            this.iText = text;
            this.iIcon = icon;
            return this;
        }

        public RightBuild setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }


}
