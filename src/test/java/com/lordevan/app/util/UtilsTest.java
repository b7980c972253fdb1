/*
 * Unit checks for the app's helpers, each test standing alone. They cover AESUtils encryption with
 * a key and IV and its ECB hex decryption, and Md5Utils digests of strings and files. They also
 * cover BleUtil command packets and hex conversion, finishing activities by tag on the shared
 * ActivityStack, and ListDataAdapter driving a real ListView through the Names subclass below. The
 * BleUtil test changes the default time zone and restores it in a finally block, and the
 * ActivityStack test leaves the singleton empty.
 */
package com.lordevan.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevan.app.ActivityStack;
import com.lordevan.app.AppTestBase;
import com.lordevan.app.ui.activity.HelpActivity;
import com.lordevan.app.ui.activity.LoginActivity;
import com.lordevan.app.ui.activity.VersionActivity;
import com.lordevan.app.ui.adapter.ListDataAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTestBase {
    /**
     * Gives each test a fresh folder, deleted afterwards, for the MD5 file cases.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aesRoundTripsForAnyKeyLength() {
        // The IV is 16 characters, one AES block.
        String iv = "abcdef9876543210", text = "eye guard, 2024-05-01 12:00";
        // Keys of 16, 5 and 31 characters must each round-trip.
        for (String key : new String[]{"0123456789abcdef", "short", "a key longer than sixteen bytes"}) {
            String sealed = AESUtils.encrypt(key, iv, text);
            assertNotEquals(text, sealed);
            // The key serves as the assertion message, naming the key that failed.
            assertEquals(key, text, AESUtils.decrypt(key, iv, sealed));
        }
        // a short key is padded with zeros, a long one cut to 16 bytes
        assertEquals(AESUtils.encrypt("short\0\0\0\0\0\0\0\0\0\0\0", iv, text), AESUtils.encrypt("short", iv, text));
        // The first 16 characters of the long key, "a key longer tha", give the same ciphertext.
        assertEquals(AESUtils.encrypt("a key longer tha", iv, text), AESUtils.encrypt("a key longer than sixteen bytes", iv, text));
        // A wrong key must not give the text back, whether decrypt returns garbage or null.
        assertNotEquals(text, AESUtils.decrypt("another key", iv, AESUtils.encrypt("short", iv, text)));
        // A 6-character IV makes encrypt return null instead of throwing.
        assertNull(AESUtils.encrypt("short", "bad iv", text));
    }

    @Test
    public void aesDecryptsEcbHex() {
        byte[] key = "0123456789abcdef".getBytes();
        // The 64 hex digits are 32 bytes that decrypt to the 16-character text, so decrypt strips
        // the second block as padding; upper-case and lower-case hex decode alike.
        assertEquals("hello eye guard!", AESUtils.decrypt("0ba177f3d3421463027fb62355862380377222e061a924c591cd9c27ea163ed4", key));
        assertEquals("hello eye guard!", AESUtils.decrypt("0BA177F3D3421463027FB62355862380377222E061A924C591CD9C27EA163ED4", key));
        // An odd count of hex digits and non-hex characters both give null.
        assertNull(AESUtils.decrypt("0ba177f", key));
        assertNull(AESUtils.decrypt("zz", key));
    }

    @Test
    public void md5Digests() throws Exception {
        // Digests come out as 32 lower-case hex digits; these are the well-known values for the
        // empty string and "abc".
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md52("abc"));
        // md52 keeps the low 8 bits of each char: '中' (0x4E2D) hashes as '-' (0x2D)
        assertEquals("336d5ebc5436534e61d16e63ddfca327", Md5Utils.md52("中"));
        // getMd5 hashes a file's bytes: first the same "abc" digest read from disk, then 25000
        // zero bytes.
        File file = tmp.newFile();
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getMd5(file.getPath()));
        Files.write(file.toPath(), new byte[25000]);
        assertEquals("9d3ea19f61d0ccda7326f0bf8103c95e", Md5Utils.getMd5(file.getPath()));
        // A missing file gives an empty string rather than an exception.
        assertEquals("", Md5Utils.getMd5(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void bleCommandsAndHex() {
        // Each command is the opcode, the payload length, the payload and the XOR of the payload;
        // readTime, getMac and getFW have an empty payload, so both length and checksum are 0.
        assertEquals("890000", BleUtil.bytesToHex(BleUtil.readTime()));
        assertEquals("fa0000", BleUtil.bytesToHex(BleUtil.getMac()));
        assertEquals("fb0000", BleUtil.bytesToHex(BleUtil.getFW()));
        // search carries one byte, so its checksum equals that byte; 0xA5 checks that a negative
        // byte prints as two hex digits.
        assertEquals("f3010505", BleUtil.bytesToHex(BleUtil.search((byte) 0x05)));
        assertEquals("f301a5a5", BleUtil.bytesToHex(BleUtil.search((byte) 0xA5)));

        Calendar now = Calendar.getInstance();
        byte[] time = BleUtil.setTime();
        assertEquals(10, time.length);
        assertEquals("c207", BleUtil.bytesToHex(time).substring(0, 4));
        assertArrayEquals(new byte[]{(byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY)}, Arrays.copyOfRange(time, 2, 6));
        // Weekday byte: Sunday is 7, and Monday to Saturday are 1 to 6.
        int week = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(week, time[8]);
        // The helper XORs from byte 2 to the second-to-last byte, here bytes 2 to 8.
        assertEquals(xor(time), time[9]);

        TimeZone zone = TimeZone.getDefault();
        try {
            for (int hour : new int[]{0, 13}) {//a zone where it is now 0:xx (the hour before is yesterday's 23:00), then 13:xx
                // Current hour of day in UTC, since epoch milliseconds count from UTC midnight.
                int utc = (int) (System.currentTimeMillis() / 3600000 % 24);
                // The offset in hours is (hour - utc + 36) % 24 - 12, which lies in -12..11 and
                // makes the local hour equal hour. With utc 5 and hour 0 it is 31 % 24 - 12 = -5,
                // and with hour 13 it is 44 % 24 - 12 = 8. The +36 keeps the dividend positive.
                TimeZone.setDefault(new SimpleTimeZone(((hour - utc + 36) % 24 - 12) * 3600000, "T"));
                // The expected request is for the previous hour in the same zone, which at 0:xx
                // falls on 23:00 of yesterday.
                Calendar before = Calendar.getInstance();
                before.add(Calendar.HOUR_OF_DAY, -1);
                byte[] history = BleUtil.getHistory();
                assertArrayEquals(new byte[]{(byte) 0xB2, 0x04, (byte) (before.get(Calendar.YEAR) - 2000), (byte) (before.get(Calendar.MONTH) + 1),
                        (byte) before.get(Calendar.DAY_OF_MONTH), (byte) before.get(Calendar.HOUR_OF_DAY), xor(history)}, history);
            }
        } finally {
            // Restores the zone so later tests run in the real one.
            TimeZone.setDefault(zone);
        }

        // 0x80 and 0xff are negative as Java bytes but must still print as 80 and ff.
        byte[] bytes = {0x00, 0x0f, (byte) 0x80, (byte) 0xff, 0x7a};
        assertEquals("000f80ff7a", BleUtil.bytesToHex(bytes));
        assertArrayEquals(bytes, BleUtil.getHexBytes("000f80ff7a"));
        // getHexBytes accepts both letter cases.
        assertArrayEquals(bytes, BleUtil.getHexBytes("000F80FF7A"));
        // An empty string converts to an empty array and back again.
        assertEquals("", BleUtil.bytesToHex(BleUtil.getHexBytes("")));
    }

    @Test
    public void activityStackFinishes() {
        // The stack is a shared singleton; every activity started here registers on it, with the
        // latest on top.
        ActivityStack stack = ActivityStack.getInstance();
        Activity version = start(VersionActivity.class);
        Activity login1 = start(LoginActivity.class);
        Activity help = start(HelpActivity.class);
        Activity login2 = start(LoginActivity.class);
        assertSame(login2, stack.getTopActivity());
        // Neither a null tag nor "login" touches VersionActivity or HelpActivity, while "login"
        // finishes both LoginActivity instances.
        stack.finishByTag(null);
        stack.finishByTag("login");
        assertTrue(login1.isFinishing() && login2.isFinishing());
        assertFalse(version.isFinishing() || help.isFinishing());
        // Finished activities leave the list, so help becomes the top and two activities remain.
        assertSame(help, stack.getTopActivity());
        assertEquals(2, stack.getCopyOnWriteArrayList().size());
        // finishExcept finishes every other activity and leaves help on top.
        stack.finishExcept(help);
        assertTrue(version.isFinishing());
        assertFalse(help.isFinishing());
        assertSame(help, stack.getTopActivity());
        Activity again = start(VersionActivity.class);
        // finishAll also covers the activity started after finishExcept and leaves the stack
        // empty, where getTopActivity gives null.
        stack.finishAll();
        assertTrue(help.isFinishing() && again.isFinishing());
        assertTrue(stack.isEmpty());
        assertNull(stack.getTopActivity());
    }

    @Test
    public void listDataAdapterBacksListView() {
        // setup() runs the lifecycle so the activity can show the list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> backing = new ArrayList<>(Arrays.asList("a", "b"));
        Names adapter = new Names(activity, backing);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        assertEquals("a,b", shown(list));
        // Traced: a,b then a,b,c then z,a,b,c then z,a,b,c,d,e; addAll(null) changes nothing, and
        // remove(1) takes out "a" by position.
        adapter.add("c");
        adapter.add(0, "z");
        adapter.addAll(Arrays.asList("d", "e"));
        adapter.addAll(null);
        adapter.remove(1);
        assertEquals("z,b,c,d,e", shown(list));
        // The adapter keeps and changes the very list it was given, not a copy.
        assertSame(backing, adapter.getDataSource());
        // An index past the end gives null, not an exception.
        assertNull(adapter.getItem(9));
        adapter.setDataSource(new String[]{"x", "y"});
        assertEquals("x,y", shown(list));
        assertEquals("y", list.getItemAtPosition(1));
        // Passing the adapter's own list back keeps its items, so x,y still show.
        adapter.setDataSource(adapter.getDataSource());
        assertEquals("x,y", shown(list));
        // A null list leaves the adapter empty, with a count of 0.
        adapter.setDataSource((List<String>) null);
        assertEquals(0, list.getCount());
        adapter.setDataSource(Arrays.asList("q"));
        adapter.clear();
        assertEquals("", shown(list));
    }

    private static byte xor(byte[] b) {
        byte x = 0;
        for (int i = 2; i < b.length - 1; i++) {
            x ^= b[i];
        }
        return x;
    }

    private static String shown(ListView list) {
        // ListView creates its row views only during layout, so it is measured and laid out at 480
        // x 800 before the children are read. Only rows that fit are counted, which is enough for
        // these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    private static class Names extends ListDataAdapter<String> {
        Names(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView row, or otherwise makes one with the adapter's context
            // field.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            tv.setText(getItem(position));
            return tv;
        }
    }
}
