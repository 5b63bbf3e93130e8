/*
 * Sends the SDK's account, payment, phone, real-name, statistics and configuration requests to
 * fixed endpoints, mostly under one base host, through GetDataImpl. Most request methods follow
 * one template. They return an empty string for a null parameter map and start a log map holding
 * the url and input. They call GetDataImpl.doRequest, pass the raw reply to checkJson, add the
 * result and write it to QdJvLog and usually to the QCCrashLogPrint crash log. On exception they
 * log the error and return whatever reply was already assigned. The only shared state is the
 * static URL fields. postGDT and doStatistics build parameters on the caller's thread, then run
 * the request on a new thread and only log the reply.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.crash.QCCrashLogPrint;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.log.QdJvLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReq {
	/**
	 * Base host joined with a path to form almost every endpoint below; changing it moves all of
	 * them at once. reportUrl and bbsurl name other hosts and do not follow it.
	 */
	public final static String iphost = "http://sdk.user.gamehub.example/";

	/**
	 * Target of the background post in postGDT. It has the same path as LoginHeardUrl and as the
	 * URL built in doUploadLogRequest, so all three reach one endpoint.
	 */
	private final static String postgdt = iphost + "api/log.php";

	public final static String LoginHeardUrl = iphost + "api/log.php";
	public static final String ClientSwitchUrl = iphost + "api/client_ini_switch.php";
	// 获取bbs地址
	public static String bbsurl = "http://bbs.test.gamehub.example?index.php&m=wap&c=Login&a=apirun";

	// 一键注册接口
	public final static String onekeyregister = iphost + "api/register.php";
	/**
	 * Same path that dogetRegisterW builds inline rather than reading this field, so an endpoint
	 * change has to be made in both places.
	 */
	public final static String requestBBregisterR = iphost + "api/check_device.php";
	public final static String logoandregisterurl = iphost + "api/get_game_config.php";
	// 公告地址
	public static final String reTipMessUrl = iphost + "api/client_notice.php";
	// 支付列表渠道接口
	public static final String rePaylist = iphost + "api/android_pay_channel.php";
	// 忘记密码接口
	public static final String forgetpassword = iphost + "api/phone_api.php";
	// 退出界面浮窗
	public static final String quitview = iphost + "api/check_floatwin_logout_interface.php";
	public static final String floatstatusurl = iphost + "api/check_floatwin_status.php";
	// 检查浮窗红点
	public static final String floatredpointintervalurl = iphost + "api/check_floatwin_red.php";
	// 检查浮窗下载地址
	public static final String floatdownloadurl = iphost + "api/check_floatwin_game.php";
	// 浮窗地址
	public static final String floaturl = iphost + "floatwin/index.php";
	// 竖屏的浮窗地址
	public static final String floaturlVertical = iphost + "floatwin/index_vertical.php";
	/**
	 * Uses its own host instead of iphost, so changing iphost does not move this endpoint.
	 */
	public final static String reportUrl = "http://log.engine.gamehub.example/report_gamehubsdk.php";

	/**
	 * ads激活接口
	 */
	public static String doAdsActivateRequest(final Map<String, String> paramsMap) {
		// Returned unchanged when the map is null or when GetDataImpl throws before assigning, so
		// callers get an empty string on those paths.
		String str = "";
		if (paramsMap == null) {
			QdJvLog.info("doAdsActivateRequest", "str is null");
			return str;
		}

		String url = HttpReq.iphost+"ads/activate.php";
		// The log map gathers url, input, result and any exception, so one log line describes the
		// whole exchange.
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());

		try{
			// Unlike most methods here, the reply skips checkJson, and success is logged only to
			// QdJvLog, not to the crash log.
			str = GetDataImpl.doRequest(url, paramsMap);

			map.put("result", str);
			QdJvLog.info("doAdsActivateRequest", map.toString());
		}catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doAdsActivateRequest", map.toString());
		}
		return str;
	}

	/**
	 * Fetches GDT configuration. On success the reply is format-checked and logged only through
	 * printCrux; on failure only the stack trace is printed.
	 */
	public static String doGDTRequest(final Map<String, String> paramsMap) {
		String str = "";
		if (paramsMap == null) {

			QdJvLog.info("doRequest", "str is null");
			return str;
		}

		String url = iphost + "api/get_gdt_conf.php";
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());

		try {

			str = GetDataImpl.doRequest(url, paramsMap);

			// [校验接口返回数据格式

			checkJson(str);
			// 日志支持
			map.put("result", str);

			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
		}
		return str;
	}

	/**
	 * Builds GDT parameters on the caller's thread, then posts them to postgdt from a new thread
	 * through doRequestTimeout with a timeout of 10. The method returns before the request ends,
	 * and the reply goes only to logcat.
	 */
	public static void postGDT(final Context mContext, String type, JSONObject data) {
		Map<String, String> reg = new HashMap<String, String>();
		try {
			reg = ObvifenBaseInfo.getInstance().postGDTParams(mContext,
					type,data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A final copy is needed because reg is reassigned inside the try, and the anonymous
		// Runnable may only capture final or effectively final locals.
		final Map<String, String> finalReg = reg;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String returndata = doRequestTimeout(postgdt, finalReg, 10);
				Log.e("postgdt", "postgdt:"+returndata);
				try {
					// An empty or non-JSON reply, such as the "" returned after a failed request,
					// throws JSONException here. A missing code or msg_en field also throws. The
					// catch below absorbs all of these.
					JSONObject json = new JSONObject(returndata);
					// 判断请求状态
					if (json.getInt("code") == 1000) {
						String msgEn = json.getString("msg_en");
						Log.e("qdazzlegdt", "msg=" + msgEn);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 用户中心接口
	public static String doRequest(final Map<String, String> paramsMap) {
		String str = "";
		if (paramsMap == null) {

			QdJvLog.info("doRequest", "str is null");
			return str;
		}

		String url = iphost + "api/user_center.php";
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());

		try {

			// Blocking call. checkJson below only logs a parse error and does not throw
			// JSONException, so a non-JSON reply still reaches the caller as is.
			str = GetDataImpl.doRequest(url, paramsMap);

			// [校验接口返回数据格式
			checkJson(str);
			// 日志支持
			map.put("result", str);

			// Success is written to QdJvLog and to the crash log; the catch path writes only to
			// QdJvLog.
			QdJvLog.info("doRequest", map.toString());
			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doRequest", map.toString());
		}
		return str;
	}

	// 一键注册接口
	public static String OneKeyRegisterRequest(final Map<String, String> paramsMap) {
		String str = "";
		if (paramsMap == null) {

			QdJvLog.info("doRequest", "str is null");
			return str;
		}

		// Reads the onekeyregister field, so reassigning that constant's value changes this
		// request's target.
		String url = onekeyregister;
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());

		try {
			str = GetDataImpl.doRequest(url, paramsMap);
			// [校验接口返回数据格式
			checkJson(str);

			map.put("result", str);
			// Logged under the "doRequest" tag, the same tag as the user-center call, so the url
			// entry in the map is what tells the two apart.
			QdJvLog.info("doRequest", map.toString());
			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doRequest", map.toString());
		}
		return str;
	}

	// 查询手机绑定
	public static String SelectSRequestBind(final Map<String, String> paramsMap) {
		String str = "";
		if (paramsMap == null) {

			QdJvLog.info("SelectSRequsetBind", "str is null");
			return str;
		}

		// Asks whether a phone is bound. The null-input message and the success and error tags
		// below reuse names from other methods, so the logged url identifies the endpoint.
		String url = iphost + "api/check_bind_phone.php";
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());
		try {

			str = GetDataImpl.doRequest(url, paramsMap);

			// [校验接口返回数据格式

			checkJson(str);
			map.put("result", str);
			QdJvLog.info("doRequest", map.toString());
			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doRequest", map.toString());
		}
		return str;
	}

	// 渠道配置开关
	public static String SwitchPayRequest(final Map<String, String> paramsMap) {
		String str = "";
		if (paramsMap == null) {

			QdJvLog.info("SelectSRequsetBind", "str is null");
			return str;
		}

		// Same endpoint as doJudgeRequest; the two differ only in log tags and in the extra Log.e
		// of the URL there.
		String url = iphost + "api/channel_conf_switch.php";
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());
		try {

			str = GetDataImpl.doRequest(url, paramsMap);
			// [校验接口返回数据格式
			checkJson(str);
			map.put("result", str);
			QdJvLog.info("doRequest", map.toString());
			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doRequest", map.toString());
		}
		return str;
	}

	/**
	 * Device check against check_device.php. Before sending, it also prints every parameter key
	 * and value through Logger.e, apart from the QdJvLog entry.
	 */
	public static String dogetRegisterW(final Map<String, String> paramsMap) {
		String str = "";
		if (paramsMap == null) {

			QdJvLog.info("dogetRegisterW", "str is null");
			return str;
		}

		String url = iphost + "api/check_device.php";

		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());

		// Appends one "[ key : value ],  " block per entry, in the map's iteration order. A map
		// holding only uid=7 yields a single block for uid and 7, followed by the trailing
		// separator.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			sb.append("[ " + entry.getKey() + " :　" + entry.getValue() + " ],  ");
		}
		Logger.e(sb.toString());

		try {

			str = GetDataImpl.doRequest(url, paramsMap);
			// [校验接口返回数据格式

			checkJson(str);
			map.put("result", str);
			QdJvLog.info("dogetRegisterW", map.toString());
			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("dogetRegisterW", map.toString());
		}
		return str;
	}

	// 带参数统一请求接口
	public static String doRequestTimeout(String url, final Map<String, String> paramsMap, int timeout) {
		// Generic variant: the caller supplies the full URL, and the timeout is passed to
		// GetDataImpl.doRequestWithtime, which defines its unit. postGDT calls it with postgdt and
		// 10.
		String str = "";
		if (paramsMap == null) {

			QdJvLog.info("SelectSRequsetBind", "str is null");
			return str;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			sb.append("[ " + entry.getKey() + " :　" + entry.getValue() + " ],  ");
		}
		// Keys and values go to Logger.e here and again to QdJvLog through the "in" entry, so each
		// parameter appears in both logs.
		Logger.e(sb.toString());
		try {

			str = GetDataImpl.doRequestWithtime(url, paramsMap, timeout);

			// [校验接口返回数据格式

			checkJson(str);
			map.put("result", str);
			QdJvLog.info("doRequestTimeout", map.toString());
			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {

			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doRequestTimeout", map.toString());
		}
		return str;
	}

	// 支付接口
	public static String doPayRequest(final Map<String, String> paramsMap) {
		String str = "";
		if (paramsMap == null) {

			QdJvLog.info("SelectSRequsetBind", "str is null");
			return str;
		}

		// Charge endpoint. Like dogetRegisterW, it dumps all parameter keys and values to Logger.e
		// before the request.
		String url = iphost + "api/charge.php";

		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			sb.append("[ " + entry.getKey() + " :　" + entry.getValue() + " ],  ");
		}
		Logger.e(sb.toString());

		try {

			str = GetDataImpl.doRequest(url, paramsMap);

			// [校验接口返回数据格式

			checkJson(str);
			map.put("result", str);
			QdJvLog.info("doPayRequest", map.toString());
			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {

			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doPayRequest", map.toString());
		}
		return str;
	}

	// 统计接口
	public static String doStatisticsRequest(final Map<String, String> paramsMap) {

		// Statistics variant: on success it writes only to QdJvLog, not to printCrux.
		String str = "";
		if (paramsMap == null) {
			QdJvLog.info("SelectSRequsetBind", "str is null");
			return str;
		}

		String url = iphost + "api/statistics.php";
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());

		try {
			str = GetDataImpl.doRequest(url, paramsMap);
			checkJson(str);
			// 日志支持
			map.put("result", str);
			QdJvLog.info("doStatisticsRequest", map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doStatisticsRequest", map.toString());
		}
		return str;
	}

	/**
	 * Builds statistics parameters on the caller's thread, then sends them on a new thread. Each
	 * call starts its own thread, so several quick calls run concurrently, with no order among
	 * their requests.
	 */
	public static void doStatistics(final Context mContext, String api_name, String code, String post_data) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildStatisticsParams(mContext, api_name, code, post_data);
		Logger.e("statistics", "crash params: " + params);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = doStatisticsRequest(params);
				// The null check only guards the log line; an empty string, as returned on a null
				// map or an early failure, is still logged.
				if (response != null) {
					Logger.e("statistics", "statistics back info: " + response);
				}
				return;
			}
		}).start();
	}

	// 角色统计上传
	public static String doRoleStatisRequest(final Map<String, String> paramsMap) {
		String str = "";
		if (paramsMap == null) {
			QdJvLog.info("SelectSRequsetBind", "str is null");
			return str;
		}

		// Role statistics upload. Apart from the path and tags, it follows the same template as
		// doRoleMessageRequest below.
		String url = iphost + "api/statis_role.php";
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("in", paramsMap.toString());
		try {

			str = GetDataImpl.doRequest(url, paramsMap);
			checkJson(str);
			// 日志支持
			map.put("result", str);
			QdJvLog.info("doRoleStatisRequest", map.toString());
			QCCrashLogPrint.getInstance().printCrux(map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", str);
			map.put("exception", e.toString());
			QdJvLog.error("doRoleStatisRequest", map.toString());
		}
		return str;
	}

	// 角色信息接口
		public static String doRoleMessageRequest(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			// Path sits under web/support rather than api/, unlike the other iphost endpoints.
			String url = iphost + "web/support/api/index.php";
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.toString());
			try {
				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				// 日志支持
				map.put("result", str);
				QdJvLog.info("doRoleMessageRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doRoleMessageRequest", map.toString());
			}
			return str;
		}

		// 渠道配置开关请求
		public static String doJudgeRequest(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			String url = iphost + "api/channel_conf_switch.php";
			// The URL is also printed to logcat before the request, which SwitchPayRequest does
			// not do.
			Log.e("httpurl",url);
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.toString());
			try {

				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doJudgeRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doJudgeRequest", map.toString());
			}
			return str;
		}

		// 日志上传
		public static String doUploadLogRequest(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			// Same log.php endpoint as postgdt and LoginHeardUrl. Success goes only to QdJvLog,
			// with no printCrux.
			String url = iphost + "api/log.php";
			Log.e("httpurl",url);
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.toString());
			try {
				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doUploadLogRequest", map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doUploadLogRequest", map.toString());
			}
			return str;
		}

		// 绑定手机获取验证码
		public static String doBindPhoneRequest(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			// phone_api.php is shared by four methods here; which phone operation the server runs
			// depends only on the parameters the caller puts in the map.
			String url = iphost + "api/phone_api.php";
			Log.e("bindPhone",paramsMap.toString());
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.toString());
			try {

				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doUploadLogRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doUploadLogRequest", map.toString());
			}
			return str;
		}

		// 实名认证请求
		public static String doRealRequest(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			String url = iphost + "api/authenticate.php";
			// Here, in doRequestRealPay and in doResetPassword, only the parameter names are
			// logged, both to logcat and in the "in" entry. The full map with its values is still
			// sent.
			Log.e("doRealRequest",paramsMap.keySet().toString());
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.keySet().toString());
			try {

				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doUploadLogRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doUploadLogRequest", map.toString());
			}
			return str;
		}

		// 实名认证请求 _pay
		public static String doRequestRealPay(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			// Real-name check for payment, sent to charge_authenticate.php. It logs key names
			// only, as doRealRequest does.
			String url = iphost + "api/charge_authenticate.php";
			Log.e("doRequestRealPay",paramsMap.keySet().toString());
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.keySet().toString());
			try {

				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doUploadLogRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());

			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doUploadLogRequest", map.toString());
			}
			return str;
		}

		// 手机注册请求
		public static String doRegisterPhoneRequest(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			String url = iphost + "api/phone_api.php";
			// Phone registration through the shared phone_api.php. It logs the whole parameter
			// map, values included, under the "bindPhone" tag.
			Log.e("bindPhone",paramsMap.toString());
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.toString());
			try {

				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doUploadLogRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doUploadLogRequest", map.toString());
			}
			return str;
		}

		// 用户注册请求
		public static String doBBregister(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			// Account registration endpoint, separate from the one-key register path used by
			// OneKeyRegisterRequest.
			String url = iphost + "api/user_register.php";
			Log.e("bindPhone",paramsMap.toString());
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.toString());
			try {

				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doUploadLogRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doUploadLogRequest", map.toString());
			}
			return str;
		}

		// 绑定手机 请求验证码
		public static String doBindPhoneMainRequest(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			// Same endpoint and same body as doBindPhoneRequest; only the caller-built parameters
			// make the two differ at the server.
			String url = iphost + "api/phone_api.php";
			Log.e("bindPhone",paramsMap.toString());
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.toString());
			try {

				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doUploadLogRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doUploadLogRequest", map.toString());
			}
			return str;
		}

		// 重置密码
		public static String doResetPassword(final Map<String, String> paramsMap) {
			String str = "";
			if (paramsMap == null) {
				QdJvLog.info("SelectSRequsetBind", "str is null");
				return str;
			}
			String url = iphost + "api/phone_api.php";
			// Password reset through phone_api.php. Only key names are logged, so parameter values
			// stay out of logcat and QdJvLog.
			Log.e("bindPhone",paramsMap.keySet().toString());
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("in", paramsMap.keySet().toString());
			try {

				str = GetDataImpl.doRequest(url, paramsMap);
				// [校验接口返回数据格式
				checkJson(str);
				map.put("result", str);
				QdJvLog.info("doUploadLogRequest", map.toString());
				QCCrashLogPrint.getInstance().printCrux(map.toString());
			} catch (Exception e) {
				e.printStackTrace();
				map.put("result", str);
				map.put("exception", e.toString());
				QdJvLog.error("doUploadLogRequest", map.toString());
			}
			return str;
		}

		// <---------------------->>内部逻辑<<--------------------------
		private static void checkJson(String str) {
			try {
				// Parses only to validate; the object is discarded. A JSONException is logged and
				// swallowed, so the calling method cannot tell from this call whether the reply
				// was valid JSON.
				new JSONObject(str);
			} catch (JSONException e) {
				QdJvLog.error("JSONException", e.toString());

			}
		}

}
