/*
 * Captures the system version and device type from ObvifenBaseInfo when the object is created,
 * beside the fixed system type "android", and writes them as keys a, b and c.
 */
package cn.obvifen.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求中的运行环境节 "DevRun"：a 系统类型, b 系统版本, c 机型。
 */
public class DevRun {

	private String systemType = "android";
	private String systemVersion = ObvifenBaseInfo.getInstance().getSystemVersion();
	private String deviceType = ObvifenBaseInfo.getInstance().getDevType();

	public JSONObject buildJson() {
		try {
			return new JSONObject().put("a", systemType).put("b", systemVersion).put("c", deviceType);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getShortName() {
		return "DevRun";
	}
}
