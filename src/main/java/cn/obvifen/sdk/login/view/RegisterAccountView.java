/*
 * Builds the phone-number registration screen, which collects a username, password, mobile number
 * and SMS code, then either asks the server for a code or submits the registration. Both requests
 * go through doBindCodeRequest, which validates the input, builds parameters through
 * ObvifenBaseInfo and posts them on a background SdkAsyncTask. A successful code request starts a
 * one-second countdown: a Timer posts ticks to the handler, which updates the send button on its
 * own thread. A successful registration stores the returned authenticate value in
 * save_intauthenticate and then calls RegisterSuccess. RegisterSuccess logs in with the same
 * credentials, saves the account in memory and in the database, and then either reports login
 * success or pushes a real-name verification view. Navigation to the other views goes through
 * activityMgr's view stack.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.ProtocolView;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.FileHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.logresult.GeneratedAccountResult;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.b;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册、立即绑定
 */
public class RegisterAccountView extends BaseView {

	/**
	 * Read and trimmed by doBindCodeRequest; the account and password fields are filtered to ASCII
	 * letters and digits as the user types.
	 */
	private EditText bb_user_txt;
	private EditText bb_password_txt;
	private EditText bb_mobile_txt;
	private EditText bb_mess_code;
	/**
	 * Send-code button; disabled when a code is granted and re-enabled by the handler when the
	 * countdown reaches zero.
	 */
	private TextView mSendMess;
	private TextView registsure;
	private ImageView registcancel;
	private TextView obvifen_callcustom;
	private TextView obvifen_certification;
	private ImageView checkbox;
	private TextView agreement;
	private ImageView et_eye;
	Context mContext;
	IActivityManager activityMgr;
	/**
	 * Kept in fields so stopSyncTask can cancel them; registerPhoneAsyncTask is reassigned on
	 * every request, so only the most recent one can be cancelled.
	 */
	SdkAsyncTask<String> registerAsyncTask = null,registerPhoneAsyncTask;
	SdkAsyncTask<GeneratedAccountResult> getAccountAsyncTask = null;
	Handler handler;
	/**
	 * Created anew for each successful code request and cancelled by the handler on the final
	 * tick.
	 */
	Timer timer;
	/**
	 * Time of the last click seen by onClick, used to drop rapid repeat taps.
	 */
	private long lastTime = 0;
	private Activity ownerActivity;
	SdkAsyncTask<String> loginSyncTask = null;
	/**
	 * Authenticate value from the registration response, set just before RegisterSuccess runs and
	 * later passed into calculForSign; it stays 0 until a registration succeeds.
	 */
	private int save_intauthenticate = 0;
	/**
	 * Agreement checkbox state; it starts as agreed, and registration is refused while it is
	 * false.
	 */
	private boolean isagree=true;
	String generatedAccount;
	DBHelper dbHelper;
	/**
	 * Bundled protocol page; when the asset exists it is shown locally, otherwise a remote page is
	 * opened.
	 */
	private String obvifenProtocolFile = "file:///android_asset/register_protocol.html";
	/**
	 * Layout and resources are resolved from the base context, while the Activity is kept as
	 * ownerActivity for the async tasks and the views pushed later.
	 */
	public RegisterAccountView(Activity cActivity, IActivityManager activityMgr) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_registeraccount"));
		mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		ownerActivity = cActivity;
		dbHelper = DBHelper.getInstance(mContext);
		initView();
		// The handler is created on the constructing thread, so timer ticks posted from the Timer
		// thread update the button there. A positive count shows the remaining seconds with two
		// digits, e.g. 5 gives "请05秒后重试". A count of 0 restores the text, re-enables the button
		// and cancels the timer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what > 0) {
					mSendMess.setText((String.format("请%02d秒后重试", msg.what)));
				} else {
					mSendMess.setText("重新获取");
					mSendMess.setEnabled(true);
					timer.cancel();
				}
			}
		};
	}

	/**
	 * Only calls super, so every field stays unset; the inputs, listeners and handler exist only
	 * when the view is built through the other constructor.
	 */
	public RegisterAccountView(Context context) {
		super(context);
	}

	/**
	 * Holds the static sifReturnLoginView flag true only while this view is attached;
	 * onDetachedFromWindow clears it.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.postInvalidate();
		CommMessage.sifReturnLoginView = true;
	};

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CommMessage.sifReturnLoginView = false;
	};

	/**
	 * Finds each child view by resource name through ResUtil and routes its clicks to this view's
	 * onClick; the eye icon is the only one with its own listener.
	 */
	private void initView(){
		this.mSendMess = (TextView) this.findViewById(ResUtil.getId(mContext, "bb_code_send"));
		this.mSendMess.setOnClickListener(this);
		this.mSendMess.setClickable(true);
		TextView bbCheckboxText = (TextView) this.findViewById(ResUtil.getId(mContext, "checkboxtext"));
		// When the bundled protocol asset exists, the checkbox label is replaced with a shorter
		// wording.
		if(FileHelper.assertsFileIsExists(mContext, obvifenProtocolFile)){
			bbCheckboxText.setText("同意游戏");
		}
		this.registsure = (TextView) this.findViewById(ResUtil.getId(mContext, "bb_register_confirm")); 
		this.registsure.setOnClickListener(this);
		this.registcancel = (ImageView) this.findViewById(ResUtil.getId(mContext, "bb_register_cancle"));
		this.registcancel.setOnClickListener(this);
		this.bb_user_txt = (EditText) this.findViewById(ResUtil.getId(mContext, "et_account"));
		this.bb_user_txt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		this.bb_user_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Strips every character outside a-z, A-Z and 0-9, e.g. "ab_c 1" becomes "abc1",
				// then writes the text back and moves the cursor to the end. The write re-enters
				// this method, but the second pass finds nothing to strip and stops.
				String editable = bb_user_txt.getText().toString();
				String regEx= "[^a-zA-Z0-9]";//只能填大小写字母与数字
				Pattern p = Pattern.compile(regEx);
				String str = p.matcher(editable).replaceAll("").trim();
				if(!editable.equals(str)){
					bb_user_txt.setText(str);
					//设置新的光标所在位置
					bb_user_txt.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.bb_password_txt = (EditText) this.findViewById(ResUtil.getId(mContext, "et_pass"));
		this.bb_password_txt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.bb_password_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same filter as the account field, so passwords can contain only letters and
				// digits.
				String editable = bb_password_txt.getText().toString();
				String regEx= "[^a-zA-Z0-9]";//只能填大小写字母与数字
				Pattern p = Pattern.compile(regEx);
				String str = p.matcher(editable).replaceAll("").trim();
				if(!editable.equals(str)){
					bb_password_txt.setText(str);
					//设置新的光标所在位置
					bb_password_txt.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.bb_mobile_txt = (EditText) this.findViewById(ResUtil.getId(mContext, "et_phone"));
		this.bb_mess_code = (EditText) this.findViewById(ResUtil.getId(mContext, "et_iden"));
		this.obvifen_callcustom = (TextView) this.findViewById(ResUtil.getId(mContext, "obvifen_callcustom"));
		this.obvifen_certification = (TextView) this.findViewById(ResUtil.getId(mContext, "obvifen_certification"));
		this.checkbox = (ImageView) this.findViewById(ResUtil.getId(mContext, "checkbox"));
		this.obvifen_callcustom.setOnClickListener(this);
		this.obvifen_certification.setOnClickListener(this);
		this.checkbox.setOnClickListener(this);
		this.agreement = (TextView) this.findViewById(ResUtil.getId(mContext, "obvifen_agreement"));
		this.agreement.setOnClickListener(this);
		
		et_eye = (ImageView) this.findViewById(ResUtil.getId(mContext, "et_eye"));
		et_eye.setSelected(false);
		// The selected state tracks password visibility: tapping swaps the icon and switches the
		// input type between masked and visible password text.
		et_eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(et_eye.isSelected()){
					et_eye.setSelected(false);
					et_eye.setBackgroundResource(ResUtil
							.getDrawableId(mContext, "obvifen_eye_off"));
					
					bb_password_txt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					et_eye.setSelected(true);
					et_eye.setBackgroundResource(ResUtil
							.getDrawableId(mContext, "obvifen_eye_on"));
					bb_password_txt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A click within 1500 ms of the previous one is dropped, but lastTime still moves forward.
		// With clicks at 0, 1000 and 2000 ms, the clicks at 1000 and 2000 are both dropped,
		// because each comes 1000 ms after the last.
		long nowTime = System.currentTimeMillis();
		if(nowTime - lastTime < 1500) {
			lastTime = nowTime;
		} else {
			lastTime = nowTime;
			int vid = v.getId();
			//注册确认
			if (vid == ResUtil.getId(mContext, "bb_register_confirm")) {
				if(!isagree){
					Toast.makeText(getContext(), TipMessSingle.four_noragree, Toast.LENGTH_LONG).show();
				}else{
					doBindCodeRequest(1);
				}
			//返回登陆页面
			} else if (vid == ResUtil.getId(mContext, "bb_register_cancle")) {
				activityMgr.NewpopViewFromStack();
				activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
			//获取code
			} else if (vid == ResUtil.getId(mContext, "bb_code_send")) {
				// The send-code button runs the same validation as submit but with action 0, which
				// needs no SMS code.
				doBindCodeRequest(0);
			//去登录
			} else if (vid == ResUtil.getId(mContext, "obvifen_callcustom")) {
				activityMgr.popViewFromStack();
				activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
			} else if (vid == ResUtil.getId(mContext, "obvifen_certification")) {
				activityMgr.NewpopViewFromStack();
				activityMgr.pushViewToStack(new QuickRegisterView(ownerActivity, activityMgr));
			} else if (vid == ResUtil.getId(mContext, "checkbox")) {
				if(!isagree){
					checkbox.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_checkboxtrue"));
				}else{
					checkbox.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_checkboxfalse"));
				}
				isagree=isagree?false:true;
			} else if (vid == ResUtil.getId(mContext, "obvifen_agreement")) {
				// Opens the bundled protocol with a title when the asset is present; otherwise
				// opens the remote page with an empty title.
				if (FileHelper.assertsFileIsExists(mContext, obvifenProtocolFile)) {
					ProtocolView.start(mContext, obvifenProtocolFile, "用户协议");
				} else {
					String url = "http://sdk.user.example/api/protocol/register_protocol.html";
					ProtocolView.start(mContext, url, "");
				}
			}
		}
	}
	@Override
	public void stopSyncTask(boolean stop) {
		if(registerAsyncTask != null)
			registerAsyncTask.cancel(stop);
		if(getAccountAsyncTask != null)
			getAccountAsyncTask.cancel(stop);
		if(registerPhoneAsyncTask != null)
			registerPhoneAsyncTask.cancel(stop);
		if(loginSyncTask != null)
			loginSyncTask.cancel(stop);
	}

	/**
	 * 手机注册：action 0 获取验证码，action 1 提交注册
	 */
	public void doBindCodeRequest(final int action) {
		String username = bb_user_txt.getText().toString().trim();
		String password = bb_password_txt.getText().toString().trim();
		String mobile = bb_mobile_txt.getText().toString().trim();
		String code = bb_mess_code.getText().toString().trim();
		String user_rst = Checker.checkUsername(username,getContext());
		//检查用户名
		if(user_rst.equals(Checker.IS_OK)){
			//检查密码
			String pass_rst = Checker.checkPassword(password,getContext());
			if(!pass_rst.equals(Checker.IS_OK)){
				Toast.makeText(getContext(), TipMessSingle.five_passnil, Toast.LENGTH_LONG).show();
				return;
			}else{
				//检查手机号码
				String mobile_format = Checker.checkPhoneNumber(mobile, mContext);
				if(!mobile_format.equals(Checker.IS_OK)){
					Toast.makeText(mContext, TipMessSingle.five_mobilenil, Toast.LENGTH_SHORT).show();
					return;
				}else{
					if(action == 1){
						// The code is required only when submitting, not when requesting one.
						if(code == null || code.equals("")) {
							Toast.makeText(mContext, TipMessSingle.five_codenil, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					if(!NetworkImpl.isNetworkConnected(getContext())){
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
		}else{
			Toast.makeText(getContext(), TipMessSingle.four_usernil, Toast.LENGTH_LONG).show();
			return;
		}
		Map<String,String> tempMap = null;
		if (action == 0) {
			tempMap = ObvifenBaseInfo.getInstance().BBregisterGetCode(getContext(),username, password, mobile);
		} else {
			tempMap = ObvifenBaseInfo.getInstance().BBregister(getContext(),username, password, mobile,code);
		}
		// A null parameter map aborts before any request is sent.
		if (tempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final Map<String,String> regMap= tempMap;
		registerPhoneAsyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doBBregister(regMap);
			}

			@Override
			protected void onPostExecute(String arg0) {
				// A null response is turned into "", so it reaches the else branch and shows the
				// network error toast.
				if (arg0 == null) {
					arg0 = "";
				}
				if (arg0 != null && !arg0.equals("")) {
					String msg_cn = "";
					try {
						Log.e("action", "action"+arg0);
						JSONObject json = new JSONObject(arg0);
						// Any status_code other than 1000 counts as a failure, and the server's
						// msg_cn is shown.
						if (json.getInt("status_code") != 1000) {
							// 请求发送失败
							msg_cn = json.getString("msg_cn").trim();
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
						} else {
							if (action == 0) {
								Log.e("action0", "action0"+arg0);
								String msg = json.getString("content");
								// "content" holds a JSON string that is parsed again; optString
								// gives "" when msg_cn is missing, which selects the default
								// success message.
								msg_cn = new JSONObject(msg).optString("msg_cn");
								if(msg_cn != null && !msg_cn.equals("")) {
									Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
								}
								mSendMess.setEnabled(false);
								timer = new Timer();
								// The counter lives in the task and starts at 55. With no delay
								// and a 1000 ms period it posts 55, 54, ... 0, which is 56
								// messages; the last one makes the handler re-enable the button.
								TimerTask timerTask = new TimerTask() {
									int i = 55;
									@Override
									public void run() {
										Message msg = new Message();
										msg.what = i--;
										handler.sendMessage(msg);
									}
								};
								timer.schedule(timerTask, 0, 1000);
							}else if (action == 1){
								//注册成功 自动登陆
								String msg = json.getString("content");
								JSONObject msgjson = new JSONObject(msg);
								// The value must be stored before RegisterSuccess, because the
								// login task reads save_intauthenticate when it calculates the
								// switches.
								int intauthenticate = msgjson.optInt("authenticate");
								save_intauthenticate = intauthenticate;
								String uid = msgjson.optString("uid");
								// Auto-login uses the typed username and password; the register
								// event is then reported with the type "mobile".
								RegisterSuccess(uid, username, password);
								QdSdkManager.getInstance().CallRegister(0,"mobile");
							}
						}
					} catch (JSONException e) {
						// Any malformed or missing field in the response lands here with a fixed
						// toast.
						Toast.makeText(mContext, "注册已达到上限", Toast.LENGTH_LONG).show();
						Log.d("BindPhone",
								"registed phone returns error msg");
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					return;
				}
			}
			@Override
			protected void onCancelled() {
			}

			public Activity getOwnerActivity() {
				return ownerActivity;
			}
		};
		registerPhoneAsyncTask.execute();
	}
	//注册成功，自动登陆
	private void RegisterSuccess(final String uid,final String platformuid,final String pass) {
		final String uname = platformuid;
		final String upass = pass;
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParams(getContext(), uname,
				upass, "login");
		
		if (params == null) {
			Toast.makeText(getContext(), "传入参数有误...", Toast.LENGTH_LONG).show();
			return;
		}
		loginSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}

			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();
				if (rst == null) {
					rst = "";
				}
				// The request parameters and response are uploaded only when open_log is "1".
				if (QdSdkManager.open_log.equals("1")) {
					QdUploadLogManager.Upload(getContext(),
							params.toString(), rst, "login");
				}

				if (rst.equals("")) {
					activityMgr
							.showToastMsg(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext, "obvifen_netwrok_error")));
				} else {
					try {
						JSONObject json = new JSONObject(rst);
						// A code of 0 means success; "message" then holds a JSON string with the
						// session fields parsed below.
						int code = json.getInt("code");
						String msg = json.getString("message");

						if (code != 0) {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
						} else {
							if (!msg.equals("")) {
								JSONObject msgjson = new JSONObject(msg);
								String user_id = msgjson.optString("uid");
								String usertoken = msgjson.optString("ticket");
								String time = msgjson.optString("time");
								int need_bind_flag = msgjson
										.optInt("need_bind");
								String cmCert = msgjson.optString("cm");
								CommMessage.setCmCert(cmCert);
								int canchange = msgjson.optInt("change_authenticate_table");
								int bind_to_real = msgjson.optInt("pass_authenticate");
								
								// Clears the switch state, then recalculates it from need_bind,
								// cm, the saved authenticate value and the two server flags. The
								// result fields read further down decide whether real-name
								// verification follows.
								LoginSwitchManage.getInstance().clearSwitch();
								LoginSwitchManage.getInstance().calculForSign(need_bind_flag, 1, cmCert, save_intauthenticate, canchange, bind_to_real);
								try {
									CommMessage.SetApuId(msgjson.optString("auid"));
								} catch (Exception e) {
									Log.e("SdkApuid", "SdkApuid is null");
									e.printStackTrace();
								}
								//gdt data，新注册用
								if(!QdSdkManager.initfail){
									Log.e("qdazzlegdt", "START_APP,zhuce2");
									String auid = CommMessage.GetApuid();
									JSONObject actionParam = new JSONObject();
									try {
										actionParam.put("outer_action_id", auid);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									GDTAction.logAction("REGISTER", actionParam);
									try {
										actionParam.put("outer_action_id", auid);
										actionParam.put("gdtvalue", b.a());
										HttpReq.postGDT(mContext, "REGISTER", actionParam);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
								
								// The account is saved twice: in the in-memory list shown by the
								// login panel, and in the database, where it is updated if it is
								// already present and inserted otherwise, with auto_login set to
								// 1.
								DBHelper.SDK_ACCOUNT s_acct = new DBHelper.SDK_ACCOUNT();
								s_acct.auto_login = 1;
								s_acct.user_name = uname;
								s_acct.user_password = upass;
								s_acct.is_valid = AccountHelper.ACCOUNT_VALID;
								s_acct.user_id = user_id;
								AccountHelper.Local_Account local_acct = new AccountHelper.Local_Account();
								local_acct.username = uname;
								local_acct.password = upass;
								local_acct.isValid = AccountHelper.ACCOUNT_VALID;
								AccountHelper.updateLocalAccounts(local_acct); //保存入内存，供登录面板显示用
								if (dbHelper.isAccountPresent(s_acct)){
									dbHelper.updateAccount(s_acct);
								}else{
									dbHelper.insertNewAccount(s_acct);
								}
								CommMessage.GetSwitchCode(mContext,ownerActivity);
								QdLoginResult loginResult = new QdLoginResult(
										user_id, uname, usertoken, time, "0",""+ need_bind_flag);
								Log.e("registerusename", "registerusename"+uname);
								// The current credentials are kept in CommMessage statics for the
								// later views.
								CommMessage.currentUserName = uname;
								CommMessage.currentPassword = upass;
								
								// 无需实名认证时直接完成登录，否则进入实名认证页
										if((LoginSwitchManage.getInstance().result_bind_equal_real)||(LoginSwitchManage.getInstance().result_authenticate==0))
										{
									activityMgr.notifyLoginSuccess(loginResult);
									activityMgr.finishDialogOrActivity();
								}else{
									CommMessage.GetSelectsign(mContext,ownerActivity);
									CommMessage.SetHaverReal(true);
									CommMessage.setRealType("register");
									ObvifenBaseInfo.getInstance().SetLoginAuMess(uname,upass,LoginSwitchManage.getInstance().result_authenticate+"");
									// An authenticate_flag of 1 pushes RealViewMust with false;
									// any other value pushes it with true.
									if(LoginSwitchManage.getInstance().authenticate_flag==1){
										activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
									}else{
										activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));
									}
								}
							}
						}
					} catch (JSONException e) {
						// An unparseable login response is reported with the same network error
						// message as an empty one.
						e.printStackTrace();
						activityMgr
								.showToastMsg(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext, "obvifen_netwrok_error")));
					}
				}
			}

			@Override
			protected void onCancelled() {
			}
		};
		loginSyncTask.execute();
		// The dialog is shown after execute, and onPostExecute dismisses it through
		// cancelWaitingDialog.
		activityMgr.showWaitingDialog();
	}

}
