/*
 * Checks the device-data rules through their public calls. BluDataUtils parses a 47-byte history
 * record built by EyeGuardDevice.record. MainActivity.getHistory turns its white* fields into a
 * request one hour earlier, and initTime picks the read range from the last* fields. timeJudge and
 * BleUtil.setTime are checked against the device clock. The request and range tests write
 * MainActivity's public fields directly through the history and last helpers, then compare them
 * with packets and field lists built here by request, fields and end.
 */
package com.lordevan.app.ui.activity;

import com.lordevan.app.AppTestBase;
import com.lordevan.app.api.vo.HistoryVO;
import com.lordevan.app.util.BleUtil;
import com.lordevan.app.util.BluDataUtils;
import com.lordevan.stub.device.EyeGuardDevice;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;

/** The rules under the device read, link and sync: record parsing, history requests, the read range, the device clock. */
public class BleRulesTest extends AppTestBase {
    /**
     * One hour in milliseconds, 60 * 60 * 1000.
     */
    private static final long HOUR = 3600000;

    @Test
    public void parsesDeviceData() {
        // A leap day at 7:30, so parsing must keep 29 February and drop the minutes; keyData ends
        // in 07:00.
        long t = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 7, 30).getTimeInMillis();
        // A raw record with step count 0x1234 and three bit strings, which the parser returns
        // zero-padded to fixed widths of 64, 120 and 120.
        byte[] r = EyeGuardDevice.record(t, 0x1234, "1011", "11", "0110");
        List<String> list = BluDataUtils.readHistoryList(r);
        assertTrue(BluDataUtils.readHistory(list));
        // Both overloads give the record length, 47, whether counted from the hex list or the raw
        // bytes; the last byte, r[46], is the checksum compared below.
        assertEquals(47, BluDataUtils.dataLength(list));
        assertEquals(47, BluDataUtils.dataLength(r));
        HistoryVO vo = BluDataUtils.getHistoryVO(list);
        assertEquals("2024-02-29 07:00", vo.getKeyData());
        // Month is 1-based and getData is the day of the month.
        assertEquals(Arrays.asList(2024, 2, 29, 7, 0x1234), Arrays.asList(vo.getYear(), vo.getMonth(), vo.getData(), vo.getHour(), vo.getStepNumber()));
        assertEquals(pad("1011", 64), vo.getNaturalLight());
        assertEquals(pad("11", 120), vo.getEyeTime());
        assertEquals(pad("0110", 120), vo.getUseEyePosition());
        assertEquals(BleUtil.bytesToHex(r), vo.getOriginaldata());
        assertEquals(String.format("%02x", r[46]), vo.getChecksum());
        assertNull(BluDataUtils.getHistoryVO(list.subList(0, 40)));// a record cut short is dropped
        // A two-item list and an empty one are both refused as history records.
        assertFalse(BluDataUtils.readHistory(Arrays.asList("29", "07")));
        assertFalse(BluDataUtils.readHistory(Arrays.<String>asList()));
        // readTimeData accepts a packet starting 0x29 and setTimeData one starting 0x22, each
        // refusing the other's; an empty array is refused.
        assertTrue(BluDataUtils.readTimeData(new byte[]{0x29, 7}));
        assertFalse(BluDataUtils.readTimeData(new byte[]{0x22, 0, 0}));
        assertTrue(BluDataUtils.setTimeData(new byte[]{0x22, 0, 0}));
        assertFalse(BluDataUtils.setTimeData(new byte[]{0x29, 7}));
        assertFalse(BluDataUtils.setTimeData(new byte[0]));
        // getDay takes a two-digit year and a 1-based month: February has 29 days in 24 and 28 in
        // 23, April 30 and December 31.
        assertEquals(Arrays.asList(29, 28, 30, 31), Arrays.asList(BluDataUtils.getDay(24, 2), BluDataUtils.getDay(23, 2),
                BluDataUtils.getDay(24, 4), BluDataUtils.getDay(24, 12)));
    }

    @Test
    public void historyRequestRollsBackAnHour() {
        // The activity is only constructed, not set up, so no lifecycle callback touches the
        // white* fields that getHistory reads.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).get();
        // Hour 5 on 10 May asks for hour 4 of the same day; its checksum is 24 ^ 5 ^ 10 ^ 4 = 19.
        assertArrayEquals(request(24, 5, 10, 4), history(m, 24, 5, 10, 5));
        // Hour 0 rolls back to 23:00 of the day before, across a month end, a leap February, a
        // common February and the year boundary.
        assertArrayEquals(request(24, 4, 30, 23), history(m, 24, 5, 1, 0));
        assertArrayEquals(request(24, 2, 29, 23), history(m, 24, 3, 1, 0));
        assertArrayEquals(request(23, 2, 28, 23), history(m, 23, 3, 1, 0));
        assertArrayEquals(request(23, 12, 31, 23), history(m, 24, 1, 1, 0));
        // getHistory writes the rolled-back time into the fields, so a second call with no new
        // values steps one more hour, from 23 to 22.
        assertArrayEquals(request(23, 12, 31, 22), m.getHistory());// the fields carry on
    }

    @Test
    public void readRangeIsAtMostAWeek() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).get();
        long now = System.currentTimeMillis();
        // On a fresh activity the last* fields hold no record, so initTime sets white* to now and
        // end* to seven days and one hour earlier.
        m.initTime();// no server record
        assertEquals(fields(now), Arrays.asList(m.whiteYear, m.whiteMoth, m.whiteDate, m.whiteHours));
        assertEquals(fields(now - 7 * 24 * HOUR - HOUR), end(m));
        // A record three hours old becomes the end of the range as it is.
        last(m, now - 3 * HOUR);
        m.initTime();
        assertEquals(fields(now - 3 * HOUR), end(m));
        // Minutes and seconds are left as they are, because only year, month, day and hour are
        // compared.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, -1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        last(m, midnight.getTimeInMillis());// a record at hour 0 counts
        m.initTime();
        assertEquals(fields(midnight.getTimeInMillis()), end(m));
        last(m, now - 10 * 24 * HOUR);// older than a week
        m.initTime();
        assertEquals(fields(now - 7 * 24 * HOUR - HOUR), end(m));
    }

    @Test
    public void deviceClock() {
        EyeGuardDevice dev = EyeGuardDevice.get();
        // timeJudge accepts the device's reply when the device runs 30 s ahead, but not when it
        // runs 2 min behind or 2 h ahead.
        dev.setClockOffset(30000);
        assertTrue(BluDataUtils.timeJudge(dev.receive(BleUtil.readTime()).get(0)));
        dev.setClockOffset(-2 * 60000);
        assertFalse(BluDataUtils.timeJudge(dev.receive(BleUtil.readTime()).get(0)));
        dev.setClockOffset(2 * HOUR);
        assertFalse(BluDataUtils.timeJudge(dev.receive(BleUtil.readTime()).get(0)));
        // A four-byte packet starting 0x29 is refused as well.
        assertFalse(BluDataUtils.timeJudge(new byte[]{0x29, 7, 24, 1}));

        byte[] set = BleUtil.setTime();
        Calendar c = Calendar.getInstance();
        // setTime lays out 0xC2, length 7, two-digit year, 1-based month, day and hour, with the
        // weekday at byte 8 running from Monday 1 to Sunday 7: (DAY_OF_WEEK + 5) % 7 + 1 maps
        // Sunday (1) to 7 and Monday (2) to 1. Bytes 6 and 7 are not checked.
        assertEquals(Arrays.asList((byte) 0xC2, (byte) 7, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)),
                Arrays.asList(set[0], set[1], set[2], set[3], set[4], set[5], set[8]));
        // Byte 9 is the XOR of bytes 2 to 8.
        assertEquals(xor(set, 2, 9), set[9]);
        // A set-time packet draws exactly one answer packet.
        assertEquals(1, dev.receive(set).size());
        assertTrue(BluDataUtils.timeJudge(dev.receive(BleUtil.readTime()).get(0)));// the device took the phone's time
    }

    /**
     * Appends '0' until the string is len characters long; a longer string is returned unchanged.
     */
    private static String pad(String bits, int len) {
        StringBuilder sb = new StringBuilder(bits);
        while (sb.length() < len) sb.append('0');
        return sb.toString();
    }

    /**
     * Writes the four white* fields and returns the request that getHistory builds from them,
     * which also moves the fields back an hour.
     */
    private static byte[] history(MainActivity m, int y, int mo, int d, int h) {
        m.whiteYear = y;
        m.whiteMoth = mo;
        m.whiteDate = d;
        m.whiteHours = h;
        return m.getHistory();
    }

    /**
     * Expected history request: 0xB2, payload length 4, year, month, day, hour, then the XOR of
     * those four payload bytes.
     */
    private static byte[] request(int y, int mo, int d, int h) {
        byte[] b = {(byte) 0xB2, 4, (byte) y, (byte) mo, (byte) d, (byte) h, 0};
        b[6] = xor(b, 2, 6);
        return b;
    }

    /**
     * XOR of b[from] up to but not including b[to]; an empty range gives 0.
     */
    private static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) x ^= b[i];
        return x;
    }

    /**
     * Fills the last* fields with a four-digit year, 1-based month, day and hour, while end* is
     * compared in two-digit years, so initTime has to convert.
     */
    private static void last(MainActivity m, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        m.lastYear = c.get(Calendar.YEAR);
        m.lastMonth = c.get(Calendar.MONTH) + 1;
        m.lastDate = c.get(Calendar.DAY_OF_MONTH);
        m.lastHours = c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gives year minus 2000, 1-based month, day and hour of a time in the default zone, the form
     * that the white* and end* fields take.
     */
    private static List<Integer> fields(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return Arrays.asList(c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY));
    }

    private static List<Integer> end(MainActivity m) {
        return Arrays.asList(m.endYear, m.endMonth, m.endDate, m.endHours);
    }
}
