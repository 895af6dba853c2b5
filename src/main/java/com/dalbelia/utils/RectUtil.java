/*
 * Keeps one shared instance, created on the first newInstance call and then reused.
 */
package com.dalbelia.utils;

public class RectUtil {

	public static RectUtil instance;
	
	
	public static RectUtil newInstance() {
		if(instance == null) {
			instance = new RectUtil();
		}
		return instance;
	}
}
