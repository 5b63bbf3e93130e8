/*
 * Shows a quick registration screen where the user enters a phone number, a password of letters
 * and digits only, and an SMS code, with an agreement box that starts ticked. Taps go through a
 * debounced onClick, which either switches stacked views through the IActivityManager or calls
 * doBindCodeRequest. Action 0 asks the server for a code and starts a countdown on the send
 * button; action 1 submits the registration. After a successful registration, RegisterSuccess logs
 * in with the same phone and password, saves the account, and either reports the login or opens a
 * real-name view. Each network call runs as an SdkAsyncTask held in a field, so stopSyncTask can
 * cancel any that are still running.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

public class QuickRegisterView extends BaseView {

	public static final int REGISTER_VIEW_WIDTH_IN_DIP = 440;
	// WRAP_CONTENT
	public static final int REGISTER_VIEW_HEIGHT_IN_DIP = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Task fields stay null until their request starts; stopSyncTask skips the null ones.
	 */
	SdkAsyncTask<String> registerAsyncTask = null;
	SdkAsyncTask<GeneratedAccountResult> getAccountAsyncTask = null;

	private Context mContext;
	IActivityManager activityMgr;
	private Activity ownerActivity;
	/**
	 * Time of the last accepted or rejected click, in milliseconds, used by the debounce in
	 * onClick.
	 */
	private long lastTime = 0;
	SdkAsyncTask<String> loginSyncTask = null;

	private EditText mobile_username_input;
	private EditText mobile_password_input;
	private EditText mobile_mess_input;

	private TextView mSendMess;
	private TextView UserRegistBtn;
	private TextView registsure;
	private ImageView registcancel;
	private TextView obvifen_haveaccount;
	private ImageView eyeimg;

	SdkAsyncTask<String> registerPhoneAsyncTask;
	private ImageView agree_agreement;
	private TextView agree_agreement_message;
	Timer timer;

	SdkAsyncTask<String> bbregisterTask;

	/**
	 * Starts true to match the ticked checkbox; submitting a registration is refused while it is
	 * false.
	 */
	private boolean isagree = true;
	/**
	 * Filled from the registration response's authenticate field, then passed to calculForSign
	 * during the login that follows, so it must be set before RegisterSuccess runs.
	 */
	private int save_intauthenticate = 0;
	DBHelper dbHelper;

	/**
	 * Asset path of the bundled agreement page; if the asset exists, the checkbox label changes
	 * and the agreement link opens it locally instead of the remote page.
	 */
	private String obvifenProtocolFile = "file:///android_asset/register_protocol.html";

	public QuickRegisterView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public QuickRegisterView(Activity cActivity, IActivityManager activityMgr) {
		// The layout is looked up by resource name in the activity's base context, and the child
		// views are then bound by name in initView.
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(
				cActivity.getBaseContext(), "obvifen_quickregister"));
		this.mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = cActivity;
		this.dbHelper = DBHelper.getInstance(mContext);
		this.initView();
		// The handler is only created after initView, but it is first used when a code request
		// succeeds, which is later.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what carries the seconds left from the countdown TimerTask. Positive values
				// show the wait, and 0 re-enables the button and stops the timer. Starting at 55,
				// the button shows 55 down to 1 over about 55 seconds, then "重新获取".
				if (msg.what > 0) {
					mSendMess.setText(String.format("请%02d秒后重试", msg.what));
				} else {
					mSendMess.setText("重新获取");
					mSendMess.setEnabled(true);
					timer.cancel();
				}
			}
		};
	}

	Handler handler;

	private void initView() {

		agree_agreement = (ImageView) findViewById(ResUtil.getId(mContext,
				"obvifen_login_agree_sign"));
		agree_agreement.setOnClickListener(this);

		agree_agreement_message = (TextView) findViewById(ResUtil.getId(
				mContext, "obvifen_agreement"));
		agree_agreement_message.setOnClickListener(this);

		TextView checkBoxTextView = (TextView) findViewById(ResUtil.getId(
				mContext, "checkboxtext"));
		// The label only changes when the local agreement asset is found; otherwise the layout's
		// own text stays.
		if (FileHelper.assertsFileIsExists(mContext, obvifenProtocolFile)) {
			checkBoxTextView.setText("同意游戏");
		}

		// 获取手机验证码，对应mobile_send_message
		mSendMess = (TextView) findViewById(ResUtil.getId(mContext,
				"obvifen_mobile_send_message"));
		mSendMess.setOnClickListener(this);
		mSendMess.setClickable(true);

		// 普通注册，对应normal_regist
		UserRegistBtn = (TextView) findViewById(ResUtil.getId(mContext,
				"obvifen_normal_regist1"));
		UserRegistBtn.setOnClickListener(this);

		// 注册并绑定，对应cm_register_bind
		registsure = (TextView) findViewById(ResUtil.getId(mContext,
				"obvifen_login_confirm_me"));
		registsure.setOnClickListener(this);
		registcancel = (ImageView) findViewById(ResUtil.getId(mContext,
				"obvifen_login_cancle_me"));
		registcancel.setOnClickListener(this);

		// 已有账号，进入登录
		obvifen_haveaccount = (TextView) findViewById(ResUtil.getId(mContext,
				"obvifen_haveaccount"));
		obvifen_haveaccount.setOnClickListener(this);

		mobile_username_input = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_mobile_regist_user"));
		mobile_username_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mobile_password_input = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_mobile_login_password"));
		mobile_password_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mobile_password_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// 监听输入文字的改变，过滤字母和数字以外的字符。
				String editable = mobile_password_input.getText().toString();
				String regEx = "[^a-zA-Z0-9]"; // 过滤特殊字符
				Pattern p = Pattern.compile(regEx);
				// Strips everything but ASCII letters and digits, for example "ab c!1" becomes
				// "abc1". Calling setText fires this listener again, but the second pass finds no
				// change, so the update does not loop.
				String str = p.matcher(editable).replaceAll("").trim();
				if (!editable.equals(str)) {
					mobile_password_input.setText(str);
					// Replacing the text resets the cursor, so it is moved to the end.
					mobile_password_input.setSelection(str.length());// 设置光标位置
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		mobile_mess_input = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_mobile_regist_mess"));
		mobile_mess_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		eyeimg = (ImageView) findViewById(ResUtil.getId(mContext, "eyeimg"));
		eyeimg.setSelected(false);
		eyeimg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		long nowTime = System.currentTimeMillis();
		// Any click within 1500 ms of the previous one is dropped, and lastTime still moves
		// forward. With clicks at 0, 1000 and 2000 ms, only the first runs, because each later one
		// is measured against the click just before it.
		if ((nowTime - lastTime) < 1500) {
			lastTime = nowTime;
			return;
		}
		lastTime = nowTime;
		int vid = v.getId();

		if (vid == ResUtil.getId(mContext, "obvifen_login_agree_sign")) {
			// 点击电击判断协议勾选框
			if (isagree == false) {
				agree_agreement.setBackgroundResource(ResUtil.getDrawableId(
						mContext, "obvifen_checkboxtrue"));
				isagree = true;
			} else {
				agree_agreement.setBackgroundResource(ResUtil.getDrawableId(
						mContext, "obvifen_checkboxfalse"));
				isagree = false;
			}

		} else if (vid == ResUtil.getId(mContext, "obvifen_agreement")) {
			// 用户协议跳转
			if (FileHelper.assertsFileIsExists(mContext, obvifenProtocolFile)) {
				ProtocolView.start(mContext, obvifenProtocolFile, "用户协议");
			} else {
				String url = "http://sdk.vendor.example/api/protocol/register_protocol.html";
				ProtocolView.start(mContext, url, "");
			}
		} else if (vid == ResUtil.getId(mContext, "obvifen_normal_regist1")) {
			// 普通注册cm_normal_regist
			activityMgr.popViewFromStack();
			// Register way "1" opens the phone-bound account form directly; any other value first
			// asks the server through BeRegisterCheck which form to show.
			if (CommMessage.getRegisterWay().equals("1")) {
				activityMgr.pushViewToStack(new RegisterAccountView(
						ownerActivity, activityMgr));
			} else {
				BeRegisterCheck();
			}
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_confirm_me")) {
			// 注册提交cm_register_bind
			if (!isagree) {
				Toast.makeText(getContext(), TipMessSingle.four_noragree,
						Toast.LENGTH_LONG).show();
			} else {
				doBindCodeRequest(1);
			}
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_cancle_me")) {
			// 直接关闭当前窗口
			activityMgr.NewpopViewFromStack();
		} else if (vid == ResUtil.getId(mContext,
				"obvifen_mobile_send_message")) {
			// 点击获取验证码
			doBindCodeRequest(0);
		} else if (vid == ResUtil.getId(mContext, "obvifen_haveaccount")) {
			// 绑定，进入登录
			activityMgr.NewpopViewFromStack();
			activityMgr
					.pushViewToStack(new LoginView(ownerActivity, activityMgr));
		} else if (vid == ResUtil.getId(mContext, "eyeimg")) {
			// 隐藏，显示密码
			if (eyeimg.isSelected()) {
				eyeimg.setSelected(false);
				eyeimg.setBackgroundResource(ResUtil.getDrawableId(mContext,
						"obvifen_eye_off"));
				mobile_password_input
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			} else {
				eyeimg.setSelected(true);
				eyeimg.setBackgroundResource(ResUtil.getDrawableId(mContext,
						"obvifen_eye_on"));
				mobile_password_input.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}

	}

	private void BeRegisterCheck() {
		bbregisterTask = new SdkAsyncTask<String>() {

			@Override
			protected String doInBackground() {
				// A null parameter map returns "", which makes onPostExecute close the waiting
				// dialog and leave the view unchanged.
				Map<String, String> params = ObvifenBaseInfo.getInstance()
						.RegisterWparams(mContext);
				if (params == null) {
					Log.e("sdkll", "BeRegisterCheck 请求数据为空");
					return "";
				}

				String returndata = HttpReq.doRequestTimeout(
						"http://sdk.vendor.example/api/check_device.php",
						params, 3);

				try {
					JSONObject json = new JSONObject(returndata);
					int code = json.getInt("status_code");
					// Status 1000 stores register way "0" and leads to the no-phone form. Status
					// 1010 stores "1" and leads to the phone-bound form. Any other status shows
					// the server's msg_cn and also falls back to the phone-bound form, as does a
					// reply that is not valid JSON.
					if (code == 1000) {
						Log.e("sdkll", "查询成功，不需强制绑定手机号");
						CommMessage.setRegisterWay("0");
						return "0";
					} else if (code == 1010) {
						Log.e("sdkll", "查询成功，需要强制绑定手机号");
						CommMessage.setRegisterWay("1");
						return "1";
					} else {
						final String message = json.getString("msg_cn");
						// doInBackground runs off the UI thread, so the toast is posted to the
						// owner activity.
						ownerActivity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContext, message,
										Toast.LENGTH_LONG).show();
							}
						});
						return "1";
					}
				} catch (JSONException e) {
					Log.e("sdkll", "getRegisterWW return string is:"
							+ returndata);
					e.printStackTrace();
				}
				return "1";
			}

			protected void onPostExecute(String rst) {
				// The waiting dialog shown after execute is closed first, so it is also closed on
				// the empty-result path.
				activityMgr.cancelWaitingDialog();
				if (rst == null || rst.equals("")) {
					return;
				}

				if (rst.equals("0")) {
					activityMgr.NewpopViewFromStack();
					activityMgr
							.pushViewToStack(new RegisterAccountNoPhoneView(
									ownerActivity, activityMgr));
				} else {
					activityMgr.NewpopViewFromStack();
					activityMgr.pushViewToStack(new RegisterAccountView(
							ownerActivity, activityMgr));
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
		// The dialog is shown right after the task starts, and onPostExecute closes it.
		bbregisterTask.execute();
		activityMgr.showWaitingDialog();
	}

	@Override
	public void stopSyncTask(boolean stop) {
		// Each task is cancelled only if it was ever created; the stop flag is passed straight to
		// cancel.
		if (registerAsyncTask != null)
			registerAsyncTask.cancel(stop);
		if (getAccountAsyncTask != null)
			getAccountAsyncTask.cancel(stop);
		if (registerPhoneAsyncTask != null)
			registerPhoneAsyncTask.cancel(stop);
		if (loginSyncTask != null)
			loginSyncTask.cancel(stop);
		if (bbregisterTask != null)
			bbregisterTask.cancel(stop);
	}

	public void doBindCodeRequest(int action) {// action 0:获取验证码，1:点击注册
		// Checks run in this order: phone format and network for both actions, then for action 1
		// only, a non-empty code and then the password format. The first failure shows a toast and
		// stops before any request is built.
		final String password = mobile_password_input.getText().toString().trim();
		final String uphone = mobile_username_input.getText().toString().trim();
		String mess = mobile_mess_input.getText().toString().trim();

		String mobile_format = Checker.checkPhoneNumber(uphone, mContext);

		if (!mobile_format.equals(Checker.IS_OK)) {
			Toast.makeText(mContext, TipMessSingle.five_mobilenil,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetworkImpl.isNetworkConnected(getContext())) {
			Toast.makeText(getContext(), TipMessSingle.ten_networkerr,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (action == 1) {
			String verify_format;
			if (mess.equals("")) {
				Toast.makeText(mContext, TipMessSingle.five_codenil,
						Toast.LENGTH_SHORT).show();
				return;
			}

			verify_format = Checker.checkPassword(password, mContext);
			if (!verify_format.equals(Checker.IS_OK)) {
				Toast.makeText(getContext(), TipMessSingle.five_passnil,
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		// 手机注册相关

		String mac = ObvifenBaseInfo.getInstance()
				.getLocalMacAddress(mContext);
		final Map<String, String> regMap;

		// Action 0 builds the code-request parameters from the phone and MAC. Action 1 adds the
		// password and the code the user typed.
		if (action == 0) {
			regMap = ObvifenBaseInfo.getInstance().getRegistedMobileParams(
					getContext(), uphone, mac);
		} else {
			regMap = ObvifenBaseInfo.getInstance().sendRegistedMobileParams(
					getContext(), uphone, password, mess, mac);
		}

		if (regMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}

		registerPhoneAsyncTask = new SdkAsyncTask<String>() {

			@Override
			protected String doInBackground() {
				// The raw reply is parsed only in onPostExecute, on the UI thread.
				return HttpReq.doRegisterPhoneRequest(regMap);
			}

			protected void onPostExecute(String rst) {
				if (rst == null) {
					rst = "";
				}
				// When upload logging is switched on, the request map and reply are sent together
				// under the tag "fill_user".
				if (QdSdkManager.open_log.equals("1")) {
					QdUploadLogManager.Upload(QuickRegisterView.this.getContext(),
							regMap.toString(), rst, "fill_user");
				}

				if (rst == null || rst.equals("")) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr,
							Toast.LENGTH_LONG).show();
					return;
				}

				try {
					JSONObject json = new JSONObject(rst);
					int code = json.getInt("code");
					// On success, the message field is itself a JSON string and is parsed a second
					// time. A missing code, message or msg_cn throws JSONException and ends in the
					// network-error toast.
					String msg = json.getString("message").trim();

					// 成功后的处理
					if (code == 0) {
						JSONObject msgjson = new JSONObject(msg);
						Log.i("obvifenPhoneRegister", "returnMessage:" + msg);

						String type = msgjson.optString("type");

						if (type.equals("get_code_success")) {
							String msg_cn = msgjson.optString("msg_cn");
							if (msg_cn == null || msg_cn.equals("")) {
								Toast.makeText(mContext, "获取成功，验证码有效时间为1小时",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mContext, msg_cn,
										Toast.LENGTH_LONG).show();
							}
							// The send button stays disabled until the countdown handler sees 0.
							mSendMess.setEnabled(false);
							timer = new Timer();
							TimerTask timerTask = new TimerTask() {
								int i = 55;

								@Override
								public void run() {
									Message msg = new Message();
									msg.what = i--;
									handler.sendMessage(msg);
								}
							};
							// The task first runs at once and then every second, posting 55, 54
							// and so on to the handler.
							timer.schedule(timerTask, 0, 1000);

						} else if (type.equals("register_success")) {
							// The authenticate value is stored before RegisterSuccess starts the
							// login that reads it. The phone number doubles as the login user
							// name.
							CommMessage.getRegisterWW(mContext);
							int intauthenticate = msgjson
									.optInt("authenticate");
							save_intauthenticate = intauthenticate;
							String uid = msgjson.optString("uid");
							RegisterSuccess(uid, uphone, password);
							QdSdkManager.getInstance().CallRegister(0, "mobile");
						}

					} else {
						String msg_cn = json.getString("msg_cn");
						Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					Log.d("BindPhone", "registed phone returns error msg");
					e.printStackTrace();
					Toast.makeText(mContext, TipMessSingle.ten_networkerr,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected void onCancelled() {

			}
		};
		registerPhoneAsyncTask.execute();

	}

	/**
	 * 注册成功后继续登录，并保存账户，进行强登成功后的跳转
	 */
	private void RegisterSuccess(final String uid, String platformuid,
			String pass) {
		final String uname = platformuid;
		final String upass = pass;
		// The login request reuses the phone number and password just registered; the uid argument
		// is not read in this method.
		final Map<String, String> params = ObvifenBaseInfo.getInstance()
				.buildParams(getContext(), uname, upass, "login");
		if (params == null) {
			Toast.makeText(getContext(), "传入参数有误...", Toast.LENGTH_LONG).show();
			return;
		}
		Log.e("sQuickRegister", "register");
		loginSyncTask = new SdkAsyncTask<String>() {

			@Override
			protected String doInBackground() {

				return HttpReq.doRequest(params);
			}

			protected void onPostExecute(String rst) {
				// Closes the waiting dialog shown after execute before any result handling,
				// including the silent return when the message is empty.
				activityMgr.cancelWaitingDialog();
				if (rst == null) {
					rst = "";
				}
				if (QdSdkManager.open_log.equals("1")) {
					QdUploadLogManager.Upload(QuickRegisterView.this.getContext(),
							params.toString(), rst, "login");
				}
				if (rst == null || "".equals(rst)) {
					activityMgr.showToastMsg(ResourceUtil.getStringFromRes(
							QuickRegisterView.this.getContext(), ResUtil.getStringId(mContext,
									"obvifen_netwrok_error")));
					return;
				}

				try {
					JSONObject json = new JSONObject(rst);
					int code = json.getInt("code");
					String msg = json.getString("message");

					if (code == 0) {
						if (msg == null || msg.equals("")) {
							return;
						}

						JSONObject msgjson = new JSONObject(msg);
						// calculForSign combines the bind flag, the certificate, the authenticate
						// value saved at registration and the two real-name flags. The result
						// fields it leaves on LoginSwitchManage decide the branch below, so
						// clearSwitch must run first.
						if (msgjson != null) {
							String user_id;
							String token;
							String time;
							int need_bind;
							String cmCert;
							user_id = msgjson.optString("uid");
							token = msgjson.optString("ticket");
							time = msgjson.optString("time");
							need_bind = msgjson.optInt("need_bind");
							cmCert = msgjson.optString("cm");
							CommMessage.setCmCert(cmCert);

							int canchange = msgjson
									.optInt("change_authenticate_table");
							int bind_to_real = msgjson
									.optInt("pass_authenticate");

							LoginSwitchManage.getInstance().clearSwitch();

							LoginSwitchManage.getInstance().calculForSign(
									need_bind, 1, cmCert, save_intauthenticate,
									canchange, bind_to_real);// 判断注册之后是否进行实名验证了

							try {
								CommMessage.SetApuId(msgjson.optString("auid"));
							} catch (Exception ex) {
								Log.e("SdkApuid", "SdkApuid is null");
								ex.printStackTrace();
							}
							// The registration event is recorded only when SDK init did not fail.
							// The same actionParam object is then extended with gdtvalue and
							// posted through HttpReq.postGDT.
							if (!QdSdkManager.initfail) {
								Log.e("qdazzlegdt", "START_APP,zhuce2");
								String auid = CommMessage.GetApuid();
								JSONObject actionParam = new JSONObject();
								try {
									actionParam.put("outer_action_id", auid);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								GDTAction.logAction("REGISTER", actionParam);

								try {
									actionParam.put("outer_action_id", auid);
									actionParam.put("gdtvalue", b.a());
									HttpReq.postGDT(mContext, "REGISTER",
											actionParam);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							// The account is written to both stores: the local account list, and
							// the database row, which is updated if present or inserted otherwise.
							// It is marked valid with auto login on.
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
							AccountHelper.updateLocalAccounts(local_acct);

							if (dbHelper.isAccountPresent(s_acct)) {
								dbHelper.updateAccount(s_acct);
							} else {
								dbHelper.insertNewAccount(s_acct);
							}

							CommMessage.GetSwitchCode(ownerActivity,
									ownerActivity);
							// need_bind is passed as its decimal string, for example 1 becomes
							// "1".
							QdLoginResult loginResult = new QdLoginResult(
									user_id, uname, token, time, "0", "" + need_bind);
							ObvifenBaseInfo
									.getInstance()
									.SetLoginAuMess(
											uname,
											upass,
											""
													+ LoginSwitchManage
															.getInstance().result_authenticate);

							// If binding already equals real-name verification, login succeeds at
							// once. Otherwise a non-zero result_authenticate opens RealViewMust,
							// with true when it equals 2 and false for other non-zero values, and
							// 0 finishes the login directly.
							if (LoginSwitchManage.getInstance().result_bind_equal_real) {
								activityMgr.notifyLoginSuccess(loginResult);
								activityMgr.finishDialogOrActivity();
							} else {
								CommMessage.GetSelectsign(mContext,
										ownerActivity);
								if (LoginSwitchManage.getInstance().result_authenticate != 0) {
									CommMessage.SetHaverReal(true);
									CommMessage.setRealType("register");

									if (LoginSwitchManage.getInstance().result_authenticate == 2) {
										activityMgr.pushViewToStack(new RealViewMust(
												ownerActivity, activityMgr,
												true));
									} else {
										activityMgr.pushViewToStack(new RealViewMust(
												ownerActivity, activityMgr,
												false));
									}
								} else {
									activityMgr.notifyLoginSuccess(loginResult);
									activityMgr.finishDialogOrActivity();
								}

							}

						}

					} else {
						// A non-zero code shows the server's msg_cn. If that field is missing, the
						// catch below shows the network error instead.
						String msg_cn = json.getString("msg_cn");
						Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activityMgr.showToastMsg(ResourceUtil.getStringFromRes(
							QuickRegisterView.this.getContext(), ResUtil.getStringId(mContext,
									"obvifen_netwrok_error")));
				}
			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected void onCancelled() {

			}

		};
		// The waiting dialog is shown right after the login task starts, and onPostExecute closes
		// it.
		loginSyncTask.execute();
		activityMgr.showWaitingDialog();

	}
}
