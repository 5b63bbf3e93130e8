/*
 * Sends an SDK log record that ObvifenBaseInfo builds from the request, response and type, on a
 * fresh thread per call; the reply of the upload is not read.
 */
package cn.obvifen.sdk;

import android.content.Context;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

/**
 * SDK 接口日志上传（api/log.php, ac=send_sdk_log），在新线程发送，调用方可在主线程调用。
 */
public class QdUploadLogManager {

	public static void Upload(final Context ctx, final String requestParams, final String response, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpReq.doUploadLogRequest(ObvifenBaseInfo.getInstance()
						.buildUploadLogParams(ctx, requestParams, response, type));
			}
		}).start();
	}
}
