/*
 * Sends messages to the Android error log only while DEBUG is true; every overload drops a null
 * tag or message and ends in print_red(tag, msg), with TAG as the default tag.
 */
package cn.obvifen.sdk.common.utils;

import android.util.Log;

public class Logger {

	private static final String TAG = "obvifen_sdk";

	/**
	 * When false, every method here logs nothing.
	 */
	private static boolean DEBUG = true;

	/**
	 * 打印红色的错误
	 */

	public static void print_red(String tag, String msg) {
		if (tag == null || msg == null)
			return;
		if (DEBUG) {
			Log.e(tag, msg);
		}

	}

	public static void print_red(String msg) {
		if (msg == null)
			return;
		print_red(TAG, msg);
	}

	/**
	 * 类似于打印
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		if (msg == null)
			return;
		print_red(TAG, msg);
	}

	public static void e(String tag, String mess) {
		if (tag == null || mess == null) {
			return;
		}
		print_red(tag, mess);
	}

}
