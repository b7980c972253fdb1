/*
 * Shows the status home screen: the user's avatar and name, a live clock, a device running state,
 * and a list of five statistics rows. onInflateView binds the views, then initData sets the clock
 * and sends two API requests. Their callbacks fill in the avatar and name and write the numbers
 * into the shared mData rows. setData builds the list once the statistics request returns,
 * whatever its outcome. A Handler loop ticks the clock each second until onDestroy removes it, and
 * EventBus events received between onAttach and onDetach switch the running text or replace the
 * avatar.
 */
package com.lordevan.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.event.BleEvent;
import com.lordevan.app.api.event.Event;
import com.lordevan.app.api.event.LinkSuccessEvent;
import com.lordevan.app.api.event.UploadImageEvent;
import com.lordevan.app.api.response.UserInfoResponse;
import com.lordevan.app.api.vo.HomeStatisticsVO;
import com.lordevan.app.api.vo.StatisticsVO;
import com.lordevan.app.api.vo.UserInfoVO;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.ui.activity.MovementActivity;
import com.lordevan.app.ui.adapter.LoadMoreRecyclerAdapter;
import com.lordevan.app.ui.adapter.StatusAdapter;
import com.lordevan.app.util.GlideUtils;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.TimeUtils;
import com.lordevan.app.widget.LoadMoreRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatusFragment extends BaseFragment {

    private LinearLayout movement;
    private LinearLayout data;
    private LoadMoreRecyclerView recyclerView;
    private StatusAdapter adapter;
    /**
     * Five rows in a fixed order. The statistics callback writes into them by index 0 to 4, and
     * the adapter's load listener hands out this same list.
     */
    private List<StatisticsVO> mData = new ArrayList<>();
    private ImageView photo;
    private TextView name;
    private TextView date;
    private TextView time;
    private TextView status;

    @Override
    public void onInflateView(View view) {
        movement = view.findViewById(R.id.ll_movement);
        data = view.findViewById(R.id.ll_data);
        photo = view.findViewById(R.id.iv_status_photo);
        name = view.findViewById(R.id.tv_status_name);
        date = view.findViewById(R.id.tv_status_date);
        time = view.findViewById(R.id.tv_time);
        status = view.findViewById(R.id.tv_status);
        recyclerView = view.findViewById(R.id.rl_status_recyclerView);
        initData();
        initEvent();
    }

    private void initData() {
        // The current time is formatted and split on spaces. With text such as "A B", A goes to
        // the date view and B to the time view; a result with no space leaves both views
        // unchanged.
        String s = TimeUtils.date2String(new Date(), TimeUtils.DEFAULT_FORMAT);
        String[] strings = s.split(" ");
        if (strings.length >= 2) {
            date.setText(strings[0]);
            time.setText(strings[1]);
        }
        // The first tick comes one second later, so until then the time view keeps the value set
        // above.
        timeHandler.postDelayed(updateTimeThread, 1000); // 开始Timer

        // Only success is handled here. The avatar is loaded only when the URL passes isNotEmpty,
        // while the name is set whatever its value.
        API.userInfo(context, getUser().getAccessToken(), new ResponseListener<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                if (response.getData() != null) {
                    UserInfoVO userInfoVO = response.getData();
                    String headImgUrl = userInfoVO.getHeadImgUrl();
                    String userTrueName = userInfoVO.getUserTrueName();
                    if (StringUtils.isNotEmpty(headImgUrl)) {
                        GlideUtils.intoCircle(context, photo, headImgUrl);
                    }
                    name.setText(userTrueName);
                }
            }
        });

        // Rows start with only a name so the list can still show them if the statistics request
        // fails. The add order fixes each row's index for the callback below.
        StatisticsVO statisticsVO1 = new StatisticsVO();
        statisticsVO1.setName("正常用眼");
        mData.add(statisticsVO1);
        StatisticsVO statisticsVO2 = new StatisticsVO();
        statisticsVO2.setName("过近用眼提醒");
        mData.add(statisticsVO2);
        StatisticsVO statisticsVO3 = new StatisticsVO();
        statisticsVO3.setName("斜视用眼提醒");
        mData.add(statisticsVO3);
        StatisticsVO statisticsVO4 = new StatisticsVO();
        statisticsVO4.setName("低头用眼提醒");
        mData.add(statisticsVO4);
        StatisticsVO statisticsVO5 = new StatisticsVO();
        statisticsVO5.setName("运动计步");
        mData.add(statisticsVO5);

        API.equipmentStatistics(context, new ResponseListener<JsonResponse<HomeStatisticsVO>>() {
            @Override
            public void onSuccess(JsonResponse<HomeStatisticsVO> response) {
                if (response.getData() != null) {
                    HomeStatisticsVO data = response.getData();
                    // Each metric's count, average and max go into the row at its fixed index: 0
                    // normal use, 1 too close, 2 askant, 3 lower header, 4 sport.
                    int normalUseEye = data.getNormalUseEye();
                    int avgUseEye = data.getAvgUseEye();
                    int maxUseEye = data.getMaxUseEye();
                    StatisticsVO statisticsVO = mData.get(0);
                    statisticsVO.setAverage(avgUseEye);
                    statisticsVO.setMax(maxUseEye);
                    statisticsVO.setCounts(normalUseEye);

                    int tooCloseUseEye = data.getTooCloseUseEye();
                    int avgTooCloseUseEye = data.getAvgTooCloseUseEye();
                    int maxTooCloseUseEye = data.getMaxTooCloseUseEye();
                    StatisticsVO statisticsVO2 = mData.get(1);
                    statisticsVO2.setAverage(avgTooCloseUseEye);
                    statisticsVO2.setMax(maxTooCloseUseEye);
                    statisticsVO2.setCounts(tooCloseUseEye);

                    int askantUseEye = data.getAskantUseEye();
                    int avgAskantUseEye = data.getAvgAskantUseEye();
                    int maxAskantUseEye = data.getMaxAskantUseEye();
                    StatisticsVO statisticsVO3 = mData.get(2);
                    statisticsVO3.setAverage(avgAskantUseEye);
                    statisticsVO3.setMax(maxAskantUseEye);
                    statisticsVO3.setCounts(askantUseEye);

                    int lowerHeaderUseEye = data.getLowerHeaderUseEye();
                    int avglowerHeaderUseEye = data.getAvglowerHeaderUseEye();
                    int maxlowerHeaderUseEye = data.getMaxlowerHeaderUseEye();
                    StatisticsVO statisticsVO4 = mData.get(3);
                    statisticsVO4.setAverage(avglowerHeaderUseEye);
                    statisticsVO4.setMax(maxlowerHeaderUseEye);
                    statisticsVO4.setCounts(lowerHeaderUseEye);

                    int sport = data.getSport();
                    int avgSport = data.getAvgSport();
                    int maxSport = data.getMaxSport();
                    StatisticsVO statisticsVO5 = mData.get(4);
                    statisticsVO5.setAverage(avgSport);
                    statisticsVO5.setMax(maxSport);
                    statisticsVO5.setCounts(sport);
                    // setData is reached in each of the three outcomes (data, no data, error), so
                    // the list is built once the request returns either way.
                    setData();
                } else {
                    setData();
                }
            }

            @Override
            public void onError(HError e) {
                setData();
            }
        });
    }

    private void setData() {
        // Builds a fresh layout manager and adapter on each call. The load listener ignores page
        // and pageSize and fills the adapter with the whole mData list every time it is asked.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new StatusAdapter(context, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLazyPagerListener(new LoadMoreRecyclerAdapter.OnLoadPagerListener() {
            @Override
            public void onLoad(int page, int pageSize) {
                adapter.fillLoadData(mData);
            }
        });
        adapter.resetAndLoad();
    }

    private void initEvent() {
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data area does no syncing itself; it only posts a LinkSuccessEvent of type
                // SYNCHRONIZATION_DATA for a subscriber to act on.
                EventBus.getDefault().post(new LinkSuccessEvent(LinkSuccessEvent.SYNCHRONIZATION_DATA));
            }
        });
        movement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MovementActivity.class);
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event != null) {
            if (event.getType() == BleEvent.BLE_SUCCESS) {
                status.setText("RUNNING");
            } else if (event.getType() == BleEvent.BLE_FAILED) {
                status.setText("NOT RUNNING");
            } else if (event.getType() == UploadImageEvent.UPLOAD_IMAGE) {
                String data = (String) event.getData();
                if (StringUtils.isNotEmpty(data)) {
                    GlideUtils.intoCircle(context, photo, data);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the clock runnable runs
     * on that thread and can touch views.
     */
    Handler timeHandler = new Handler();

    /**
     * Writes the current HH:mm:ss into the time view and re-posts itself for one second later.
     * This forms a loop that stops only when removeCallbacks runs; the null check covers a tick
     * that comes before the view is bound.
     */
    Runnable updateTimeThread = new Runnable() {
        public void run() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            Date date = new Date();
            String currentTime = simpleDateFormat.format(date);
            if (time != null) {
                time.setText(currentTime);
            }
            timeHandler.postDelayed(updateTimeThread, 1000);
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_status;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timeHandler.removeCallbacks(updateTimeThread);//the clock runs as long as the fragment
    }
}
