package com.dalbelia.utils;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

/**
 * View lookups that return the type the caller assigns to.
 */
public class ViewHolder {

	/**
	 * A child of a reused list row, cached in the row's tag so each id is looked up once per row.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T init(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T init(View parent, int id) {
		return (T) parent.findViewById(id);
	}
}
