/*
 * Central entry point of the SDK, reached through the lazily created singleton from getInstance;
 * most state lives in static fields and in CommMessage, so every instance method works on
 * process-wide data. init must run first: it stores the context in mcontext, starts the GDT
 * configuration fetch on a background thread, sets up ObvifenBaseInfo, the service core, the
 * device identifiers and crash reporting, and registers the package-install receiver. Later calls
 * such as pay, login, logout, the float-window helpers and the lifecycle hooks onResume, onPause
 * and Ondestroy read that state. pay asks the server whether real-name verification is needed
 * before opening PayActivity, and paysuccess reports a purchase only after the GDT fetch has
 * cleared initfail.
 */
package cn.obvifen.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.obvifen.sdk.MSA.MSAInfoHelper;
import cn.obvifen.sdk.baseview.DialogView;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.crash.QCCrashHandler;
import cn.obvifen.sdk.crash.QCCrashUser;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.floatwind.FloatWebView;
import cn.obvifen.sdk.floatwind.FloatWindowService;
import cn.obvifen.sdk.floatwind.FloatWindowView;
import cn.obvifen.sdk.floatwind.MyWindowManager;
import cn.obvifen.sdk.log.QdJvLog;
import cn.obvifen.sdk.login.LoginDialogInit;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.RealCerterActivity;
import cn.obvifen.sdk.login.ServerBindMobileActivity;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.login.utils.MobileSignHelper;
import cn.obvifen.sdk.openwebview.OpenWebView;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.QdPayCallback;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.RoleMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.obvifen.service.QdServiceSdk;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.b;
import com.qq.gdt.action.c;

import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QdSdkManager {

	/**
	 * Set by init and read by RealAfterPay, turnLogout, the float helpers, the openTimer task and
	 * registerIntentReceiver, so these depend on init having run; init also casts it to Activity,
	 * so the context given to init must be an Activity.
	 */
	public static Context mcontext;// 上下文
	public static int qdsdk = 0;
	public static int MSDN = 1;
	/**
	 * Filled from the channel-switch result whenever the judge callback in init is invoked, and
	 * empty until then.
	 */
	public static String open_log = "";//开启崩溃信息的标志
	private int price;//金额
	private static Dialog Dlog;
	/**
	 * Holds the callback from the latest pay call statically, so RealAfterPay can hand it to
	 * PayActivity after real-name verification.
	 */
	private static QdPayCallback paycall = null;
	private DBHelper dbHelper;
	/**
	 * Only set through setLogoutListen; while it is null, turnLogout does nothing at all,
	 * including clearing the stored login state.
	 */
	private static Handler logoutHandler = null;
	// SDK初始化的各种参数
	public static String SEVER_ID = "severId";
	public static String SEVER_NAME = "severName";
	public static String ROLE_ID = "roleId";
	public static String ROLE_NAME = "roleName";
	public static String ROLE_LEVEL = "roleLevel";
	public QdServiceSdk serviceSDK;
	public static int FLOAT_HEIGHT = 0;
	// 区分横竖屏控制SDK事件触发
	public static boolean sScreenOritation = false;
	/** 浮窗服务的Intent */
	private Intent mFubiaoIntent = null;
	/**
	 * Set together with mFubiaoIntent in createFloat and cleared with it in destroyFloat.
	 */
	private boolean isOpenFloat = false;
	// 刷新红点的
	private Timer mTimer = new Timer();
	//GDT初始化失败标志
	public static boolean initfail = true;
	// 广播的注册
	private final BroadcastReceiver mAppInstallReceive = new AppInstallReceive();

	/**
	 * Stored by init and invoked through CallRegister, which does nothing while it is null.
	 */
	public QdRegisterCallback registerCallback = null;

	// 该SDK存储需要的参数
	public String user_action_set_id = null;
	/**
	 * Both GDT values come from the gdt_base_conf reply on the GETGDT worker thread and stay null
	 * until that reply is parsed.
	 */
	public String app_secret_key = null;
	
	/**声明方法实现单例模式, 即该类只创建一次对象*/
	public static QdSdkManager getInstance() {
		// The holder class is loaded only on the first call, so the instance is created lazily,
		// and class initialisation rules create it once even with concurrent callers.
		return QdSdkManagerHolder.instance;
	}

	private static class QdSdkManagerHolder {
		private static QdSdkManager instance = new QdSdkManager();
	}
	
	/**
	 * 支付
	 * @param context
	 * @param propsId
	 * @param gamename
	 * @param money
	 * @param title
	 * @param item_desc
	 * @param ext
	 * @param listener
	 */
	public void pay(final Context context, final String propsId, final String gamename, int money, final String title, final String item_desc, final String ext, final QdPayCallback listener) {
		// The amount and callback are kept before any check, so an early return still leaves
		// paycall pointing at this call's listener.
		price = money;
		paycall = listener;

		/*** 判断网络状况 ***/
		if (!NetworkImpl.isNetworkConnected(context)) {
			Toast.makeText(context, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			return;
		}
		// getPayRealSing builds the request for the real-name check; a null result means its
		// inputs are missing, so nothing is sent.
		final Map<String, String> params = ObvifenBaseInfo.getInstance().getPayRealSing(context);
		if (params == null) {
			Toast.makeText(context, "传入参数有误...", Toast.LENGTH_LONG).show();
			return;
		}
		/*** 发送网络请求，验证是否要实名 ***/
		new Thread(new Runnable() {
			@Override
			public void run() {
				String payrequset;
				try {
					// The request blocks, which is why it runs on this worker thread rather than
					// the caller's.
					payrequset = HttpReq.doRequestRealPay(params);
					JSONObject json = new JSONObject(payrequset);
					// Reply codes: 0 opens payment directly, 2 requires real-name verification
					// first, 3 applies the anti-addiction rule, -2 reports missing parameters, and
					// any other code shows the server's message text.
					int code = json.getInt("code");
					if (code == 0) {
						// Looper.prepare gives this worker thread a message loop so the Toast and
						// activity start can be issued from it; Looper.loop then keeps the thread
						// blocked while that loop runs.
						Looper.prepare();
						/*** 不适用实名 ***/
						PayActivity.start(context, propsId, gamename,
								money, title, item_desc, ext, listener);
						Looper.loop();
					} else if (code == 2) {
						Looper.prepare();
						// The order details and the authenticate value are parked in
						// ObvifenBaseInfo before RealCerterActivity opens with no callback.
						int anti_addiction = json.getInt("authenticate");
						CommMessage.setRealType("charge");
						/*** 需要实名 ***/
						CommMessage.SetHaverReal(true);
						ObvifenBaseInfo.getInstance().SetPayAuMess(propsId, gamename, money + "", title, item_desc, ext, anti_addiction + "");
						RealCerterActivity.start(context, null);
						Looper.loop();
					} else if(code==3){
						// anti_addiction 1 lets payment go ahead after a reminder, 2 stops it with
						// a limit message, and any other value under code 3 does nothing.
						int anti_addiction = json.getInt("anti_addiction");
						if(anti_addiction==1){
							Looper.prepare();
							Toast.makeText(context, "适度游戏，享受健康生活", Toast.LENGTH_LONG).show();
							PayActivity.start(context, propsId, gamename,
									money, title, item_desc, ext, listener);
							Looper.loop();
						}else if(anti_addiction==2){
							Looper.prepare();
							Toast.makeText(context, "您今日充值金额已达上限", Toast.LENGTH_LONG).show();
							Looper.loop();
						}
					}else if (code == -2) {
						Looper.prepare();
						Toast.makeText(context, "参数缺失", Toast.LENGTH_LONG).show();
						Looper.loop();
					}  else {
						Looper.prepare();
						String msg = json.getString("message");
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						Looper.loop();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 请求失败或返回数据有误：同无网络时一样提示
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
						}
					});
				}
			};
		}).start();
	}

	/**
	 * 实名后实现支付
	 * @param propsId 道具编号
	 * @param gamename 游戏名称
	 * @param money
	 * @param title
	 * @param item_desc
	 * @param ext 透传参数
	 */
	public void RealAfterPay(String propsId, String gamename, int money, String title, String item_desc, String ext) {
		// Uses the context from init and the callback saved by the last pay call, so it relies on
		// both having run earlier.
		PayActivity.start(mcontext, propsId, gamename, money, title, item_desc, ext, paycall);
	}
	
	/**
	 * 显示浮窗
	 * @param cxt 上下文
	 */
	public void showFloat(Context cxt) {
		// Float status comes from CommMessage, which init fills through getFloatWindowStatus;
		// while it is false, showFloat and hideFloat do nothing.
		if (CommMessage.getFloatStatus()) {
			createFloat(cxt);
		}
	}

	/**
	 * 隐藏浮窗
	 * @param cxt 上下文
	 */
	public void hideFloat(Context cxt) {
		if (CommMessage.getFloatStatus()) {
			destroyFloat();
		}
	}

	/**
	 * 登录
	 * @param cxt 上下文
	 * @param icallback 回调
	 */
	public void login(final Activity cxt, final QdLoginCallback icallback) {
		// Both arguments are required; with either one null the call returns silently.
		if (cxt == null || icallback == null) {
			return;
		}
		// A repeated login first removes the float window left from the previous session.
		if (CommMessage.havedlogin) {
			destroyFloat();
		}
		CommMessage.isChangingAccount = false;
		// A login dialog is built only when none exists, so calling login while one is open only
		// resets isChangingAccount.
		if(CommMessage.loginViewDialog==null){
			LoginDialogInit init = new LoginDialogInit();
			init.init(cxt,false,icallback);
		}
	}
	
	/**
	 * 注销
	 * @param cxt 上下文
	 */
	public void logout(Context cxt) {
		// turnLogout notifies the host and clears the stored credentials, and closeTimer stops the
		// red-point task started by openTimer.
		turnLogout();
		closeTimer();
		CommMessage.canAutoLogin = false;
	}
	
	/*** 注销时候接受信息的Handler***/
	public void setLogoutListen(Handler handle, Context cxt) {
		// A null handler only shows a toast and leaves any earlier handler in place.
		if (handle == null) {
			Toast.makeText(cxt, "注销对象不能为空", Toast.LENGTH_SHORT).show();
		} else {
			logoutHandler = handle;
		}
	}
	
	public void turnLogout() {
		if (logoutHandler != null) {
			// The host receives message what 0, and the credential fields below are cleared only
			// on this path.
			logoutHandler.sendEmptyMessage(0);
			CommMessage.havedlogin = false;
			CommMessage.sOnekeyUs = null;
			CommMessage.sOnekeyPw = null;
			CommMessage.sOnekeyPass = null;
			CommMessage.currentUserName = "";
			CommMessage.currentPassword = "";
			// Fetches the logo and quick-register data again, as init does, before the next login.
			CommMessage.getLogoAndQuickregister(mcontext);
			Log.e("qdsdkmanagerlogout","qdsdkmanagerlogout");
		}
	}
	
	/*** 选服操作 ***/
	public void SelecServerAction(Context cxt, QdLoginCallback icallback) {
		if (cxt == null || icallback == null) {
			return;
		}
		// When binding is required, ServerBindMobileActivity takes over and reports through the
		// callback; otherwise the callback fires at once with code 11, an empty message and null
		// data.
		if (CommMessage.GetSelectBind()) {// 是否绑定
			Log.e("erverbind","erverbind");
			ServerBindMobileActivity.start(cxt, icallback);
		} else {
			Log.e("bindCAN_SELECT","bindCAN_SELECT");
			icallback.callback(11, "", null);
		}
	}
	
	 /**
	  * 支付成功后调用的
	  * @param params 支付信息
	  */
	public void paysuccess(Map<String, Object> params){
		
		Log.e("qdazzlegdt", "GDT  PURCHASE3,value");
		// initfail starts true and only GETGDT clears it after a code 0 reply, so purchases made
		// before that reply or after a failed fetch are not reported.
		if(!initfail){
			Log.e("qdazzlegdt", "GDT  paysuccess params=" + params.toString());
			// money must be present and hold an integer string; a missing key throws
			// NullPointerException and non-numeric text throws NumberFormatException, neither of
			// which is caught here.
			int price = Integer.parseInt(params.get("money").toString());
			JSONObject actionParam = new JSONObject();//接入URL的参数
			String auid = CommMessage.GetApuid();
			
			try {
	            // The value is sent multiplied by 100; for money 6 the action carries value 600.
	            actionParam.put("value", (price*100));
	            actionParam.put("outer_action_id", auid);
	        } catch (JSONException e2) {
	            e2.printStackTrace();
	        }
			GDTAction.logAction("PURCHASE", actionParam);
			
			c.a();
			
	        try {
	        	// The same JSON object is reused, so the postGDT request carries value,
	        	// outer_action_id and gdtvalue together.
	        	actionParam.put("gdtvalue", b.a());
	        	actionParam.put("outer_action_id", auid);
	        } catch (JSONException e2) {
	            e2.printStackTrace();
	        }
			HttpReq.postGDT(mcontext, "PURCHASE", actionParam);
		}
	}

	/**
	 * SDK初始化
	 * @param context    上下文
	 * @param gameid    游戏ID
	 * @param channelid    渠道ID
	 * @param loginkey    游戏私钥
	 * @param appid    应用ID
	 * @param gamename    游戏名
	 * @param orientations    横纵版
	 * @param registerCallback    注册回调
	 */
	public void init(Context context, String gameid, String channelid, String loginkey, String appid, String gamename, String ticket, String orientations,
			boolean logosign, QdRegisterCallback registerCallback) {
		// The GDT fetch starts first on its own thread and may finish at any point during the rest
		// of init.
		GETGDT(context,gameid,channelid,loginkey);
		MSAInfoHelper.getInfoMap();
		// mcontext and the static contexts of the float classes are set before any later step
		// reads them.
		mcontext = context;
		FloatWindowService.AppContext = context;
		FloatWebView.gameContext = context;
		FloatWebView.configOrientations = orientations;
		// ObvifenBaseInfo must be initialised before initIdentifile and the getDevieSignWithK
		// lookups below use it.
		ObvifenBaseInfo.getInstance().init(context, gameid, channelid, loginkey, appid, gamename, ticket, logosign);
		String packagename = context.getPackageName();
		CommMessage.setMacFile(packagename);
		//init动态库
		serviceSDK = new QdServiceSdk();
		serviceSDK.initCore(context,gameid,channelid);
		dbHelper = DBHelper.getInstance(context);
		// 注册回调
		this.registerCallback = registerCallback;
		
		// A failed log setup is only logged; init carries on and the info call below still runs.
		boolean ret = QdJvLog.Initial(context);
		if (!ret) Log.e("qdsdk", "Failed to initial QdJvLog.");
		QdJvLog.info("QdSdkManager", "Succeed to initialize QdJvLog.");
		// initIdentifile reads dbHelper, so it must come after DBHelper.getInstance above.
		initIdentifile();
		// 渠道开关判断，获取日志开关
		judge(context, new QdJudgeCallback() {
			@Override
			public void callback(int resultCode, QdChannelSwitchResult result) {
				open_log = result.openlog_flags;
			}
		});
		//提示说明
		CommMessage.getTipMessage(context);
		//注册和快捷登录提示说明，并判断是否读取文件的识别码
		String dbmac = ObvifenBaseInfo.getInstance().getDevieSignWithK("logmac");
		// If either stored identifier is missing, empty or default, the identifiers are rebuilt a
		// second time and the register hints are not fetched; otherwise getRegisterWW runs.
		String filemac = ObvifenBaseInfo.getInstance().getDevieSignWithK("logmacfile");
		if (dbmac == null || filemac == null
				|| dbmac.equals("") || dbmac.equals("default")
				|| filemac.equals("") || filemac.equals("default")) {
			initIdentifile();
		} else {
			CommMessage.getRegisterWW(context);
		}
		//浮窗接口
		CommMessage.getFloatWindowStatus(context);
		//心跳开关
		CommMessage.getLoginHearthSwitch(context);
		// 激活 需要的接口
		AdsActivate(context);
		// 关闭浮窗
		destroyFloat();
		//svn版本记录，更新安装包会更新svn版本到本地
		MobileSignHelper.updateSVNversion(ObvifenBaseInfo.getInstance().getSvnVersion());
		//当前crash标志
		QCCrashUser.getInstance().init(context);
		// A stored iscrash value of 1 is reported once and then reset to 0, and the crash handler
		// is installed only after this check.
		String crashValue = MobileSignHelper.getValueForKey("iscrash");
			if (crashValue != null && crashValue.equals("1")) {
			QCCrashUser.getInstance().ReportCrash();
			MobileSignHelper.updateKeyValue("iscrash", "0");
		}
		QCCrashHandler.getInstance().init(context);
		//获取APK列表
		CommMessage.getAPKList(mcontext);
		//下载APK需要
		FileDownloader.setupOnApplicationOnCreate(((Activity) mcontext).getApplication())
				.connectionCreator(new FileDownloadUrlConnection
						.Creator(new FileDownloadUrlConnection.Configuration()
						.connectTimeout(300000) // set connection timeout.
						.readTimeout(300000) // set read timeout.
						.proxy(Proxy.NO_PROXY) // set proxy
				))
				.commit();

		// 注册安装广播
		registerIntentReceiver();
		CommMessage.getQuitView(mcontext);
		//登录初始化前获取主页面图标和快捷方式
		CommMessage.getLogoAndQuickregister(mcontext);
	}//初始化结束
	
	/**
	 * GDT信息
	 * @param context 上下文
	 * @param gameid
	 * @param channelid
	 * @param loginkey
	 */
	public void GETGDT(final Context context,String gameid, String channelid, String loginkey){
		// The ticket signature is computed over the three entries already in the map, so it has to
		// be added after them, and only when a login key is given.
		final Map<String, String> reg = new HashMap<String,String>();
		reg.put("ac","gdt_base_conf");
		reg.put("game_id",gameid);
		reg.put("channel_id", channelid);

		if(loginkey!=null&&!"".equals(loginkey)){
			String keysign = Md5.buildSign(reg,loginkey);
			reg.put("ticket",keysign);
			Log.e("cytest","ticket="+keysign);
		}
		Log.e("cytest","reg="+reg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty reply leaves initfail true and GDT uninitialised.
				String initval = HttpReq.doGDTRequest(reg);
				Log.e("cytest","initval="+initval);
				if("".equals(initval)){
					return;
				}
				JSONObject json = null;
				try {
					json = new JSONObject(initval);
				} catch (JSONException e3) {
					// A reply that is not JSON leaves initfail true, as an empty one does.
					e3.printStackTrace();
					return;
				}
				// A reply without a numeric code keeps 0 here and is treated as success.
				int code = 0;
				try {
					code = json.getInt("code");
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
				if (code != 0) {
					Log.e("cytest","code!=0,skip");
					return;
				}
				// initfail is cleared before the data fields are read, so paysuccess may start
				// reporting even if the keys below turn out to be absent.
				initfail = false;
				JSONObject msg = null;
				try {
					msg = json.getJSONObject("data");
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
				try {
					user_action_set_id =  msg.getString("user_action_set_id");
					Log.e("cytest","user_action_set_id111="+user_action_set_id);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				try {
					app_secret_key =  msg.getString("app_secret_key");
					// GDTAction is initialised with both keys and then logs START_APP; a
					// JSONException on the secret key skips all of this, leaving
					// user_action_set_id set but GDT not initialised.
					GDTAction.init(context, user_action_set_id, app_secret_key);
					Log.e("cytest", "flag="+false);
					GDTAction.logAction("START_APP");
					c.a();
					JSONObject actionParam = new JSONObject();//接入URL的参数
					actionParam.put("gdtvalue", b.a());
					HttpReq.postGDT(context, "START_APP", actionParam);

				} catch (JSONException e2) {
					e2.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 识别文件初始化数据库
	 */
	private void initIdentifile() {
		// The pattern hh is a 12-hour clock with no AM/PM marker, so 14:05 and 02:05 both format
		// as 02:05.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String timedate = sDateFormat.format(new Date());
		// Each identifier is kept in two stores, the database and a file via MobileSignHelper; a
		// stored value that is present and not default is published, otherwise the current value
		// and timestamp are written to that store and published.
		String mac = ObvifenBaseInfo.getInstance().getLocalMacAddress(mcontext);
		// isvalidSign decides between updating the existing row and inserting row 1.
		if (dbHelper.isvalidSign()) {
			String macz = dbHelper.getMobileSign();
	        if (macz != null && !macz.equals("default") && !macz.equals("") ) {
	        	String ctime = dbHelper.getMacCtime();
				ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacctime", ctime);
				ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmac", macz);
			}else {
				ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmac", mac);
				ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacctime", timedate);
				dbHelper.updateMobilesign(mac, timedate);
			}
		} else {
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmac", mac);
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacctime", timedate);
			dbHelper.insertMobileSign(1, mac, timedate);
		}
		// The file copy is checked on its own, so the database and file values can differ; both
		// reach ObvifenBaseInfo under the logmac and logmacfile keys that init compares.
		String txtmac = MobileSignHelper.getMobileSigntext();
		if (txtmac != null && !txtmac.equals("") && !txtmac.equals("default")) {
			String ctime = MobileSignHelper.getMobileSignctime();
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacfile", txtmac);
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacfilectime", ctime);
		} else {
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacfile", mac);
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacfilectime", timedate);
			MobileSignHelper.updateMobileSign(mac, timedate);
		}
		// The IMEI follows the same database-then-file pattern under the logimei and logfileimei
		// keys.
		String imei = ObvifenBaseInfo.getInstance().getIMEI(mcontext);
		if (dbHelper.isvalidimei()) {
			String dbimei = dbHelper.getdbimei();
	        if (dbimei != null && !dbimei.equals("default") && !dbimei.equals("") ) {
	        	String ctime = dbHelper.getimeiCtime();
				ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimei", dbimei);
				ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimeictime", ctime);
			}else {
				ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimei", imei);
				ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimeictime", timedate);
				dbHelper.updatedbimei(imei, timedate);
			}
		} else {
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimei", imei);
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimeictime", timedate);
			dbHelper.insertImei(1, imei, timedate);
		}
		String fileimei = MobileSignHelper.getImeitext();
		if (fileimei != null && !fileimei.equals("") && !fileimei.equals("default")) {
			String ctime = MobileSignHelper.getImeictime();
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logfileimei", fileimei);
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logfileimeictime", ctime);
		} else {
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logfileimei", imei);
			ObvifenBaseInfo.getInstance().setDevieSignWithKV("logfileimeictime", timedate);
			MobileSignHelper.updateMobileimei(imei, timedate);
		}
	}
	
	/**
	 * 角色状态提交
	 * @param context
	 * @param bundle
	 * @param ac
	 */
	public void rolestatis(Context context, Bundle bundle,String ac) {
		RoleStatis.sendStatis(context, bundle, ac);
	}
	
	/**
	 * 角色信息补充
	 * @param context
	 * @param bundle
	 */
	public void rolemessage(Context context, Bundle bundle) {
		RoleMessage.SendRoleMessage(context, bundle);
	}
	
	public void judge(Context context, QdJudgeCallback icallback){
		// Always passes an empty string as the second argument to QdJudgeManager.Judge.
		QdJudgeManager.Judge(context, "", icallback);
	}
	
	/**
	 * 显示狂转
	 * @param context
	 */
	public void StartAnimating(Activity context) {
		// Only the latest dialog is kept in the static Dlog, so after two calls StopAnimating can
		// reach only the second dialog.
		Dlog = DialogView.showWaitingDialog(context);
	}

	/**
	 * 影藏狂转
	 * @param context
	 */
	public void StopAnimating(Context context) {

		// Cancels whichever dialog StartAnimating stored last.
		DialogView.cancelDialog(Dlog);
	}
	/**
	 * 激活 需要的接口
	 * @param context
	 */
	private void AdsActivate(Context context){
		// The activation request runs on its own thread and its reply is only written to the log.
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildAdsActivateParams(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = HttpReq.doAdsActivateRequest(params);
				Log.e("ObvifenSDK", ret);
			};
		}).start();
	}
/*
 * *
 * 退出方法
 * 
 * */
	public void Ondestroy() {
		/** 终止log采集*/
		QdJvLog.Destroy();
		/** 删除浮窗*/
		MyWindowManager.removefloatWindow(mcontext.getApplicationContext());
		// The timer and red-point flag are cleared before killProcess, because that call ends the
		// process and nothing after it runs.
		closeTimer();
		CommMessage.setOpenRedPoint(false);
		/** 结束应用*/
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	

	/**
	 * 恢复的时候执行的
	 */
	public void onResume() {
		Log.e("qdsdkmanagerresume","qdsdkmanagerresume");
		// Reopens what onPause closed: the float-open flag and the red-point timer.
		FloatWindowService.canopenfloat = true;
		openTimer();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		// On every resume the float window is created or removed to match the current status.
		if (CommMessage.getFloatStatus()) {
			createFloat(mcontext);
		} else {
			destroyFloat();
		}
	}
	/**
	 * 暂停的时候执行的
	 */
	public void onPause() {
		// Blocks the float service from opening and stops red-point polling while the host is
		// paused.
		FloatWindowService.canopenfloat = false;
		closeTimer();
	}
	 /**
	  * 获取是否返实名
	  * @return
	  */
	public String getCmCertStatus(){
		return CommMessage.getCmCert();
	}

	/**
	 * 实名接口
	 * @param mContext 上下文
	 * @param callback 回调
	 */
	public void requestCmCert(Context mContext,QdLoginCallback callback){
		RealCerterActivity.start(mContext, callback);
	}
	
	/**
	 * 删除浮窗
	 */
	public void destroyFloat() {
		// Acts only when createFloat has left an intent; with mcontext null it logs and keeps
		// mFubiaoIntent, so a later call can still stop the service.
		if (mFubiaoIntent != null) {
			if (mcontext == null) {
				Log.e("floaterror", "showFloat cxt is null");
			} else {
				mcontext.getApplicationContext().stopService(mFubiaoIntent);
				MyWindowManager.removefloatWindow(mcontext.getApplicationContext());
				FloatWindowService.canopenfloat = false;
				mFubiaoIntent = null;
				isOpenFloat = false;
			}
		}
	}
	/**
	 * 创建浮窗
	 * @param cxt
	 */
	public void createFloat(Context cxt) {
		// mFubiaoIntent acts as the guard: while it is non-null, a second call does not start the
		// service again.
		if (mFubiaoIntent == null) {
			if (cxt == null) {
				Log.e("floaterror", "showFloat cxt is null");
			} else {
				isOpenFloat = true;
				mFubiaoIntent = new Intent(cxt.getApplicationContext(), FloatWindowService.class);
				FloatWindowService.canopenfloat = true;
				cxt.startService(mFubiaoIntent);
				FloatWindowService.isshowfloat = false;
			}
		}
	}
	/**
	 * 打开计时器
	 */
	public void openTimer() {
		Log.e("openredpoint_timer","openredpoint_timer");
		// Polling starts only for a logged-in user with the float window enabled; the first run
		// comes after 1000 ms, then every FloatWebView.redpointTime milliseconds.
		if (CommMessage.isHavedlogin() && CommMessage.OpenFloatWin) {
			// A fresh Timer is needed because closeTimer cancels and drops the old one, and a
			// cancelled Timer cannot be scheduled again.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					CommMessage.setOpenRedPoint(true);
					// This runs on the Timer's background thread, not the main thread.
					CommMessage.getFloatRedpointStatus(QdSdkManager.mcontext);
				}
			}, 1000, FloatWebView.redpointTime);
		}
	}
	/**
	 * 关闭计时器
	 */
	public void closeTimer() {
		// The null check lets repeated calls, such as logout followed by onPause, pass without
		// error.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	 public void showWebView(Context cxt, String url, Map<String, String> params){
		 // Null params are logged as an empty string, and the page is not opened without a
		 // network.
		 Log.d("CommMessage","OpenWebView:"+url+",params:" + (params == null ? "":params.toString()));
		 if (!NetworkImpl.isNetworkConnected(cxt)) {
				Toast.makeText(cxt, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
				return;
		}
		 OpenWebView.start(cxt, url, params);
	 }

	/**
	 * 注册广播
	 */
	private void registerIntentReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		// The package data scheme is needed because these broadcasts carry a package: URI as their
		// data.
		mcontext.registerReceiver(mAppInstallReceive, filter);
	}
	//收到安装成功广播之后
	private class AppInstallReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_PACKAGE_ADDED is handled, although the filter also admits
			// ACTION_PACKAGE_CHANGED.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				Uri uri = intent.getData();
				// Removing the scheme turns package:com.example.game into com.example.game, the
				// key looked up in mHashpackname.
				String uripackname = uri.toString().replace("package:","");//获取安装包名，根据获取的包名匹配mhashpackname与传递参数要下载的包名是否一致（从data中获取下载时候的包名）
				Log.e("packname", "packname"+uripackname);
				if(FloatWebView.mHashpackname.containsKey(uripackname)){
					String id = FloatWebView.mHashpackname.get(uripackname);
					// Only packages recorded in FloatWebView.mHashpackname are reported, with
					// status 5 and their stored id.
					CommMessage.getWebDownloadAPKStatus(context,"5",id);//反馈成功后有反馈接口自动打开新一轮反馈
					Log.e("packadd", "packadd"+uripackname);
				}
			}
		}
	}

	public void CallRegister(int code,String mess){
		if(registerCallback!=null){
			registerCallback.callback(code,mess);
		}
	}

	// 按红点开关刷新浮窗红点
	Runnable updateredpoint = new Runnable() {
		@Override
		public void run() {
			// Any nonzero redpointModule shows the red point and 0 hides it, with the CommMessage
			// flag kept in step with the view.
			if(FloatWebView.redpointModule!=0) {
				Log.e("timerredopen","timerredopen");
				CommMessage.setOpenRedPoint(true);
				FloatWindowView.setRedpointOpen();
			}
			else{
				Log.e("timerredclose","timerredclose");
				CommMessage.setOpenRedPoint(false);
				FloatWindowView.setRedpointClose();
			}
		}
	};
	

	public void setScreenOrientation(int orientation) {
		// Only portrait sets the flag; other values leave it unchanged, so this method never turns
		// it back to false.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			sScreenOritation = true;
		}
	}
}
