/*
 * Renders StatisticsVO entries as status rows inside a LoadMoreRecyclerView, through
 * LoadMoreRecyclerAdapter's onCreateViewHolders and onBindViewHolders hooks. Each row shows a
 * name, daily average, total count and maximum. The unit suffix depends on the exact position, and
 * a circle image is picked by position modulo 5.
 */
package com.lordevan.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.vo.StatisticsVO;
import com.lordevan.app.widget.LoadMoreRecyclerView;

public class StatusAdapter extends LoadMoreRecyclerAdapter<StatisticsVO>{

    public StatusAdapter(Context context, LoadMoreRecyclerView loadMoreRecyclerView) {
        // Passes null as the parent's third constructor argument.
        super(context, loadMoreRecyclerView, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_status, parent, false);
        return new StatusHolder(view);
    }

    @Override
    public void onBindViewHolders(RecyclerView.ViewHolder holder, int position) {
        // Only StatusHolder instances are bound here; any other holder type that reaches this
        // method is left untouched.
        if(holder instanceof StatusHolder) {
            if(position < 0 || position >= dataList.size()){
                return;
            }

            StatusHolder statusHolder = (StatusHolder) holder;

            StatisticsVO vo = dataList.get(position);
            int average = vo.getAverage();
            int max = vo.getMax();
            int counts = vo.getCounts();
            String name = vo.getName();

            // the fifth entry counts steps, the others count occurrences
            if(position == 4){
                statusHolder.name.setText(name);
                statusHolder.dayNumber.setText("日平均 " + average + "步");
                statusHolder.number.setText(counts + "步");
                statusHolder.tallestNumber.setText("最高 " + max + "步");
            }else{
                statusHolder.name.setText(name);
                statusHolder.dayNumber.setText("日平均 " + average + "次");
                statusHolder.number.setText(counts + "次");
                statusHolder.tallestNumber.setText("最高 " + max + "次");
            }

            // The image order runs opposite to the position: position 0 gets circle5 and position
            // 4 gets circle1. Later rows cycle, so position 7 gives 7 % 5 = 2 and gets circle3.
            switch (position % 5){
                case 0:
                    statusHolder.tag.setImageResource(R.mipmap.circle5);
                    break;
                case 1:
                    statusHolder.tag.setImageResource(R.mipmap.circle4);
                    break;
                case 2:
                    statusHolder.tag.setImageResource(R.mipmap.circle3);
                    break;
                case 3:
                    statusHolder.tag.setImageResource(R.mipmap.circle2);
                    break;
                case 4:
                    statusHolder.tag.setImageResource(R.mipmap.circle1);
                    break;
            }

        }
    }

    public static class StatusHolder extends RecyclerView.ViewHolder{
        private ImageView tag;
        private TextView name;
        private TextView number;
        private TextView dayNumber;
        private TextView tallestNumber;

        /**
         * Resolves the five row views once, so each bind only updates their contents.
         */
        public StatusHolder(View itemView) {
            super(itemView);
            tag = itemView.findViewById(R.id.iv_status_tag);
            name = itemView.findViewById(R.id.tv_status_info);
            number = itemView.findViewById(R.id.tv_status_number);
            dayNumber = itemView.findViewById(R.id.tv_day_number);
            tallestNumber = itemView.findViewById(R.id.tv_tallest_number);
        }
    }
}
