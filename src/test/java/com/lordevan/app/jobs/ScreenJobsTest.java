/*
 * Checks the main screen's status, report and reminder tabs and the movement screen against hourly
 * history records seeded on the test server. rec builds records relative to today: NaturalLight is
 * 60 flags whose first light are "1", while EyeTime and UseEyePosition take two characters per
 * minute, padded to 120. List contents are read by creating and binding a view holder for every
 * adapter position rather than from laid-out children, so rows off screen are still seen. Some
 * tests reach private fields by reflection: RectangleView's lengths and the per-second clock
 * handler and runnable held by fragments.
 */
package com.lordevan.app.jobs;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.lordevan.app.AppTestBase;
import com.lordevan.app.R;
import com.lordevan.app.api.event.BleEvent;
import com.lordevan.app.api.vo.HistoryVO;
import com.lordevan.app.api.vo.MonitorVO;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.ui.activity.MovementActivity;
import com.lordevan.app.ui.adapter.MonitorDataAdapter;
import com.lordevan.app.widget.RectangleView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenJobsTest extends AppTestBase {
    private static final String[] DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Returns unit repeated n times; n of zero or less gives an empty string.
     */
    private static String rep(String unit, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(unit);
        return b.toString();
    }

    /**
     * Calendar.add carries the shift across month and year boundaries, and the time of day stays
     * the current one.
     */
    private static Calendar day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c;
    }

    //tom 的一小时记录: light 分钟日光; eye (EyeTime) 和 pos (UseEyePosition) 补 0 到 120 位
    private HistoryVO rec(int daysAgo, int hour, int steps, int light, String eye, String pos) {
        Calendar c = day(daysAgo);
        HistoryVO vo = new HistoryVO();
        vo.setYear(c.get(Calendar.YEAR));
        // Calendar months start at 0, the record's month at 1.
        vo.setMonth(c.get(Calendar.MONTH) + 1);
        vo.setData(c.get(Calendar.DAY_OF_MONTH));
        vo.setHour(hour);
        vo.setStepNumber(steps);
        // light is meant to be 0 to 60; above 60 the padding is empty and the string runs past 60
        // flags.
        vo.setNaturalLight(rep("1", light) + rep("0", 60 - light));
        vo.setEyeTime(eye + rep("0", 120 - eye.length()));
        vo.setUseEyePosition(pos + rep("0", 120 - pos.length()));
        // Stored on the test server for the user, so it must be added before the screen that reads
        // it starts.
        server.addHistory("tom", vo);
        return vo;
    }

    /**
     * Waits until the view exists and has an adapter, then returns it through the generic
     * findViewById.
     */
    private static RecyclerView list(final Activity a, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter() != null;
            }
        });
        return a.findViewById(id);
    }

    //每行 (绑定后, 可见的) 的视图
    private static List<View> items(RecyclerView rv) {
        // Rows that binding hides are dropped, so the list holds only rows a user could see.
        RecyclerView.Adapter ad = rv.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            if (h.itemView.getVisibility() == View.VISIBLE) out.add(h.itemView);
        }
        return out;
    }

    private static String texts(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ids.length; i++) b.append(i == 0 ? "" : "|").append(((TextView) v.findViewById(ids[i])).getText());
        return b.toString();
    }

    private static String texts(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> rows(RecyclerView rv, int... ids) {
        List<String> out = new ArrayList<>();
        for (View v : items(rv)) out.add(texts(v, ids));
        return out;
    }

    private static List<String> statusRows(Activity a) throws Exception {
        return rows(list(a, R.id.rl_status_recyclerView), R.id.tv_status_info, R.id.tv_status_number, R.id.tv_day_number, R.id.tv_tallest_number);
    }

    /**
     * Idling after the click lets the tab's fragment switch and first load run.
     */
    private static Activity tab(Activity a, int button) {
        a.findViewById(button).performClick();
        idle();
        return a;
    }

    /**
     * Always looks the field up on RectangleView, so o must be that class.
     */
    private static int field(Object o, String name) throws Exception {
        Field f = RectangleView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    public void statusTab() throws Exception {
        String token = loggedIn("tom", "13800000001", "secret");
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(30, 20, 1), "jpg", jpg);
        // Uploads a JPEG and pulls ImgUrl out of the reply, then sets it as the avatar along with
        // a name for the status header.
        String up = call("uploadImage", "{\"ImgBase64\":\"" + Base64.getEncoder().encodeToString(jpg.toByteArray()) + "\"}", token);
        call("updateUserInfo", "{\"UserTrueName\":\"Tom Lee\",\"HeadImgUrl\":\"" + up.replaceAll("(?s).*\"ImgUrl\":\"([^\"]+)\".*", "$1") + "\"}", token);
        //今天: 用眼 10 分钟, 4 正常 2 斜视 1 低头 3 过近; 昨天: 10 正常
        rec(0, 8, 500, 0, rep("11", 10), rep("01", 4) + rep("11", 2) + "10");
        // Yesterday has no eye time of its own but 10 normal positions.
        rec(1, 20, 1500, 0, "", rep("01", 10));
        final MainActivity a = start(MainActivity.class);
        // Averages over the two days round down and the maximum is per day: normal (4 + 10) / 2 =
        // 7 with highest 10, too close 3 / 2 = 1, low head 1 / 2 = 0, steps (500 + 1500) / 2 =
        // 1000 with highest 1500.
        assertEquals("[正常用眼|4次|日平均 7次|最高 10次, 过近用眼提醒|3次|日平均 1次|最高 3次, 斜视用眼提醒|2次|日平均 1次|最高 2次, "
                + "低头用眼提醒|1次|日平均 0次|最高 1次, 运动计步|500步|日平均 1000步|最高 1500步]", statusRows(a).toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Object tag = a.findViewById(R.id.iv_status_photo).getTag();
                return tag instanceof Request && ((Request) tag).isComplete();
            }
        });
        assertEquals("Tom Lee", texts(a, R.id.tv_status_name));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), texts(a, R.id.tv_status_date));
        TextView time = a.findViewById(R.id.tv_time);
        // Cleared first so that text after one second of looper time proves the per-second clock
        // wrote it.
        time.setText("");
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("NOT RUNNING", texts(a, R.id.tv_status));
        // Checked right after each post: an event carrying 66 switches the label to RUNNING and
        // one carrying 77 switches it back.
        EventBus.getDefault().post(new BleEvent(66, null));
        assertEquals("RUNNING", texts(a, R.id.tv_status));
        EventBus.getDefault().post(new BleEvent(77, null));
        assertEquals("NOT RUNNING", texts(a, R.id.tv_status));
    }

    @Test
    public void statusTabWithServerDownShowsZeros() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        // With the server down every row still appears, filled with zeros, instead of the list
        // staying empty.
        server.stop();
        assertEquals("[正常用眼|0次|日平均 0次|最高 0次, 过近用眼提醒|0次|日平均 0次|最高 0次, 斜视用眼提醒|0次|日平均 0次|最高 0次, "
                + "低头用眼提醒|0次|日平均 0次|最高 0次, 运动计步|0步|日平均 0步|最高 0步]", statusRows(start(MainActivity.class)).toString());
    }

    @Test
    public void movementFromStatusTab() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        int dow = day(0).get(Calendar.DAY_OF_WEEK), month = 0;
        //本周日..周六各 (i + 1) * 1000 步, 上周一天 7000 步
        List<HistoryVO> all = new ArrayList<>();
        // dow - 1 - i days ago walks this week from Sunday to Saturday, with negative values
        // giving days still ahead; on a Wednesday (dow 4) i = 0 is 3 days ago and i = 6 is 3 days
        // ahead, while dow + 6 = 10 days ago is last week's Sunday.
        for (int i = 0; i < 7; i++) all.add(rec(dow - 1 - i, 10, (i + 1) * 1000, 0, "", ""));
        all.add(rec(dow + 6, 10, 7000, 0, "", ""));
        // Only records in the current calendar month count, since the week may cross a month
        // boundary.
        for (HistoryVO vo : all) month += vo.getMonth() == day(0).get(Calendar.MONTH) + 1 ? vo.getStepNumber() : 0;
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ll_movement).performClick();
        MovementActivity a = start(MovementActivity.class, nextStarted());
        RecyclerView rv = list(a, R.id.rl_monitor_recyclerView);
        // 28000 is 1000 + 2000 + ... + 7000; 35000 is that plus last week's 7000.
        assertEquals(month + "|28000|35000", texts(a.findViewById(android.R.id.content), R.id.tv_monitor_month, R.id.tv_monitor_week, R.id.tv_monitor_mileage));
        assertEquals("[星期天|1000, 星期一|2000, 星期二|3000, 星期三|4000, 星期四|5000, 星期五|6000, 星期六|7000]",
                rows(rv, R.id.tv_holder_day, R.id.tv_holder_number).toString());
        List<View> items = items(rv);
        for (int i = 0; i < 7; i++) {
            View bar = items.get(i).findViewById(R.id.rectangleView);
            // Each bar is its steps over 35000 times the full rectangleLength, truncated; with a
            // full length of 700, Saturday's 7000 steps give 140.
            assertEquals((int) ((i + 1) * 1000 / 35000.0 * field(bar, "rectangleLength")), field(bar, "length"));
        }
        // Guards against every bar coming out equal, for example all zero.
        assertTrue(field(items.get(6).findViewById(R.id.rectangleView), "length") > field(items.get(0).findViewById(R.id.rectangleView), "length"));
    }

    @Test
    public void clocksStopWithTheirScreens() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        // Built through controllers so the test can drive each activity's lifecycle to destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_movement).performClick();
        ActivityController<MovementActivity> movement = Robolectric.buildActivity(MovementActivity.class, nextStarted()).setup();
        tab(main.get(), R.id.bt_tab_remind);
        List<Fragment> clocks = clocks(movement.get().getSupportFragmentManager());
        clocks.addAll(clocks(main.get().getSupportFragmentManager()));
        assertEquals(3, clocks.size());// movement, status and reminder
        // All three clocks must be queued while their screens are up, so the later check proves
        // that destroying stopped them.
        for (Fragment f : clocks) assertTrue(ticking(f));
        movement.pause().stop().destroy();
        main.pause().stop().destroy();
        for (Fragment f : clocks) assertFalse(f.getClass().getSimpleName(), ticking(f));
    }

    //带每秒时钟的页面 (含子页面)
    private static List<Fragment> clocks(FragmentManager fm) throws Exception {
        // A fragment counts only when its own class declares timeHandler, since getDeclaredFields
        // skips superclasses; child managers are searched recursively.
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            for (Field h : f.getClass().getDeclaredFields()) if (h.getName().equals("timeHandler")) out.add(f);
            out.addAll(clocks(f.getChildFragmentManager()));
        }
        return out;
    }

    private static boolean ticking(Fragment f) throws Exception {
        Field h = f.getClass().getDeclaredField("timeHandler"), r = f.getClass().getDeclaredField("updateTimeThread");
        h.setAccessible(true);
        r.setAccessible(true);
        // The clock is ticking when its runnable is still queued on its handler.
        return ((Handler) h.get(f)).hasCallbacks((Runnable) r.get(f));
    }

    @Test
    public void reportTab() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        //8 点: 60 分钟日光, 用眼 50 分钟 (40 正常, 5 低头, 5 过近); 9 点: 60 分钟日光; 共 9500 步
        rec(0, 8, 5000, 60, rep("11", 50), rep("01", 40) + rep("10", 5));
        // Two hours of 60 light minutes give the 120 outdoor minutes, and 5000 + 4500 gives the
        // 9500 steps.
        rec(0, 9, 4500, 60, "", "");
        Activity a = tab(start(MainActivity.class), R.id.bt_tab_monitor);
        List<String> cards = new ArrayList<>();
        for (View v : items(list(a, R.id.rl_monitor_recyclerView))) {
            // The resource the status drawable was made from tells the right mark from the wrong
            // mark; other drawables add nothing.
            int res = shadowOf(((ImageView) v.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
            cards.add(texts(v, R.id.tv_title, R.id.tv_statistics, R.id.tv_hint_text, R.id.tv_hint_text2, R.id.tv_hint_text3)
                    + (res == R.mipmap.right ? "|right" : res == R.mipmap.wrong ? "|wrong" : ""));
        }
        assertEquals(Arrays.asList(
                "户外活动时间|120分钟|户外活动充足，感光刺激充足。|眼睛发育良好。|继续保持每天2小时以上的户外活动。|right",
                "光照摄入量|50%|连续用眼时间过长。|睫状肌持续紧张，容易视疲劳。|每用眼45分钟远眺休息10分钟。|wrong",
                "运动步数|9500步|运动量充足。|身体和眼睛的血液循环良好。|继续保持每天9000步以上。|right",
                "坐姿距离|10次|光照不足，感光刺激不足。|眼睛巩固发育不足，抗疲劳性降低。|适量增加阳光照射时间量。",
                "持续用眼时间|50分钟|用眼时间过长。|眼睛疲劳，调节能力下降。|减少近距离用眼，适当休息。|wrong"), cards);
    }

    @Test
    public void reportCardsJudgeRebindAndKeepClickPositions() {
        // Runs without the server: the adapter is tested in a bare activity with its own
        // RecyclerView.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        // No item animator, so a removed row leaves the children at once and only the remaining
        // rows are clicked.
        rv.setItemAnimator(null);
        MonitorDataAdapter ad = new MonitorDataAdapter(a);
        rv.setAdapter(ad);
        a.setContentView(rv);
        MonitorVO light = card(2, 100);
        ad.setDataAll(Arrays.asList(light, card(3, 9000), card(4, 3)));
        MonitorDataAdapter.MonitorDataHolder h = ad.createViewHolder(rv, 0);
        ad.bindViewHolder(h, 0);
        assertEquals(R.mipmap.right, status(h));// 光照摄入量 100% of its target passes
        ad.bindViewHolder(h, 2);
        assertTrue(status(h) != R.mipmap.right && status(h) != R.mipmap.wrong);// 坐姿距离 has no mark to keep
        final List<Integer> clicked = new ArrayList<>();
        ad.setOnItemClickListener((parent, v, position, id) -> clicked.add(position));
        layout(rv);
        // After removing the first card, the two remaining rows report positions 0 and 1, not
        // their earlier 1 and 2.
        ad.remove(light);
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) rv.getChildAt(i).performClick();
        assertEquals(Arrays.asList(0, 1), clicked);
    }

    private static MonitorVO card(int type, int number) {
        MonitorVO vo = new MonitorVO();
        vo.setType(type);
        vo.setNumber(number);
        return vo;
    }

    private static int status(RecyclerView.ViewHolder h) {
        return shadowOf(((ImageView) h.itemView.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
    }

    private static void layout(View v) {
        // A fixed measure and layout stands in for a window pass, and it is what makes the
        // RecyclerView create its child views.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    @Test
    public void reportTabEmptyWithoutRecordsOrServer() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        // Only a record from yesterday, so today has nothing to report.
        rec(1, 8, 5000, 60, "", "");
        // Run 0 has no records for today, run 1 has the server stopped; both must show the empty
        // state.
        for (int run = 0; run < 2; run++) {
            final Activity a = tab(start(MainActivity.class), R.id.bt_tab_monitor);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return a.findViewById(R.id.ll_empty_activity).isShown();
                }
            });
            assertEquals(a.getString(R.string.no_data), texts(a, R.id.tv_empty_des));
            // The list never gets an adapter in the empty state.
            assertEquals(null, ((RecyclerView) a.findViewById(R.id.rl_monitor_recyclerView)).getAdapter());
            server.stop();
        }
    }

    @Test
    public void reminderTab() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        // Today: 4 normal at 08:00, then 2 low head and 1 squint at 09:00; two days ago 3 low head
        // at 14:00; eight days ago lies outside this week.
        rec(0, 8, 0, 0, "", rep("01", 4));
        rec(0, 9, 0, 0, "", rep("10", 2) + "11");
        rec(2, 14, 0, 0, "", rep("10", 3));
        rec(8, 14, 0, 0, "", rep("01", 3));
        List<String> want = new ArrayList<>();
        // Rows run Sunday to Saturday, three per day, with the day name only on the first; a zero
        // count shows --:-- for its time.
        for (int w = 1; w <= 7; w++) {
            String d = DAYS[w - 1];
            if (w == day(0).get(Calendar.DAY_OF_WEEK)) {
                want.addAll(Arrays.asList(d + "|正常|4次|08:00", "|低头|2次|09:00", "|斜视|1次|09:00"));
            } else if (w == day(2).get(Calendar.DAY_OF_WEEK)) {
                want.addAll(Arrays.asList(d + "|正常|0次|--:--", "|低头|3次|14:00", "|斜视|0次|--:--"));
            } else {
                want.addAll(Arrays.asList(d + "|正常|0次|--:--", "|斜视|0次|--:--", "|低头|0次|--:--"));
            }
        }
        Activity a = tab(start(MainActivity.class), R.id.bt_tab_remind);
        assertEquals(want, rows(list(a, R.id.rl_remind_recyclerView), R.id.tv_remind_holder_day, R.id.tv_remind_status, R.id.tv_number, R.id.tv_holder_time));
    }

    @Test
    public void reminderTabPlaceholdersWithoutRecordsOrServer() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        for (int run = 0; run < 2; run++) {
            Activity a = tab(start(MainActivity.class), R.id.bt_tab_remind);
            List<String> rows = rows(list(a, R.id.rl_remind_recyclerView), R.id.tv_remind_holder_day, R.id.tv_remind_status, R.id.tv_number, R.id.tv_holder_time);
            // 7 days times 3 rows each.
            assertEquals(21, rows.size());
            for (int d = 0; d < 7; d++) {
                assertEquals(DAYS[d] + "|正常|0次|--:--", rows.get(3 * d));
                // Compared as a set because the order of the two zero rows is not relied on.
                assertEquals(new HashSet<>(Arrays.asList("|低头|0次|--:--", "|斜视|0次|--:--")), new HashSet<>(rows.subList(3 * d + 1, 3 * d + 3)));
            }
            server.stop();
        }
    }
}
