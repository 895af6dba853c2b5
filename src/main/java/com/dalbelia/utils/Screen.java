package com.dalbelia.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The display metrics. They come from the system resources, so no Context is needed and static
 * initialisers of view classes may use them.
 */
public class Screen {
	private static Screen instance;

	public int widthPixels;
	public int heightPixels;
	public float density;
	public float scaledDensity;

	private Screen() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		density = metrics.density;
		scaledDensity = metrics.scaledDensity;
	}

	public static synchronized Screen getInstance() {
		if (instance == null) {
			instance = new Screen();
		}
		return instance;
	}
}
