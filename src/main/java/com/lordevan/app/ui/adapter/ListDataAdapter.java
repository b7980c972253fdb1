/*
 * Base for ListView-style adapters backed by an in-memory list. Subclasses supply only getView.
 * They read dataSource and can inflate rows through inflate(). Each mutator changes dataSource and
 * then calls notifyDataSetChanged, so an attached list redraws after every add, remove, clear or
 * replace. setDataSource copies into the list the adapter already holds, so the list reference
 * stays the same.
 */
package com.lordevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {
	
	/**
	 * Starts empty rather than null. Subclasses and callers of getDataSource see this same list
	 * object.
	 */
	protected List<T>       dataSource = new ArrayList<>();
	protected Context       context;
	protected LayoutInflater mInflater;
	
	public ListDataAdapter(Context context) {
		super();
		this.context = context;
		// The inflater stays null when no context is given.
		if (this.context != null) mInflater = LayoutInflater.from(context);
	}
	
	public ListDataAdapter(Context context, List<T> dataSource) {
		super();
		this.context = context;
		if (dataSource != null) this.dataSource = dataSource;
		if (context != null) mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Row count is simply the list size. There are no extra header or footer rows.
		return (this.dataSource != null) ? this.dataSource.size() : 0;
	}
	
	@Override
	public T getItem(int position) {
		// A position past the end returns null instead of throwing. For example, with 3 items,
		// position 3 gives null.
		return (null != dataSource && dataSource.size() > position) ? dataSource.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids are not stable when rows are inserted or removed.
		return position;
	}
	
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
	
	
	/**
	 * set
	 *
	 * @param dataSource
	 */
	public void setDataSource(List<T> dataSource) {
		// This copies into the existing list instead of replacing it, so a list returned earlier
		// by getDataSource stays live. A null argument just empties it. The argument is copied
		// first, so the adapter's own list can be passed back in.
		if (dataSource != null) dataSource = new ArrayList<>(dataSource);
		this.dataSource.clear();
		if (dataSource != null) {
			this.dataSource.addAll(dataSource);
		}
		this.notifyDataSetChanged();
	}
	
	
	public List<T> getDataSource() {
		return dataSource;
	}
	
	
	/**
	 * Builds a list from the array in order and passes it to the list overload, which copies it
	 * again and notifies.
	 */
	public void setDataSource(T[] dataSource) {
		List<T> list = new ArrayList<T>(dataSource.length);
		for (T obj : dataSource) {
			list.add(obj);
		}
		this.setDataSource(list);
	}
	
	public void addAll(Collection<T> c) {
		if (c != null) {
			// Appends in collection order and notifies once for the whole batch. A null collection
			// does nothing.
			this.dataSource.addAll(c);
			this.notifyDataSetChanged();
		}
	}
	
	public void add(int index, T element) {
		this.dataSource.add(index, element);
		this.notifyDataSetChanged();
	}
	
	public void add(T element) {
		this.dataSource.add(element);
		this.notifyDataSetChanged();
	}
	
	
	public void remove(int index) {
		this.dataSource.remove(index);
		this.notifyDataSetChanged();
	}
	
	
	public Object getItemAtPosition(int position) {
		// Unlike getItem, this has no range check, so an out-of-range position throws from the
		// list.
		return this.dataSource.get(position);
	}
	
	public void clear() {
		this.dataSource.clear();
		this.notifyDataSetChanged();
	}
	
	public Context getmContext() {
		return context;
	}
	
	/**
	 * Inflates with no parent view, using the inflater created from the constructor's context.
	 */
	public View inflate(int resId) {
		return mInflater.inflate(resId, null);
	}
}
