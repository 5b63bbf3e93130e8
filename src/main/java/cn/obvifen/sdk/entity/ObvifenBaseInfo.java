/*
 * Builds the parameter maps a game SDK sends to its server for login, registration, payment,
 * real-name checks, phone binding, password reset and statistics, and gathers the device details
 * those maps carry. A lazily created singleton holds per-game settings from init, while static
 * fields keep the current user name and the hashed and plain passwords across calls; several
 * builders both read and rewrite these. Many builders follow one order: addCommParam adds game,
 * app and device fields, the call-specific fields follow, getMSAInfo's oaid/vaid/aaid are merged,
 * then Md5.buildSign over the map with login_key yields the ticket, and IMEI-style ids are
 * appended afterwards so they have no part in the signature. init must run first: with no login
 * key most builders return null, a few return the map without a ticket, and some never sign at
 * all.
 */
package cn.obvifen.sdk.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.obvifen.sdk.MSA.MSAInfoHelper;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.floatwind.FloatWebView;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.utils.CommMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Singleton whose user name, passwords, ids, login key and game settings are static, so they are
 * shared process-wide and replaced by each init, while the maps, device-sign values and payment
 * versions are instance fields set through init and the setters.
 */
@SuppressLint("NewApi")
public class ObvifenBaseInfo {
	/**
	 * MD5 digest of the current password; buildParams, getRealPhoneParams, ResetPassword,
	 * buildModifyPwdParams and buildBindEmailParams store a digest here, but setAcctsInfo stores
	 * whatever it is given.
	 */
	private static String password;
	/**
	 * Password as the user typed it, before hashing; SetPayAuMess, getFloatParams and
	 * getQuitbbsParams read it, hashing it themselves where a digest is sent.
	 */
	private static String yuanpassword;
	/**
	 * User name paired with yuanpassword; read by SelectServer, getFloatParams, getQuitbbsParams,
	 * GetPayList and SetPayAuMess.
	 */
	private static String yuanpfusername;
	/**
	 * Static user id; buildUploadLogParams replaces an empty value with "default" and keeps it,
	 * and clear resets it to an empty string.
	 */
	private static String user_id;
	/**
	 * Current account name; the payment builders fill it from the first stored account when it is
	 * empty, so one call can change what later calls send.
	 */
	private static String plat_user_name;
	
	/**
	 * Key passed to Md5.buildSign and the gate for most builders: when it is null or empty they
	 * return null or an unsigned map.
	 */
	public static String login_key;
	private static String game_id;
	private static String channel_id;
	private static String app_id;
	private static String game_name;
	/**
	 * Sent as svn_version by addCommParam and addDeviceMess and returned by getSvnVersion.
	 */
	private static final String OBVIFEN_SDK_ANDROID_SVN_VERSION="1";
	/**
	 * Sent as sdk_version through getSdkVersion and by buildQuitViewParams.
	 */
	private static String sdk_version_s="2.0.1.8";

	/**
	 * Login credentials kept by SetLoginAuMess; created in init, and lazily in the setter if init
	 * has not run.
	 */
	private Map<String,String> LoginAuMap;
	private Map<String,String> PayAuMap;
	
	private static ObvifenBaseInfo instance;
	public static boolean isObvifenLogin=true;
	public static boolean isObvifenCharge=false;
	
	/**
	 * Device-sign values stored through setDevieSignWithKV and copied into every map by
	 * addCommParam, which substitutes placeholders for empty ones.
	 */
	private String mobilemacsign="";
	private String mobilemacfile="";
	private boolean openlogo;

	/**
	 * Payment channel versions sent by GetPayList under the matching *_version keys.
	 */
	private String weixinpay_version="1";
	private String zhifubao_version="1";
	private String caifutong_version="1";
	private String yinlian_version="2";
	private String shenzhoufu_version="1";
	private String logmactime="";
	private String logfilectime="";
	private String logimei = "";
	private String logfileimei = "";
	private String logimeictime = "";
	private String logfileimeictime = "";

	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private ObvifenBaseInfo() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ObvifenBaseInfo getInstance() {
		if (instance == null) {
			instance = new ObvifenBaseInfo();
		}
		return instance;
	}
	
	/**
	 * Stores the login key both in the qdz_sdk preferences and in memory, together with game,
	 * channel, app id and game name; it must run before the builders, because with no login key
	 * most of them return null.
	 */
	public void init(Context ctx, String gameid, String channelid, String loginkey, String appid, String gamename,String ticket,boolean haveLogo){
		SharedPreferences sp;
		// commit writes synchronously, so the key is persisted before init returns.
		sp = ctx.getSharedPreferences("qdz_sdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString("login_key", loginkey);
		editor.commit();
		
		// These are static, so the new values replace those of any earlier init for the whole
		// process.
		login_key = loginkey;
		game_id = gameid;
		channel_id = channelid;
		game_name = gamename;
		app_id = appid;

		// Fresh maps drop credentials and pay data left from a previous session; the two MAC sign
		// fields are cleared too, but the ctime and IMEI sign fields keep their values.
		LoginAuMap = new HashMap<String,String>();
		PayAuMap = new HashMap<String,String>();
		mobilemacsign = "";
		mobilemacfile = "";
		openlogo = haveLogo;
	}

	/**
	 * Stores one device-sign value by key. Null or empty keys or values are ignored, as is any key
	 * other than the eight listed, so a misspelled key does nothing. The key logmacctime fills
	 * logmactime and logmacfilectime fills logfilectime.
	 */
	public void setDevieSignWithKV(String k, String v){
		if (k == null || v == null || k.equals("")|| v.equals("")){
			return;
		}
		if(k.equals("logmacctime"))
		{
			logmactime = v;
		}
		else if(k.equals("logmacfilectime"))
		{
			logfilectime = v;
		}
		else if(k.equals("logmac"))
		{
			mobilemacsign = v;
		}
		else if(k.equals("logmacfile"))
		{
			mobilemacfile = v;
		}
		else if(k.equals("logimei"))
		{
			logimei = v;
		}
		else if(k.equals("logfileimei"))
		{
			logfileimei = v;
		}
		else if(k.equals("logimeictime"))
		{
			logimeictime = v;
		}
		else if(k.equals("logfileimeictime"))
		{
			logfileimeictime = v;
		}
	}

	/**
	 * Reverse of setDevieSignWithKV: returns the stored value for one of the eight keys, and an
	 * empty string for a null, empty or unknown key or a null stored value.
	 */
	public String getDevieSignWithK(String k){
		String value = "";
		if (k == null || k.equals("")){
			return "";
		}
		if(k.equals("logmacctime"))
		{
			value = logmactime;
		}
		else if(k.equals("logmacfilectime"))
		{
			value = logfilectime;
		}
		else if(k.equals("logmac"))
		{
			value = mobilemacsign;
		}
		else if(k.equals("logmacfile"))
		{
			value = mobilemacfile;
		}
		else if(k.equals("logimei"))
		{
			value = logimei;
		}
		else if(k.equals("logfileimei"))
		{
			value = logfileimei;
		}
		else if(k.equals("logimeictime"))
		{
			value = logimeictime;
		}
		else if(k.equals("logfileimeictime"))
		{
			value = logfileimeictime;
		}
		if(value == null){
			value = "";
		}
		return value;
	}

	/**
	 * Overwrites the three login entries in place; any other keys already in the map stay.
	 */
	public void SetLoginAuMess(String pfusername,String password,String authenticate){
		if (LoginAuMap == null){
			LoginAuMap = new HashMap<String, String>();
		}
		LoginAuMap.put("plat_user_name", pfusername);
		LoginAuMap.put("password", password);
		LoginAuMap.put("authenticate",authenticate);
	}
	/**
	 * Returns the live map, not a copy, so callers see later SetLoginAuMess and clearLogMap
	 * changes; null until init or SetLoginAuMess runs.
	 */
	public Map<String,String> GetLoginAuMess(){
		return LoginAuMap;
	}
	/**
	 * Empties the map in place; the object stays, so a reference obtained from GetLoginAuMess sees
	 * it empty.
	 */
	public void clearLogMap(){
		if (LoginAuMap != null){
			LoginAuMap.clear();
		}
	}
	/**
	 * The user name and password stored here come from the static yuanpfusername and yuanpassword,
	 * not from the arguments, so setYuanUP or buildParams must have run first or null values are
	 * stored. The item argument lands under item_desc.
	 */
	public void SetPayAuMess(String propsId,String gamename,String money,String title,String item,String ext,String authenticate){
		if (PayAuMap == null){
			PayAuMap = new HashMap<String, String>();
		}
		PayAuMap.put("plat_user_name", yuanpfusername);
		PayAuMap.put("password", yuanpassword);
		PayAuMap.put("authenticate", authenticate);
		PayAuMap.put("propsId", propsId);
		PayAuMap.put("gamename", gamename);
		PayAuMap.put("money", money);
		PayAuMap.put("title", title);
		PayAuMap.put("item_desc", item);
		PayAuMap.put("ext",ext);
	}
	/**
	 * Each argument is stored only when non-null, so passing null keeps that field's previous
	 * value.
	 */
	public void setYuanUP(String username,String passwd){
		if (username != null){
			yuanpfusername = username;
		}
		if (passwd != null){
			yuanpassword = passwd;
		}
	}
	/**
	 * Returns the live pay map; null until init or SetPayAuMess creates it.
	 */
	public Map<String,String> GetPayAuMess(){
		return PayAuMap;
	}
	
	/**
	 * Resets only plat_user_name, password and user_id; yuanpfusername, yuanpassword and both maps
	 * keep their values.
	 */
	public void clear(){
		plat_user_name = "";
		password = "";
		user_id = "";
	}
	
	// 傻瓜式注册登录 ac=speed_register
	public Map<String,String> buildParams(Context mContext,String username,String passwd,String ac){
		// Java binds && tighter than ||, so the check passes when ac, username and passwd are all
		// non-empty, or when ac is speed_register whatever the credentials are.
		if(!(ac != null && !ac.equals("") && username != null && !username.equals("")
				&& passwd != null && !passwd.equals("") || ac.equals("speed_register"))){
			return null;
		}
		plat_user_name = username;
		// The hashed form goes into the map; the plain form is kept in yuanpassword for later
		// builders that rehash it.
		password = Md5.md5Digest(passwd);
		
		yuanpassword = passwd;
		yuanpfusername = username;
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("ac",ac);
		
		// speed_register sends no credentials; every other ac sends the user name and the MD5
		// password.
		if (!ac.equals("speed_register")){
			reg.put("plat_user_name", plat_user_name);
			reg.put("password", password);
			
		}
		// When the real-name flag is off the request reports openreal=0 and then switches the flag
		// on through CommMessage.SetOpenReal.
		if (CommMessage.getRealSign()){
			reg.put("openreal", "1");
		}else{
			reg.put("openreal", "0");
			CommMessage.SetOpenReal(true);
		}
		// Chooses the key for the MAC: register, speed_register and any ac not ending in login use
		// reg_mac, while an ac ending in login, such as phone_login, overwrites the mac entry
		// addCommParam already wrote.
		if(ac.equals("register")){
			reg.put("reg_mac", getLocalMacAddress(mContext));// 注册表名
		} else if(ac.endsWith("login")){
			reg.put("mac", getLocalMacAddress(mContext));// 登录表名
		} else if (ac.equals("speed_register")){
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else {
			reg.put("reg_mac", getLocalMacAddress(mContext));// 注册表名
		}
		
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		// MSA ids are merged before signing, so oaid, vaid and aaid are covered by the ticket;
		// each is an empty string when the helper has no value.
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			// The ticket is computed from the map as it stands here; imei, serialnumber and
			// client_uid are added afterwards and cannot affect it.
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			reg.put("serialnumber", getSerialNumber());//serialnumber
			reg.put("client_uid", getDeviceId(mContext));//ID
		}else{
			// Without a login key the call yields null rather than an unsigned request.
			reg = null;
		}
		return reg;
	}
	
	
	/**
	 * One-key variant: user name and password may come from CommMessage one-key values instead of
	 * the arguments, and unlike buildParams it leaves password, yuanpassword and yuanpfusername
	 * untouched.
	 */
	public Map<String,String> buildParamsOneKeyMaybeNoPass(Context mContext,String username,String passwd,String ac){
		// An empty ac returns null; a non-empty ac is accepted with no check on username or
		// passwd.
		if((ac == null||ac.equals(""))&&!ac.equals("speed_register")){
			return null;
		}
		plat_user_name = username;

		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("ac",ac);
		if (CommMessage.sOnekeyUs != null) {
			reg.put("plat_user_name", CommMessage.sOnekeyUs);
			Log.e("RealPhoneuser", "RealPhoneuser" + CommMessage.sOnekeyUs);
		} else {
			reg.put("plat_user_name", plat_user_name);
			Log.e("RealPhoneuser", "RealPhoneuser" + plat_user_name);
		}

		// Three-way password rule shared by several builders: a non-empty sOnekeyPw is sent
		// unhashed, an empty one sends the MD5 of sOnekeyPass, and a null one sends the MD5 of the
		// passwd argument.
		if(CommMessage.sOnekeyPw != null) {// 设置密码是否是一键密码
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);
				Log.e("RealPhonenonull", "RealPhonenonull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));
				Log.e("RealPhonenull", "RealPhonenull");
			}
		}else {
			reg.put("password", Md5.md5Digest(passwd));
			Log.e("RealPhonenull2", "RealPhonenull2");
		}

		if (CommMessage.getRealSign()){
			reg.put("openreal", "1");
		}else{
			reg.put("openreal", "0");
			CommMessage.SetOpenReal(true);
		}
		if(ac.equals("register")){
			reg.put("reg_mac", getLocalMacAddress(mContext));// 注册表名
		} else if(ac.endsWith("login")){
			reg.put("mac", getLocalMacAddress(mContext));// 登录表名
		} else if (ac.equals("speed_register")){
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else {
			reg.put("reg_mac", getLocalMacAddress(mContext));// 注册表名
		}

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			reg.put("serialnumber", getSerialNumber());//serialnumber
			reg.put("client_uid", getDeviceId(mContext));//ID
		}else{
			reg = null;
		}
		return reg;
	}





	/**
	 * Server-list request identified by yuanpfusername; only imei is appended after the ticket.
	 */
	public Map<String,String> SelectServer(Context mContext){
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("plat_user_name", yuanpfusername);
		Log.e("selectuser", "selectuser" + yuanpfusername);

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Resolves the account before adding user fields: with no current name it falls back to the
	 * first valid stored account, writes that name back into plat_user_name, and returns null when
	 * no account exists.
	 */
	public Map<String,String> SwitchPayParams(Context mContext,String ac){
		Map<String, String> reg;
		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("ac", ac);//接口方法名
		if (this.plat_user_name==null||plat_user_name.equals("")){
			if(accts==null){
				return null;
			}else{
				plat_user_name = accts.user_name;
				reg.put("plat_user_name", accts.user_name);
				reg.put("uid", accts.user_id);
			}
		}else{
			reg.put("plat_user_name", plat_user_name);//用户名
			// The uid is looked up by name in DBHelper on every call, not cached.
			reg.put("uid", DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id);
		}
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			reg.put("serialnumber", getSerialNumber());//serialnumber
			reg.put("client_uid", getDeviceId(mContext));//ID
		}else{
			reg = null;
		}
		return reg;
	}
	
	/**
	 * Pay request that resolves the account the same way as SwitchPayParams, then adds the order
	 * fields.
	 */
	public Map<String,String> PayRequestParam(Context mContext,String ac,int money,String ext,String item_desc){
		Map<String, String> reg;
		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("ac", ac);//接口方法名
		if (this.plat_user_name==null||plat_user_name.equals("")){
			if(accts==null){
				return null;
			}else{
				plat_user_name = accts.user_name;
				reg.put("plat_user_name", accts.user_name);
				reg.put("uid", accts.user_id);
			}
		}else{
			reg.put("plat_user_name", plat_user_name);//用户名
			reg.put("uid", DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id);
		}
		reg.put("ext",ext);
		// The amount is multiplied by 100 before sending, e.g. money 6 becomes "600"; in int
		// arithmetic a money value above 21474836 overflows and wraps.
		reg.put("money", String.valueOf(money*100));//商品价格
		reg.put("item_desc", item_desc);//商品描述
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	
	/**
	 * Ad-report request built without addCommParam: only ac, game, channel, type, the IMEI as
	 * device, and data as text, where a null data object becomes the text null. The whole map,
	 * ticket included, is logged.
	 */
	public Map<String,String> postGDTParams(Context mContext,String type, JSONObject data) throws IOException{
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		reg.put("ac", "gdt_report_sdk_log");
		reg.put("game_id", game_id);
		reg.put("channel_id", channel_id);
		reg.put("type", type);
		reg.put("device", getIMEI(mContext));
		reg.put("data", data+"");
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			Log.e("postgdt", "reg="+reg);
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Carries only the common fields and MSA ids, signed, with imei appended.
	 */
	public Map<String,String> GetTipParams(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Floating-window request for yuanpfusername; floatwin_module is the current
	 * FloatWebView.redpointModule value as text.
	 */
	public Map<String,String> getFloatParams(Context mContext){
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("plat_user_name", yuanpfusername);
		Log.e("checkouRealParamsuser", "checkouRealParamsuser" + yuanpfusername);

		reg.put("floatwin_module",FloatWebView.redpointModule+"");

		if (CommMessage.sOnekeyPw != null) {// 设置密码是否是一键密码
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);
				Log.e("checkouRealParamsnull", "checkouRealParamsnull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));
				Log.e("checkouRealParams", "checkouRealParams");
			}

		} else {
			// With no one-key password, the stored plain yuanpassword is hashed here.
			reg.put("password", Md5.md5Digest(yuanpassword));
			Log.e("checkouRealParams2", "checkouRealParams2");
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	//quit for bbs
	public Map<String,String> getQuitbbsParams(Context mContext){
		// LinkedHashMap keeps entries in insertion order, unlike the HashMap used by the other
		// builders.
		LinkedHashMap<String, String> reg;
		reg = new LinkedHashMap<String, String>();
		reg.put("plat_user_name", yuanpfusername);
		// This local variable shadows the static field, so the stored hashed password is left as
		// it was.
		String password = Md5.md5Digest(yuanpassword);
		reg.put("password", password);

		Calendar calendar = Calendar.getInstance();
		// Current time in milliseconds since the epoch, sent as text.
		long ntime = calendar.getTimeInMillis();
		String strtime = ""+ntime;
		reg.put("time", strtime);
		Log.e("quitmap", "quitmap");
		// login_key only decides whether a result is returned; the ticket itself is signed with
		// the fixed key literal below, and sdk_app_id is added after signing.
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String temp_login_key = "YOUR_BBS_SIGN_KEY";
			String keysign = Md5.buildSign(reg, temp_login_key);
			reg.put("ticket", keysign);
			reg.put("sdk_app_id", ""+CommMessage.apid);
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Sends the channel versions and resolves the uid from yuanpfusername or else the first stored
	 * account; unlike the pay builders it goes ahead without a uid when neither is available.
	 */
	public Map<String,String> GetPayList(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("weixin_version", weixinpay_version);
		reg.put("zhifubao_version",zhifubao_version);
		reg.put("yinlian_version",yinlian_version);
		reg.put("caifutong_version",caifutong_version);
		reg.put("shenzhoufu_version",shenzhoufu_version);

		reg.put("plat_user_name", yuanpfusername);
		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);
		if (yuanpfusername == null||yuanpfusername.equals("")){
			if (accts==null){
				
			}else{
				reg.put("uid", accts.user_id);
			}
		}else{
			reg.put("uid", DBHelper.getInstance(mContext).getAccountByName(yuanpfusername).user_id);
		}
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Float-status request with only the common fields and MSA ids.
	 */
	public Map<String,String> FloatStatusparams(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Sends open_login_table under action, whereas LoginHeartParams sends the same value under ac.
	 */
	public Map<String,String> LoginHeartSwitchParams(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("action", "open_login_table");

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * One-key registration: adds the Android id, the UUID from getDeviceId and the stored unique
	 * id, all before signing.
	 */
	public Map<String,String> OneKeyRegisterParams(Context mContext) throws IOException{
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("ac", "speed_register");// ac fangfa
		reg.put("reg_mac", getLocalMacAddress(mContext));// 注册表名
		reg.put("androidid", getAndroidId(mContext));
		reg.put("deviceid", getDeviceId(mContext));
		reg.put("unique_id", readUniqueId(mContext));

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}

	/**
	 * Minimal request with ac, game and channel only, and no device fields.
	 */
	public Map<String,String> GDTParams(Context mContext) throws IOException{
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		reg.put("ac", "gdt_base_conf");// ac fangfa
		reg.put("game_id", game_id);// game_id
		reg.put("channel_id", channel_id);// channel_id
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}else{
			reg = null;
		}
		return reg;
	}

	/**
	 * Reads the unique id from the qdazzleinfo preferences and falls back to the file on external
	 * storage only when no value is stored; any exception, including one from the file read,
	 * yields "default". Nothing here writes the id back.
	 */
	public String readUniqueId(Context context) throws IOException{
		String id;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"qdazzleinfo", Context.MODE_PRIVATE);
		try {
			id = sharedPreferences.getString("unique_id", null);
			if (id == null) {
				id = readSDCard();
			}
		} catch (Exception e) {
			e.printStackTrace();
			id = "default";
		}
		return id;
	}

	/**
	 * Heartbeat request that sends open_login_table under ac.
	 */
	public Map<String,String> LoginHeartParams(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("ac", "open_login_table");

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	
	/**
	 * Reports a download event: the caller's state and id are signed together with the common
	 * fields.
	 */
	public Map<String,String> buildWebDownAPKParams(Context mContext,String state,String id){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("state", state);
		reg.put("id", id);

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}

	/**
	 * Signs the common fields first, then adds imei, action and the installed-app list, so neither
	 * the action nor the list is covered by the ticket.
	 */
	public Map<String,String> buildApkListParams(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			reg.put("action", "check_game_status");// action fangfa

			List<Map<String, String>> arrHashMaps = new ArrayList<Map<String, String>>();
			Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
			launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Lists activities shown in the launcher; a package with several launcher activities
			// is visited once per activity and can appear more than once.
			List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(launcherIntent, 0);
			for (int i = 0; i < apps.size(); i++) {
				try {
					String packageName = apps.get(i).activityInfo.packageName;
					CharSequence name = apps.get(i).activityInfo.loadLabel(mContext.getPackageManager());
					PackageManager pm = mContext.getPackageManager();
					// A package removed between the query and this lookup throws
					// NameNotFoundException and is skipped.
					PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
					String versionName = packInfo.versionName;
					// Values are wrapped in double quotes so the toString text below reads as JSON
					// strings; a label that itself holds a double quote passes through unchanged.
					String dmarkappname = "\""+name.toString()+"\"";
					String dmarkpackname = "\""+packageName+"\"";
					String dmarkappver = "\""+versionName+"\"";
					// Keeps only packages whose FLAG_SYSTEM bit is clear.
					if((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=ApplicationInfo.FLAG_SYSTEM){
						Map<String, String> mapList = new HashMap<String, String>();
						mapList.put("app_name", dmarkappname);
						mapList.put("pack_name", dmarkpackname);
						mapList.put("app_version", dmarkappver);
						arrHashMaps.add(mapList);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// turn the map list's toString() output into JSON-like text
			String strArrHashMaps=arrHashMaps.toString();
			String regx="app_name=";
			String sets="\"app_name\":";
			strArrHashMaps = strArrHashMaps.replaceAll(regx, sets);
			regx = "pack_name=";
			sets = "\"pack_name\":";
			strArrHashMaps = strArrHashMaps.replaceAll(regx, sets);
			regx = "app_version=";
			sets = "\"app_version\":";
			strArrHashMaps = strArrHashMaps.replaceAll(regx, sets);
			strArrHashMaps = "{\"applist\":"+strArrHashMaps+"}";
			Log.e("json", "json:"+strArrHashMaps);
			reg.put("app_list", strArrHashMaps);
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Asks for the one-key registration logo status of this package; no MSA ids or imei are sent.
	 */
	public Map<String,String> buildLogoandregister(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("game_id", game_id);
		reg.put("package_name", mContext.getPackageName());
		reg.put("ac", "speed_register_logo_status");
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Password reset whose phone comes from CommMessage.sFindPhone rather than an argument; the
	 * new password is sent as MD5.
	 */
	public Map<String,String> buildResetPassword(Context mContext,String username,String newPassword,String code){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("game_id", game_id);
		reg.put("ac", "reset_password_nocode");
		reg.put("phone",CommMessage.sFindPhone);
		reg.put("plat_user_name",username);
		reg.put("code",code);
		reg.put("password",Md5.md5Digest(newPassword));
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Quit-view request with only game id, SDK version and system type; no common or device
	 * fields.
	 */
	public Map<String,String> buildQuitViewParams(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		reg.put("game_id", game_id);
		reg.put("sdk_version", sdk_version_s);
		reg.put("system_type", "android");
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}else{
			reg = null;
		}
		return reg;
	}
	//RedPoint
	public Map<String,String> buildRedpointParams(Context mContext,String pfusername){
		// A one-key user name in CommMessage.sOnekeyUs takes precedence over the pfusername
		// argument.
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		if (CommMessage.sOnekeyUs != null) {
			reg.put("plat_user_name", CommMessage.sOnekeyUs);
			Log.e("buildRedpointParams",
					"buildRedpointParams" + CommMessage.sOnekeyUs);
		} else {
			reg.put("plat_user_name", pfusername);
			Log.e("buildRedpointParams2", "buildRedpointParams2" + pfusername);
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Requests an SMS code for phone registration; the method name goes under request_ac, not ac,
	 * and the password is hashed.
	 */
	public Map<String,String> BBregisterGetCode(Context mContext,String pfusername,String pfpassword,String phone){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("request_ac", "get_register_code");
		reg.put("plat_user_name", pfusername);
		String md5password = Md5.md5Digest(pfpassword);
		reg.put("password", md5password);
		reg.put("action", "phone_register");
		reg.put("code_type", "2");
		reg.put("cellphone", phone);
		reg.put("reg_mac", getLocalMacAddress(mContext));
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Signed request carrying the common fields plus the MAC again as device_mac.
	 */
	public Map<String,String> RegisterWparams(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("device_mac",getLocalMacAddress(mContext));
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	/**
	 * Completes phone registration with the code; like BBregisterGetCode it uses request_ac.
	 */
	public Map<String,String> BBregister(Context mContext,String pfusername,String pfpassword,String phone,String code){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("plat_user_name", pfusername);
		String md5password = Md5.md5Digest(pfpassword);
		reg.put("password", md5password);
		reg.put("reg_mac", getLocalMacAddress(mContext));
		reg.put("request_ac", "user_register");
		reg.put("code", code);
		reg.put("cellphone", phone);
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			reg = null;
		}
		return reg;
	}
	//第三方数据平台激活上报接口
	public Map<String,String> buildAdsActivateParams(Context mContext){
		// Ad activation report that is never signed and never null, even without a login key; the
		// IMEI is sent both as device and as imei.
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("reg_mac", getLocalMacAddress(mContext));
		reg.put("device", getIMEI(mContext));
		reg.put("serialnumber", getSerialNumber());
		reg.put("client_uid", getDeviceId(mContext));

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		reg.put("imei", getIMEI(mContext));
		return reg;
	}


	/**
	 * 获取开关量接口参数构建方法
	 * @param user_id
	 */
	public Map<String,String> buildChannelSwitchParams(Context mContext,String user_id){
		// The user_id parameter shadows the static field; an empty one becomes "default", so the
		// uid check below always passes and uid is always sent.
		Map<String, String> payParam;
		payParam = new HashMap<String, String>();
		addCommParam(payParam, mContext);
		if (user_id == null || user_id.equals("")){
			user_id = "default";
		}
		payParam.put("ac", "getStatus");

		if (user_id != null && !user_id.equals("")) {
			payParam.put("uid", user_id);
		}
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			payParam.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		payParam.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(payParam, login_key);
			payParam.put("ticket", keysign);//签名
			payParam.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			payParam.put("serialnumber", getSerialNumber());//serialnumber
			payParam.put("client_uid", getDeviceId(mContext));//ID
		}else{
			payParam = null;
		}
		return payParam;
	}

	/**
	 * 日志交互接口参数构建方法
	 */
	public Map<String,String> buildUploadLogParams(Context mContext,String interface_msg,String interface_retmsg,String interface_type){
		// Unlike buildChannelSwitchParams, user_id here is the static field, so the "default" it
		// sets persists for later calls until clear or setAcctsInfo changes it.
		Map<String, String> Params;
		Params = new HashMap<String, String>();
		addCommParam(Params, mContext);
		if (user_id == null || user_id.equals("")){
			user_id = "default";
		}
		Params.put("ac", "send_sdk_log");

		if (user_id != null && !user_id.equals("")) {
			Params.put("uid", user_id);
		}
		Params.put("interface_msg", interface_msg);//接口请求参数
		Params.put("interface_retmsg", interface_retmsg);//接口返回内容
		Params.put("interface_type", interface_type);//接口类型
		Params.put("sdk_type", "qdazzlesdk");//sdk类型
		Map<String, String> msaInfo = getMSAInfo(mContext);
		Params.putAll(msaInfo);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			Params.put("auid", CommMessage.GetApuid());
		}
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(Params, login_key);
			Params.put("ticket", keysign);//签名
			Params.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			Params.put("serialnumber", getSerialNumber());//serialnumber
			Params.put("client_uid", getDeviceId(mContext));//ID
		}else{
			Params = null;
		}
		return Params;
	}

	/**
	 * Real-name status request for the static plat_user_name, which may still be null or empty.
	 */
	public Map<String,String> getPayRealSing(Context mContext){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("plat_user_name", plat_user_name);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}

		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			reg.put("serialnumber", getSerialNumber());//serialnumber
			reg.put("client_uid", getDeviceId(mContext));//ID
		}else{
			reg = null;
		}
		return reg;
	}


	/**
	 * Real-name submission: the user is sOnekeyUs when set, else pusername, and the password
	 * follows the three-way one-key rule. Without a login key the map is still returned, only
	 * without a ticket, and imei is appended either way.
	 */
	public Map<String,String> getRealRequestMap(Context mContext,String peoplename,String peoplesign,String pusername,String ppassword,String source){
		Map<String, String> reg;
		reg = new HashMap<String, String>();

		addCommParam(reg, mContext);
		reg.put("reg_mac", getLocalMacAddress(mContext));
		reg.put("reg_game_id", game_id);
		reg.put("ac", "authenticate");
		if (CommMessage.sOnekeyUs == null) {
			reg.put("plat_user_name", pusername);
			Log.e("getRealRequestMap", "getRealRequestMap" + pusername);
		} else {
			reg.put("plat_user_name", CommMessage.sOnekeyUs);
			Log.e("getRealRequestMap2", "getRealRequestMap2"
					+ CommMessage.sOnekeyUs);
		}

		if (CommMessage.sOnekeyPw != null) {// 设置密码是否是一键密码
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);
				Log.e("getRealRequestMapnull", "getRealRequestMapnull");
			} else {
				reg.put("password",
						Md5.md5Digest(CommMessage.sOnekeyPass));
				Log.e("getRealRequestMap", "getRealRequestMap");
			}

		} else {
			reg.put("password", Md5.md5Digest(ppassword));
			Log.e("getRealRequestMap", "getRealRequestMap");
		}

		reg.put("source", source);
		reg.put("real_name", peoplename);
		reg.put("idcard", peoplesign);
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			// Logs the computed ticket.
			Log.e("test===", keysign);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		return reg;
	}


	/**
	 * Same shape as getRealRequestMap but with ac check_idcard, and the auid is added before the
	 * MSA ids.
	 */
	public Map<String,String> checkouRealParams(Context mContext,String peoplename,String peoplesign,String pusername,String ppassword,String source){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("reg_mac", getLocalMacAddress(mContext));
		reg.put("reg_game_id", game_id);
		reg.put("ac", "check_idcard");
		if (CommMessage.sOnekeyUs != null) {
			reg.put("plat_user_name", CommMessage.sOnekeyUs);
			Log.e("RealPhoneuser", "RealPhoneuser" + CommMessage.sOnekeyUs);
		} else {
			reg.put("plat_user_name", pusername);
			Log.e("RealPhoneuser2", "RealPhoneuser2" + pusername);
		}

		if (CommMessage.sOnekeyPw != null) {// 设置密码是否是一键密码
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);
				Log.e("checkouRealParamsnull", "checkouRealParamsnull");
			} else {
				reg.put("password",
						Md5.md5Digest(CommMessage.sOnekeyPass));
				Log.e("checkouRealParams", "checkouRealParams");
			}

		} else {
			reg.put("password", Md5.md5Digest(ppassword));
			Log.e("checkouRealParams", "checkouRealParams");
		}

		reg.put("source", source);
		reg.put("real_name", peoplename); // 用户真是姓名
		reg.put("idcard", peoplesign); // 用户身份ID
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			Log.e("test===", keysign);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		return reg;
	}
	//绑定手机号报文
	public Map<String,String> getRegistedMobileParams(Context mContext,String uphone,String mac){
		// Asks for a phone-registration code; the MAC comes from the caller, and an unsigned map
		// is returned when there is no login key.
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("reg_mac", mac);
		reg.put("reg_game_id", game_id);
		reg.put("phone", uphone);
		reg.put("action", "phone_register");// action fangfa
		reg.put("ac", "get_code");// ac fangfa
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			Log.e("test===", keysign);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		return reg;
	}
	
	/**
	 * Completes phone registration with the code umess; imei, client_uid and serialnumber are
	 * appended after the ticket.
	 */
	public Map<String,String> sendRegistedMobileParams(Context mContext,String uphone,String upassword,
			String umess,String mac){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("reg_mac", mac);
		reg.put("reg_game_id", game_id);
		reg.put("phone", uphone);
		reg.put("ac", "phone_register");
		String Mpassword = Md5.md5Digest(upassword);
		reg.put("password", Mpassword);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		reg.put("code", umess);
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		reg.put("client_uid", getDeviceId(mContext));//ID
		reg.put("serialnumber", getSerialNumber());//SerialNumber
		return reg;
	}

	
	/**
	 * Bind-phone request: the user name sent is sOnekeyUs or the static plat_user_name, the
	 * username argument appearing only in the log; action and code are sent only when non-null.
	 */
	public Map<String,String> buildgetBindParamsMain(Context mContext,String username,String userphone,String pass,String ac,String action,String code){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("reg_mac", getLocalMacAddress(mContext));
		reg.put("reg_game_id", game_id);
		reg.put("game_id", game_id);
		reg.put("phone", userphone);

		if (CommMessage.sOnekeyUs != null) {
			reg.put("plat_user_name", CommMessage.sOnekeyUs);
			Log.e("buildgetBindusercomm", "buildgetBindusercomm"
					+ CommMessage.sOnekeyUs);
		} else {
			reg.put("plat_user_name", plat_user_name);
			Log.e("buildgetBindeuser", "buildgetBinduser" + username);
		}

		if (CommMessage.sOnekeyPw != null) {// 设置密码是否是一键密码
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);
				Log.e("getbindnonull", "getbindnonull");
			} else {
				reg.put("password",
						Md5.md5Digest(CommMessage.sOnekeyPass));
				Log.e("getbindnull", "getbindnull");
			}

		} else {
			reg.put("password",
					Md5.md5Digest(pass));
			Log.e("getbindnull2", "getbindnull2");
		}

		if (action != null) {
			reg.put("action", action);// action fangfa
		}
		if(code != null){
			reg.put("code", code);
		}
		reg.put("ac", ac);// ac fangfa
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		return reg;
	}
	/**
	 * Bind variant that takes user and password straight from the arguments; pass is sent
	 * unchanged, not hashed, so the caller supplies the form the server expects.
	 */
	public Map<String,String> buildServerBindParams(Context mContext,String username,String userphone,String pass,String ac,String action,String code){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("reg_mac", getLocalMacAddress(mContext));
		reg.put("reg_game_id", game_id);
		reg.put("game_id", game_id);
		reg.put("phone", userphone);
		reg.put("plat_user_name", username);
		reg.put("password", pass);
		Log.e("getbindserver",
				"getbindserver:user" + username);

		if (action != null) {
			reg.put("action", action);// action fangfa
		}
		if(code != null){
			reg.put("code", code);
		}
		reg.put("ac", ac);// ac fangfa
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		return reg;
	}


	/**
	 * Same validation and state updates as buildParams, but always sends plat_user_name and picks
	 * the password by the one-key rule, falling back to the MD5 just stored.
	 */
	public Map<String,String> getRealPhoneParams(Context mContext,String username,String passwd,String ac){
		Map<String, String> reg;
		if(!(ac != null && !ac.equals("") && username != null && !username.equals("")
				&& passwd != null && !passwd.equals("") || ac.equals("speed_register"))){
			return null;
		}
		plat_user_name = username;
		password = Md5.md5Digest(passwd);

		yuanpassword = passwd;
		yuanpfusername = username;
		reg  = new HashMap<String, String>();

		addCommParam(reg, mContext);
		reg.put("ac",ac);

		reg.put("plat_user_name", plat_user_name);
		if (CommMessage.sOnekeyPw != null) {// 设置密码是否是一键密码
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);
				Log.e("RealPhonenonull", "RealPhonenonull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));
				Log.e("RealPhonenull", "RealPhonenull");
			}
		}else {
			reg.put("password", password);
			Log.e("RealPhonenull", "RealPhonenull");
		}
		if (CommMessage.getRealSign()){
			reg.put("openreal", "1");
		}else{
			reg.put("openreal", "0");
			CommMessage.SetOpenReal(true);
		}
		if(ac.equals("register")){
			reg.put("reg_mac", getLocalMacAddress(mContext));// 注册表名
		} else if(ac.endsWith("login")){
			reg.put("mac", getLocalMacAddress(mContext));// 登录表名
		} else if (ac.equals("speed_register")){
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else {
			reg.put("reg_mac", getLocalMacAddress(mContext));// 注册表名
		}

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
			reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			reg.put("serialnumber", getSerialNumber());//serialnumber
			reg.put("client_uid", getDeviceId(mContext));//ID
		}else{
			reg = null;
		}
		return reg;
	}

	/**
	 * Requests a password-reset code for the given user and phone; the MAC comes from the caller.
	 */
	public Map<String,String> buildgetFindPassParamsMain(Context mContext,String username,String userphone,String mac){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("reg_mac", mac);
		reg.put("reg_game_id", game_id);
		reg.put("phone", userphone);
		reg.put("plat_user_name", username);
		reg.put("action", "reset_password");// action fangfa
		reg.put("ac", "get_code");// ac fangfa
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		return reg;
	}
	/**
	 * Generic find-password request: the caller chooses ac, action and code are added only when
	 * non-null, and the Android id and device UUID are signed along with them.
	 */
	public Map<String,String> buildgetFindPassParamsMainNew(Context mContext,String userphone, String acs,String actions,String code){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("game_id", game_id);
		reg.put("phone", userphone);
		if(actions != null){
			reg.put("action", actions);// action fangfa
		}
		if(code != null){
			reg.put("code", code);
		}
		reg.put("ac", acs);// ac fangfa
		reg.put("androidid", getAndroidId(mContext));
		reg.put("deviceid", getDeviceId(mContext));
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		return reg;
	}

	/**
	 * Sets the new password with the received code; the password is hashed here.
	 */
	public Map<String,String> buildSendPassParamsMain(Context mContext,String username,String userphone,String pass,String mac,String code){
		Map<String, String> reg;
		reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("reg_mac", mac);
		String Mpassword = Md5.md5Digest(pass);
		reg.put("password", Mpassword);
		reg.put("reg_game_id", game_id);
		reg.put("phone", userphone);
		reg.put("plat_user_name", username);

		reg.put("ac", "reset_password");//ac fangfa
		reg.put("code", code);
		Map<String, String> msaInfo = getMSAInfo(mContext);
		reg.putAll(msaInfo);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}
		reg.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		return reg;
	}
	
	/**
	 * Unsigned statistics map keyed userName/userId; the account is looked up twice by the static
	 * plat_user_name, and userId is added only when it is non-null.
	 */
	public Map<String,String> buildRoleStatisParams(Context mContext){
		Map<String, String> RoleParams;
		RoleParams = new HashMap<String, String>();
		addCommParam(RoleParams, mContext);
		RoleParams.put("userName",plat_user_name);
		if (DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id != null){
			RoleParams.put("userId",DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id);
		}

		Map<String, String> msaInfo = getMSAInfo(mContext);
		RoleParams.putAll(msaInfo);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			RoleParams.put("auid", CommMessage.GetApuid());
		}
		RoleParams.put("imei", getIMEI(mContext));
		return RoleParams;
	}
	
	/**
	 * Unsigned role info map with capitalised keys alongside the common ones; the system_type from
	 * addCommParam is replaced when CommMessage.GetSystemType is non-empty.
	 */
	public Map<String,String> buildRoleBasicMessage(Context mContext){
		Map<String, String> RoleMessage;
		RoleMessage = new HashMap<String, String>();
		addCommParam(RoleMessage, mContext);
		RoleMessage.put("SystemVersion", getSystemVersion());
		RoleMessage.put("SdkVersion", getSdkVersion(mContext));
		RoleMessage.put("GameId", game_id);
		RoleMessage.put("DitchId", channel_id);
		RoleMessage.put("UserName", plat_user_name);
		RoleMessage.put("MobileModel",getDevType());
		RoleMessage.put("UserId",DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id);
		Map<String, String> msaInfo = getMSAInfo(mContext);
		RoleMessage.putAll(msaInfo);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			RoleMessage.put("auid", CommMessage.GetApuid());
		}
		if (CommMessage.GetSystemType() != null && CommMessage.GetSystemType() !=""){
			RoleMessage.put("system_type", CommMessage.GetSystemType());
		}
		RoleMessage.put("imei", getIMEI(mContext));
		return RoleMessage;
	}
	
	/**
	 * The common fields, with their device queries, are built before the action check, so an empty
	 * action still does that work before null is returned. Account resolution and amount scaling
	 * match PayRequestParam.
	 */
	public Map<String,String> buildCommonPayParams(int money, String item_desc, String ext, String action, Context mContext) {
		Map<String, String> params;
		params = new HashMap<String, String>();
		addCommParam(params, mContext);
		if (action==null||"".equals(action)){
			return null;
		}
		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);
		params.put("ac", action);//接口方法名
		if (this.plat_user_name==null||plat_user_name.equals("")){
			if(accts==null){
				return null;
			}else{
				plat_user_name = accts.user_name;
				params.put("plat_user_name", accts.user_name);
				params.put("uid", accts.user_id);
			}
		}else{
			params.put("plat_user_name", plat_user_name);//用户名
			params.put("uid", DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id);
		}
		params.put("money", String.valueOf(money*100));//商品价格
		params.put("item_desc", item_desc);//商品描述
		params.put("ext",ext);
		// 判断是否有网游Auid
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			params.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		params.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(params, login_key);
			params.put("ticket", keysign);//签名
			params.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			params = null;
		}
		return params;
	}
	//角色事件统计
	public Map<String,String> buildStatisticsParams(Context mContext,String process,String status, String remark) {
		// Unlike the pay builders, a missing account does not abort: empty plat_user_name and uid
		// are sent, and the static name is not written back.
		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);
		Map<String, String> params;
		params = new HashMap<String, String>();
		addCommParam(params, mContext);
		params.put("ac", "statistics");//接口方法名
		if (plat_user_name==null||plat_user_name.equals("")){
			if(accts==null){
				params.put("plat_user_name", "");
				params.put("uid", "");
			}else{
				params.put("plat_user_name", accts.user_name);
				params.put("uid", accts.user_id);
			}
		}else{
			params.put("plat_user_name", plat_user_name);//用户名
			params.put("uid", DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id);
		}
		params.put("process", process);
		params.put("status", status);
		// 判断是否有网游Auid
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			params.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		params.putAll(msaInfo);
		if(login_key!=null && !login_key.equals("")){
			String keysign = Md5.buildSign(params, login_key);
			params.put("ticket", keysign);//签名
			params.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
			params.put("serialnumber", getSerialNumber());//serialnumber
			params.put("client_uid", getDeviceId(mContext));//ID
			// remark is added after the ticket, so it has no part in the signature.
			params.put("remark", remark);//备注信息
		}else{
			params = null;
		}
		return params;
	}
	
	/**
	 * Card payment that uses the static plat_user_name directly with no fallback to a stored
	 * account; card number, password, type and face value are added before signing.
	 */
	public Map<String,String> buildCardPayParams(Context mContext,String cardNum,String cardCode,
			String cardMoney, String cardType, int money, String item_desc, String ext) {
		Map<String, String> payParam;
		payParam = new HashMap<String, String>();
		addCommParam(payParam, mContext);
		payParam.put("ac", "szf_charge");//接口方法名
		payParam.put("plat_user_name", plat_user_name);//用户名
		payParam.put("uid", DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id);
		payParam.put("money", String.valueOf(money*100));//商品价格
		payParam.put("item_desc", item_desc);//商品描述
		payParam.put("ext",ext);
		
		payParam.put("cardMoney", cardMoney);
	    payParam.put("sn",cardNum);
	    payParam.put("card_pwd",cardCode);
	    payParam.put("card_type",cardType);

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			payParam.put("auid", CommMessage.GetApuid());
		}
		Map<String, String> msaInfo = getMSAInfo(mContext);
		payParam.putAll(msaInfo);
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(payParam, login_key);
			payParam.put("ticket", keysign);//签名
			payParam.put("imei", getIMEI(mContext));//imei字段 已兼容双卡
		}else{
			payParam = null;
		}
		return payParam;
	}
	
	public String getGameId(){
		return game_id;
	}

	public String getChannelId(){
		return channel_id;
	}
	
	//添加公共参数
	private void addCommParam(Map<String, String> reg, Context mContext){
		// Adds the fields shared by most requests; a null map is ignored.
		if (reg != null){
			reg.put("game_id", game_id);// 游戏ID
			reg.put("channel_id", channel_id);// 渠道ID
			reg.put("sdk_version", getSdkVersion(mContext));// SDK版本
			reg.put("svn_version",OBVIFEN_SDK_ANDROID_SVN_VERSION );//SDK版本号
			String version = "";
	        try {
	            PackageManager packageManager = mContext.getPackageManager();
	            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
	            // app_ver joins versionName and versionCode, e.g. 1.2 and 5 give "1.2.5"; if the
	            // lookup fails an empty string is sent.
	            version = packInfo.versionName+"."+packInfo.versionCode;
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
			reg.put("app_ver",version);// 游戏版本
			reg.put("mac", getLocalMacAddress(mContext));
			
			if (mContext != null) {
				reg.put("package_name", mContext.getPackageName());// 游戏标识
			}
			reg.put("system_version", getSystemVersion());// 手机系统版本
			reg.put("app_name", game_name);//游戏名称
			reg.put("system_type", "android");// 系统版本类型
			reg.put("network_type", getNetworkType(mContext));// 手机网络状态
			reg.put("device_type", getDevType());// 手机型号
			// Null, empty or "default" device-sign values are replaced by fixed placeholders so
			// every key is present: the fallback MAC string for MACs, "0" for times, and fifteen
			// zeros for IMEIs, the same length getIMEI requires.
			if(mobilemacsign != null && !mobilemacsign.equals("") && !mobilemacsign.equals("default")){
				reg.put("log_mac", mobilemacsign);
			}else {
				reg.put("log_mac", "02:00:00:00:00:00");
			}

			if(mobilemacfile != null && ! mobilemacfile.equals("") && !mobilemacfile.equals("default")){
				reg.put("log_mac_file", mobilemacfile);
			}else {
				reg.put("log_mac_file", "02:00:00:00:00:00");
			}
			if(logmactime != null && ! logmactime.equals("")){
				reg.put("log_mac_ctime", logmactime);
			}else {
				reg.put("log_mac_ctime", "0");
			}
			if(logfilectime != null && ! logfilectime.equals("")){
				reg.put("log_macfile_ctime", logfilectime);
			}else {
				reg.put("log_macfile_ctime", "0");
			}
			if(logimei != null && ! logimei.equals("") && !logimei.equals("default") && !logimei.equals("02:00:00:00:00:00")){
				reg.put("log_imei", logimei);
			}else {
				reg.put("log_imei", "000000000000000");
			}
			if(logfileimei != null && ! logfileimei.equals("") && !logfileimei.equals("default") && !logimei.equals("02:00:00:00:00:00")){
				reg.put("log_imei_file", logfileimei);
			}else {
				reg.put("log_imei_file", "000000000000000");
			}
			if(logimeictime != null && ! logimeictime.equals("")){
				reg.put("log_imei_ctime", logimeictime);
			}else {
				reg.put("log_imei_ctime", "0");
			}
			if(logfileimeictime != null && ! logfileimeictime.equals("")){
				reg.put("log_imeifile_ctime", logfileimeictime);
			}else {
				reg.put("log_imeifile_ctime", "0");
			}
		}
	}

	/**
	 * 修改密码接口
	 * @param old_pwd
	 * @param new_pwd
	 * @return
	 */
	public Map<String,String> buildModifyPwdParams(String username,String old_pwd,String new_pwd,String ac){
		// Built without a Context, so no common or device fields; the static password becomes the
		// MD5 of new_pwd as soon as the map is built, before any server reply.
		Map<String, String> reg;
		if(ac == null || ac.equals("")){
			return null;
		}
		reg = new HashMap<String, String>();
		reg.put("ac",ac);
		password = Md5.md5Digest(new_pwd);
		reg.put("username", username);
		reg.put("game_id", game_id);
		reg.put("old_pwd", Md5.md5Digest(old_pwd));
		reg.put("new_pwd", password);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (CommMessage.GetSystemType() != null && CommMessage.GetSystemType() !=""){
			reg.put("system_type", CommMessage.GetSystemType());
		}
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}else{
			reg = null;
		}
		return reg;
	}
	
	/**
	 * 绑定邮箱接口
	 * @param pwd
	 * @param email
	 * @return
	 */
	public Map<String,String> buildBindEmailParams(String username,String pwd,String email,String ac){
		// Like buildModifyPwdParams, this overwrites the static password with the MD5 of pwd when
		// the map is built.
		Map<String, String> reg;
		if(ac == null || ac.equals("")){
			return null;
		}
		reg = new HashMap<String, String>();
		reg.put("ac",ac);
		password = Md5.md5Digest(pwd);
		reg.put("username", username);
		reg.put("game_id", game_id);
		reg.put("password", password);
		reg.put("email", email);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() !="") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (CommMessage.GetSystemType() != null && CommMessage.GetSystemType() !=""){
			reg.put("system_type", CommMessage.GetSystemType());
		}
		if(login_key!=null && !"".equals(login_key)){//判断key是否存在
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);//签名
		}else{
			reg = null;
		}
		return reg;
	}
	
	/**
	 * Static setter; passwd is stored as given, without hashing, unlike the builders that set
	 * password.
	 */
	public static void setAcctsInfo(String username, String userid, String passwd){
		plat_user_name = username;
		user_id = userid;
		password = passwd;
	}

	//获取本地MAC地址
	public String getLocalMacAddress(Context mContext) {
		// Starts from the fallback MAC; the Wi-Fi MAC is used unless it is empty or a placeholder,
		// otherwise the first hardware address from getMACAddress. When the Wi-Fi service or its
		// connection info is null the fallback is returned without scanning interfaces.
		String Mac = "02:00:00:00:00:00";
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String MacAddress = info.getMacAddress();
				if (MacAddress != null && !MacAddress.equals("")
						&& !MacAddress.equals("00:00:00:00:00:00")
						&& !MacAddress.equals(":::::")
						&& !MacAddress.equals("02:00:00:00:00:00")) {
					Mac = MacAddress;
					Log.e("TESTMAC", "mac:" + MacAddress);
				} else {
					String NetMacAddress = getMACAddress();
					if(NetMacAddress!=null&&!NetMacAddress.equals("")){
						// getMACAddress runs a second time here, repeating the interface scan.
						Mac = getMACAddress();
					}
				}
			}
		}

		return Mac;
	}

	/**
	 * Scans interfaces in enumeration order and stops at the first non-empty hardware address,
	 * formatted as upper-case hex pairs joined by colons, e.g. bytes 0A 1B 2C 3D 4E 5F give
	 * 0A:1B:2C:3D:4E:5F. An empty address sets the result to an empty string and the scan goes on,
	 * so an empty string can be returned. Exceptions are swallowed and the last value kept.
	 */
	public static String getMACAddress() {
		String macaddress = "02:00:00:00:00:00";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				byte[] mac = intf.getHardwareAddress();
				if (mac != null) {
					StringBuilder buf = new StringBuilder();
					for( int idx=0; idx < mac.length; idx++ ){
						buf.append(String.format("%02X:", mac[idx]) );
					}
					if( buf.length() > 0  ){
						// Drops the trailing colon left by the format loop.
						buf.deleteCharAt(buf.length() - 1);
					}
					macaddress = buf.toString();
					Log.e("getMACAddress",macaddress);
					if(!macaddress.equals(""))
					break;
				}
			}
		} catch (Exception ex) {
		}
		return macaddress;
	}
	//获取手机系统版本
	public String getSystemVersion(){
		// Returns the Android release string, or "default" when it is null or empty.
		if(android.os.Build.VERSION.RELEASE!=null&&!android.os.Build.VERSION.RELEASE.equals("")){
			return android.os.Build.VERSION.RELEASE;
		} else {
			return "default";
		}
	}
	//获取手机型号
	public String getDevType(){
		// Returns the device model, or "default" when it is null or empty.
		if(android.os.Build.MODEL!=null&&!android.os.Build.MODEL.equals("")){
			return android.os.Build.MODEL;
		} else {
			return "default";
		}
	}

	/**
	 * Reads ro.serialno through the hidden SystemProperties.get(key, default) by reflection; being
	 * static, it ignores the receiver passed to invoke. An absent property yields "unknown", a
	 * reflection failure "default".
	 */
	private String getSerialNumber() {
		String serialnumber = null;
		try {
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get =c.getMethod("get", String.class, String.class);
			serialnumber =(String)(get.invoke(c, "ro.serialno", "unknown" ));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (serialnumber == null){
			serialnumber = "default";
		}
		return serialnumber;
	}
	/**
	 * Copies OAID, VAID and AAID from MSAInfoHelper into lower-case keys; all three keys are
	 * always present, empty when the helper map is null or lacks a value.
	 */
	public Map<String, String> getMSAInfo(Context context){
		Map<String, String> infoMap = MSAInfoHelper.getInfoMap();
		Map<String, String> res = new HashMap<String, String>();
		res.put("oaid", getStringForMapByKey(infoMap, "OAID"));
		res.put("vaid", getStringForMapByKey(infoMap, "VAID"));
		res.put("aaid", getStringForMapByKey(infoMap, "AAID"));
		return res;
	}
	private String getStringForMapByKey(Map<String, String> map, String key){
		if(map != null && map.containsKey(key) && map.get(key) != null){
			return map.get(key);
		}
		return "";
	}
	//获取设备识别码
	public String getIMEI(Context mContext) {
		// Reads slots 0 and 1 via getImei, retrying both with getDeviceId if getImei cannot be
		// called. Returns an empty string when slot 0 gives null; otherwise slot 0 if it has 15
		// characters, else slot 1 if it has 15, else the MAC from getLocalMacAddress. If both
		// lookups fail, slot 0 stays an empty string, not null, so the MAC path is taken.
		String imeiSIM1 = "";
		String imeiSIM2 = "";

		try {
			imeiSIM1 = getOperatorBySlot(mContext, "getImei", 0);
			imeiSIM2 = getOperatorBySlot(mContext, "getImei", 1);
		} catch (GeminiMethodNotFoundException e) {
			e.printStackTrace();
			try {
				imeiSIM1 = getOperatorBySlot(mContext, "getDeviceId", 0);
				imeiSIM2 = getOperatorBySlot(mContext, "getDeviceId", 1);
			} catch (GeminiMethodNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		String deviceid = "";
		if (imeiSIM1 == null) {
			//do nothing
		}else{
			
			String IMEI = "";
			if (imeiSIM1.length() == 15) {
				IMEI = imeiSIM1;
			} else {
				IMEI = imeiSIM2;
			}

			if (IMEI == null || IMEI.equals("")
					|| IMEI.length() != 15) {
				deviceid = getLocalMacAddress(mContext);
			} else {
				deviceid = IMEI;
			}
		}
		return deviceid;
	}

	/**
	 * Checked exception naming the TelephonyManager method that could not be called, letting
	 * getIMEI switch from getImei to getDeviceId.
	 */
	private class GeminiMethodNotFoundException extends Exception {
		private static final long serialVersionUID = -3241033488141442594L;

		public GeminiMethodNotFoundException(String info) {
			super(info);
		}
	}

	/**
	 * Calls predictedMethodName(int) on the runtime TelephonyManager class by reflection with the
	 * slot index and returns the result as text, or null when the method returns null. Any
	 * failure, from a missing method to a permission error inside the call, is rethrown as
	 * GeminiMethodNotFoundException carrying the method name.
	 */
	private String getOperatorBySlot(Context context,
			String predictedMethodName, int slotID)
			throws GeminiMethodNotFoundException {
		String inumeric = null;
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> telephonyClass;
		try {
			telephonyClass = Class.forName(telephony.getClass().getName());

			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimID = telephonyClass.getMethod(predictedMethodName,
					parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			Object ob_phone = getSimID.invoke(telephony, obParameter);

			if (ob_phone != null) {
				inumeric = ob_phone.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}
		return inumeric;
	}

	/**
	 * Returns the fixed SDK version string; the context is not consulted.
	 */
	public String getSdkVersion(Context mContext){
		return sdk_version_s;
	}

	/**
	 * Builds a UUID from three texts: the Android id hash as the high 64 bits, and the device id
	 * hash shifted into the top half of the low 64 bits ORed with the SIM serial hash. A null
	 * source becomes the text "null" before hashing. The int serial hash is sign-extended before
	 * the OR, so a negative one sets all upper 32 bits. Any exception, such as a missing phone
	 * permission, leaves "default".
	 */
	public String getDeviceId(Context mContext){
		String DeviceId = "default";

		try {
			final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			if(deviceUuid.toString()!=null && !deviceUuid.toString().equals("")){
				DeviceId = deviceUuid.toString();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return DeviceId;
	}
	
	/**
	 * Concatenation turns a null setting into the text "null", so the zero fallback is returned
	 * only when the setting is an empty string.
	 */
	public String getAndroidId(Context mContext){
		String androidId = ""+ Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId == null || androidId.equals("")){
			return "000000000";
		}
		return androidId;
	}
	
	
	/**
	 * Maps the active network to wifi, 2g, 3g or 4g by subtype; other mobile subtypes named
	 * TD-SCDMA, WCDMA or CDMA2000 give upper-case "3G", any other subtype name is returned as is,
	 * and no active network or another transport type gives "default".
	 */
	public String getNetworkType(Context mContext){
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
	    String network = "default";

		if (info == null) {
			network = "default";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			network = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			/** Current network is 2G */
			if (subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE
					|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
					|| subType == TelephonyManager.NETWORK_TYPE_IDEN
					|| subType == TelephonyManager.NETWORK_TYPE_CDMA) {
				network = "2g";
				/** Current network is 3G */
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
					|| subType == TelephonyManager.NETWORK_TYPE_HSPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
					|| subType == TelephonyManager.NETWORK_TYPE_HSPAP
					|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
				network = "3g";
			} else if(subType == TelephonyManager.NETWORK_TYPE_LTE){
				network = "4g";
			} else {
				String _strSubTypeName = info.getSubtypeName();
				if(_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
						||_strSubTypeName.equalsIgnoreCase("WCDMA")
						||_strSubTypeName.equalsIgnoreCase("CDMA2000")) {
					network = "3G";
				} else {
					network = _strSubTypeName;
				}
				if(network.equals("")||network==null){
					network = "default";
				}
			}
		}
	    return network;
	}
	
	/**
	 * Returns the first of DBHelper's valid accounts, or null when there are none; which one is
	 * first depends on DBHelper's ordering.
	 */
	private DBHelper.SDK_ACCOUNT getFirstAccountData(Context mContext) {		
		ArrayList<DBHelper.SDK_ACCOUNT> accts_array = DBHelper.getInstance(mContext).getAllValidAccounts();
		if (accts_array.size() > 0) {
			return accts_array.get(0);
		}else{
			return null;
		}
	}
	public String getUserName(){
			return plat_user_name;
	}
	/**
	 * Exposes the plain, unhashed password kept by buildParams, getRealPhoneParams, setYuanUP or
	 * ResetPassword.
	 */
	public String getYuanpassword(){
		return yuanpassword;
	}
	public String getYuanpfusername(){
		return yuanpfusername;
	}

	
	
	public String getSvnVersion(){
		return OBVIFEN_SDK_ANDROID_SVN_VERSION;
	}

	
	/**
	 * Null or empty input is ignored; otherwise both the plain and the hashed password are
	 * replaced together.
	 */
	public void ResetPassword(String pass){
		if(pass!=null&&!pass.equals("")){
			yuanpassword = pass;
			password = Md5.md5Digest(pass);
		}
	}

	/**
	 * On mobile data returns the first non-loopback IPv4 address found across all interfaces; on
	 * Wi-Fi converts the WifiInfo address; returns null when offline, on other network types, or
	 * when the mobile scan finds nothing or fails.
	 */
	public static String getIPAddress(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					for (final Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						final NetworkInterface intf = en.nextElement();
						for (final Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							final InetAddress inetAddress = enumIpAddr
									.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} catch (final SocketException e) {
					e.printStackTrace();
				}
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return intIP2StringIP(wifiInfo.getIpAddress());
			}
		}
		return null;
	}
	/**
	 * 将整型的IP转换成String类型的IP
	 * eg: 192 166 0 254
	 * @param ip
	 * @return
	 */
	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
	
	/**
	 * Public subset of addCommParam: game, channel, versions, MAC, package, system and network
	 * fields, without app_ver, app_name or any log_* device-sign entries. A null map is ignored.
	 */
	public void addDeviceMess(Map<String, String> reg, Context mContext){
		if (reg != null){
			reg.put("game_id", game_id);// 游戏ID
			reg.put("channel_id", channel_id);// 渠道ID
			reg.put("sdk_version", getSdkVersion(mContext));// SDK版本
			reg.put("mac", getLocalMacAddress(mContext));
			reg.put("svn_version",OBVIFEN_SDK_ANDROID_SVN_VERSION );//SDK版本号
			if (mContext != null) {
				reg.put("package_name", mContext.getPackageName());// 游戏标识
			}
			reg.put("system_version", getSystemVersion());// 手机系统版本
			reg.put("system_type", "android");// 系统版本类型
			reg.put("network_type", getNetworkType(mContext));// 手机网络状态
			reg.put("device_type", getDevType());// 手机型号
		}
	}
	/**
	 * 获取非系统应用（别人安装的）
	 * @param context
	 * @return
	 */
	public static List<PackageInfo> getAllApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		//获取手机内所有应用
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		// Keeps packages whose FLAG_SYSTEM bit is clear; the masked value is never negative, so <=
		// 0 means it is zero.
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			//判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				// customs applications
				apps.add(pak);
			}
		}
		return apps;
	}
	//从文档中读取UniqueId
	private String readSDCard() throws IOException {
		// Reads the whole obvifen/qdazzleinfo file under external storage as text; returns
		// "default" when the file is absent and an empty string when storage is not mounted.
		String fileName = Environment.getExternalStorageDirectory().getCanonicalPath()+"/obvifen/qdazzleinfo";

		if (!isFileExist(fileName))
			return "default";

		StringBuilder builder = new StringBuilder("");
		//判断sd是否可用状态
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileInputStream fileInputStream = new FileInputStream(fileName);
			// Each 1024-byte chunk is decoded on its own with the default charset, so a multi-byte
			// character split across two chunks is not decoded as one character.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fileInputStream.read(buffer)) > 0) {
				builder.append(new String(buffer, 0, len));
			}
			fileInputStream.close();
		}
		return builder.toString();
	}

	/**
	 * Returns false when the file does not exist or when the check itself throws, such as a
	 * SecurityException.
	 */
	private boolean isFileExist(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
