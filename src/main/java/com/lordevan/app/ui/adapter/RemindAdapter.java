/*
 * Binds RemindDataVO rows into holder_remind. The base adapter holds the list and attaches click
 * listeners, and onBindViewHolder copies each row's date, status, count and time into the four
 * TextViews that RemindHolder caches.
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
import com.lordevan.app.api.vo.RemindDataVO;

public class RemindAdapter extends RecyclerViewBaseAdapter<RemindAdapter.RemindHolder, RemindDataVO>{

    public RemindAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RemindHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_remind, parent, false);
        return new RemindHolder(view);
    }

    @Override
    public void onBindViewHolder(RemindHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if(position < 0 || position >= dataList.size()) return;

        RemindDataVO vo = dataList.get(position);
        String date = vo.getDate();
        int number = vo.getNumber();
        String status = vo.getStatus();
        String time = vo.getTime();

        // Only type 1 rows show a date; other types set empty text explicitly, so a recycled
        // holder does not keep a previous row's date.
        if(vo.getType() == 1){
            holder.date.setText(date);
        }else{
            holder.date.setText("");
        }

        holder.status.setText(status);
        holder.number.setText(number + "次");

        // A count of zero or less shows a placeholder instead of the time; for example, a count of
        // 0 shows "--:--", while a count of 3 shows the row's time string.
        if(number <= 0){
            holder.time.setText("--:--");
        }else{
            holder.time.setText(time);
        }
    }

    public static class RemindHolder extends RecyclerView.ViewHolder{

        private TextView date;
        private TextView status;
        private TextView number;
        private TextView time;

        public RemindHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_remind_holder_day);
            status = itemView.findViewById(R.id.tv_remind_status);
            number = itemView.findViewById(R.id.tv_number);
            time = itemView.findViewById(R.id.tv_holder_time);
        }
    }
}
