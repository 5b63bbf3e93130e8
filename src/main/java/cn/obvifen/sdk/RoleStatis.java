/*
 * Reports a role event, such as role creation, level-up or payment, to the server. sendStatis
 * merges base game and user fields with server and role fields from the Bundle, and signs them
 * when a login key is set. It then sends them on a new background thread and uploads the request
 * and reply to the log service when logging is on.
 */
package cn.obvifen.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

import java.util.HashMap;
import java.util.Map;

public class RoleStatis {
	public static String AC_CREATE_ROLE = "create_role";
	public static String AC_ROLE_LEVEL_UP = "role_level_up";
	public static String AC_USER_PAY = "user_pay";

	public static String PAY_COUNT = "count";
	/**
	 * Holds only the most recently started sender thread; each call replaces it without waiting
	 * for the previous one.
	 */
	private static Thread thread = null;
	public static void sendStatis(Context mContext,Bundle bundle,String action) {
		//获得游戏基础参数
		Map<String, String> roleParams = ObvifenBaseInfo.getInstance().buildRoleStatisParams(mContext);
		//角色统计的特殊参数
		final Map<String, String> Info = new HashMap<String, String>();
		Info.put("ac", action);
		Info.put("game_id", roleParams.get("game_id"));
		Info.put("channel_id", roleParams.get("channel_id"));
		Info.put("userName", roleParams.get("userName"));
		Info.put("userId", roleParams.get("userId"));
		Info.put("severId", bundle.getString(QdSdkManager.SEVER_ID));
		Info.put("severName", bundle.getString(QdSdkManager.SEVER_NAME));
		Info.put("roleId", bundle.getString(QdSdkManager.ROLE_ID));
		Info.put("roleName", bundle.getString(QdSdkManager.ROLE_NAME));
		Info.put("roleLevel", bundle.getString(QdSdkManager.ROLE_LEVEL));
		// Only payments add a millisecond timestamp and the count string read from the Bundle
		// under the key count.
		if(AC_USER_PAY != null && AC_USER_PAY.equals(action)){
			Info.put("time", ""+System.currentTimeMillis());
			Info.put("count", bundle.getString(PAY_COUNT));
		}
		// The ticket is computed over every field put so far, so a field added after this point
		// would not be covered by the signature.
		if(ObvifenBaseInfo.login_key != null && !"".equals(ObvifenBaseInfo.login_key)){
			String keysign = Md5.buildSign(Info, ObvifenBaseInfo.login_key);
			Info.put("ticket", keysign);
		}
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String rst = HttpReq.doRoleStatisRequest(Info);
				if (rst == null) rst = "";
				Logger.e("doRoleStatisRequest", rst);
				// This check runs on the sender thread after the request returns, so the log
				// upload always follows the server reply.
				if(QdSdkManager.open_log.equals("1")){
					QdUploadLogManager.Upload(mContext, Info.toString(), rst, action);
				}
				if(rst != null && !rst.equals("")){
					
				}
			}
		});
		thread.start();
	}
}
