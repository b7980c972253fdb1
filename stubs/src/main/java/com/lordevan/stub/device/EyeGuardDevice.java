/* Stand-in for the "眼卫士" eye-guard wearable (no hardware here). One device; a test or the start example puts it
 * in range, sets its clock and gives it hours of wear; the FastBle stand-in (com.clj.fastble.BleManager) scans for
 * it, connects to its GATT service and hands it the bytes written to the write characteristic; the packets it
 * returns are sent as notifications. A frame is: flag, length n, n data bytes, XOR of the data bytes (a frame of
 * wrong length or XOR gets no answer).
 *   0x89 read time        -> 0x29 0x07 yy mm dd hh mi ss weekday(1 Mon..7 Sun) XOR, from the device's clock
 *   0xC2 set time         -> the clock takes yy mm dd hh mi ss; answer 0x22 0x00 0x00 (no data, XOR 0)
 *   0xB2 yy mm dd hh      -> the 47-byte record of that hour as packets of 20, 20 and 7 bytes; nothing when not held
 * Record: 0x42 0x2C yy mm dd hh, steps low, steps high, 8 bytes daylight (a bit a minute), 15 bytes eye time (a bit
 * half a minute), 15 bytes eye position (two bits a minute), XOR of bytes 2..45. Bit strings fill from the high bit
 * of the first byte; missing bits are 0. Times are local (default time zone), years as year - 2000. */
package com.lordevan.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EyeGuardDevice {

    public static final String NAME = "眼卫士";
    public static final String MAC = "C8:FD:19:3A:52:E1";
    public static final UUID SERVICE = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");

    private static final EyeGuardDevice DEVICE = new EyeGuardDevice();

    private boolean inRange;
    private long clockOffset;//设备时钟 = 手机时间 + clockOffset
    private final Map<String, byte[]> hours = new HashMap<>();//yy-mm-dd-hh -> 记录
    private final List<byte[]> received = new ArrayList<>();

    public static EyeGuardDevice get() {
        return DEVICE;
    }

    /** 回到初始: 不在范围内, 时钟准确, 没有记录, 没收到命令 */
    public synchronized void reset() {
        inRange = false;
        clockOffset = 0;
        hours.clear();
        received.clear();
    }

    public synchronized void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public synchronized boolean isInRange() {
        return inRange;
    }

    public synchronized void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public synchronized long getClockOffset() {
        return clockOffset;
    }

    /** 记下一小时的佩戴数据, time 是该小时内任一时刻 */
    public synchronized void addHour(long time, int steps, String daylight, String eyeTime, String eyePosition) {
        byte[] r = record(time, steps, daylight, eyeTime, eyePosition);
        hours.put(key(r, 2), r);
    }

    /** 收到的每条命令, 按先后 */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** 一小时的47字节记录 */
    public static byte[] record(long time, int steps, String daylight, String eyeTime, String eyePosition) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        byte[] r = new byte[47];
        r[0] = 0x42;
        r[1] = 0x2C;
        putDate(c, r);
        r[6] = (byte) steps;
        r[7] = (byte) (steps >> 8);
        putBits(daylight, r, 8, 8);
        putBits(eyeTime, r, 16, 15);
        putBits(eyePosition, r, 31, 15);
        r[46] = xor(r, 2, 46);
        return r;
    }

    /** 写特征收到一帧, 返回要通知出去的数据包 */
    public synchronized List<byte[]> receive(byte[] cmd) {
        received.add(cmd.clone());
        List<byte[]> out = new ArrayList<>();
        int n = cmd.length;
        if (n < 3 || n != (cmd[1] & 0xFF) + 3 || cmd[n - 1] != xor(cmd, 2, n - 1)) {
            return out;
        }
        int flag = cmd[0] & 0xFF;
        if (flag == 0x89) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
            int week = c.get(Calendar.DAY_OF_WEEK) - 1;
            byte[] a = new byte[10];
            a[0] = 0x29;
            a[1] = 0x07;
            putDate(c, a);
            a[6] = (byte) c.get(Calendar.MINUTE);
            a[7] = (byte) c.get(Calendar.SECOND);
            a[8] = (byte) (week == 0 ? 7 : week);
            a[9] = xor(a, 2, 9);
            out.add(a);
        } else if (flag == 0xC2 && n == 10) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2000 + (cmd[2] & 0xFF), (cmd[3] & 0xFF) - 1, cmd[4] & 0xFF, cmd[5] & 0xFF, cmd[6] & 0xFF, cmd[7] & 0xFF);
            clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
            out.add(new byte[]{0x22, 0x00, 0x00});
        } else if (flag == 0xB2 && n == 7) {
            byte[] r = hours.get(key(cmd, 2));
            if (r != null) {
                out.add(Arrays.copyOfRange(r, 0, 20));
                out.add(Arrays.copyOfRange(r, 20, 40));
                out.add(Arrays.copyOfRange(r, 40, 47));
            }
        }
        return out;
    }

    /** 设备的GATT服务: 写特征与通知特征 */
    public BluetoothGattService gattService() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        s.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        return s;
    }

    private static void putDate(Calendar c, byte[] b) {
        b[2] = (byte) (c.get(Calendar.YEAR) - 2000);
        b[3] = (byte) (c.get(Calendar.MONTH) + 1);
        b[4] = (byte) c.get(Calendar.DAY_OF_MONTH);
        b[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
    }

    private static String key(byte[] b, int at) {
        return (b[at] & 0xFF) + "-" + (b[at + 1] & 0xFF) + "-" + (b[at + 2] & 0xFF) + "-" + (b[at + 3] & 0xFF);
    }

    private static void putBits(String bits, byte[] b, int at, int len) {
        for (int i = 0; bits != null && i < bits.length() && i < len * 8; i++) {
            if (bits.charAt(i) == '1') {
                b[at + i / 8] |= 0x80 >>> (i % 8);
            }
        }
    }

    private static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= b[i];
        }
        return x;
    }
}
