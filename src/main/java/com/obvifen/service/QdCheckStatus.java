/*
 * Fetches an on/off switch from a status URL with a signed request, retrying once after a delay,
 * and exposes the result through static flags. startChecking must run first, on a thread with a
 * Looper. It builds the parameters and the Handler, then posts a runnable that calls updateStatus.
 * updateStatus performs the request on a worker thread and reposts the runnable on failure.
 * isReady tells callers that a result or a final failure is in.
 */
package com.obvifen.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.obvifen.service.utils.QdHttpReq;
import com.obvifen.service.utils.QdMakeLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class QdCheckStatus {
	private static String TAG = QdCheckStatus.class.getSimpleName();

	private static Context mContext;
	private static final int TOT = 3;
	
	private static final String URL = QdUrlEnvSet.getStatusUrl();
	private static boolean isOn = false;
	private static boolean isReady = false;
	/**
	 * Attempts remaining: it starts at 2 and each attempt decrements it before requesting, so two
	 * requests are made before giving up.
	 */
	private static int count = TOT - 1;
	private static int interval = 1000;
	private static String ret = null;
	
	private static Handler handler = null;
	private static Runnable runnable = null;
	
	private static Map<String, String> msgParams = null;
	
	static boolean getReadyStatus() {
		return isReady;
	}
	
	static boolean getSwitchStatus() {
		return isOn;
	}
	
	static void setStatus(boolean switchOn) {
		isOn = switchOn;
		isReady = true;
	}
	
	static void startChecking(Context context) {
		QdMakeLog.d(TAG, "Webus Switch: start asking");
		mContext = context;
		msgParams=new HashMap<String, String>();
		String gameid = QdUserInfo.output(msgParams, "gameid", "gameid");
		String platform = QdUserInfo.output(msgParams, "pid", "platformid");
		String ditchid = QdUserInfo.output(msgParams, "ditchid", "ditchid");
		String key = QdUserInfo.output("key");
		QdUserInfo.output(msgParams, "sdkver", "SdkVersion");
		// The sign is the MD5 of gameid, pid, ditchid and key concatenated in that order; changing
		// the order changes the signature.
		msgParams.put("sign", QdHttpReq.md5(gameid + platform + ditchid + key));

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					updateStatus();
				} catch (Exception e) {
					e.printStackTrace();
					QdMakeLog.e(TAG, e.toString());
				}
			}
		};
		handler.postDelayed(runnable, 0);
	}
	
	static void updateStatus() {
		QdMakeLog.d(TAG, "Webus Switch: make request at time " + (TOT - count));
		// With no network it returns without retrying, so isReady stays false unless setStatus is
		// called.
		if (!QdHttpReq.isNetworkConnected(mContext)) {
			QdMakeLog.e(TAG, "Webus Switch: network error");
			return;
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) { 
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						count--;
						ret = QdHttpReq.doRequest(URL, msgParams);
						// no exception
						QdMakeLog.d(TAG, "get result: " + ret);
						// Only a status of "1" after trimming turns the switch on; a missing
						// status or a malformed body throws and goes to the retry path.
						isOn = new JSONObject(ret).getString("status").trim().equals("1");
						isReady = true;
						handler.sendMessage(new Message());
					} catch (Exception e) {
						QdMakeLog.e(TAG, e.toString());
						// retry
						if (count > 0) {
							QdMakeLog.d(TAG, "Webus Switch: previous request fail, retry at time " + (TOT - count));
							handler.postDelayed(runnable, interval);
						} else // end, do nothing on fail
							isReady = true;
					}
				}
			}).start();
	}
}
