/* Stand-in for FastBle's BleManager (not served by any registry): instead of a radio it talks to the eye-guard
 * device stand-in (com.lordevan.stub.device.EyeGuardDevice). A scan reports it when Bluetooth is on, it is in
 * range and its name fits the rule, and ends after the rule's timeout, at most 1 s; connect hands out a
 * BluetoothGatt holding its GATT service; write passes the bytes to it and its answers come back through the
 * notify callback, before onWriteSuccess(1, 1, bytes). Every callback is posted to the main thread. */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.lordevan.stub.device.EyeGuardDevice;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();
    private static final long SCAN_WINDOW = 1000;//身边的设备1秒内都已应答

    private Application app;
    private BleScanRuleConfig rule;
    private final Map<String, Link> links = new HashMap<>();//按MAC
    private Handler scanHandler;
    private Runnable scanEnd;

    private static class Link {
        BleDevice device;
        BluetoothGatt gatt;
        BleGattCallback callback;
        BleNotifyCallback notify;
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        this.app = app;
    }

    public boolean isSupportBle() {
        return app != null && app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public synchronized void initScanRule(BleScanRuleConfig config) {
        rule = config;
    }

    /**
     * With Bluetooth off, FastBle's scan calls onScanStarted(false) and returns; this stub goes on
     * to post onScanFinished with an empty list at once.
     */
    public synchronized void scan(final BleScanCallback callback) {
        final boolean on = isBlueEnable();
        final List<BleDevice> found = new ArrayList<>();
        EyeGuardDevice eg = EyeGuardDevice.get();
        if (on && eg.isInRange() && (rule == null || rule.matches(EyeGuardDevice.NAME))) {
            found.add(new BleDevice(EyeGuardDevice.NAME, EyeGuardDevice.MAC));
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(on);
                for (BleDevice d : found) {
                    callback.onLeScan(d);
                    callback.onScanning(d);
                }
            }
        });
        if (scanEnd != null) {
            scanHandler.removeCallbacks(scanEnd);
        }
        scanHandler = new Handler(Looper.getMainLooper());
        scanEnd = new Runnable() {
            @Override
            public void run() {
                synchronized (BleManager.this) {
                    scanEnd = null;
                }
                callback.onScanFinished(found);
            }
        };
        long timeOut = rule != null ? rule.getScanTimeOut() : 10000;
        scanHandler.postDelayed(scanEnd, on ? Math.max(0, Math.min(timeOut, SCAN_WINDOW)) : 0);
    }

    /**
     * FastBle's connect returns the BluetoothGatt, or null on failure, and with Bluetooth off
     * calls onConnectFail without onStartConnect; this stub returns nothing and always posts
     * onStartConnect first.
     */
    public synchronized void connect(final BleDevice device, final BleGattCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
            }
        });
        EyeGuardDevice eg = EyeGuardDevice.get();
        if (!isBlueEnable() || !eg.isInRange() || !EyeGuardDevice.MAC.equals(device.getMac())) {
            final BleException e = new BleException(isBlueEnable() ? "设备不在范围内" : "蓝牙未打开");
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(device, e);
                }
            });
            return;
        }
        final Link link = new Link();
        link.device = device;
        link.callback = callback;
        link.gatt = newGatt(device.getMac(), eg.gattService());
        links.put(device.getMac(), link);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectSuccess(device, link.gatt, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    public synchronized void notify(BleDevice device, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        final String err = check(link, serviceUuid, notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        if (err == null) {
            link.notify = callback;//同一连接只留最后一次订阅
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (err == null) {
                    callback.onNotifySuccess();
                } else {
                    callback.onNotifyFailure(new BleException(err));
                }
            }
        });
    }

    public synchronized void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, final BleWriteCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        final String err = check(link, serviceUuid, writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (err != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new BleException(err));
                }
            });
            return;
        }
        final byte[] bytes = data.clone();
        final BleNotifyCallback notify = link.notify;
        for (final byte[] packet : EyeGuardDevice.get().receive(bytes)) {
            if (notify != null) {//未订阅时设备的应答收不到
                post(new Runnable() {
                    @Override
                    public void run() {
                        notify.onCharacteristicChanged(packet);
                    }
                });
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                // FastBle splits data longer than 20 bytes into packets and reports each one; this
                // stub hands the whole array to the device and reports 1 of 1 once, whatever the
                // length.
                callback.onWriteSuccess(1, 1, bytes);
            }
        });
    }

    public synchronized void disconnect(BleDevice device) {
        final Link link = device == null ? null : links.remove(device.getMac());
        if (link != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    link.callback.onDisConnected(true, link.device, link.gatt, BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
    }

    public synchronized void destroy() {
        links.clear();
        if (scanEnd != null) {
            scanHandler.removeCallbacks(scanEnd);
            scanEnd = null;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** 连接上有该服务下具备所需属性的特征时返回null, 否则返回原因 */
    private static String check(Link link, String serviceUuid, String uuid, int properties) {
        if (link == null) {
            return "设备未连接";
        }
        for (BluetoothGattService s : link.gatt.getServices()) {
            if (s.getUuid().toString().equalsIgnoreCase(serviceUuid)) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    if (c.getUuid().toString().equalsIgnoreCase(uuid) && (c.getProperties() & properties) != 0) {
                        return null;
                    }
                }
            }
        }
        return "未找到特征值";
    }

    /** BluetoothGatt 没有公开的构造: 经反射调用框架自己的构造, 再把服务放进 mServices;
     * 在 Robolectric 下构造体不运行, getServices 由 ShadowBluetoothGatt 给出, 就经它的 addDiscoverableService 登记后发现 */
    @SuppressWarnings("unchecked")
    private static BluetoothGatt newGatt(String mac, BluetoothGattService service) {
        try {
            BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            Constructor<?> c = BluetoothGatt.class.getDeclaredConstructors()[0];
            Class<?>[] types = c.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == BluetoothDevice.class) {
                    args[i] = remote;
                } else if (types[i] == int.class) {
                    args[i] = 0;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                }
            }
            c.setAccessible(true);
            BluetoothGatt gatt = (BluetoothGatt) c.newInstance(args);
            Field f = BluetoothGattService.class.getDeclaredField("mDevice");
            f.setAccessible(true);
            f.set(service, remote);
            f = BluetoothGatt.class.getDeclaredField("mServices");
            f.setAccessible(true);
            List<BluetoothGattService> list = (List<BluetoothGattService>) f.get(gatt);
            if (list != null) {
                list.add(service);
            }
            if (list == null || gatt.getServices().isEmpty()) {
                Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                        .getMethod("extract", Object.class).invoke(null, gatt);
                shadow.getClass().getMethod("addDiscoverableService", BluetoothGattService.class).invoke(shadow, service);
                gatt.discoverServices();
            }
            return gatt;
        } catch (Exception e) {
            throw new IllegalStateException("无法建立BluetoothGatt", e);
        }
    }
}
