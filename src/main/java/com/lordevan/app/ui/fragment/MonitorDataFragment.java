/*
 * Loads today's monitoring report and shows it as five list rows, one per measured item. initData
 * requests API.equipmentReprotInfo for the current date. On a non-null reply, getData splits the
 * single MonitoringRecordVO into five MonitorVO rows of types 1 to 5, which go to a new
 * MonitorDataAdapter. emptyView shows loading during the request, hides when data arrives, and
 * switches to the empty state on null data or an error.
 */
package com.lordevan.app.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.vo.MonitorVO;
import com.lordevan.app.api.vo.MonitoringRecordVO;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.ui.adapter.MonitorDataAdapter;
import com.lordevan.app.widget.EmptyView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonitorDataFragment extends BaseFragment {
	
	private EmptyView emptyView;
	private RecyclerView recyclerView;
	private MonitorDataAdapter adapter;
	/**
	 * Rebuilt on each successful reply and cleared first, so rows never pile up across replies.
	 */
	private List<MonitorVO> mData = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_monitor_data;
    }

    @Override
    public void onInflateView(View view) {
    	emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rl_monitor_recyclerView);
        // Set before the request starts, so the loading state covers the whole call.
        emptyView.setLoadingStatus();
    	initData();
    }
    
    private void initData() {
    	Calendar calendar = Calendar.getInstance();
    	int year = calendar.get(Calendar.YEAR);
    	int month = calendar.get(Calendar.MONTH);
    	int date = calendar.get(Calendar.DAY_OF_MONTH);
    	// Calendar.MONTH counts from 0, so the +1 sends the calendar month: in March get returns 2
    	// and 3 is sent.
    	API.equipmentReprotInfo(context, year, month + 1, date , new ResponseListener<JsonResponse<MonitoringRecordVO>>() {
			@Override
			public void onSuccess(JsonResponse<MonitoringRecordVO> response) {
				mData.clear();
				if (response.getData() != null) {
					emptyView.hide();
					MonitoringRecordVO vo = response.getData();
					mData.add(getData(vo, 1));
					mData.add(getData(vo, 2));
					mData.add(getData(vo, 3));
					mData.add(getData(vo, 4));
					mData.add(getData(vo, 5));
					// The layout manager and adapter are created anew on every successful reply
					// rather than once at inflation.
					recyclerView.setLayoutManager(new LinearLayoutManager(context));
					adapter = new MonitorDataAdapter(context);
					recyclerView.setAdapter(adapter);
					adapter.setDataAll(mData);
				} else {
					emptyView.setEmptyStatus();
				}
			}
			
			@Override
			public void onError(HError e) {
				super.onError(e);
				emptyView.setEmptyStatus();
			}
		});
    }

    /**
     * Copies the id, user number and date from the record into a new row, then fills number,
     * judge, project and result from the getters matching the given type. A type outside 1 to 5
     * matches no case, so the returned row has only these shared fields and the type set.
     */
    private MonitorVO getData(MonitoringRecordVO vo, int type) {
    	String id = vo.getID();
    	int userNo = vo.getUserNo();
    	int year = vo.getYear();
    	int month = vo.getMonth();
    	int day = vo.getDay();
    	MonitorVO monitorVO = new MonitorVO();
    	monitorVO.setType(type);
    	monitorVO.setID(id);
    	monitorVO.setUserNo(userNo);
    	monitorVO.setYear(year);
    	monitorVO.setMonth(month);
    	monitorVO.setDay(day);
    	int number;
    	String judege;
    	String project;
    	String result;
    	// 1 natural light, 2 continuous eye use, 3 steps, 4 eye position, 5 eye time
    	switch (type) {
    	case 1:
    		number = vo.getNaturalLight();
    		judege = vo.getNaturalLightJudge();
    		project = vo.getNaturalLightProject();
    		result = vo.getNaturalLightResult();
    		monitorVO.setNumber(number);
    		monitorVO.setJudge(judege);
    		monitorVO.setProject(project);
    		monitorVO.setResult(result);
    		break;
    	case 2:
    		number = vo.getContinuousUseEye();
    		judege = vo.getContinuousUseEyeJudege();
    		project = vo.getContinuousUseEyeProject();
    		result = vo.getContinuousUseEyeResult();
    		monitorVO.setNumber(number);
    		monitorVO.setJudge(judege);
    		monitorVO.setProject(project);
    		monitorVO.setResult(result);
    		break;
    	case 3:
    		number = vo.getStepNumber();
    		judege = vo.getStepNumberJudege();
    		project = vo.getStepNumberProject();
    		result = vo.getStepNumberResult();
    		monitorVO.setNumber(number);
    		monitorVO.setJudge(judege);
    		monitorVO.setProject(project);
    		monitorVO.setResult(result);
    		break;
    	case 4:
    		number = vo.getUseEyePosition();
    		judege = vo.getUseEyePositionJudege();
    		project = vo.getUseEyePositionProject();
    		result = vo.getUseEyePositionResult();
    		monitorVO.setNumber(number);
    		monitorVO.setJudge(judege);
    		monitorVO.setProject(project);
    		monitorVO.setResult(result);
    		break;
    	case 5:
    		number = vo.getEyeTime();
    		judege = vo.getEyeTimeJudege();
    		project = vo.getEyeTimeProject();
    		result = vo.getEyeTimeResult();
    		monitorVO.setNumber(number);
    		monitorVO.setJudge(judege);
    		monitorVO.setProject(project);
    		monitorVO.setResult(result);
    		break;
    	}
    	return monitorVO;
    }

}
