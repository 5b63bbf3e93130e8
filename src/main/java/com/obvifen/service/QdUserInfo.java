package com.obvifen.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 客服模块的用户/游戏信息：gameid, platformid, ditchid, SdkVersion, key（由 QdServiceSdk.initCore 写入）
 */
class QdUserInfo {
	private static final Map<String, String> info = new HashMap<String, String>();

	static void input(String infoKey, String value) {
		info.put(infoKey, value == null ? "" : value);
	}

	static String output(String infoKey) {
		String value = info.get(infoKey);
		// input stores null as "" and absent keys read as "", so output never returns null.
		return value == null ? "" : value;
	}

	/** 把 infoKey 的值以 paramKey 放进请求参数，并返回该值 */
	static String output(Map<String, String> params, String paramKey, String infoKey) {
		String value = output(infoKey);
		params.put(paramKey, value);
		return value;
	}
}
