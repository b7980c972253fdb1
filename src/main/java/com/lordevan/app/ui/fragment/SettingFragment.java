/*
 * Shows the Bluetooth connection state and a speed setting from 1 to 6 that is kept on the user
 * object. onInflateView binds the views, initData copies the stored device and speed into them,
 * and initEvent wires the switch and the add, subtract and stop controls. Speed changes go through
 * setSpendData, which stores speedNumber and updates the labels, while the progress bar is moved
 * separately: start animates it by 20 per step, and stop sets it to 20 and voids running
 * animations through moves. BleEvent messages, received between onAttach and onDetach, update the
 * connection views.
 */
package com.lordevan.app.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.event.BleEvent;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment {

    private TextView deviceInfo;
    private TextView status;
    private Switch switchView;
    private TextView data;
    private ProgressBar progressbar;
    private TextView speed;
    private TextView electricity;
    private TextView subtract;
    private TextView add;
    private RelativeLayout stop;
    private TextView buttonText;
    /**
     * Current speed, kept between 1 and 6 by the click handlers.
     */
    private int speedNumber = 1;
    private ImageView blueTag;
    private int moves;//stop 后作废还在走的动画

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onInflateView(View view) {
        blueTag = view.findViewById(R.id.iv_tag2);
        deviceInfo = view.findViewById(R.id.tv_device_info);
        status = view.findViewById(R.id.tv_setting_status);
        switchView = view.findViewById(R.id.s_switch);
        data = view.findViewById(R.id.tv_setting_data);
        progressbar = view.findViewById(R.id.pb_progressbar);
        speed = view.findViewById(R.id.tv_speed);
        electricity = view.findViewById(R.id.tv_electricity);
        subtract = view.findViewById(R.id.tv_subtract);
        add = view.findViewById(R.id.tv_add);
        stop = view.findViewById(R.id.rl_stop);
        buttonText = view.findViewById(R.id.tv_stop_text);

        initData();
        initEvent();
    }

    private void initData() {
        if (getUser().getDevice() != null) {
            switchView.setChecked(true);
            status.setText("状态: ON");
            deviceInfo.setText("设备已链接");
            blueTag.setImageResource(R.mipmap.bluetooth_on);
        } else {
            switchView.setChecked(false);
            status.setText("状态: OFF");
            deviceInfo.setText("设备未链接");
            blueTag.setImageResource(R.mipmap.ic_bluetooth);
        }

        // The bar position is speedNumber * 20, e.g. speed 3 gives 60; the later steps keep this
        // by moving it 20 at a time.
        speedNumber = getUser().getSpeedNumber();
        speed.setText(speedNumber + "/6 速");
        data.setText(speedNumber + "");
        progressbar.setProgress(speedNumber * 20);
    }

    /**
     * Moves the bar one full speed step, 20 units, one unit every 50 ms, for about one second in
     * total. Each call runs its own thread, so fast repeated taps overlap and the bar can end up
     * away from speedNumber times 20. A stop tap voids the steps of threads still running.
     */
    public void start(boolean isUp) {
        // Copies the counter at call time; a stop tap increments moves, so ticks that run
        // afterwards see a mismatch and return, though the thread still runs all 20 sleeps.
        final int move = moves;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i <= 20; i++) {
                    // Progress changes are posted to the UI thread because this loop runs on a
                    // background thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (move != moves) {
                                return;
                            }
                            if (isUp) {
                                progressbar.incrementProgressBy(1);
                            } else {
                                progressbar.incrementProgressBy(-1);
                            }
                        }
                    });
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void initEvent() {
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick runs after the Switch has flipped itself, so isChecked is the state the
                // user just chose.
                if (switchView.isChecked()) {
                    if (getUser().getDevice() != null) {
                        switchView.setChecked(true);
                    } else {
                        if (context instanceof MainActivity) {
                            // With no device the switch is put back off while
                            // MainActivity.checkPermission runs; onMessageEvent sets it on when
                            // BLE_SUCCESS arrives.
                            switchView.setChecked(false);
                            ((MainActivity) context).checkPermission();
                        }
                    }
                } else {
                    // Turning off asks MainActivity to disconnect, and the switch is left off
                    // whatever the host activity is.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).disconnect();
                    }
                    switchView.setChecked(false);
                }
            }
        });

        subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements first, then clamps: at 1 the value drops to 0, so it is reset to 1
                // with a toast and the bar does not move; from 3 it becomes 2 and the bar animates
                // down 20.
                speedNumber--;
                if (speedNumber <= 0) {
                    ToastUtils.showLong("最小为1");
                    speedNumber = 1;
                } else {
                    start(false);
                }
                setSpendData();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same for the upper bound: 6 becomes 7, is reset to 6, and no animation runs.
                speedNumber++;
                if (speedNumber > 6) {
                    ToastUtils.showLong("最大为6");
                    speedNumber = 6;
                } else {
                    start(true);
                }
                setSpendData();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedNumber = 1;
                setSpendData();
                // Sets the bar directly to 20, the position for speed 1, with no animation. An
                // animation thread that is still running no longer moves it.
                moves++;
                progressbar.setProgress(20);
            }
        });
    }

    /**
     * Writes speedNumber to the user, where initData reads it back, then refreshes both labels;
     * the progress bar is left to start and the stop handler.
     */
    public void setSpendData() {
        getUser().setSpeedNumber(speedNumber);
        speed.setText(speedNumber + "/6 速");
        data.setText(speedNumber + "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BleEvent event) {
        // Before the views are bound, initData reads the state from the user's device.
        if (event != null && switchView != null) {
            // 66: 已连接, 77: 已断开
            if (event.getType() == BleEvent.BLE_SUCCESS) {
                switchView.setChecked(true);
                status.setText("状态: ON");
                deviceInfo.setText("设备已链接");
                blueTag.setImageResource(R.mipmap.bluetooth_on);
            } else if (event.getType() == BleEvent.BLE_FAILED) {
                switchView.setChecked(false);
                status.setText("状态: OFF");
                deviceInfo.setText("设备未链接");
                blueTag.setImageResource(R.mipmap.ic_bluetooth);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The subscription lasts from attach to detach. Events can arrive while the fragment is
        // attached but before onInflateView has bound the views; the handler skips those.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach.
        EventBus.getDefault().unregister(this);
    }

}
