/*
 * Binds MonitorVO records to monitor rows in a RecyclerView. onCreateViewHolder inflates one row
 * layout, and MonitorDataHolder looks up its views once. onBindViewHolder fills the three hint
 * lines from the record. It then uses the record's type (1 to 5) to choose the title, target text,
 * image, background colour, unit, and a right or wrong icon. Each type compares the record's
 * number against its own threshold. Type 4 replaces the hint lines with fixed text and has no
 * threshold.
 */
package com.lordevan.app.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.vo.MonitorVO;

/**
 * 监测数据列表的适配器
 */
public class MonitorDataAdapter extends RecyclerViewBaseAdapter<MonitorDataAdapter.MonitorDataHolder, MonitorVO> {
	
	/**
	 * Data comes from the inherited dataList; this adapter adds no state of its own.
	 */
	public MonitorDataAdapter(Context context) {
		super(context);
	}
	
	@NonNull
	@Override
	public MonitorDataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.holder_monitor_data, parent, false);
		return new MonitorDataHolder(v);
	}
	
	@Override
	public void onBindViewHolder(MonitorDataHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// A null record leaves the row as it was last bound.
		if (holder == null || dataList.get(position) == null) return;
		MonitorVO vo = dataList.get(position);
		int type = vo.getType();
		int statistics = vo.getNumber();
		String hintString = vo.getJudge();
		String desc = vo.getResult();
		String project = vo.getProject();
		// Hint lines are filled from the record before the switch, so types that set their own
		// hint text override these.
		holder.hintText.setText(hintString);
		holder.hintText2.setText(desc);
		holder.hintText3.setText(project);
		switch (type) {
			case 1:
				holder.title.setText("户外活动时间");
				holder.des.setText("每天不低于2小时");
				holder.image.setImageResource(R.mipmap.monitoring1);
				holder.statistics.setText(statistics + "分钟");
				holder.hintContainer.setBackgroundColor(0xffB8D55F);
				// The target is two hours, 120 minutes, inclusive. For example, 119 shows wrong
				// and 120 shows right.
				if (statistics >= 120) {
					holder.status.setImageResource(R.mipmap.right);
				} else {
					holder.status.setImageResource(R.mipmap.wrong);
				}
				break;
			case 2:
				holder.image.setImageResource(R.mipmap.monitoring2);
				holder.title.setText("光照摄入量");
				holder.des.setText("每天不低于60000 lux");
				// The value is the percent of the 60000 lux target, so it passes at 100.
				holder.statistics.setText(statistics + "%");
				holder.hintContainer.setBackgroundColor(0xffF7A51F);
				// For example, 99 shows wrong and 100 shows right.
				if (statistics >= 100) {
					holder.status.setImageResource(R.mipmap.right);
				} else {
					holder.status.setImageResource(R.mipmap.wrong);
				}
				break;
			case 3:
				holder.image.setImageResource(R.mipmap.monitoring3);
				holder.title.setText("运动步数");
				holder.des.setText("每天不低于9000步");
				holder.statistics.setText(statistics + "步");
				holder.hintContainer.setBackgroundColor(0xff1FABFF);
				// Inclusive, so exactly 9000 steps shows right.
				if (statistics >= 9000) {
					holder.status.setImageResource(R.mipmap.right);
				} else {
					holder.status.setImageResource(R.mipmap.wrong);
				}
				break;
			case 4:
				holder.image.setImageResource(R.mipmap.monitoring4);
				holder.title.setText("坐姿距离");
				holder.des.setText("眼睛距书本33-40cm");
				// Type 4 has no pass mark; the status image goes back to the layout's blank one, so
				// a recycled holder drops the icon of its previous item.
				holder.status.setImageResource(R.color.line);
				holder.statistics.setText(statistics + "次");
				holder.hintContainer.setBackgroundColor(0xffF7A51F);
				// These fixed lines replace the record's judge, result and project text for this
				// type.
				holder.hintText.setText("光照不足，感光刺激不足。");
				holder.hintText2.setText("眼睛巩固发育不足，抗疲劳性降低。");
				holder.hintText3.setText("适量增加阳光照射时间量。");
				break;
			case 5:
				holder.image.setImageResource(R.mipmap.monitoring5);
				holder.title.setText("持续用眼时间");
				holder.des.setText("不超过45分钟");
				holder.statistics.setText(statistics + "分钟");
				holder.hintContainer.setBackgroundColor(0xff1FABFF);
				// Strictly below the 45-minute limit: 44 shows right, and 45 shows wrong.
				if (statistics < 45) {
					holder.status.setImageResource(R.mipmap.right);
				} else {
					holder.status.setImageResource(R.mipmap.wrong);
				}
				break;
			// An unknown type keeps the previous row's title, image, status and colour, and only
			// the hint lines are updated.
			default:
		}
	}
	
	/**
	 * Caches the row's views so each bind skips the view lookups.
	 */
	public static class MonitorDataHolder extends RecyclerView.ViewHolder {
		
		private ImageView image;
		private TextView title;
		private TextView des;
		private ImageView status;
		private TextView statistics;
		// 提示
		private LinearLayout hintContainer;
		private TextView hintText;
		private TextView hintText2;
		private TextView hintText3;
		
		public MonitorDataHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.iv_image);
			title = itemView.findViewById(R.id.tv_title);
			des = itemView.findViewById(R.id.tv_des);
			status = itemView.findViewById(R.id.iv_status);
			statistics = itemView.findViewById(R.id.tv_statistics);
			hintContainer = itemView.findViewById(R.id.hint);
			hintText = itemView.findViewById(R.id.tv_hint_text);
			hintText2 = itemView.findViewById(R.id.tv_hint_text2);
			hintText3 = itemView.findViewById(R.id.tv_hint_text3);
		}
	}
}
