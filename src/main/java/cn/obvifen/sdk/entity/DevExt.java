/*
 * Collects network type, MAC address and the oaid entry of the device identifier map at
 * construction, and writes them under the short keys a, b and c.
 */
package cn.obvifen.sdk.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求中的扩展设备信息节 "DevExt"：a 网络类型, b MAC, c oaid。
 */
public class DevExt {

	private String networkType, mac, oaid;

	public DevExt(Context ctx) {
		ObvifenBaseInfo info = ObvifenBaseInfo.getInstance();
		networkType = info.getNetworkType(ctx);
		mac = info.getLocalMacAddress(ctx);
		oaid = info.getMSAInfo(ctx).get("oaid");
	}

	public JSONObject buildJson() {
		try {
			// org.json drops a key whose value is null, so an absent oaid is left out of the
			// section.
			return new JSONObject().put("a", networkType).put("b", mac).put("c", oaid);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getShortName() {
		return "DevExt";
	}
}
