/*
 * Shows download progress for an app update in a full-width dialog without animation, switching
 * between downloading, succeeded and failed layouts. The caller feeds a percentage through
 * setProgressBar and a state constant through setState. Both methods write to views looked up in
 * initView, so initView has to run before either is called. The cancel text only dismisses the
 * dialog, and setState shows it only in the failed state.
 */
package com.lordevan.app.update;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.widget.dialog.BaseDialog;

public class UpdateProgressDialog extends BaseDialog {

    /**
     * Values accepted by setState; any other value leaves every view unchanged.
     */
    public static final int SUCCESS_STATE = 1;
    public static final int FAILED_STATE = 2;
    public static final int PROGRESS_STATE = 3;

    private long total;

    private TextView stateText;
    private TextView schedule;
    private TextView hint;
    private ProgressBar progressBar;
    private TextView cancel;

    public UpdateProgressDialog(Activity act) {
        super(act);
        isNeedAnimation(false);
        setFullWidthScreen();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_update_progress;
    }

    @Override
    protected void initView(View v) {
        stateText = v.findViewById(R.id.tv_download_state);
        schedule = v.findViewById(R.id.tv_download_schedule);
        hint = v.findViewById(R.id.tv_download_failed_hint);
        progressBar = v.findViewById(R.id.pb_download_progressBar);
        cancel = v.findViewById(R.id.tv_download_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 进度
     *
     * @param progress
     */
    public void setProgressBar(long progress) {
        // The value is cast to int and shown over a fixed 100, so callers pass a percentage: 42
        // puts the bar at 42 and the text at "42/100".
        progressBar.setProgress((int) progress);
        schedule.setText(progress + "/" + 100);
    }

    /**
     * 下载状态
     *
     * @param state
     */
    public void setState(int state, String appName) {
        if (state == SUCCESS_STATE) {
            //下载成功
            stateText.setText("下载成功");
            hint.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        } else if (state == FAILED_STATE) {
            //下载失败
            hint.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            stateText.setText("下载失败");
            // The hint embeds appName, so that after a failed download the user can look the app
            // up by that name.
            hint.setText("友情提示：如果下载失败，请到渠道平台搜索'" + appName + "'下载更新");
        } else if (state == PROGRESS_STATE) {
            //正在下载
            stateText.setText("正在下载");
            cancel.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
        }
    }

}
