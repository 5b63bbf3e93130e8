/*
 * Keeps one process-wide session JSON in a static field: parseJson replaces it, buildJson and
 * getLastSessionAsJson return it, and clear drops it so later requests carry none.
 */
package cn.obvifen.sdk.entity;

import android.content.Context;

import org.json.JSONObject;

/**
 * 服务器下发的会话节 "Session"：JsonUtil.parseJSonObject 解析回复时保存最近一次的会话，之后的请求原样带回。
 */
public class Session implements JsonParseInterface {

	private static JSONObject lastSession;

	public static JSONObject getLastSessionAsJson() {
		return lastSession;
	}

	// 清除登录会话
	public static void clear(Context ctx) {
		lastSession = null;
	}

	@Override
	public JSONObject buildJson() {
		return lastSession;
	}

	@Override
	public void parseJson(JSONObject json) {
		lastSession = json;
	}

	@Override
	public String getShortName() {
		return "Session";
	}
}
