/*
 * Connects the phone to a BLE device through the FastBle BleManager. Tapping search shows a
 * loading dialog and walks a chain of steps: location permission, BLE support, Bluetooth enabled,
 * then scanning and connecting. Each failure branch dismisses the dialog through diss and shows a
 * toast. If Bluetooth is off, the system enable dialog is launched and onActivityResult resumes at
 * scanBle. Connection results go out on the default EventBus as BleEvent, and a successful link is
 * stored on the current user, announced with LinkSuccessEvent, and closes the screen.
 */
package com.lordevan.app.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.event.BleEvent;
import com.lordevan.app.api.event.LinkSuccessEvent;
import com.lordevan.app.api.vo.WebDataVO;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.util.BleUtil;
import com.lordevan.app.util.LogUtils;
import com.lordevan.app.util.ToastUtils;
import com.lordevan.app.widget.dialog.LoadingDialog;
import com.lordevan.app.widget.helper.PermissionHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LinkingDeviceActivity extends ToolbarActivity {

    /**
     * Request code for the Bluetooth enable dialog; onActivityResult matches on it to resume
     * scanning.
     */
    private static final int START_CODE = 123;
    private TextView searchDevice;
    private TextView help;
    private TextView mismatching;
    /**
     * Shown at the start of a search and dismissed by diss on the success and failure branches;
     * touches outside do not cancel it.
     */
    private LoadingDialog loadingDialog;
    private int connectCounts = 0;
    private BleDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linking_device);
        setTitle(R.string.linking_device_title);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        searchDevice = (TextView) findViewById(R.id.tv_search_device);
        help = (TextView) findViewById(R.id.tv_gain_help);
        mismatching = (TextView) findViewById(R.id.tv_mismatching);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

    }

    private void initData() {

    }

    private void initEvent() {
        searchDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //校验当前是否链接了设备
                if (getCurrentUser().getDevice() != null) {
                    ToastUtils.showLong("设备已链接");
                } else {
                    // Reached only when the current user has no stored device; the dialog stays up
                    // until diss runs on a later outcome.
                    loadingDialog.show();
                    checkPermission();
                }
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the "HelpCenter" content from the server; when the response carries no
                // data, nothing opens.
                API.about(LinkingDeviceActivity.this, "HelpCenter", new ResponseListener<JsonResponse<WebDataVO>>() {
                    @Override
                    public void onSuccess(JsonResponse<WebDataVO> response) {
                        if (response.getData() != null) {
                            WebDataVO webDataVO = response.getData();
                            Intent intent = new Intent(LinkingDeviceActivity.this, WebViewActivity.class);
                            intent.putExtra("title", "获取帮助");
                            intent.putExtra("data", webDataVO.getF_Content());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                    }
                });
            }
        });
    }


    public void checkPermission() {
        // Granting continues to checkBle; denial ends the search with the dialog dismissed.
        PermissionHelper.requestLocation(new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                //检查蓝牙
                checkBle();
            }
        }, new PermissionHelper.OnPermissionDeniedListener() {
            @Override
            public void onPermissionDenied() {
                diss();
                ToastUtils.showLong("必须开启权限才能使用蓝牙功能");
            }
        });
    }

    private void checkBle() {
        //1先判断手机是否支持蓝牙
        boolean isSupportBle = BleManager.getInstance().isSupportBle();
        if (!isSupportBle) {
            diss();
            ToastUtils.showLong("该手机不支持蓝牙功能");
        } else {
            //2手机支持蓝牙，那么判断我应用的蓝牙是否打开 没有打开则弹出提示框 打开蓝牙
            startBle();
        }
    }

    private void startBle() {
        // The rule is installed before the enabled check, so it is in place when scanBle runs,
        // either immediately or after onActivityResult; the timeout is in milliseconds, so 10000
        // means ten seconds.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "眼卫士")   // 只扫描指定广播名
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        boolean blueEnabled = BleManager.getInstance().isBlueEnable();
        if (!blueEnabled) {
            // The dialog is dismissed before the system prompt opens; onActivityResult shows it
            // again only if the user enables Bluetooth.
            diss();
            ToastUtils.showLong("请打开蓝牙");
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, START_CODE);
        } else {
            //如果蓝牙打开 那么启动蓝牙扫描功能
            scanBle();
        }
    }

    private void scanBle() {
        // A device already stored on the current user is reconnected directly, skipping the scan.
        BleDevice device = getCurrentUser().getDevice();
        if (device != null) {
            connectBle(device);
        } else {
            BleManager.getInstance().scan(new BleScanCallback() {

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // Only the first device in the finished scan is used, even when several match
                    // the name filter; an empty or null list reports BLE_FAILED with a null
                    // device.
                    if (scanResultList != null && scanResultList.size() > 0) {
                        final BleDevice device = scanResultList.get(0);
                        connectBle(device);
                        LogUtils.i("bluetooth", "扫描到蓝牙信息++++" + device.getName());
                    } else {
                        diss();
                        ToastUtils.showLong("没有搜索到眼卫士设备");
                        LogUtils.i("bluetooth", "没有搜索到眼卫士设备++++");
                        EventBus.getDefault().post(new BleEvent(BleEvent.BLE_FAILED, null));
                    }
                }

                @Override
                public void onScanStarted(boolean success) {

                }

                @Override
                public void onLeScan(BleDevice bleDevice) {

                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                }
            });
        }
    }

    private void connectBle(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {

            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Failure also clears the user's stored device, so the next search scans again
                // instead of retrying this one.
                diss();
                ToastUtils.showLong("链接设备失败，" + exception.getDescription());
                EventBus.getDefault().post(new BleEvent(BleEvent.BLE_FAILED, bleDevice));
                getCurrentUser().setDevice(null);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {

                EventBus.getDefault().post(new BleEvent(BleEvent.BLE_SUCCESS, bleDevice));
                // Storing the device makes the search button report it as linked and lets scanBle
                // reconnect without scanning.
                getCurrentUser().setDevice(bleDevice);
                if (BleUtil.UUID_SERVICE == null) {//first link of the run: learn the service UUIDs
                    BleUtil.getServices(bleDevice, gatt);
                }
                diss();
                device = bleDevice;
                String mac = bleDevice.getMac();
                // Resets the connection attempt counter after a successful link.
                connectCounts = 0;
                LogUtils.i("bluetooth", "mac地址++++" + mac);
                ToastUtils.showLong("链接设备成功");

                LogUtils.i("bluetooth", "链接设备成功++++" + bleDevice.getName());
                // Posted after the BLE_SUCCESS event so listeners get both; finish then closes the
                // screen.
                EventBus.getDefault().post(new LinkSuccessEvent(LinkSuccessEvent.LINK_SUCCESS, device));
                finish();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A drop after connecting is also reported as BLE_FAILED, but unlike onConnectFail
                // the user's stored device is left in place.
                EventBus.getDefault().post(new BleEvent(BleEvent.BLE_FAILED, bleDevice));
                diss();
            }
        });
    }

    private void diss() {
        // Checking isShowing makes repeated calls harmless, since several failure paths may call
        // diss after the dialog is already gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal or any other result code leaves the search stopped with the dialog dismissed.
        if (requestCode == START_CODE && resultCode == RESULT_OK) {
            loadingDialog.show();
            scanBle();
            LogUtils.i("bluetooth", "打开蓝牙，进行链接扫描");
        }
    }
}
