/*
 * Shows one weekday bar per MovementVO row: the row's position modulo 7 picks which weekday count
 * is read from that row's object. That count appears as a weekday label, a number and a
 * RectangleView bar scaled against the row's total. The base adapter owns dataList and attaches
 * click listeners. This class inflates holder_monitor, and MonitorHolder caches the three views so
 * binding only sets text and bar values.
 */
package com.lordevan.app.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.vo.MovementVO;
import com.lordevan.app.widget.RectangleView;

public class MovementAdapter extends RecyclerViewBaseAdapter<MovementAdapter.MonitorHolder, MovementVO>{

    public MovementAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public MonitorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent so the layout params from the XML root apply,
        // but it is not attached, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.holder_monitor, parent, false);
        return new MonitorHolder(view);
    }

    @Override
    public void onBindViewHolder(MonitorHolder holder, int position) {
        // The base call comes first so the click listeners are attached even when the position
        // guard below returns early.
        super.onBindViewHolder(holder, position);

        // A position outside dataList returns without binding, and the recycled holder keeps
        // whatever it showed before.
        if(position < 0 || position >= dataList.size()){
            return;
        }

        MovementVO movementVO = dataList.get(position);
        // The row total is passed to every bar together with that day's value, so each bar is
        // drawn against the same per-row scale.
        int total = movementVO.getTotal();

        int value;

        // The weekday comes from the position, not from the data; for example, position 9 gives 9
        // % 7 = 2, so the tenth object's Tuesday count is shown. Adapter positions are
        // non-negative, so one of the seven cases always matches.
        switch (position % 7){
            case 0:
                value = movementVO.getSunday();
                holder.day.setText("星期天");
                // Concatenating with "" turns the count into a String; setText(int) would treat
                // the number as a string resource id.
                holder.number.setText(value + "");
                holder.rectangleView.setRectangleColor(-1134773);
                holder.rectangleView.setRectangleLength(total, value, 0);
                break;
            case 1:
                value = movementVO.getMonday();
                holder.day.setText("星期一");
                holder.number.setText(value + "");
                holder.rectangleView.setRectangleColor(-1216159);
                holder.rectangleView.setRectangleLength(total, value, 0);
                break;
            case 2:
                value = movementVO.getTuesday();
                holder.day.setText("星期二");
                holder.number.setText(value + "");
                holder.rectangleView.setRectangleColor(-7815081);
                holder.rectangleView.setRectangleLength(total, value, 0);
                break;
            case 3:
                value = movementVO.getWednesday();
                holder.day.setText("星期三");
                holder.number.setText(value + "");
                holder.rectangleView.setRectangleColor(-12017444);
                holder.rectangleView.setRectangleLength(total, value, 0);
                break;
            case 4:
                value = movementVO.getThursday();
                holder.day.setText("星期四");
                holder.number.setText(value + "");
                holder.rectangleView.setRectangleColor(-6850648);
                holder.rectangleView.setRectangleLength(total, value, 0);
                break;
            case 5:
                value = movementVO.getFriday();
                holder.day.setText("星期五");
                holder.number.setText(value + "");
                holder.rectangleView.setRectangleColor(-11244935);
                holder.rectangleView.setRectangleLength(total, value, 0);
                break;
            case 6:
                value = movementVO.getSaturday();
                holder.day.setText("星期六");
                holder.number.setText(value + "");
                holder.rectangleView.setRectangleColor(-11244935);
                holder.rectangleView.setRectangleLength(total, value, 0);
                break;
        }
    }

    /**
     * Looks up the label, count and bar views once per inflated item, so rebinding a recycled
     * holder needs no findViewById calls.
     */
    public static class MonitorHolder extends RecyclerView.ViewHolder{

        private TextView number;
        private RectangleView rectangleView;
        private TextView day;

        public MonitorHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.tv_holder_day);
            rectangleView = itemView.findViewById(R.id.rectangleView);
            number = itemView.findViewById(R.id.tv_holder_number);
        }
    }
}
