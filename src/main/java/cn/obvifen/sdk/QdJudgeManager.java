/*
 * Fetches the channel switch state off the main thread and reports it back on the main thread.
 * Judge builds the request from ObvifenBaseInfo, sends it on a new thread, parses the reply into a
 * QdChannelSwitchResult and posts the callback to the main looper.
 */
package cn.obvifen.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道开关请求（api/channel_conf_switch.php, ac=getStatus）。回复 {"code":…, "openlog_flags":"1"|"0"}；
 * 回调在主线程，resultCode 为回复的 code，请求或解析失败时为 -1。
 */
public class QdJudgeManager {

	public static void Judge(final Context ctx, final String uid, final QdJudgeCallback cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String rsp = HttpReq.doJudgeRequest(ObvifenBaseInfo.getInstance().buildChannelSwitchParams(ctx, uid));
				final QdChannelSwitchResult result = new QdChannelSwitchResult();
				// Stays -1 when the reply is not JSON or has no integer code; the flags are read
				// after the code, so they then keep the default "0".
				int code = -1;
				try {
					JSONObject json = new JSONObject(rsp);
					code = json.getInt("code");
					result.openlog_flags = json.optString("openlog_flags", "0");
				} catch (JSONException e) {
					Log.e("QdJudgeManager", "bad switch reply: " + rsp);
				}
				// Copied into a final local so the posted Runnable can capture it.
				final int resultCode = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						cb.callback(resultCode, result);
					}
				});
			}
		}).start();
	}
}
