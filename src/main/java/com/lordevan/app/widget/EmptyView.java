/*
 * Shows one of two panels inside a frame inflated from a layout: a progress indicator while
 * loading, or a message panel used for the empty, network-error and reload states. Every state
 * setter first asks useOfListView whether a sibling ListView has registered this view as its empty
 * view. If it has, the setter leaves the frame's own visibility to the ListView, which toggles it,
 * and only switches the inner panels. hide collapses the whole frame. The four state constants are
 * plain ints for callers; nothing in this class reads them.
 */
package com.lordevan.app.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevan.app.R;

public class EmptyView extends FrameLayout {
    public static final int LOADING_STATE = 0;
    public static final int EMPTY_STATE = 1;
    public static final int ERROR_STATE = 2;
    public static final int COMPLETE_STATE = 3;

    private TextView emptyDes;
    private LinearLayout emptyActivity;
    private View mProgressBar;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this frame as root attaches the layout's children to the frame and
        // returns the frame itself, so the lookups below search those new children.
        View view = View.inflate(getContext(), R.layout.loading_view, this);
        mProgressBar = view.findViewById(R.id.progress);
        emptyActivity = (LinearLayout) view.findViewById(R.id.ll_empty_activity);
        emptyDes = (TextView) view.findViewById(R.id.tv_empty_des);
    }

    /**
     * Shows only the spinner; the last message text stays set but is hidden along with its panel.
     */
    public void setLoadingStatus() {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        mProgressBar.setVisibility(VISIBLE);
        emptyActivity.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setEmptyStatus() {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        mProgressBar.setVisibility(GONE);
        emptyActivity.setVisibility(VISIBLE);
        emptyDes.setText(R.string.no_data);
    }

    /**
     * res must be a string resource id, because the int overload of TextView.setText resolves it
     * as one and throws if no such resource exists.
     */
    public void setEmptyStatus(int res) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        mProgressBar.setVisibility(GONE);
        emptyActivity.setVisibility(VISIBLE);
        emptyDes.setText(res);
    }

    public void setEmptyStatus(String text) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        mProgressBar.setVisibility(GONE);
        emptyActivity.setVisibility(VISIBLE);
        emptyDes.setText(text);
    }

    public void setNetErrorStatus() {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        mProgressBar.setVisibility(GONE);
        emptyActivity.setVisibility(VISIBLE);
        emptyDes.setText("当前没有网络\n请检查您的网络设置~");
    }

    /**
     * The two overloads below turn their resource ids into strings and end here, so this is where
     * the message panel is finally switched on.
     */
    public void setReloadState(@DrawableRes int iconRes, String title, String subTitle, boolean EnableReloadState) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        mProgressBar.setVisibility(GONE);
        emptyActivity.setVisibility(VISIBLE);
        emptyDes.setText(title);
    }

    public void setReloadState(@DrawableRes int iconRes, String title, @StringRes int subTitleId, boolean EnableReloadState) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        setReloadState(iconRes, title, getContext().getString(subTitleId), EnableReloadState);
    }

    public void setReloadState(@DrawableRes int iconId,
                               @StringRes int titleId, @StringRes int subTitleId, boolean EnableReloadState) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        setReloadState(iconId, getContext().getString(titleId), getContext().getString(subTitleId), EnableReloadState);
    }


    /**
     * Returns true only when the direct parent is a ViewGroup holding a ListView whose empty view
     * is this exact instance. Before the view is attached there is no parent, so it returns false
     * and the setters make the frame visible themselves.
     */
    public boolean useOfListView() {
        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) viewParent;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view instanceof ListView) {
                    if (((ListView) view).getEmptyView() == this) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private View.OnClickListener onRefreshClick;

    public void setOnRefreshClick(View.OnClickListener onRefreshClick) {
        this.onRefreshClick = onRefreshClick;
    }
}
