/*
 * Generic RecyclerView adapter base that keeps items in its own ArrayList and sends the matching
 * RecyclerView notification after each change. Subclasses implement onCreateViewHolder and call
 * super.onBindViewHolder, which attaches the stored click and long-click listeners to each item
 * view. Both listeners reuse AdapterView.OnItemClickListener, with a null parent and the position
 * captured when the row was bound.
 */
package com.lordevan.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewBaseAdapter<T extends RecyclerView.ViewHolder, E> extends RecyclerView.Adapter<T> {

    protected Context context;
    /**
     * Starts as an empty list, and subclasses read it directly while binding.
     */
    protected List<E> dataList = new ArrayList<>();

    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemClickListener longClickListener;

    public RecyclerViewBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final T holder, final int position) {
        // The position is captured when the row is bound, so it stays correct only because the
        // insert and remove methods below request a rebind of every shifted row.
        if (onItemClickListener != null && holder != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id argument is the item view's resource id, not an id taken from the
                    // data.
                    onItemClickListener.onItemClick(null, v, position, v.getId());
                }
            });
        }

        if (longClickListener != null && holder != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    longClickListener.onItemClick(null, v, position, v.getId());
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire for it.
                    return true;
                }
            });
        }
    }

    public void setDataAll(List<E> datas) {
        if (dataList == null) dataList = new ArrayList<>();
        // A null list is ignored and the current items stay; an empty list clears the adapter.
        if (datas != null) {
            datas = new ArrayList<>(datas);// the adapter's own list may be passed in
            dataList.clear();
            dataList.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<E> datas) {
        if (datas != null && dataList != null) {
            dataList.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void add(E data) {
        if (dataList != null) {
            dataList.add(data);
            notifyDataSetChanged();
        }
    }

    public void add(E data, int position) {
        if (dataList != null) {
            // The position must lie between 0 and the current size, or ArrayList throws. For
            // example, inserting at 1 into 3 items gives 4 items, so notifyItemInserted(1) is
            // followed by a range change of (1, 3), which rebinds rows 1 to 3 with their new
            // positions.
            dataList.add(position, data);
            this.notifyItemInserted(position);
            if (position != dataList.size()) {
                this.notifyItemRangeChanged(position, dataList.size() - position);
            }
        }
    }

    public void remove(E data) {
        if (dataList != null) {
            // indexOf matches by equals and only the first match is removed; an item that is not
            // found leaves the list unchanged.
            int position = dataList.indexOf(data);
            if (position < 0) {
                return;
            }
            dataList.remove(position);
            this.notifyItemRemoved(position);
            // Removing the last row needs no range rebind; for example, removing index 3 of 4
            // leaves size 3 and skips it, while removing index 1 rebinds the range (1, 2).
            if (position != dataList.size()) {
                this.notifyItemRangeChanged(position, dataList.size() - position);
            }
        }
    }

    public void remove(int position) {
        // Positions at or past the end are ignored; callers must pass a non-negative position.
        if (dataList != null && position < dataList.size()) {
            dataList.remove(position);
            this.notifyItemRemoved(position);
            if (position != dataList.size()) {
                this.notifyItemRangeChanged(position, dataList.size() - position);
            }
        }
    }

    public void clear() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    public List<E> getListData() {
        // Returns the live list itself, so changes made through it send no notifications until one
        // of the notifying methods runs.
        return dataList;
    }

    /**
     * Listeners are only attached in onBindViewHolder, so a new listener reaches only the rows
     * bound after this call.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLongClickListener(AdapterView.OnItemClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
