/*
 * Keeps SDK-wide state in static fields and refreshes it from backend requests. That state covers
 * pay-channel switches, phone-binding and real-name choices, login credentials, and float-window,
 * red-point and login-screen flags. Each refresh method checks connectivity and builds a parameter
 * map from ObvifenBaseInfo. It then sends the request on an SdkAsyncTask or a plain Thread and
 * writes the parsed JSON back into the statics, which the getters hand to the rest of the SDK. Tip
 * texts are cached as versioned JSON on external storage and loaded into TipMessSingle.
 * Server-chosen images are fetched with FileDownloader and renamed to fixed file names. Until a
 * refresh finishes, readers see the field defaults.
 */
package cn.obvifen.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.floatwind.FloatWebView;
import cn.obvifen.sdk.floatwind.FloatWindowView;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.utils.HttpReq;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//存入SD卡公共信息的类
public class CommMessage {
	/**
	 * Both directories are relative and start with a slash, because WriteM_MD, getFileMess and
	 * getTipMessage append them directly to the external storage root path.
	 */
	private static final String docdir = "/Android/data/code/systemMess/";
	private static final String tipdir = "/Android/data/code/TipMess/";// 存储提示语言的目录
	/**
	 * The five pay switches are overwritten together by GetSwitchCode only when the server answers
	 * code 1000. In weixinpay, the value 2 also turns on the quick-pay flag.
	 */
	public static int weixinpay = 1;// 微信支付开关，默认1
	public static int zhifubaopay = 1;// 支付宝支付开关，默认1
	public static int yinlianpan = 1;// 银联网页支付开关，默认1
	public static int caifutongpay = 1;// 财富通网页支付开关，默认1
	public static int shenzhoufupay = 1;// 神州付开关，默认1
	/**
	 * Stays empty until SetApuId receives a non-null id.
	 */
	private static String _apuid = "";// 账户ID
	/**
	 * Set to "android" by every SetApuId call, even one whose id is null.
	 */
	private static String _system = "";// android或ios
	public static FloatWindowView sFloatWindow = null;// 全局悬浮框
	public static File sFloatFile = null;// 全局悬浮框图片文件
	public static File sQuitDialogImageFile = null;// 全局退出迷你sdk框图片文件
	public static boolean sBindAndReal = false;// 默认绑定手机了或不绑定手机认证了
	private static boolean _wechatpay = false;// 默认false，不选择微信快捷支付
	private static boolean isopenReal = true;// 默认选择实名呢
	private static boolean haveReal = false;// 默认没有实名制
	private static String realtype = "";// 实名制信息
	/**
	 * Written by GetSelectsign from the server's bind_phone value.
	 */
	private static boolean selectbind = false;// 默认选择绑定手机(如果强制性了，就忽略了）
	/**当标注为 0 时，不强制注册绑定手机(即注册不返回绑定手机号码)；
	 * 当标注为 1 时，强制注册绑定手机(即注册返回绑定手机号码)；*/
	private static String registW = "0";
	private static String cmCert = "";//默认认证证书为空
	/**
	 * Written by getFloatWindowStatus: reset to false, then true when offline, when params are
	 * null, on a non-1000 code or on a parse error; otherwise it follows floatwin_status.
	 */
	public static boolean OpenFloatWin = false;// 是否开启显示悬浮框，默认不显示
	private static boolean OpenRedPoint = true;//是否打开悬浮框的红点
	/**
	 * These are base file names only; setMacFile prefixes both with a package name, and getMacFile
	 * and getTipFile join them to their directories.
	 */
	private static String Devicemacfile = "signalmess.log";// 接受字符串
	private static String Tipmessfile = "message.log";

	/**
	 * One-shot token consumed by judgeAutoLogin.
	 */
	public static boolean canAutoLogin = true;// 选着是否让登录执行一次自动登录
	public static String currentUserName = "";// 当前登录的用户名
	public static String currentPassword = "";// 当前登录的密码
    public static String currentRealmainUserName = "";//实名认证用户名
    public static String currentRealmainPassword = "";//实名认证密码
    public static boolean havedlogin = false;//是否已经存在登录

	public static QdLoginCallback loginCallback = null;// 登录回调

	public static boolean isChangingAccount = true;// 是否选着切换帐号

	public static String quitimgurl = "";//悬浮窗注销按钮的图片url
	public static WindowManager.LayoutParams turnWindowParams = null;//换号后回到悬浮框界面的大小
	public static String quitwebsite = "";//记录网页二级注销网址
	/**
	 * Replaced by the app_id that getQuitView reads from a code-1000 answer.
	 */
	public static int apid = 1;//记录服务器的appid,默认为1
	/**
	 * Set by getQuitView: false when logout_interface_status is 0, true for any other status.
	 */
	public static boolean isCustomDialog = false;//是否为自定义注销dialog
	/**
	 * Written by getLoginHearthSwitch; true only when the nested status is 1.
	 */
	public static boolean OpenLoginSwitch = false;// 打开登录界面的心跳包开关
	
	/**
	 * getLogoAndQuickregister only ever turns these two flags to false; nothing in this class sets
	 * them back to true.
	 */
	public static boolean sShowlogo = true;//是否显示游戏logo
	public static boolean sShowquickregister = true;//是否显示快速注册的按钮
	public static String sFindPhone = null;//用户信息存储的当前，存储的手机号
	public static String sFindCode = null;//存储当前的验证码
	public static String sFindUser = null;//存储当前账户信息
	public static String sFindPass = null;//存储当前密码信息
	public static List<String> sFindPhoneList = null;//展示手机号码的列表
	public static String sOnekeyUs = null;//一键登录返回的用户名
	public static String sOnekeyPw = null;//一键登录返回的密码
	public static String sOnekeyPass = null;//一键登录返回的信息
	public static boolean sifLoginViewNow = false;//判断当前是否是已有登录界面的逻辑
	public static LoginViewDialog loginViewDialog = null;//登录的界面类
	public static boolean sifReturnLoginView = false;//是否从一键快速注册返回到当前登录界面
	public static boolean sifRealReturnLoginView = false;//是否从实名认证界面返回到当前登录界面
	
	public static boolean isHavedlogin() {
		return havedlogin;
	}

	public static void setHavedlogin(boolean havedlogin) {
		CommMessage.havedlogin = havedlogin;
	}
	
	//返回悬浮框的状态，是否打开
	public static boolean getFloatStatus() {
		return OpenFloatWin;
	}
	
	//获得悬浮框的红点状态
	public static boolean isOpenRedPoint() {
		return OpenRedPoint;
	}
	
	//设置打开或者关闭红点状态
	public static void setOpenRedPoint(boolean openRedPoint) {
		OpenRedPoint = openRedPoint;
	}

	// 为自动登录判断
	public static boolean judgeAutoLogin() {
		// The first call returns true and clears canAutoLogin, and later calls return false until
		// something sets canAutoLogin back to true. For example, calls give true, then false, then
		// false.
		boolean canlog = false;
		if (canAutoLogin) {
			canAutoLogin = false;
			canlog = true;
		}
		return canlog;
	}

	// 设置存储Mac地址或者提示语言的文件名称
	public static void setMacFile(String packagename) {
		// A null or empty name keeps the previous file names. "com.game" gives
		// "com.game_signalmess.log" and "com.game_message.log".
		if (packagename != null && !packagename.equals("")) {
			Devicemacfile = packagename + "_signalmess.log";
			Tipmessfile = packagename + "_message.log";
		}
	}

	// 返回存储Mac地址的文件名称
	public static String getMacFile() {
		String gamefile = "";
		if (Devicemacfile != null && !Devicemacfile.equals("")) {
			// With the name "com.game", this yields
			// "/Android/data/code/systemMess/com.game_signalmess.log", still relative to the
			// storage root.
			gamefile = docdir + Devicemacfile;
		} else {
			gamefile = docdir + "signalmess.log";
		}
		return gamefile;
	}
	//获得提示语言的存储文件
	public static String getTipFile(){
		String tipfile = "";
		if(Tipmessfile != null && !Tipmessfile.equals("")){
			tipfile = tipdir + Tipmessfile;
		}else{
			tipfile = tipdir + "message.log";
		}
		return tipfile;
	}
	
	//存入注册页需不需要强制绑定手机
	public static void setRegisterWay(String way){
		registW = way;
	}
	//返回注册页需不需要强制绑定手机，"1"强制绑定
	public static String getRegisterWay(){
		// Maps null to "" so callers can compare against "1" without a null check.
		if(registW == null){
			return "";
		}
       return registW;		
	}

	// 设置是否存在实名制
	public static void SetHaverReal(boolean issign) {
		haveReal = issign;
	}

	// 获得是否存在实名制
	public static boolean getHaveReal() {
		return haveReal;
	}

	// 设置是否选择的是绑定手机还是实名制
	public static void SetSelectBind(boolean type) {
		selectbind = type;
	}

	// 获得默认选择绑定还是实名制
	public static boolean GetSelectBind() {
		return selectbind;
	}
    //初始化默认是否选择实名制，默认选择实名制
	public static void SetOpenReal(boolean issign)
	{
		isopenReal = issign;
	}
	//获得当前实名制是否打开标记
	public static boolean getRealSign(){
		return isopenReal;
	}
	// 设置当前的实名制类型
	public static void setRealType(String type) {
		realtype = type;
	}

	// 获得当前用户的实名制类型
	public static String getRealType() {
		// Maps null to "" so callers never receive null.
		if (realtype == null) {
			return "";
		}
		return realtype;
	}

	// 设置当前用户的Apuid
	public static void SetApuId(String apuid) {
		// A null id leaves the previous _apuid in place.
		if (apuid != null) {
			_apuid = apuid;
		}
		_system = "android";
	}

	// 获取当前用户的Apuid
	public static String GetApuid() {
		// Never returns null; the result is "" when no id has been set.
		String apuidstring = "";
		if (_apuid != null) {
			apuidstring = _apuid;
		}
		return apuidstring;
	}

	// 获取当前系统类型
	public static String GetSystemType() {
		String systemType = "";
		if (_system != null) {
			systemType = _system;
		}
		return systemType;
	}

	// 获取当前支付是否是微信快捷支付
	public static boolean GetPayFlag() {
		return _wechatpay;
	}

	// 设置是否微信快捷支付
	public static void SetPayFlag(boolean flag) {
		_wechatpay = flag;
	}

	// 获取当前后台的支付开关（为异步）
	public static void GetSwitchCode(Context mcontext, final Activity ownerActivity) {

		// When offline, only a toast is shown and all pay switches keep their current values.
		if (!NetworkImpl.isNetworkConnected(mcontext)) {
			Toast.makeText(mcontext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
		} else {
			// With no parameters, no request is sent and the method returns after the toast.
			final Map<String, String> params = ObvifenBaseInfo.getInstance().GetPayList(mcontext);
			if (params == null) {
				Toast.makeText(mcontext, "请求 conf参数有无，请重试", Toast.LENGTH_LONG).show();
				return;
			}
			Log.e("test", params.toString());
			SdkAsyncTask<String> payChannelTask = new SdkAsyncTask<String>() {

				@Override
				protected String doInBackground() {
					String paychannel = "http://service.example/api/android_pay_channel.php";
					return HttpReq.doRequestTimeout(
							paychannel, params, 10);
				}

				@Override
				protected void onPostExecute(String rst) {
					// A null or empty reply clears the quick-pay flag but leaves the five channel
					// switches unchanged.
					if (rst == null) {
						rst = "";
					}
					if (rst == null || "".equals(rst)) {
						CommMessage.SetPayFlag(false);
					} else {
						try {
							JSONObject json = new JSONObject(rst);
							// Only code 1000 counts as success. pay_channel holds a JSON string
							// that is parsed a second time.
							int code = json.getInt("code");
							if(code == 1000){
							String payliststring = json
									.getString("pay_channel");
							JSONObject paylistjson = new JSONObject(
									payliststring);
							int weixincode = paylistjson.getInt("weixin");
							int zhifubaocode = paylistjson.getInt("zhifubao");
							int yinliancode = paylistjson.getInt("yinlian");
							int caifutongcode = paylistjson
									.getInt("caifutong");
							int shenzhoufucode = paylistjson
									.getInt("shenzhoufu");
							// All five getInt reads finish before any switch is assigned. A
							// missing key therefore throws before any write, and every switch
							// keeps its old value.
							weixinpay = weixincode;
							zhifubaopay = zhifubaocode;
							yinlianpan = yinliancode;
							caifutongpay = caifutongcode;
							shenzhoufupay = shenzhoufucode;
							// Example: with "weixin":2 the quick-pay flag is set; with 1 or any
							// other value it is cleared.
							if (weixinpay == 2) {
								CommMessage.SetPayFlag(true);
							} else {
								CommMessage.SetPayFlag(false);
							}
							}else{
								// 返回错误编码 以及中文信息
								String mess = json.getString("msg_cn");
								Toast.makeText(mcontext, mess, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				protected void onCancelled() {
				}

				@Override
				public Activity getOwnerActivity() {
					return ownerActivity;
				}

			};
			payChannelTask.execute();
		}
	}

	// 得到支付时传入的支付参数
	public static String GetPayUrl(Context mcontext, String ac, int money,
			String desc, String ext) {
		// Blocks on the caller's thread during HttpReq.doPayRequest. It returns null when offline
		// or when no parameters could be built.
		String paramstring = null;

		if (!NetworkImpl.isNetworkConnected(mcontext)) {
			Toast.makeText(mcontext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
		} else {

			Map<String, String> params = ObvifenBaseInfo.getInstance()
					.PayRequestParam(mcontext, ac, money, ext, desc);
			if (params == null) {
				Toast.makeText(mcontext, "请求 conf参数有无，请重试", Toast.LENGTH_LONG).show();
				return null;
			}
			paramstring = HttpReq.doPayRequest(params);
		}
		return paramstring;
	}

	// 获取当前层用户是绑定（true）还是实名制(false)，为异步方式
	public static void GetSelectsign(Context mcontext, final Activity ownerActivity) {
		// Unlike GetSwitchCode, success here is code 0 rather than 1000.
		if (!NetworkImpl.isNetworkConnected(mcontext)) {
			Toast.makeText(mcontext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
		} else {

			final Map<String, String> params = ObvifenBaseInfo.getInstance()
					.SelectServer(mcontext);
			if (params == null) {
				Toast.makeText(mcontext, "请求数据为空，请重试", Toast.LENGTH_LONG).show();
			} else {
				SdkAsyncTask<String> selectBindTask = new SdkAsyncTask<String>() {

					@Override
					protected String doInBackground() {
						return HttpReq.SelectSRequestBind(params);
					}

					@Override
					protected void onPostExecute(String rst) {
						if (rst == null) {
							rst = "";
						}
						// A null or empty reply only produces a toast; selectbind keeps its
						// current value.
						if (rst == null || "".equals(rst)) {
							Toast.makeText(mcontext, "SELECT SERVER BIND ERR",
									Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject json = new JSONObject(rst);
								int code = json.getInt("code");
								// message is read before code is checked. If message is missing,
								// parsing stops here and selectbind stays unchanged even when code
								// is 0.
								String mess = json.getString("message");
								if (code == 0) {
									// optInt returns 0 when bind_phone is absent, which leads to
									// SetSelectBind(false).
									int bind_flag = json.optInt("bind_phone");
									Log.e("commGetSelectsign", "commGetSelectsign" + bind_flag);
									if (bind_flag == 1) {
										CommMessage.SetSelectBind(true);
									} else {
										CommMessage.SetSelectBind(false);
									}
								} else {
									Toast.makeText(mcontext, mess,
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					protected void onCancelled() {
					}

					@Override
					public Activity getOwnerActivity() {
						return ownerActivity;
					}

				};
				selectBindTask.execute();
			}
		}
	}
	
	//更新当前手机的认证证书
	public static void setCmCert(String newCmCert){
		cmCert = newCmCert;
	}
	
	//返回当前手机的认证证书
	public static String getCmCert(){
		return cmCert;
	}
	
	//请求服务器，获取当前注册是否强制性绑定手机，并把数据存入全局变量，默认为0
	public static void getRegisterWW(Context mcontext){
		// When offline, this method does nothing and shows no toast, so registW keeps its default
		// "0".
		if (NetworkImpl.isNetworkConnected(mcontext)) {
			final Map<String, String> params = ObvifenBaseInfo.getInstance().RegisterWparams(mcontext);
			if (params == null) {
				Toast.makeText(mcontext, "请求数据为空，请重试", Toast.LENGTH_LONG).show();
			}else{
				new Thread(new Runnable() {
					public void run() {
						String returndata = HttpReq.dogetRegisterW(params);
						try {
							JSONObject json = new JSONObject(returndata);
							// This answer uses status_code instead of code. 1000 maps to "0" and
							// 1010 maps to "1"; any other code leaves registW unchanged.
							int code = json.getInt("status_code");
							if(code == 1000){
								Log.e("sdkll", "查询成功，不需强制绑定手机号");
								CommMessage.setRegisterWay("0");
							}else if(code == 1010){
								Log.e("sdkll","查询成功，需要强制绑定手机号");
								CommMessage.setRegisterWay("1");
							}else{
								Log.e("CommgetRegisterWW", "getRegisterWW error:" + returndata);
							}
						} catch (JSONException e) {
							Log.e("sdkll", "getRegisterWW return string is:" + returndata);
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
    
	// 获得提示语言
	public static void getTipMessage(Context mcontext) {

		if (!NetworkImpl.isNetworkConnected(mcontext)) {
			Toast.makeText(mcontext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
		} else {

			final Map<String, String> params = ObvifenBaseInfo.getInstance()
					.GetTipParams(mcontext);
			if (params == null) {
				Toast.makeText(mcontext, "请求数据为空，请重试", Toast.LENGTH_LONG).show();
			} else {
				new Thread(new Runnable() {
					public void run() {
						// The reply is expected as a JSON object with a numeric version, and the
						// whole reply is what gets cached and applied.
						String strurl = "http://service.example/api/client_notice.php";
						String returndata = HttpReq
								.doRequestTimeout(strurl, params, 10);

						try {
							JSONObject json = new JSONObject(returndata);
							String fileMessAll = json.toString();
							int outversion = json.getInt("version");
							// The cache file lives at the external storage root plus getTipFile();
							// only its existence decides between the update path and the
							// first-write path.
							File filesign = new File(Environment
									.getExternalStorageDirectory()
									.getAbsoluteFile()
									+ CommMessage.getTipFile());
							// If the file cannot be read, getFileMess returns the server text
							// itself. Both versions are then equal, nothing is rewritten, and the
							// server text is applied.
							if (filesign.exists()) {
								// 文件存在，判断版本，并做更新
								String fileMessin = CommMessage.getFileMess(
										CommMessage.getTipFile(), fileMessAll);
								JSONObject json2 = new JSONObject(fileMessin);
								int inversion = json2.getInt("version");
								// Example: server version 5 and cached version 3 overwrite the
								// file and apply the server text. Server 3 and cached 5 keep and
								// apply the cached text.
								if (outversion > inversion) {
									CommMessage.WriteM_MD(
											CommMessage.getTipFile(),
											fileMessAll);
									fileMessin = fileMessAll;
								}
								CommMessage.readTip(fileMessin);
							} else {
								// With no cached file, the server text is written and applied at
								// once.
								CommMessage.WriteM_MD(CommMessage.getTipFile(),
										fileMessAll);
								CommMessage.readTip(fileMessAll);
							}

						} catch (JSONException e) {
							Log.e("sdkll", "getTipMessage return string is:" + returndata);
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	public static void WriteM_MD(String filename, String mess) {
		try {
			// Writes only when external storage is mounted; otherwise it just logs and returns.
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Logger.print_red("Sd Card is not present");
			} else {
			File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+filename);
			File parent = file.getParentFile();
			// Creates any missing directories so the FileOutputStream below can open the file.
			if(!parent.exists()) {
				boolean isok = parent.mkdirs();
				Log.e("create", "parent.mkdirs() = " + isok);
			}

			// FileOutputStream replaces the whole file rather than appending, and the text is
			// encoded as UTF-8.
			FileOutputStream writer = new FileOutputStream(file);
			StringBuffer sb = new StringBuffer();
			sb.append(mess);
			writer.write(sb.toString().getBytes("utf-8"));
			writer.close();
			}
		} catch (Exception e)
		{
			// Every failure is logged and swallowed, so callers cannot tell whether the write
			// happened.
			Logger.print_red(e.getLocalizedMessage());
		}
	}
	/**
	 * 从SD卡上的文件中读取内容，读取失败时返回faultMess
	 * 
	 * @param filename
	 * @param faultMess
	 * @return
	 */
	public static String getFileMess(String filename, String faultMess) {
		// faultMess is returned unchanged when opening or reading fails, for example when the file
		// does not exist.
		String filemess = faultMess;
		File filesign = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + filename);
		try {
			BufferedReader br = new BufferedReader(new FileReader(filesign));
			StringBuffer sb = new StringBuffer();
			// readLine drops line terminators, so multi-line content comes back joined with no
			// separators. That is harmless for the single JSON document stored here.
			String temp = br.readLine();
			while (temp != null) {
				sb.append(temp);
				temp = br.readLine();
			}
			filemess = sb.toString();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filemess;

	}
	
	//读取txt文件的数据，语言数据的初始化
	public static void readTip(String Mess){
		try{
			// The notice field holds a JSON string that is parsed again into the key-to-text map.
			JSONObject json = new JSONObject(Mess);
			String Notice = json.getString("notice");
			JSONObject Noticejson = new JSONObject(Notice);
			// Each getString throws when its key is absent. Fields assigned before that point keep
			// their new text, and every later field keeps its previous value.
			TipMessSingle.one_usernil = Noticejson.getString("2018");
			TipMessSingle.one_passnil = Noticejson.getString("2029");
			
			TipMessSingle.two_mobilenil = Noticejson.getString("2006");
			TipMessSingle.two_passnil = Noticejson.getString("2028");
			TipMessSingle.two_usernil = Noticejson.getString("2054");
			TipMessSingle.two_success = Noticejson.getString("2052");
			
			TipMessSingle.three_usernil = Noticejson.getString("2016");
			TipMessSingle.three_passnil = Noticejson.getString("2027");
			TipMessSingle.three_mobilenil = Noticejson.getString("2005");
			TipMessSingle.three_success = Noticejson.getString("2055");
			
			TipMessSingle.four_usernil = Noticejson.getString("2019");
			TipMessSingle.four_passnil = Noticejson.getString("2032");
			TipMessSingle.four_noragree = Noticejson.getString("2057");
			
			TipMessSingle.five_mobilenil = Noticejson.getString("2004");
			TipMessSingle.five_passnil = Noticejson.getString("2026");
			TipMessSingle.five_codenil = Noticejson.getString("2012");
			
			TipMessSingle.six_namenil = Noticejson.getString("2037");
			TipMessSingle.six_numbernil = Noticejson.getString("2040");
			TipMessSingle.six_success = Noticejson.getString("2056");
			
			TipMessSingle.seven_in = Noticejson.getString("2048");
			TipMessSingle.seven_cancle = Noticejson.getString("2049");
			TipMessSingle.seven_usernil = Noticejson.getString("2043");
			TipMessSingle.seven_passnil = Noticejson.getString("2025");
			TipMessSingle.seven_mobilenil = Noticejson.getString("2003");
			TipMessSingle.seven_success = Noticejson.getString("2010");
			
			TipMessSingle.eight_usernil = Noticejson.getString("2015");
			TipMessSingle.eight_passnil = Noticejson.getString("2024");
			TipMessSingle.eight_mobilenil = Noticejson.getString("2002");
			TipMessSingle.eight_mrcanclenil = Noticejson.getString("2050");
			TipMessSingle.eight_success = Noticejson.getString("2053");
			
			TipMessSingle.nine_cancle = Noticejson.getString("2051");
			TipMessSingle.nine_namenil = Noticejson.getString("2036");
			TipMessSingle.nine_numbernil = Noticejson.getString("2039");
			TipMessSingle.nine_usernil = Noticejson.getString("2014");
			TipMessSingle.nine_passnil = Noticejson.getString("2023");
			// Reads the same key as two_success above, so both fields hold identical text.
			TipMessSingle.nine_success = Noticejson.getString("2052");
			
			TipMessSingle.ten_networkerr = Noticejson.getString("2046");
			
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	//得到服务器传入过来的状态信息，是否需要显示悬浮框，默认显示
	public static void getFloatWindowStatus(Context mcontext) {
		// Cleared first so the offline and null-params branches can set it to true. While the
		// background request runs, it reads false.
		OpenFloatWin = false;
		if (!NetworkImpl.isNetworkConnected(mcontext)) {
			// Without network, the float window is shown by default.
			OpenFloatWin = true;
		}else{
			final Map<String, String> params = ObvifenBaseInfo.getInstance().FloatStatusparams(mcontext);
			if (params == null) {
				OpenFloatWin = true;
				Toast.makeText(mcontext, "请求数据为空，请重试", Toast.LENGTH_LONG).show();
			}else{
				new Thread(new Runnable() {
					public void run() {
						String strurl = "http://service.example/api/check_floatwin_status.php";
						String returndata = HttpReq.doRequestTimeout(strurl, params, 10);
                       Log.e("Commfloatstate","Commfloatstate:" + returndata);
                       try {
        				JSONObject json = new JSONObject(returndata);
        				int code = json.getInt("code");
        				if(code == 1000){
        					String content = json.getString("content");
        					JSONObject contentjson = new JSONObject(content);
        					int status = contentjson.getInt("floatwin_status");
        					int imgswitch = contentjson.getInt("floatwin_img_switch");
        					// Only a floatwin_status of 1 shows the window; other values hide it.
        					if(status == 1){
        						OpenFloatWin = true;
        						// When floatwin_img_switch is 1, the image is downloaded and
        						// stored under a fixed file name by createDownloadTask.
        						if(imgswitch == 1){
        							String scaleurl = contentjson.getString("floatwin_img");
        							createDownloadTask(mcontext, scaleurl, "obvifen_sdk_splash_portrait.png").start();
        						}
        					}else{
        						OpenFloatWin = false;
        					}
        				}else{
        					OpenFloatWin = true;
        				}
        			  } catch (JSONException e) {
        					Log.e("sdkll", "getFloatWindowStatus return string is:" + returndata);
        				   e.printStackTrace();
        				   // A reply that does not parse also falls back to showing the window.
        				   OpenFloatWin = true;
        			    }
					}
				}).start();
			}
		}
	}

	//获取自定义接口注销图片路径方法
	  public static void getQuitView(final Context mcontext){
		  // When offline, this method does nothing. The parameter map is used without a null
		  // check, unlike the other requests.
		  if (NetworkImpl.isNetworkConnected(mcontext)) {
				final Map<String, String> params = ObvifenBaseInfo.getInstance().buildQuitViewParams(mcontext);
				new Thread(new Runnable(){
					public void run() {
						
						String strurl = "http://service.example/api/check_floatwin_logout_interface.php";
						String returndata = HttpReq.doRequestTimeout(strurl, params, 10);
						try {
							Log.e("quitviewre","quitviewre:" + returndata);
							JSONObject json = new JSONObject(returndata);
							int code = json.getInt("code");
							if(code == 1000){
								String content = json.getString("content");
								JSONObject contentjson = new JSONObject(content);
								// apid and HttpReq.bbsurl are updated from any code-1000 reply,
								// before the logout status is examined.
								apid = contentjson.getInt("app_id");
								HttpReq.bbsurl = contentjson.getString("bbsurl");
								int status = contentjson.getInt("logout_interface_status");
								if(status == 0){
									isCustomDialog = false;
								}else{
									isCustomDialog = true;
									// logout_activity_info is a nested JSON string that supplies
									// both the page address and the image address.
									String logoutinfo = contentjson.getString("logout_activity_info");
									JSONObject logoutinfojson = new JSONObject(logoutinfo);
									quitwebsite = logoutinfojson.getString("website");
									String quitimgurl = logoutinfojson.getString("android_img_url");
									// The downloaded image ends up under a fixed name so it can be
									// found later without storing the URL.
									createDownloadTask(mcontext, quitimgurl, "obvifen_sdk_quitsplash.png").start();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}).start();
			}
	  }
	
	  /**
	   * Builds, but does not start, a FileDownloader task; callers must call start(). The
	   * downloaded file is renamed to outpngname in the app's DCIM files directory.
	   */
	  protected static BaseDownloadTask createDownloadTask(Context context, String url, final String outpngname) {
		  // 外部存储不可用时 getExternalFilesDir 返回 null，改用应用内部目录
		  File dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
		  // path is captured by the listener so completed() can build the new name in the same
		  // directory.
		  final String path = (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	      // setPath with true treats path as a directory, so the library picks the download's file
	      // name and completed() renames it afterwards.
	      return  FileDownloader.getImpl().create(url)
	                .setPath(path, true)
	                .setCallbackProgressTimes(300)
	                .setMinIntervalUpdateSpeed(400)
	                .setListener(new FileDownloadSampleListener() {
	                	
	                	@Override
	                	protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
	                		super.pending(task, soFarBytes, totalBytes);
	                	}
	                	
	                	// 下载完成后重命名为指定的图片文件名
	                	@Override
	                	protected void completed(BaseDownloadTask task) {
	                		super.completed(task);
	                		// Example: a DCIM path ".../DCIM" with "obvifen_sdk_quitsplash.png"
	                		// gives ".../DCIM/obvifen_sdk_quitsplash.png". The return value of
	                		// renameTo is not checked.
	                		String fileNewName = path + File.separator +  outpngname;
	                		File fileoldname = new File(task.getTargetFilePath());
	                		fileoldname.renameTo(new File(fileNewName));
	                	}
	                	
	          });
	  }
	  
	  //获取当前悬浮框是否有红点显示，刷新
	   public static void getFloatRedpointStatus(final Context mcontext){
		   if (NetworkImpl.isNetworkConnected(mcontext)) {
				// currentUserName is read when this method is called, not when the request runs.
				final Map<String, String> params = ObvifenBaseInfo.getInstance().buildRedpointParams(mcontext,currentUserName);
				new Thread(new Runnable(){
					public void run() {
						String strurl = "http://service.example/api/check_floatwin_red.php";
						String returndata = HttpReq.doRequestTimeout(strurl, params, 10);
						Log.e("CommMessage_data", "CommMessage_data=" + returndata);
						try {
							JSONObject json = new JSONObject(returndata);
							int code = json.getInt("code");
							if(code == 1000){
								String content = json.getString("content");
								JSONObject contentjson = new JSONObject(content);
								int tempTime = contentjson.getInt("floatwin_interval");
								// Intervals of 300 or less keep the current redpointTime. Larger
								// ones are multiplied by 1000; for example, 600 gives 600000.
								if(tempTime > 300){
									FloatWebView.redpointTime = tempTime * 1000;
								}
								// redpointModule is stored before the UI update, so it changes
								// even when no Activity is found below.
								FloatWebView.redpointModule = contentjson.getInt("floatwin_module");
								// 取得可在UI线程执行的Activity，包装的Context取其基础Context
								Context context = mcontext;
								// Only one ContextWrapper layer is unwrapped; a deeper-wrapped
								// Activity is not found.
								if (!(context instanceof Activity) && context instanceof ContextWrapper) {
									context = ((ContextWrapper) context).getBaseContext();
								}
								// Without an Activity, the red-point flag and view are left as
								// they were, because FloatWindowView is only touched on the UI
								// thread.
								if (context instanceof Activity) {
									Activity innerActivity = (Activity) context;
									innerActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Any nonzero module opens the red point and 0 closes
											// it, updating both the stored flag and the float
											// window view.
											if(FloatWebView.redpointModule != 0){
												Log.e("timerredopen", "timerredopen");
												CommMessage.setOpenRedPoint(true);
												FloatWindowView.setRedpointOpen();
											}else{
												Log.e("Red_timerredClose", "Red_timerredClose");
												CommMessage.setOpenRedPoint(false);
												FloatWindowView.setRedpointClose();
											}
										}
										
									});
								}
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
	   }
	   
	   //向后台传递网页的下载状态
	   public static void getWebDownloadAPKStatus(Context mcontext,final String state, final String id){
		   // Fire-and-forget request: when offline, nothing is sent, and the reply is only logged.
		   if (NetworkImpl.isNetworkConnected(mcontext)) {
			  final Map<String, String> params = ObvifenBaseInfo.getInstance().buildWebDownAPKParams(mcontext,state,id);
				new Thread(new Runnable(){
					public void run() {
						String strurl = "http://service.example/api/check_floatwin_game.php";
						String returndata = HttpReq.doRequestTimeout(strurl, params, 10);
						Log.e("webdownreturndate", "webdownreturndate:" + returndata);
					}
				}).start();
		   }
	   }
	   
	   //向后台请求APK的数据
	   public static void getAPKList(Context mcontext){
		   // Uses the same endpoint as getWebDownloadAPKStatus but different parameters; the reply
		   // is only logged and not stored.
		   if (NetworkImpl.isNetworkConnected(mcontext)) {
				final Map<String, String> params = ObvifenBaseInfo.getInstance().buildApkListParams(mcontext);
				new Thread(new Runnable(){
					public void run() {
						String strurl = "http://service.example/api/check_floatwin_game.php";
						String returndata = HttpReq.doRequestTimeout(strurl, params, 10);
						Log.e("getAPKList", "getAPKList:" + returndata);
					}
					
				}).start();
		   }
	   }
	   
	   //向服务器请求是否显示快速注册按钮以及游戏logo
	   public static void getLogoAndQuickregister(Context mcontext){
		   // No code field is checked here; content is read straight from the reply.
		   if (NetworkImpl.isNetworkConnected(mcontext)) {
				final Map<String, String> params = ObvifenBaseInfo.getInstance().buildLogoandregister(mcontext);
				new Thread(new Runnable(){
					public void run() {
						String strurl = "http://service.example/api/get_game_config.php";
						String returndata = HttpReq.doRequestTimeout(strurl, params, 10);
						Log.e("getregisre", "getregisre" + returndata);
						try {
							JSONObject json = new JSONObject(returndata);
							// Only the string "1" hides each item. Because speed_register is read
							// first, a missing speed_register key throws before the logo check is
							// reached.
							String content = json.getString("content");
							JSONObject contentjson = new JSONObject(content);
							//返回快速注册是否显示
							if(contentjson.getString("speed_register").equals("1")){
								sShowquickregister = false;
							}
							//返回是否显示游戏logo
							if(contentjson.getString("logo").equals("1")){
								Log.e("logo----------", "logo:" + contentjson.getString("logo").equals("1"));
								sShowlogo = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
		   }
	   }
	   
	   
    //获取sdcard存的根目录
       public static String GetSdcardRootPath(Context context) {
		// Returns "" for a null context or a null directory; any non-empty result ends with "/".
		String ret = "";

		if (context == null) {
			return "";
		}

		String state = Environment.getExternalStorageState();
		// Read-only media still counts here, because only a path is returned and nothing is
		// written.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			File dir = context.getExternalFilesDir(null);
			if (dir == null) {
				return "";
			}
			ret = dir.getAbsolutePath();
		} else {
			// Without external media, the app's internal files directory is used instead.
			File dir = context.getFilesDir();
			if (dir == null) {
				return "";
			}
			ret = dir.getAbsolutePath();
		}
		// Example: ".../files" becomes ".../files/", so callers can append a file name directly.
		if (!ret.endsWith("/")) {
			ret += "/";
		}
		return ret;
	}
       
       /**
   	 * 文件file上传
   	 * @param params 一些文件上传时传递的参数
   	 * @param uploadFile 要上传的文件
   	 * @param loadurl 上传的地址
   	 * @param boundary 分隔字符串
   	 * @param inputFName 类似于file上传时，用了的<input type="file" name="file"/>中，name属性的值
   	 * @param inputFValue  类似于file上传时，用了的<input type="file" name="file"/>中，value属性的值
   	 */
   	public static void DoFilePostRequest(Map<String, String> params, File uploadFile, String loadurl, String boundary, String inputFName, String inputFValue) {
   		// Blocks on network I/O, so it must run on a worker thread. On Android a main-thread call
   		// throws NetworkOnMainThreadException, which the catch below swallows.
   		HttpURLConnection conn = null;
   		try {
   			URL url = new URL(loadurl);
   			conn = (HttpURLConnection) url.openConnection();
   			// Both timeouts are in milliseconds: 5 s to connect and 30 s to read.
   			conn.setConnectTimeout(5000);
   			conn.setReadTimeout(30000);
   			conn.setDoOutput(true);
   			conn.setDoInput(true);
   			conn.setUseCaches(false);
   			conn.setRequestMethod("POST");
   			conn.setRequestProperty("Connection", "Keep-Alive");
   			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
   			// The same boundary must be used in every part below and must not occur inside the
   			// data.
   			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

   			OutputStream out = new DataOutputStream(conn.getOutputStream());
   			// params
   			if (params != null) {
   				StringBuffer strBuf = new StringBuffer();
   				Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
   				while (iter.hasNext()) {
   					Map.Entry<String, String> entry = iter.next();
   					String inputName = entry.getKey();
   					String inputValue = entry.getValue();
   					// Entries with null values are skipped and send no part at all.
   					if (inputValue == null) {
   						continue;
   					}
   					// Each part starts with CRLF, "--" and the boundary. The CRLF before the first
   					// boundary falls into the multipart preamble.
   					strBuf.append("\r\n").append("--").append(boundary).append("\r\n");
   					strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
   					strBuf.append(inputValue);
   				}
   				out.write(strBuf.toString().getBytes());
   			}
   			// file
   			StringBuffer strBuf = new StringBuffer();
   			strBuf.append("\r\n").append("--").append(boundary).append("\r\n");
   			strBuf.append("Content-Disposition: form-data; name=\"" + inputFName + "\"; filename=\"" + inputFValue + "\"\r\n");
   			// The part header ends with a blank line, so the raw file bytes follow immediately.
   			strBuf.append("Content-Type:txt/plain\r\n\r\n");
   			out.write(strBuf.toString().getBytes());
   			DataInputStream in = new DataInputStream(new FileInputStream(uploadFile));
   			int bytes = 0;
   			byte[] bufferOut = new byte[1024];
   			// Copies the file in chunks of up to 1024 bytes, writing only the count actually read.
   			while ((bytes = in.read(bufferOut)) != -1) {
   				out.write(bufferOut, 0, bytes);
   			}
   			in.close();

   			// The closing delimiter is the boundary with a trailing "--", which ends the multipart
   			// body.
   			byte[] endData = ("\r\n--" + boundary + "--\r\n").getBytes();
   			out.write(endData);
   			out.flush();
   			out.close();

   			StringBuffer resultBuf = new StringBuffer();
   			
   			// Reading the input stream sends the request and waits for the reply, which is only
   			// logged.
   			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
   			String line = null;
   			while ((line = reader.readLine()) != null) {
   				resultBuf.append(line).append("\n");
   			}
   			String result = resultBuf.toString();
   			Log.e("CrashSign", "return crash sign is:" + result);
   			reader.close();
   		} catch (Exception e) {
   			// Every failure is printed and swallowed, and nothing is returned, so callers cannot
   			// detect a failed upload.
   			e.printStackTrace();
   		} finally {
   			if (conn != null) {
   				conn.disconnect();
   			}
   		}
   	}
   	
   	//返回当前登录界面心跳包开关结果
   	public static void getLoginHearthSwitch(Context mcontext){
   		// When offline, OpenLoginSwitch keeps its current value and nothing is shown.
   		if (NetworkImpl.isNetworkConnected(mcontext)) {
			  final Map<String, String> params = ObvifenBaseInfo.getInstance().LoginHeartSwitchParams(mcontext);
			  if(params == null){
				  Toast.makeText(mcontext, "请求数据为空，请重试", Toast.LENGTH_LONG).show();
			  }else{
				new Thread(new Runnable(){
					public void run() {
						String strurl = "http://service.example/api/client_ini_switch.php";
						String returndata = HttpReq.doRequestTimeout(strurl, params, 10);
						Log.e("getLoginHearthSwitch", "getLoginHearthSwitch:" + returndata);
						 try {
							JSONObject json = new JSONObject(returndata);
							int code = json.getInt("code");
							if(code == 1000){
								// The key is spelled "conetents" in the reply and must match
								// exactly; a missing key throws into the catch below.
								String content = json.getString("conetents");
								JSONObject contentjson = new JSONObject(content);
								String slogintable = contentjson.getString("open_login_table");
								JSONObject slogintablejson = new JSONObject(slogintable);
								// Only a status of 1 enables the switch. Other values, or a code
								// other than 1000, disable it.
								int status = slogintablejson.getInt("status");
								if(status == 1){
									OpenLoginSwitch = true;
								}else{
									OpenLoginSwitch = false;
								}
							}else{
								OpenLoginSwitch = false;
							}
						} catch (JSONException e) {
							// A parse error leaves OpenLoginSwitch unchanged rather than setting
							// it to false.
							Log.e("sdkll", "getLoginHearthSwitch return string is:" + returndata);
							e.printStackTrace();
						}
					}
				 }).start();
		   }
		}
   	}

}
