package com.obvifen.service.utils;

import android.content.Context;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.NetworkImpl;

import java.util.Map;

/**
 * 客服模块的网络工具，与渠道 SDK 共用同一套实现
 */
public class QdHttpReq {
	/**
	 * Each method only delegates to the channel SDK utility, so both modules hash and send alike.
	 */
	public static String md5(String s) {
		return Md5.md5Digest(s);
	}

	public static boolean isNetworkConnected(Context ctx) {
		return NetworkImpl.isNetworkConnected(ctx);
	}

	/** 表单 POST，非 200 或网络错误时抛异常 */
	public static String doRequest(String url, Map<String, String> params) throws Exception {
		return GetDataImpl.doRequest(url, params);
	}
}
