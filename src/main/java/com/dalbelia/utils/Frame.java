package com.dalbelia.utils;

import android.view.View;
import android.view.ViewGroup;

public class Frame {

	/**
	 * Sets the view's width and height in pixels, keeping the rest of its layout params.
	 */
	public static void measureViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}
}
