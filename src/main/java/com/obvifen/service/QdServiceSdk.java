package com.obvifen.service;

import android.content.Context;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;

import com.obvifen.commonsdk.configure.QdConfigReader;
import com.obvifen.service.utils.QdMakeLog;

/**
 * 客服(webus)入口：initCore 记下游戏信息并查询客服开关，startChatPage 在开关打开时打开客服聊天页
 */
public class QdServiceSdk {
	private static final String TAG = QdServiceSdk.class.getSimpleName();

	/** 须在有 Looper 的线程（主线程）调用，QdCheckStatus 的 Handler 绑定在调用线程上 */
	public void initCore(Context ctx, String gameId, String channelId) {
		QdUserInfo.input("gameid", gameId);
		QdUserInfo.input("ditchid", channelId);
		QdUserInfo.input("platformid", new QdConfigReader(ctx, "").get("qdCommonSdkDitchInfo", "platform"));
		QdUserInfo.input("SdkVersion", ObvifenBaseInfo.getInstance().getSdkVersion(ctx));
		// The key is copied now, so a later change to login_key is not seen by the service module.
		QdUserInfo.input("key", ObvifenBaseInfo.login_key);
		// The application context is passed so the checker does not hold on to the calling
		// Activity.
		QdCheckStatus.startChecking(ctx.getApplicationContext());
	}

	public void startChatPage(Context ctx) {
		// 开关未查到（未 initCore、无网络或仍在请求中）或关闭时不打开
		if (!QdCheckStatus.getReadyStatus() || !QdCheckStatus.getSwitchStatus()) {
			QdMakeLog.e(TAG, "Webus: chat page closed, ready=" + QdCheckStatus.getReadyStatus() + " on=" + QdCheckStatus.getSwitchStatus());
			return;
		}
		QdChatActivity.start(ctx);
	}
}
