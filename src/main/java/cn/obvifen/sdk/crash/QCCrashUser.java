/*
 * Finds the crash file at the path shared with QCCrashHandler and uploads it with device fields
 * from ObvifenBaseInfo. init must run first so that context is set. ReportCrash returns at once
 * when no file exists.
 */
package cn.obvifen.sdk.crash;

import android.content.Context;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 上报上次运行留下的崩溃文件（multipart 上传到 HttpReq.reportUrl，字段 file），上传后删除。
 */
public class QCCrashUser {

	private static final QCCrashUser instance = new QCCrashUser();
	private Context context;

	public static QCCrashUser getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		context = ctx;
	}

	// 崩溃文件位置，QCCrashHandler 写、这里读
	static File crashFile(Context ctx) {
		return new File(CommMessage.GetSdcardRootPath(ctx) + "obvifen_crash.txt");
	}

	public void ReportCrash() {
		final File file = crashFile(context);
		if (!file.exists()) {
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		ObvifenBaseInfo.getInstance().addDeviceMess(params, context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommMessage.DoFilePostRequest(params, file, HttpReq.reportUrl,
						UUID.randomUUID().toString(), "file", file.getName());
				// Deleted after the call returns whatever the upload's outcome, since its result
				// is not checked.
				file.delete();
			}
		}).start();
	}
}
