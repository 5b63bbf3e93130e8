package com.obvifen.service.utils;

import android.util.Log;

import cn.obvifen.sdk.common.utils.Logger;

/**
 * d goes straight to android Log, while e goes through the SDK Logger.
 */
public class QdMakeLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Logger.e(tag, msg);
	}
}
