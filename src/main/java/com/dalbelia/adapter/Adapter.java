/*
 * List adapter base: the count, items and ids come straight from the list passed in, and getView
 * hands each row to the subclass's getAdapterViewAtPosition.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用方传入的列表（不复制），子类只需实现 getAdapterViewAtPosition。
 */
public abstract class Adapter extends BaseAdapter {

	protected Context context;
	/**
	 * Raw type, shared with the owner. Changes the owner makes appear once the list is redrawn,
	 * e.g. after notifyDataSetChanged, because the adapter reads this same list.
	 */
	protected List dataList;

	public Adapter(Context context, List dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getAdapterViewAtPosition(position, convertView, parent);
	}

	public abstract View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent);
}
