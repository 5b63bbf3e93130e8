package cn.obvifen.sdk.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求中的设备基础信息节 "DevBase"：a 游戏ID, b 渠道ID, c SDK版本, d 包名, e client_uid, f imei。
 */
public class DevBase {

	/**
	 * 界面显示开关：LOGO 为 0 时隐藏客服页版权栏并按 LOGO_BAR（1 显示 / 0 隐藏）处理登录页的 logo 栏。
	 */
	public static class DevEnv {
		/**
		 * Plain static ints read wherever the screens are built. Both default to 0.
		 */
		public static int LOGO = 0;
		public static int LOGO_BAR = 0;
	}

	private String gameId, channelId, sdkVersion, packageName, clientUid, imei;

	public DevBase(Context ctx) {
		ObvifenBaseInfo info = ObvifenBaseInfo.getInstance();
		gameId = info.getGameId();
		channelId = info.getChannelId();
		sdkVersion = info.getSdkVersion(ctx);
		packageName = ctx.getPackageName();
		clientUid = info.getDeviceId(ctx);
		imei = info.getIMEI(ctx);
	}

	public JSONObject buildJson() {
		try {
			// Values are captured at construction, so later changes need a new DevBase.
			return new JSONObject().put("a", gameId).put("b", channelId).put("c", sdkVersion)
					.put("d", packageName).put("e", clientUid).put("f", imei);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getShortName() {
		return "DevBase";
	}
}
