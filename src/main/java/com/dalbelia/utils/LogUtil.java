package com.dalbelia.utils;

/**
 * Logging entry points; all methods currently discard their messages.
 */

public class LogUtil {

	private static final String TAG = "######### LogUtil #########";

	/**
	 * Empty body: callers still build their message strings, but nothing is written anywhere.
	 */
	public static void i(String TAG, String msg) {
	}

	public static void i(String msg) {
	}

	public static void d(String TAG, String msg) {
	}

	public static void d(String msg) {
	}

	public static void e(String TAG, String msg) {
	}

	public static void e(String msg) {
	}
}
