/*
 * Shows a live clock, today's date and this month's movement totals. After binding views, initData
 * writes the date and an initial time and starts updateTimeThread, which rewrites the time as
 * HH:mm:ss every second through timeHandler. It also requests API.equipmentMovementRecord for the
 * current year and month. onDestroy removes the pending runnable, which ends the loop.
 */
package com.lordevan.app.ui.fragment;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.vo.MovementVO;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.ui.adapter.MovementAdapter;
import com.lordevan.app.util.BluDataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MovementFragment extends BaseFragment {
	
	private TextView time;
	private TextView mileage;
	private TextView date;
	private TextView monthView;
	private TextView weekView;
	private RecyclerView recyclerView;
	private MovementAdapter adapter;
	private List<MovementVO> mData = new ArrayList<>();
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so posted
	 * runnables run on that thread.
	 */
	Handler timeHandler = new Handler();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_monitor;
    }
    
    /**
     * Reposts itself 1000 ms ahead on every run, so once started it repeats until removeCallbacks
     * in onDestroy. The null check skips the update if time has not been bound.
     */
    Runnable updateTimeThread = new Runnable() {
        @Override
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = sdf.format(curDate);

            if (time != null) {
                time.setText(str);
            }

            timeHandler.postDelayed(updateTimeThread, 1000);
        }
    };

    @Override
    public void onInflateView(View view) {
        time = (TextView) view.findViewById(R.id.tv_monitor_time);
        date = (TextView) view.findViewById(R.id.tv_monitor_date);
        mileage = (TextView) view.findViewById(R.id.tv_monitor_mileage);
        monthView = (TextView) view.findViewById(R.id.tv_monitor_month);
        weekView = (TextView) view.findViewById(R.id.tv_monitor_week);
        recyclerView = (RecyclerView) view.findViewById(R.id.rl_monitor_recyclerView);
        initData();
        initEvent();
    }

	private void initData() {
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String week = BluDataUtils.getWeek(dayOfWeek);
		
		// Calendar.MONTH is zero-based, hence month + 1; BluDataUtils.getWeek turns the
		// DAY_OF_WEEK value into the weekday text.
		date.setText(year + "年" + (month + 1) + "月" + day + "日 " + week);
		// These fields are not zero-padded, so 09:05:03 shows as 9:5:3 until the first runnable
		// run, a second later, replaces it with HH:mm:ss.
		time.setText(hour + ":" + minute + ":" + second);
		
		timeHandler.postDelayed(updateTimeThread, 1000);
		
		// Only the year and month are sent; the reply fills the month, week and total views as
		// plain numbers.
		API.equipmentMovementRecord(context, year, month + 1, new ResponseListener<JsonResponse<MovementVO>>() {
			@Override
			public void onSuccess(JsonResponse<MovementVO> response) {
				if (response.getData() != null) {
					MovementVO vo = response.getData();
					int week = vo.getWeek();
					int month = vo.getMonth();
					int total = vo.getTotal();
					monthView.setText(month + "");
					weekView.setText(week + "");
					mileage.setText(total + "");
					// The list receives the same MovementVO reference seven times, giving seven
					// adapter rows backed by one object.
					mData.add(vo);
					mData.add(vo);
					mData.add(vo);
					mData.add(vo);
					mData.add(vo);
					mData.add(vo);
					mData.add(vo);
					recyclerView.setLayoutManager(new LinearLayoutManager(context));
					adapter = new MovementAdapter(context);
					recyclerView.setAdapter(adapter);
					adapter.setDataAll(mData);
				}
			}

			@Override
			public void onError(HError e) {
				super.onError(e);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timeHandler.removeCallbacks(updateTimeThread);//the clock runs as long as the fragment
	}

	private void initEvent() {
		
	}
	
}
