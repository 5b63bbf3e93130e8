/*
 * Shows a form for a real name and an ID number inside the login flow, sends it to the server, and
 * then completes the login. Tapping confirm runs startRealRequest, which checks both fields and
 * picks credentials and a request type from shared CommMessage state or the static realcallback.
 * It then calls checkoutRealSign for a pre-check, or commitPeopleMessage directly, depending on
 * isFirstCommit. A successful commit reaches doWhenPassRequest, which either reports through
 * realcallback or logs in again with stored credentials through startLogin. Cancel and skip
 * instead log in through startLoginOneKey, close the dialog, or go back to LoginView on
 * activityMgr's view stack. Each network call runs in an SdkAsyncTask, and activityMgr shows a
 * waiting dialog after execute and cancels it when the result arrives.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealViewMust extends BaseView{

	// 真实姓名
	private EditText EDusername;
	// 身份证号
	private EditText EDpeople;
	// 底部布局
	private RelativeLayout bottomLayoutnomust;
	
	private TextView OkBtn;
	// 跳过
	private Button passBtn;
	// 退出
	private ImageView mCancelBtn;	
	private TextView obvifen_webus;
	
	private SdkAsyncTask<String> RealSyncTask = null;
	private SdkAsyncTask<String> loginSyncTask = null;
	/**
	 * True until a pre-check returns code 1000, and set back to true when the teenager
	 * confirmation is declined; it lives per instance, so a newly built view starts with the
	 * pre-check again.
	 */
	private boolean isFirstCommit = true;;
	IActivityManager activityMgr;
	private Activity ownerActivity;
	/**
	 * Static, so it is shared by every instance and replaced each time the activity constructor
	 * runs; the Context-only constructor leaves it as it was.
	 */
	static Context mContext = null;
	private boolean isBindPhoneHide;
	/**
	 * Only read in this class: when non-null, startRealRequest sends the game credentials, and
	 * doWhenPassRequest reports through it instead of logging in.
	 */
	private static QdLoginCallback realcallback = null;
	
	public RealViewMust(Activity cActivity,IActivityManager activityMgr, boolean isBindhide) {
		// The layout is inflated from the base context, not the activity itself; ownerActivity is
		// kept separately for dialogs and tasks.
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_real_view_must"));
		// Set before initView runs, because every ResUtil id lookup in initView and onClick
		// resolves through this context.
		mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = cActivity;
		this.isBindPhoneHide = isBindhide;
		initView();
		// Sets a global static flag that this class itself does not clear again.
		CommMessage.sBindAndReal = true;
	}

	/**
	 * Does not call initView and leaves activityMgr, ownerActivity and the views unset, so only
	 * the base view setup runs.
	 */
	public RealViewMust(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();	
		//实现刷新整个界面；
		postInvalidate();
		// Stays true only while this view is attached; onDetachedFromWindow sets it back to false.
		CommMessage.sifReturnLoginView = true;
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CommMessage.sifReturnLoginView = false;
	}
	private void initView() {
		// 真实姓名
		EDusername = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_real_name"));
		EDusername.setInputType(InputType.TYPE_CLASS_TEXT);
		// 身份证号
		EDpeople = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_real_iden"));			
		OkBtn = (TextView) findViewById(ResUtil.getId(mContext, "cc_real_confirm"));
		OkBtn.setOnClickListener(this);
		
		passBtn = (Button) findViewById(ResUtil.getId(mContext, "pass_new_real_cc"));
		passBtn.setOnClickListener(this);
		
		mCancelBtn = (ImageView) findViewById(ResUtil.getId(mContext, "cancle_new_real_cc"));
		mCancelBtn.setOnClickListener(this);
		// 初始化底部栏
		bottomLayoutnomust = (RelativeLayout) findViewById(ResUtil.getId(mContext, "bottomlayout"));
		bottomLayoutnomust.setVisibility(View.VISIBLE);
		
		obvifen_webus = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_webus"));
		obvifen_webus.setOnClickListener(this);
		// The skip button is only usable when isBindPhoneHide is true; INVISIBLE keeps its space
		// in the layout, and setClickable(false) stops taps as well.
		if(!isBindPhoneHide){
			passBtn.setVisibility(View.INVISIBLE);
			passBtn.setClickable(false);
		}
		Log.e("onekeyuserafter", "onekeyuserafter"+CommMessage.sOnekeyUs);
	}
	
	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name on each click and compared with the id of the clicked
		// view.
		if (v.getId() == ResUtil.getId(mContext, "cc_real_confirm")) {
			startRealRequest();
		}else if (v.getId() == ResUtil.getId(mContext, "obvifen_webus")) {
			QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
		}else if (v.getId() == ResUtil.getId(mContext, "cancle_new_real_cc") || v.getId() == ResUtil.getId(mContext, "pass_new_real_cc")) {
			// When isBindPhoneHide is true, both cancel and skip leave verification; if
			// result_must_ccreal is set, verification is mandatory and the dialog is closed.
			if (isBindPhoneHide) {
				// Real-name is marked as no longer pending before any branch runs, even when the
				// dialog is then closed without logging in.
				CommMessage.SetHaverReal(false);
				if (LoginSwitchManage.getInstance().result_must_ccreal) {
					Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_LONG).show();
					activityMgr.finishDialogOrActivity();
				} else {
					// With stored login credentials, the values are read first, the map is
					// cleared, and then a login starts; with no map, the dialog just closes.
					Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
					if (MessReal == null) {
						Toast.makeText(mContext, "信息为空", Toast.LENGTH_LONG).show();
						ObvifenBaseInfo.getInstance().clearLogMap();
						activityMgr.finishDialogOrActivity();
					} else {
						String username = MessReal.get("plat_user_name");
						String password = MessReal.get("password");
						ObvifenBaseInfo.getInstance().clearLogMap();
						startLoginOneKey(username, password);
						Log.e("realuser", "realuser"+username);
					}
				}
			} else {
				Log.e("clickcancle_new_real_cc", "clickcancle_new_real_cc");
				// Turns off automatic login, then replaces this view on the stack with a new
				// LoginView, so the user goes back to the plain login screen.
				CommMessage.canAutoLogin = false;
				activityMgr.NewpopViewFromStack();
				activityMgr.pushViewToStack(new LoginView(ownerActivity,activityMgr));
				Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A null map from checkouRealParams means the input was rejected; a toast is shown and no
	 * request is sent.
	 */
	public void checkoutRealSign(final String username, final String password ,final String peoplename , final String peoplesign, final String type){
		final Map<String, String> checktempMap =ObvifenBaseInfo.getInstance().checkouRealParams(mContext,peoplename,peoplesign,username,password,type);
		if(checktempMap == null){
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return ;
		}
		SdkAsyncTask<String> CheckoutAsync = new SdkAsyncTask<String>() {

			@Override
			protected String doInBackground() {
				return HttpReq.doRealRequest(checktempMap);
			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected void onPostExecute(String rst) {
				// Cancelled first, so the waiting dialog goes away whatever the result is.
				activityMgr.cancelWaitingDialog();
				// A null response is turned into an empty string, so a single check covers both no
				// response and an empty body.
				if (rst == null) {
					rst = "";
				}
				if (rst.equals("")) {
					Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
				} else {					
					try {
						Log.e("realmustrst", "realmustrst");
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						// Any code other than 1000 shows the server's msg_cn; if that key is
						// missing, getString throws and the catch shows the network-error toast
						// instead.
						if(code != 1000){
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext,msg_cn, Toast.LENGTH_LONG).show();
						}else{
							String cmCert = json.optString("idcard_status");
							// This is cleared before the teenager dialog is answered; declining the
							// dialog sets it again, so the next confirm runs the check once more.
							isFirstCommit = false;
							// 身份证状态为2时，先弹出未成年确认框再提交
							if (cmCert.equals("2")) {
								Log.e("cmcert2", "cmcert2");
								// The dialog is built here, but showing it is posted to the UI
								// thread of ownerActivity; confirming sends the real submission,
								// and declining only resets isFirstCommit.
								final TeenagerConfirmDialog.Builder builder = new TeenagerConfirmDialog.Builder(ownerActivity);
								builder.setNegativeButton(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
										isFirstCommit = true;
									}
								});
								builder.setPositiveButton(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
										commitPeopleMessage(username,password,peoplename,peoplesign,type);
									}
								});
								ownerActivity.runOnUiThread(new Runnable() {
									public void run() {
										builder.create().show();
									}
								});
							}else{
								Log.e("cmcert!=2", "cmcert!=2");
								commitPeopleMessage(username,password,peoplename,peoplesign,type);
							}
						}
					} catch (JSONException e) {
						Log.d("BindPhone", "registed phone returns error msg");
						e.printStackTrace();
						Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}					
				}
			}

			@Override
			protected void onCancelled() {

			}
		};
		// The waiting dialog shown right after execute is removed at the start of onPostExecute.
		CheckoutAsync.execute();
		activityMgr.showWaitingDialog();
	}
	/**
	 * Sends the actual submission to the same doRealRequest endpoint as the pre-check, but with
	 * the map built by getRealRequestMap.
	 */
	public void commitPeopleMessage(final String username, final String password ,final String peoplename , final String peoplesign, final String type){
		final Map<String, String> tempMap = ObvifenBaseInfo.getInstance().
				getRealRequestMap(mContext,peoplename,peoplesign,username,password,type);
		if(tempMap == null){
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return ;
		}
		RealSyncTask = new SdkAsyncTask<String>() {

			@Override
			protected String doInBackground() {
				return HttpReq.doRealRequest(tempMap);
			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();
				if (rst == null) {
					rst = "";
				}
				if (rst == null || rst.equals("")) {
					Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
				} else {					
					try {
						Log.e("realmustcommitrst", "realmustcommitrst");
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						// On code 1000, real-name is marked done and the "cm" field is stored
						// before doWhenPassRequest runs, because that method reads it back through
						// getCmCert.
						if(code == 1000){
							Toast.makeText(mContext, TipMessSingle.nine_success, Toast.LENGTH_SHORT).show();
							CommMessage.SetHaverReal(false);
							//设置实名认证的结果；
							CommMessage.setCmCert(json.optString("cm"));
							doWhenPassRequest();
						}else{
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext,msg_cn, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.d("BindPhone", "registed phone returns error msg");
						e.printStackTrace();
						Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}					
				}
			}

			@Override
			protected void onCancelled() {

			}
		};
		RealSyncTask.execute();
		activityMgr.showWaitingDialog();
	}
	public void startRealRequest(){
		String RealUsername = EDusername.getText().toString().trim();
		String RealPeopleSign = EDpeople.getText().toString().trim();
		
		String username = "";
		String password = "";
		
		// The type starts as the shared real-name type; a non-null realcallback replaces it with
		// "gameReal".
		String resource = CommMessage.getRealType()  ;    
		if (realcallback != null) {
			resource  = "gameReal" ;
		} 
		// The name is checked before the ID number; the first failure shows its own toast and
		// returns with no request sent.
		boolean isuserok = Checker.checkPUsername(RealUsername);
		boolean ispeook = Checker.checkPPeopleSign(RealPeopleSign);
		if(!isuserok){			
			Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_LONG).show();
			return;
		}else if(!ispeook){
			Toast.makeText(mContext, TipMessSingle.nine_numbernil, Toast.LENGTH_LONG).show();
			return;
		}else{
			// For "login" or "register", credentials come from the stored login map and stay empty
			// if it is null; any other type besides "gameReal" also sends empty credentials.
			if (resource.equals("login") || resource.equals("register") ) {
				Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
				if(MessReal != null){
					username = MessReal.get("plat_user_name");
					password = MessReal.get("password");
					Log.e("realusernameMessReal", "realusernameMessReal"+username);

				}				
			}else if(resource.equals("gameReal")){
				// Example: with realcallback set, the type "gameReal" takes the stored game
				// username and password and is then sent as "register".
				username = ObvifenBaseInfo.getInstance().getYuanpfusername();
				password = ObvifenBaseInfo.getInstance().getYuanpassword();
				resource = "register";
				Log.e("realusernamegameReal", "realusernamegameReal"+username);
			}
			Log.e("realusername", "realusername"+username);
			// Without a network connection, only a toast is shown and isFirstCommit is left
			// unchanged.
			if(!NetworkImpl.isNetworkConnected(mContext)){
				Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			}else{
				// The first submission goes through checkoutRealSign; once that check has returned
				// code 1000 (and a minor has not declined the confirmation), isFirstCommit is false
				// and later taps post straight to commitPeopleMessage without checking again.
				if(isFirstCommit){
					Log.e("realcertfirst", "realcertfirst");
					checkoutRealSign(username,password,RealUsername,RealPeopleSign,resource);
				}else{
					Log.e("realcertfirstno", "realcertfirstno");
					commitPeopleMessage(username,password,RealUsername,RealPeopleSign,resource);
				}
			}
		}
	}

	/**
	 * On success, either hands the stored cm value to realcallback with code 13 and pops this
	 * view, or logs in again with the stored credentials; if the map is null, nothing further
	 * happens and the view stays.
	 */
	private void doWhenPassRequest() {
		if (realcallback != null) {
			String antisign = CommMessage.getCmCert();
			realcallback.callback(13,antisign,null);
			activityMgr.NewpopViewFromStack();
		} else {
			Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
			if(MessReal != null){
				String username = MessReal.get("plat_user_name");
				String password = MessReal.get("password");
				CommMessage.SetOpenReal(false);
				ObvifenBaseInfo.getInstance().clearLogMap();
				startLogin(username,password);
			}
			
		}
	}
	
	/**
	 * Login success here is code 0, unlike the 1000 used by the real-name endpoints.
	 */
	private void startLogin(final String platformuid , final String pass){
		CommMessage.SetOpenReal(false);
		final Map<String, String> params = ObvifenBaseInfo.getInstance().
				buildParamsOneKeyMaybeNoPass(mContext,platformuid,pass,"login");
		if(params == null){
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show();
			return ;
		}
		loginSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}
			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}
			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();
				if (rst == null) {
					rst = "";
				}
				if (rst == null || "".equals(rst)) {
					Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
				} else {
					try {
						Log.e("realviewstartrst", "realviewstartrst");
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						// "message" is read before the code is tested, so a response without it
						// goes to the catch and shows the network-error toast even when the code
						// is nonzero.
						String msg = json.getString("message");						
						if (code != 0) {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext,msg_cn, Toast.LENGTH_LONG).show();
							
						} else {
							CommMessage.GetSelectsign(mContext, ownerActivity);
							String need_bind_flag = "";
							// The message field is itself a JSON string, parsed again to get uid,
							// ticket, time and auid.
							if (!msg.equals("")) {
								JSONObject msgjson = new JSONObject(msg);
								if (msgjson != null) {
									String user_id = msgjson.optString("uid");
									String token = msgjson.optString("ticket");
									String time = msgjson.optString("time");
									try {
										String apuid = msgjson.optString("auid");
										CommMessage.SetApuId(apuid);
									} catch (Exception ex) {
										Log.e("SdkApuid", "SdkApuid is null");
										ex.printStackTrace();
									}		
									// The result carries the platformuid that was passed in, a
									// fixed "0", and an empty bind flag.
									QdLoginResult loginResult = new QdLoginResult(user_id, platformuid, token, time, "0", need_bind_flag);
									// Success is reported only when activityMgr is a
									// LoginViewDialog, but the dialog or activity is finished
									// either way.
									if(activityMgr instanceof LoginViewDialog){
										LoginViewDialog.staticnotifyLoginSuccess(loginResult,mContext);
									}
									activityMgr.finishDialogOrActivity();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			protected void onCancelled() {

			}
		};
		loginSyncTask.execute();
		activityMgr.showWaitingDialog();
	}
	/**
	 * Logs in as CommMessage.sOnekeyUs when it is set, and as platformuid otherwise; for example,
	 * if sOnekeyUs is "abc" and the stored name is "xyz", the request and the result both use
	 * "abc" with the stored password.
	 */
	private void startLoginOneKey(final String platformuid , final String pass){
		final String uname;
		if (CommMessage.sOnekeyUs != null) {
			uname  = CommMessage.sOnekeyUs ;
		} else {
			uname  = platformuid ;
		}
		// Cleared before the request and set to true again only after a successful login, unlike
		// startLogin, which leaves it false.
		CommMessage.SetOpenReal(false);
		final Map<String, String> params = ObvifenBaseInfo.getInstance().
				buildParamsOneKeyMaybeNoPass(mContext,uname,pass,"login");
		Log.e("realmustparams", "realmustparams");
		if(params == null){
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show();
			return ;
		}
		loginSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}
			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}
			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();
				if (rst == null) {
					rst = "";
				}
				if (rst == null || "".equals(rst)) {
					Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
				} else {
					try {
						Log.e("realviewmustrst", "realviewmustrst");
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						String msg = json.getString("message");						
						if (code != 0) {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext,msg_cn, Toast.LENGTH_LONG).show();
						} else {
							CommMessage.GetSelectsign(mContext, ownerActivity);
							String need_bind_flag = "";							
							if (msg != null && !msg.equals("")) {
								JSONObject msgjson = new JSONObject(msg);
								if (msgjson != null) {
									String user_id = msgjson.optString("uid");
									String token = msgjson.optString("ticket");
									String time = msgjson.optString("time");
									CommMessage.SetOpenReal(true);
									try {
										String apuid = msgjson.optString("auid");
										CommMessage.SetApuId(apuid);
									} catch (Exception ex) {
										Log.e("SdkApuid", "SdkApuid is null");
										ex.printStackTrace();
									}					
									// Reports uname rather than platformuid, so the user name in
									// the result matches the one sent in the request.
									QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", need_bind_flag);
									if(activityMgr instanceof LoginViewDialog){
										LoginViewDialog.staticnotifyLoginSuccess(loginResult,mContext);
									}
									activityMgr.finishDialogOrActivity();
								}
							}							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			protected void onCancelled() {
				
			}
		};
		loginSyncTask.execute();
		activityMgr.showWaitingDialog();
	}
}
