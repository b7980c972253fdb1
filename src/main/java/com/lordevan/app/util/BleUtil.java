/*
 * Talks to a connected BLE device through the FastBle BleManager and builds the byte commands sent
 * to it. getServices scans the discovered GATT services and fills the static service, write and
 * notify UUIDs, which notify and write then use, so it has to run before them. Each command frame
 * starts with a marker byte and a data-length byte. setTime, getHistory and search also end in an
 * XOR checksum over the bytes after that header. disconnect tears down the link, clears the
 * current user's device and announces the loss over EventBus, and the hex helpers convert between
 * bytes and hex text.
 */
package com.lordevan.app.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.umeng.analytics.MobclickAgent;
import com.lordevan.app.App;
import com.lordevan.app.api.event.BleEvent;
import com.lordevan.app.api.event.UUIDSuccessEvent;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * description：蓝牙工具类
 */

public class BleUtil {

    /**
     * Shared statics filled by getServices; while one is null, notify and write pass an empty
     * string in its place.
     */
    public static UUID UUID_SERVICE;
    public static UUID UUID_NOTIFY;
    public static UUID UUID_WRITE;

    /**
     * 接收蓝牙发回的数据
     *
     * @param mBleDevice
     */
    public static void notify(BleDevice mBleDevice, BleNotifyCallback bleNotifyCallback) {
        try {
            BleManager.getInstance().notify(
                    mBleDevice,
                    UUID_SERVICE != null ? UUID_SERVICE.toString() : "",
                    UUID_NOTIFY != null ? UUID_NOTIFY.toString() : "",
                    bleNotifyCallback);
        } catch (Exception e) {
            // Failures are reported to analytics and turned into the caller's failure callback, so
            // callers see errors only through that callback.
            MobclickAgent.reportError(App.getContext(), e);
            bleNotifyCallback.onNotifyFailure(new BleException(e.toString()));
        }

    }

    public static void write(BleDevice mBleDevice, byte[] value, BleWriteCallback mBleWriteCallback) {

        try {
            BleManager.getInstance().write(
                    mBleDevice,
                    UUID_SERVICE != null ? UUID_SERVICE.toString() : "",
                    UUID_WRITE != null ? UUID_WRITE.toString() : "",
                    value,
                    mBleWriteCallback);
        } catch (Exception e) {
            MobclickAgent.reportError(App.getContext(), e);
            mBleWriteCallback.onWriteFailure(new BleException(e.toString()));
        }
    }


    /**
     * 获取一定的服务
     *
     * @param mBleDevice
     */
    public static void getServices(BleDevice mBleDevice, BluetoothGatt mgatt) {


        //系统版本要不低于18
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //获取蓝牙中提供的服务
            List<BluetoothGattService> gattServices = mgatt.getServices();
            // Every service and characteristic is scanned; when more than one UUID contains the
            // same marker text, the last one seen wins.
            for (BluetoothGattService bluetoothGattService : gattServices) {
                UUID uuid_service = bluetoothGattService.getUuid();
                List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                    //获取服务集合中的UUID
                    UUID uuid_chara = bluetoothGattCharacteristic.getUuid();

                    if (uuid_chara.toString().contains("00000002")) {
                        UUID_WRITE = uuid_chara;
                    }
                    if (uuid_chara.toString().contains("00000003")) {
                        UUID_NOTIFY = uuid_chara;
                    }

                    LogUtils.i("bluetooth", "uuid_chara+++++" + uuid_chara.toString());
                }
                // The success event is posted only after this service's characteristics were
                // scanned, so a write or notify UUID found inside it is already stored when
                // listeners run; a second matching service posts the event again.
                if (uuid_service.toString().contains("00000001")) {
                    UUID_SERVICE = uuid_service;
                    EventBus.getDefault().post(new UUIDSuccessEvent(UUIDSuccessEvent.UUID_SUCCESS));
                }

                LogUtils.i("bluetooth", "uuid_service+++++" + uuid_service.toString());
            }

        } else {
            // On systems below API 18 nothing is scanned, and the UUIDs keep whatever values they
            // had.
            ToastUtils.showLong("你的手机版本过低，没法操作蓝牙信息");
        }
    }


    /**
     * A fixed three-byte request with a zero data length and no checksum; getMac and getFW follow
     * the same shape.
     */
    public static byte[] readTime() {
        byte[] bytes = new byte[3];
        bytes[0] = (byte) 0x89;
        bytes[1] = (byte) 0x00;
        bytes[2] = (byte) 0x00;
        return bytes;
    }

    public static byte[] setTime() {
        //获取系统的日期
        //年
        Calendar calendar = Calendar.getInstance();
        // The year is sent as two digits counted from 2000, and the month is shifted from
        // Calendar's 0-11 to 1-12.
        int year = calendar.get(Calendar.YEAR);
        //年份的后两位数
        year = year - 2000;
        //月
        int month = calendar.get(Calendar.MONTH);
        //月份0-11
        month = month + 1;
        //日
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //获取小时
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        //获取分钟
        int minute = calendar.get(Calendar.MINUTE);
        //获取秒
        int second = calendar.get(Calendar.SECOND);
        //星期
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1, so subtracting one and then mapping 0 to 7 gives Monday 1
        // through Sunday 7.
        week = week - 1;
        //美国的星期日为1
        if (week == 0) {
            week = 7;
        }
        byte[] bytes = new byte[10];
        bytes[0] = (byte) 0xC2;//标志位
        bytes[1] = (byte) 0x07;//数据长度
        bytes[2] = (byte) year;//年
        bytes[3] = (byte) month;
        bytes[4] = (byte) day;
        bytes[5] = (byte) hour;
        bytes[6] = (byte) minute;
        bytes[7] = (byte) second;
        bytes[8] = (byte) week;
        bytes[9] = (byte) 0x00;
        //求校验位
        byte realCheck = bytes[2];
        // The checksum is the XOR of bytes 2 to 9; byte 9 is still zero at this point, so it
        // covers the seven date fields before being written into byte 9.
        for (int i = 3; i < bytes.length; i++) {
            realCheck ^= bytes[i];
        }
        bytes[bytes.length - 1] = realCheck;
        return bytes;
    }

    public static byte[] getMac() {
        byte[] bytes = new byte[3];
        bytes[0] = (byte) 0xFA;
        bytes[1] = (byte) 0x00;
        bytes[2] = (byte) 0x00;
        return bytes;
    }

    public static byte[] getFW() {
        byte[] bytes = new byte[3];
        bytes[0] = (byte) 0xFB;
        bytes[1] = (byte) 0x00;
        bytes[2] = (byte) 0x00;
        return bytes;
    }

    public static byte[] getHistory() {
        //获取系统的日期
        //年
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        //月
        int month = calendar.get(Calendar.MONTH);
        //日
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //获取小时
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        //app默认从这个app面板这个时间向前推一个小时，收集这段时间的数据
        //将年份的前两位去除
        year = year - 2000;
        //获取前一个小时的时间
        hour = hour - 1;//得到上个小时时间
        // Asks for the previous hour. At 00:xx the hour wraps to 23 and the day steps back, and on
        // the 1st the month steps back too: on 1 March at 00:30 this gives hour 23, month index 1
        // and February's last day from getActualMaximum. On 1 January the month wraps to 11 and
        // the year drops by one.
        if (hour == -1) {
            hour = 23;
            day = day - 1;
            if (day == 0) {
                month = month - 1;
                if (month == -1) {
                    month = 11;
                    year = year - 1;
                }
                Calendar cd = Calendar.getInstance();
                // year holds only its last two digits here, so 2000 is added back before asking
                // Calendar.
                cd.set(year + 2000, month, 1);//该月1日
                day = cd.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }
        // The month is converted to 1-12 only after the rollover, which works on Calendar's 0-11
        // index.
        month = month + 1;
        byte[] bytes = new byte[7];
        bytes[0] = (byte) 0xB2;//标志位
        bytes[1] = (byte) 0x04;//数据长度
        bytes[2] = (byte) year;
        bytes[3] = (byte) month;
        bytes[4] = (byte) day;
        bytes[5] = (byte) hour;
        bytes[6] = (byte) 0x00;
        //求校验位
        byte realCheck = bytes[2];
        // Same XOR checksum as setTime, here over year, month, day and hour, stored in the last
        // byte.
        for (int i = 3; i < bytes.length; i++) {
            realCheck ^= bytes[i];
        }
        bytes[bytes.length - 1] = realCheck;
        return bytes;

    }

    /**
     * 搜索蓝牙信息
     */
    public static byte[] search(byte b) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) 0xF3;//标志位
        bytes[1] = (byte) 0x01;//数据长度
        bytes[2] = b;
        bytes[3] = (byte) 0x00;
        //求校验位
        byte realCheck = bytes[2];
        // With one payload byte, the checksum equals b itself, because XOR with the zero last byte
        // leaves it unchanged: search(0x05) ends in 0x05.
        realCheck ^= bytes[bytes.length - 1];
        bytes[bytes.length - 1] = realCheck;
        return bytes;
    }


    //断开蓝牙连接
    public static void disconnect(BleDevice data) {
        // A null device is ignored; otherwise the user's stored device is cleared, and a
        // BLE_FAILED event tells listeners that the link is gone.
        if (data != null) {
            BleManager.getInstance().disconnect(data);
            App.getInstance().getCurrentUser().setDevice(null);
            ToastUtils.showLong("断开蓝牙成功");
            EventBus.getDefault().post(new BleEvent(BleEvent.BLE_FAILED, data));
        }

    }

    /**
     * byte数组装换成16进制字符串
     *
     * @param bArr
     * @return
     */
    public static String bytesToHex(byte[] bArr) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bArr.length; i++) {
            // Masking with 0xFF avoids sign extension of negative bytes, and single digits get a
            // leading zero: {0x0A, (byte) 0xFF} gives "0aff".
            String sTemp = Integer.toHexString(0xFF & bArr[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转换成byte数组
     *
     * @param hexString
     * @return
     */
    public static byte[] getHexBytes(String hexString) {
        char[] chars = hexString.toCharArray();
        // Characters are read in pairs, so with an odd length the last one is ignored. parseInt
        // accepts up to "ff", and the byte cast turns 255 into -1; a non-hex pair throws
        // NumberFormatException.
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        String[] strArray = new String[len];

        int temp = 0;
        for (int i = 0; i < len; i++) {
            strArray[i] = "" + chars[temp] + chars[temp + 1];
            bytes[i] = (byte) Integer.parseInt(strArray[i], 16);
            temp += 2;
        }
        return bytes;
    }


}
