/*
 * Shows a live clock, today's date and a weekly table of reminder rows, with rows grouped by
 * weekday from Sunday to Saturday. onInflateView binds the views and calls initData. initData
 * fills mData with 21 placeholder rows, starts the one-second clock ticks on timeHandler and
 * requests the warning records. A non-empty reply replaces mData with rows built from the records,
 * grouped by weekday through addToDayList and padded with placeholder triples for weekdays that
 * have no records; an empty reply or an error keeps the placeholders. Each of these outcomes ends
 * in setData, which gives mData to a new adapter, and onDestroy stops the clock.
 */
package com.lordevan.app.ui.fragment;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.vo.EquipmentWarnVO;
import com.lordevan.app.api.vo.RemindDataVO;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.ui.adapter.RemindAdapter;
import com.lordevan.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemindFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Written once by initData and then by every tick of updateTimeThread.
     */
    private TextView time;
    private TextView date;
    private TextView degree;
    private TextView degree2;
    private TextView day;
    private TextView number;
    private TextView dayTime;

    // 初始化系统时间
    Handler timeHandler = new Handler();
    /**
     * Reschedules itself every second once started, so the clock keeps ticking until onDestroy
     * removes its callbacks from timeHandler. The null check on time guards ticks that run before
     * the views are bound.
     */
    Runnable updateTimeThread = new Runnable() {
        @Override
        public void run() {
            // A new formatter is built on each tick, and the pattern gives zero-padded 24-hour
            // time, e.g. 09:05:03.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String str = sdf.format(new Date());
            if (time != null) {
                time.setText(str);
            }

            // 每一秒调用一次
            timeHandler.postDelayed(updateTimeThread, 1000);
        }
    };

    /**
     * Replaced by a new instance on every setData call.
     */
    private RemindAdapter adapter;
    /**
     * Shared by the placeholder loop, the network callback and setData; a non-empty reply clears
     * and refills it before setData hands it to the adapter.
     */
    private List<RemindDataVO> mData = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_remind;
    }

    @Override
    public void onInflateView(View view) {
        recyclerView = view.findViewById(R.id.rl_remind_recyclerView);
        time = view.findViewById(R.id.tv_remind_time);
        date = view.findViewById(R.id.tv_remind_date);
        degree = view.findViewById(R.id.tv_remind_degree);
        degree2 = view.findViewById(R.id.tv_remind_degree2);
        day = view.findViewById(R.id.tv_remind_day);
        number = view.findViewById(R.id.tv_remind_number);
        dayTime = view.findViewById(R.id.tv_day_time);

        // initData must run after the lookups above, because it writes date and time at once and
        // its callback's setData uses recyclerView.
        initData();
    }

    private void initData() {
        // 获取时间
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        int nowSecond = calendar.get(Calendar.SECOND);

        // Calendar.MONTH is 0-based, so one is added: January reads 0 and is printed as 1月.
        date.setText(nowYear + "年" + (nowMonth + 1) + "月" + nowDay + "日");
        // These fields are not zero-padded, so 09:05:03 shows as 9:5:3 until the first tick, one
        // second later, rewrites it with the HH:mm:ss pattern.
        time.setText(nowHour + ":" + nowMinute + ":" + nowSecond);

        // Starts the self-repeating tick, whose first run is one second away; onDestroy removes
        // it.
        timeHandler.postDelayed(updateTimeThread, 1000);
        // i counts weekdays from 0 (Sunday) to 6 and advances only on the first row of each group
        // of three.
        int i = 0;
        // 21 rows are seven weekdays times three rows, and j % 3 == 0 marks the type 1 row that
        // starts a weekday: j = 0..2 are Sunday, j = 3..5 Monday, and j = 18..20 Saturday.
        for (int j = 0; j < 21; j++) {
            RemindDataVO remindDataVO = new RemindDataVO();
            if (j % 3 == 0) {
                switch (i) {
                    case 0:
                        remindDataVO.setDate("周日");
                        break;
                    case 1:
                        remindDataVO.setDate("周一");
                        break;
                    case 2:
                        remindDataVO.setDate("周二");
                        break;
                    case 3:
                        remindDataVO.setDate("周三");
                        break;
                    case 4:
                        remindDataVO.setDate("周四");
                        break;
                    case 5:
                        remindDataVO.setDate("周五");
                        break;
                    case 6:
                        remindDataVO.setDate("周六");
                        break;
                }
                remindDataVO.setStatus("正常");
                remindDataVO.setType(1);
                i++;
            } else {
                // Each day's last two rows are type 3 then type 2, as for a day without records.
                if (j % 3 == 1) {
                    remindDataVO.setStatus("斜视");
                    remindDataVO.setType(3);
                } else {
                    remindDataVO.setStatus("低头");
                    remindDataVO.setType(2);
                }
            }
            // Placeholder rows show a count of zero and no time.
            remindDataVO.setNumber(0);
            remindDataVO.setTime("--:--");
            mData.add(remindDataVO);
        }

        // setData is called only from this callback, so the list stays empty on screen until the
        // request succeeds or fails.
        API.equipmentWarnRecrodList(context, new ResponseListener<JsonResponse<List<EquipmentWarnVO>>>() {
            @Override
            public void onSuccess(JsonResponse<List<EquipmentWarnVO>> equipmentWarnVOJsonResponse) {
                // A null or empty list takes the else branch and shows the 21 placeholders built
                // above.
                if (equipmentWarnVOJsonResponse.getData() != null && equipmentWarnVOJsonResponse.getData().size() > 0) {
                    // Drops the placeholders; the rows are rebuilt from the records plus filler
                    // triples for weekdays that have none.
                    mData.clear();
                    // One list per weekday lets the output be ordered Sunday to Saturday, whatever
                    // order the records arrive in.
                    List<RemindDataVO> sundayList = new ArrayList<>();
                    List<RemindDataVO> mondayList = new ArrayList<>();
                    List<RemindDataVO> tuesdayList = new ArrayList<>();
                    List<RemindDataVO> wednesdayList = new ArrayList<>();
                    List<RemindDataVO> thursdayList = new ArrayList<>();
                    List<RemindDataVO> fridayList = new ArrayList<>();
                    List<RemindDataVO> saturdayList = new ArrayList<>();

                    List<EquipmentWarnVO> data = equipmentWarnVOJsonResponse.getData();
                    Calendar recordCalendar = Calendar.getInstance();
                    for (EquipmentWarnVO datum : data) {
                        RemindDataVO remindDataVO = new RemindDataVO();
                        String datetime = datum.getDatetime();
                        int type = datum.getType();
                        int record = datum.getRecord();
                        // This default stays when datetime is empty or not in the expected shape.
                        remindDataVO.setTime("--:--");
                        // The value is split at a space, and the part after it must have at least
                        // three colon-separated parts: a time part of 08:15:30 gives 08:15, while
                        // 08:15 alone has only two parts and leaves --:--.
                        if (StringUtils.isNotEmpty(datetime)) {
                            String[] dateAndTime = datetime.split(" ");
                            if (dateAndTime.length >= 2) {
                                String[] timeParts = dateAndTime[1].split(":");
                                if (timeParts.length > 2) {
                                    remindDataVO.setTime(timeParts[0] + ":" + timeParts[1]);
                                }
                            }
                        }
                        // The record count is shown as the row's number.
                        remindDataVO.setNumber(record);

                        // The month is 1-based, so it is turned into Calendar's 0-based month.
                        // recordCalendar is reused for every record, but set() replaces the year, month
                        // and day each time, and the time fields left over do not change the
                        // weekday.
                        recordCalendar.set(datum.getYear(), datum.getMonth() - 1, datum.getDay());
                        switch (recordCalendar.get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.SUNDAY:
                                remindDataVO.setDate("周日");
                                addToDayList(sundayList, remindDataVO, type);
                                break;
                            case Calendar.MONDAY:
                                remindDataVO.setDate("周一");
                                addToDayList(mondayList, remindDataVO, type);
                                break;
                            case Calendar.TUESDAY:
                                remindDataVO.setDate("周二");
                                addToDayList(tuesdayList, remindDataVO, type);
                                break;
                            case Calendar.WEDNESDAY:
                                remindDataVO.setDate("周三");
                                addToDayList(wednesdayList, remindDataVO, type);
                                break;
                            case Calendar.THURSDAY:
                                remindDataVO.setDate("周四");
                                addToDayList(thursdayList, remindDataVO, type);
                                break;
                            case Calendar.FRIDAY:
                                remindDataVO.setDate("周五");
                                addToDayList(fridayList, remindDataVO, type);
                                break;
                            case Calendar.SATURDAY:
                                remindDataVO.setDate("周六");
                                addToDayList(saturdayList, remindDataVO, type);
                                break;
                            default:
                                break;
                        }
                        // The type is set after addToDayList has already added the row to its list.
                        // Records whose type is not 1, 2 or 3 are dropped by addToDayList.
                        remindDataVO.setType(type);
                    }
                    // A weekday with at least one kept record uses its own list as is; otherwise
                    // it gets the same triple as the initial loop, type 1 then 3 then 2, with zero
                    // counts.
                    if (sundayList.size() > 0) {
                        mData.addAll(sundayList);
                    } else {
                        RemindDataVO remindDataVO = new RemindDataVO();
                        remindDataVO.setType(1);
                        remindDataVO.setDate("周日");
                        remindDataVO.setStatus("正常");
                        remindDataVO.setNumber(0);
                        remindDataVO.setTime("--:--");

                        RemindDataVO remindDataVO2 = new RemindDataVO();
                        remindDataVO2.setDate("周日");
                        remindDataVO2.setStatus("斜视");
                        remindDataVO2.setType(3);
                        remindDataVO2.setNumber(0);
                        remindDataVO2.setTime("--:--");

                        RemindDataVO remindDataVO3 = new RemindDataVO();
                        remindDataVO3.setDate("周日");
                        remindDataVO3.setStatus("低头");
                        remindDataVO3.setType(2);
                        remindDataVO3.setNumber(0);
                        remindDataVO3.setTime("--:--");

                        mData.add(remindDataVO);
                        mData.add(remindDataVO2);
                        mData.add(remindDataVO3);
                    }
                    // Same handling as Sunday; the seven blocks run from Sunday to Saturday, and
                    // this fixes the row order in mData.
                    if (mondayList.size() > 0) {
                        mData.addAll(mondayList);
                    } else {
                        RemindDataVO remindDataVO = new RemindDataVO();
                        remindDataVO.setType(1);
                        remindDataVO.setDate("周一");
                        remindDataVO.setStatus("正常");
                        remindDataVO.setNumber(0);
                        remindDataVO.setTime("--:--");

                        RemindDataVO remindDataVO2 = new RemindDataVO();
                        remindDataVO2.setDate("周一");
                        remindDataVO2.setStatus("斜视");
                        remindDataVO2.setType(3);
                        remindDataVO2.setNumber(0);
                        remindDataVO2.setTime("--:--");

                        RemindDataVO remindDataVO3 = new RemindDataVO();
                        remindDataVO3.setDate("周一");
                        remindDataVO3.setStatus("低头");
                        remindDataVO3.setType(2);
                        remindDataVO3.setNumber(0);
                        remindDataVO3.setTime("--:--");

                        mData.add(remindDataVO);
                        mData.add(remindDataVO2);
                        mData.add(remindDataVO3);
                    }
                    if (tuesdayList.size() > 0) {
                        mData.addAll(tuesdayList);
                    } else {
                        RemindDataVO remindDataVO = new RemindDataVO();
                        remindDataVO.setType(1);
                        remindDataVO.setDate("周二");
                        remindDataVO.setStatus("正常");
                        remindDataVO.setNumber(0);
                        remindDataVO.setTime("--:--");

                        RemindDataVO remindDataVO2 = new RemindDataVO();
                        remindDataVO2.setDate("周二");
                        remindDataVO2.setStatus("斜视");
                        remindDataVO2.setType(3);
                        remindDataVO2.setNumber(0);
                        remindDataVO2.setTime("--:--");

                        RemindDataVO remindDataVO3 = new RemindDataVO();
                        remindDataVO3.setDate("周二");
                        remindDataVO3.setStatus("低头");
                        remindDataVO3.setType(2);
                        remindDataVO3.setNumber(0);
                        remindDataVO3.setTime("--:--");

                        mData.add(remindDataVO);
                        mData.add(remindDataVO2);
                        mData.add(remindDataVO3);
                    }
                    if (wednesdayList.size() > 0) {
                        mData.addAll(wednesdayList);
                    } else {
                        RemindDataVO remindDataVO = new RemindDataVO();
                        remindDataVO.setType(1);
                        remindDataVO.setDate("周三");
                        remindDataVO.setStatus("正常");
                        remindDataVO.setNumber(0);
                        remindDataVO.setTime("--:--");

                        RemindDataVO remindDataVO2 = new RemindDataVO();
                        remindDataVO2.setDate("周三");
                        remindDataVO2.setStatus("斜视");
                        remindDataVO2.setType(3);
                        remindDataVO2.setNumber(0);
                        remindDataVO2.setTime("--:--");

                        RemindDataVO remindDataVO3 = new RemindDataVO();
                        remindDataVO3.setDate("周三");
                        remindDataVO3.setStatus("低头");
                        remindDataVO3.setType(2);
                        remindDataVO3.setNumber(0);
                        remindDataVO3.setTime("--:--");

                        mData.add(remindDataVO);
                        mData.add(remindDataVO2);
                        mData.add(remindDataVO3);
                    }
                    if (thursdayList.size() > 0) {
                        mData.addAll(thursdayList);
                    } else {
                        RemindDataVO remindDataVO = new RemindDataVO();
                        remindDataVO.setType(1);
                        remindDataVO.setDate("周四");
                        remindDataVO.setStatus("正常");
                        remindDataVO.setNumber(0);
                        remindDataVO.setTime("--:--");

                        RemindDataVO remindDataVO2 = new RemindDataVO();
                        remindDataVO2.setDate("周四");
                        remindDataVO2.setStatus("斜视");
                        remindDataVO2.setType(3);
                        remindDataVO2.setNumber(0);
                        remindDataVO2.setTime("--:--");

                        RemindDataVO remindDataVO3 = new RemindDataVO();
                        remindDataVO3.setDate("周四");
                        remindDataVO3.setStatus("低头");
                        remindDataVO3.setType(2);
                        remindDataVO3.setNumber(0);
                        remindDataVO3.setTime("--:--");

                        mData.add(remindDataVO);
                        mData.add(remindDataVO2);
                        mData.add(remindDataVO3);
                    }
                    if (fridayList.size() > 0) {
                        mData.addAll(fridayList);
                    } else {
                        RemindDataVO remindDataVO = new RemindDataVO();
                        remindDataVO.setType(1);
                        remindDataVO.setDate("周五");
                        remindDataVO.setStatus("正常");
                        remindDataVO.setNumber(0);
                        remindDataVO.setTime("--:--");

                        RemindDataVO remindDataVO2 = new RemindDataVO();
                        remindDataVO2.setDate("周五");
                        remindDataVO2.setStatus("斜视");
                        remindDataVO2.setType(3);
                        remindDataVO2.setNumber(0);
                        remindDataVO2.setTime("--:--");

                        RemindDataVO remindDataVO3 = new RemindDataVO();
                        remindDataVO3.setDate("周五");
                        remindDataVO3.setStatus("低头");
                        remindDataVO3.setType(2);
                        remindDataVO3.setNumber(0);
                        remindDataVO3.setTime("--:--");

                        mData.add(remindDataVO);
                        mData.add(remindDataVO2);
                        mData.add(remindDataVO3);
                    }
                    if (saturdayList.size() > 0) {
                        mData.addAll(saturdayList);
                    } else {
                        RemindDataVO remindDataVO = new RemindDataVO();
                        remindDataVO.setType(1);
                        remindDataVO.setDate("周六");
                        remindDataVO.setStatus("正常");
                        remindDataVO.setNumber(0);
                        remindDataVO.setTime("--:--");

                        RemindDataVO remindDataVO2 = new RemindDataVO();
                        remindDataVO2.setDate("周六");
                        remindDataVO2.setStatus("斜视");
                        remindDataVO2.setType(3);
                        remindDataVO2.setNumber(0);
                        remindDataVO2.setTime("--:--");

                        RemindDataVO remindDataVO3 = new RemindDataVO();
                        remindDataVO3.setDate("周六");
                        remindDataVO3.setStatus("低头");
                        remindDataVO3.setType(2);
                        remindDataVO3.setNumber(0);
                        remindDataVO3.setTime("--:--");

                        mData.add(remindDataVO);
                        mData.add(remindDataVO2);
                        mData.add(remindDataVO3);
                    }
                    // Reached after all seven weekday blocks have appended to mData.
                    setData();

                } else {
                    // Empty reply: mData still holds the 21 placeholders from initData.
                    setData();
                }
            }

            @Override
            public void onError(HError hError) {
                // On error the placeholder rows are shown too.
                setData();
            }
        });

    }

    /**
     * Sets the status text from type and places the row: type 1 goes to the front of the list and
     * types 2 and 3 go to the end in arrival order. Example: records of type 2, 1a, 3, 1b give
     * [1b, 1a, 2, 3], so the last type 1 record comes first.
     */
    private void addToDayList(List<RemindDataVO> dayList, RemindDataVO remindDataVO, int type) {
        switch (type) {
            case 1:
                remindDataVO.setStatus("正常");
                dayList.add(0, remindDataVO);
                break;
            case 2:
                remindDataVO.setStatus("低头");
                dayList.add(remindDataVO);
                break;
            case 3:
                remindDataVO.setStatus("斜视");
                dayList.add(remindDataVO);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh layout manager and adapter on each call and passes mData to it; it touches
     * recyclerView, so onInflateView must have bound it first.
     */
    private void setData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RemindAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setDataAll(mData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timeHandler.removeCallbacks(updateTimeThread);//the clock runs as long as the fragment
    }
}
