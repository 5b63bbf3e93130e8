/*
 * Drives a phone-binding screen: the user enters a phone number, asks for an SMS code, then
 * submits that code to bind the phone to the account held in username and password. Clicks go
 * through onClick into doBindCodeRequest, which checks the input and runs a background
 * SdkAsyncTask. On the UI thread, that task's reply either starts a resend countdown or, after a
 * successful bind, opens a real-name view or logs in through startLogin. Cancel follows a server
 * switch and may log in through startLoginOneKey instead. The Handler and Timer share the
 * countdown, and ucode must be set before a submit request.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneView extends BaseView {
	String bind_acount = "";
	/**
	 * Verification code read from the code field on confirm; doBindCodeRequest sends it only when
	 * action is not 0.
	 */
	String ucode = "";
	/**
	 * Holds the latest login task; startLoginOneKey and startLogin both overwrite it, so only the
	 * last task started stays referenced.
	 */
	SdkAsyncTask<String> loginSyncTask = null;
	SdkAsyncTask<String> bindPhoneAsyncTask = null;
	Context mContext;
	/**
	 * Account credentials passed in at construction; every request here is built from them, and an
	 * empty username stops code requests and the cancel-login path with a tip.
	 */
	private String username;
	private String password;

	/**
	 * Created without a Looper argument on the constructing thread, so handleMessage runs there;
	 * the Timer thread posts countdown ticks through it because only the UI thread may change
	 * SendMess.
	 */
	Handler handler;
	/**
	 * Recreated for each successful code request; the handler cancels it once the count reaches 0.
	 */
	Timer timer;
	IActivityManager activityMgr;
	private EditText bind_phone_input;
	private EditText bind_code_input;
	private TextView SendMess;
	private TextView confirmBtn;
	private TextView cancelBtn;
	private TextView toReal;
	private Activity ownerActivity;
	LayoutInflater inflater;

	public BindPhoneView(Activity cActivity, IActivityManager activityMgr,
			String platformname, String platpassword) {
		// BaseView inflates the layout named here, so initView can only find its controls after
		// this call.
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(
				cActivity.getBaseContext(), "obvifen_bindphone"));

		mContext = cActivity.getBaseContext();
		username = platformname;
		password = platpassword;

		// msg.what carries the seconds left: a positive value such as 55 shows "请55秒后重试", while 0
		// or less restores the resend label, re-enables the button and stops the timer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (0 < msg.what) {
					SendMess.setText(String.format("请%02d秒后重试", msg.what));
				} else {
					SendMess.setText("重新获取");
					SendMess.setEnabled(true);
					timer.cancel();
				}
			}
		};
		this.activityMgr = activityMgr;
		ownerActivity = cActivity;
		inflater = LayoutInflater.from(getContext());
		initView();

		// A shared CommMessage flag is reset to false each time this view is constructed.
		CommMessage.sBindAndReal = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void initView() {
		bind_phone_input = (EditText) findViewById(ResUtil.getId(mContext,
				"cc_mobile_breadline"));
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening a full-screen edit box in
		// landscape, so the form stays visible while typing.
		bind_phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		bind_code_input = (EditText) findViewById(ResUtil.getId(mContext,
				"cc_code_mreadline"));
		bind_code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		confirmBtn = (TextView) findViewById(ResUtil.getId(mContext,
				"cc_mobile_confirm"));
		confirmBtn.setOnClickListener(this);
		cancelBtn = (TextView) findViewById(ResUtil.getId(mContext,
				"cc_mobile_cancle"));
		cancelBtn.setOnClickListener(this);

		SendMess = (TextView) findViewById(ResUtil.getId(mContext,
				"cc_mobile_send_message"));
		// All four controls share this view's onClick, which tells them apart by the resource id
		// looked up by name.
		SendMess.setOnClickListener(this);
		SendMess.setClickable(true);

		toReal = (TextView) findViewById(ResUtil.getId(mContext,
				"replace_to_pre"));
		toReal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == ResUtil.getId(mContext, "cc_mobile_send_message")) {
			doBindCodeRequest(0);

		} else if (vid == ResUtil.getId(mContext, "cc_mobile_confirm")) {
			// The code must be captured before the request, since doBindCodeRequest sends ucode
			// rather than reading the field itself.
			ucode = bind_code_input.getText().toString().trim();
			doBindCodeRequest(1);

		} else if (vid == ResUtil.getId(mContext, "cc_mobile_cancle")) {
			// result_ccbind_cancle_sing chooses the cancel behaviour. 1 closes the dialog with a
			// tip. 2 forces the real-name view. Any other value falls through to the checks below.
			if (LoginSwitchManage.getInstance().result_ccbind_cancle_sing == 1) {
				Toast.makeText(mContext, TipMessSingle.eight_mrcanclenil,
						Toast.LENGTH_LONG).show();
				activityMgr.finishDialogOrActivity();
			} else if (LoginSwitchManage.getInstance().result_ccbind_cancle_sing == 2) {
				activityMgr.pushViewToStack(new RealViewMust(ownerActivity,
						activityMgr, false));
			} else {
				// With a switch value other than 1 or 2, an authenticate value of "1" or "2" in
				// the cached login data sends the user to the real-name view; otherwise the dialog
				// closes, after starting a login when a username exists.
				Map<String, String> MessReal = ObvifenBaseInfo.getInstance()
						.GetLoginAuMess();
				if (CommMessage.getHaveReal() && MessReal != null
						&& !MessReal.isEmpty()) {
					String authensign = MessReal.get("authenticate");
					if (authensign.equals("1") || authensign.equals("2")) {
						activityMgr.pushViewToStack(new RealViewMust(
								ownerActivity, activityMgr, false));
						return;
					}
				}
				if (username == null || username.equals("")) {
					Toast.makeText(mContext, TipMessSingle.eight_usernil,
							Toast.LENGTH_LONG).show();
					activityMgr.finishDialogOrActivity();
				} else {
					// Cached login data is cleared before the one-key login. The dialog
					// closes right after the task starts, so the result arrives after it has
					// closed.
					ObvifenBaseInfo.getInstance().clearLogMap();
					startLoginOneKey(username, password);
					activityMgr.finishDialogOrActivity();
				}
			}
		} else if (vid == ResUtil.getId(mContext, "replace_to_pre")) {
			// Pushes a RealView onto the view stack.
			activityMgr.pushViewToStack(new RealView(ownerActivity, activityMgr));
		}
	}

	// below loginbiz
	private void startLoginOneKey(final String platformuid,
			final String pass) {
		// Logs in with the stored credentials on a background task and shows the waiting dialog
		// until the reply arrives; if the parameter map is null, it only shows a tip and starts no
		// request.
		final String uname = platformuid;
		final String upass = pass;
		Map<String, String> tempMap = ObvifenBaseInfo.getInstance()
				.buildParamsOneKeyMaybeNoPass(mContext, uname, upass, "login");
		if (tempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show();
		} else {
			final Map<String, String> params = tempMap;
			loginSyncTask = new SdkAsyncTask<String>() {
				@Override
				protected String doInBackground() {
					return HttpReq.doRequest(params);
				}

				@Override
				protected void onPostExecute(String rst) {
					// The waiting dialog is dismissed first, so every outcome, including a reply
					// that fails to parse, leaves it closed.
					activityMgr.cancelWaitingDialog();

					if (rst == null)
						rst = "";

					// A null or empty reply is treated as having no network connection.
					if (rst != null && !"".equals(rst)) {
						try {
							Log.e("bindphonenomust", "bindphonenomust" + rst.length());
							JSONObject json = new JSONObject(rst);
							// Code 0 means success, and message then holds a nested JSON string
							// with uid, ticket, time and auid; any other code shows the server's
							// msg_cn text.
							int code = json.getInt("code");
							String msg = json.getString("message");
							if (code == 0) {

								CommMessage.GetSelectsign(mContext,
										ownerActivity);

								final String need_bind_flag = "";

								if (msg != null && !msg.equals("")) {
									JSONObject msgjson = new JSONObject(msg);
									if (msgjson != null) {
										String user_id = msgjson
												.optString("uid");
										String token = msgjson
												.optString("ticket");
										String time = msgjson.optString("time");

										try {
											String apuid = msgjson
													.optString("auid");
											// optString yields an empty string when auid is
											// missing rather than throwing.
											CommMessage.SetApuId(apuid);
										} catch (Exception ex) {
											Log.e("SdkApuid", "SdkApuid is null");
											ex.printStackTrace();
										}
										QdLoginResult loginResult = new QdLoginResult(
												user_id, uname, token, time,
												"0", need_bind_flag);

										// The result goes through a static notifier that takes
										// only a context, so it can be delivered after this dialog
										// has already closed.
										LoginViewDialog
												.staticnotifyLoginSuccess(
														loginResult, mContext);
									}
								}

							} else {
								String msg_cn = json.getString("msg_cn");
								Toast.makeText(mContext, msg_cn,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A malformed reply is only logged; no tip is shown, and the waiting
							// dialog is already gone.
							e.printStackTrace();
						}

					} else {
						Toast.makeText(mContext, "当前网络无连接",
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
			// The task starts before the waiting dialog is shown; onPostExecute cancels that
			// dialog.
			loginSyncTask.execute();
			activityMgr.showWaitingDialog();
		}
	}

	/**
	 * 请求短信验证码（action为0）或提交绑定（其他值）
	 */
	public void doBindCodeRequest(final int action) {
		// Checks run in order (username, then phone format, then network), and the first failure
		// shows its tip and sends no request.
		final String uname = username;
		final String uphone = bind_phone_input.getText().toString().trim();
		final String upass = password;

		if (uname == null || uname.equals("")) {
			Toast.makeText(mContext, TipMessSingle.eight_usernil,
					Toast.LENGTH_LONG).show();
		} else {
			// Checker returns Checker.IS_OK for a valid number; any other string counts as
			// invalid.
			String mobile_format = Checker.checkPhoneNumber(uphone, mContext);
			if (!mobile_format.equals(Checker.IS_OK)) {
				Toast.makeText(mContext, TipMessSingle.eight_mobilenil,
						Toast.LENGTH_LONG).show();
			} else {
				if (!NetworkImpl.isNetworkConnected(getContext())) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr,
							Toast.LENGTH_LONG).show();
				} else {
					Map<String, String> tempMap;
					// Action 0 builds a get_code request naming bind_account with no code; any
					// other action builds a bind_account request carrying ucode.
					if (action == 0) {
						tempMap = ObvifenBaseInfo.getInstance()
								.buildgetBindParamsMain(getContext(), uname,
										uphone, upass, "get_code",
										"bind_account", null);
					} else {
						tempMap = ObvifenBaseInfo.getInstance()
								.buildgetBindParamsMain(getContext(), uname,
										uphone, upass, "bind_account", null,
										ucode);
					}
					if (tempMap == null) {
						Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT)
								.show();
					} else {
						final Map<String, String> regMap = tempMap;
						bindPhoneAsyncTask = new SdkAsyncTask<String>() {
							@Override
							protected String doInBackground() {
								return HttpReq.doBindPhoneRequest(regMap);
							}

							@Override
							protected void onPostExecute(String rst) {
								activityMgr.cancelWaitingDialog();

								if (rst == null)
									rst = "";

								// When the SDK's open_log switch is "1", the request parameters
								// and the raw reply are uploaded under the fill_user tag.
								if (QdSdkManager.open_log.equals("1")) {
									QdUploadLogManager.Upload(getContext(), regMap.toString(), rst,
											"fill_user");
								}

								Log.e("ccbindrst", "ccbindrst" + rst);
								// An empty reply, including a null one turned into "" above, shows
								// the network-error tip.
								if (rst != null && !rst.equals("")) {
									try {
										JSONObject json = new JSONObject(rst);
										int code = json.getInt("code");
										// On code 0, message is either the literal bind_success
										// after a bind, or a JSON string for a code request whose
										// msg_cn, if present, replaces the default tip.
										String msg = json.getString("message");
										msg = msg.trim();
										if (code != 0) {
											String msg_cn = json
													.getString("msg_cn");
											Toast.makeText(mContext, msg_cn,
													Toast.LENGTH_LONG).show();
										} else {

											if (msg
													.equals("bind_success")) {
												Toast.makeText(
														mContext,
														TipMessSingle.eight_success,
														Toast.LENGTH_LONG)
														.show();
												CommMessage.GetSelectsign(
														mContext, ownerActivity);

												// 判断是否强制实名
												if (LoginSwitchManage
														.getInstance().result_bind_equal_real) {// 强制
													// With the bind-equals-real switch on, a successful
													// bind logs in with the stored credentials and
													// closes the dialog; empty credentials only show a
													// tip and leave the dialog open.
													if (username == null
															|| password == null
															|| username
																	.equals("")
															|| password
																	.equals("")) {
														Toast.makeText(
																mContext,
																"账号信息为空",
																Toast.LENGTH_LONG)
																.show();
													} else {
														startLogin(username,
																password);
														activityMgr.finishDialogOrActivity();
													}
												} else {
													Map<String, String> MessReal = ObvifenBaseInfo
															.getInstance()
															.GetLoginAuMess();
													// Without that switch, cached login data routes to
													// RealViewMust: an authenticate value of "3" first
													// updates LoginSwitchManage through calculForSign
													// and passes false, and any other value passes true.
													// With no cached data, the cache is cleared and a
													// plain login runs.
													if (CommMessage
															.getHaveReal()
															&& MessReal != null
															&& !MessReal
																	.isEmpty()) {
														String authensign = MessReal
																.get("authenticate");
														if (authensign
																.equals("3")) {// 强制
															// 不登陆直接实名
															LoginSwitchManage
																	.getInstance()
																	.calculForSign(
																			0,
																			1,
																			"0",
																			3,
																			1,
																			0);
															activityMgr
																	.pushViewToStack(new RealViewMust(
																			ownerActivity,
																			activityMgr,
																			false));
														} else {
															activityMgr
																	.pushViewToStack(new RealViewMust(
																			ownerActivity,
																			activityMgr,
																			true));
														}
													} else {
														ObvifenBaseInfo
																.getInstance()
																.clearLogMap();
														startLogin(username,
																password);
														activityMgr
																.finishDialogOrActivity();
													}

												}

											} else {
												JSONObject msgjson = new JSONObject(
														msg);
												String msg_cn = msgjson
														.optString("msg_cn");
												if (msg_cn == null
														|| msg_cn.equals("")) {
													Toast.makeText(
															mContext,
															"获取成功，验证码有效时间为1小时",
															Toast.LENGTH_LONG)
															.show();
												} else {
													Toast.makeText(mContext,
															msg_cn,
															Toast.LENGTH_LONG)
															.show();
												}

												// The resend button stays disabled until the
												// countdown reaches 0.
												SendMess.setEnabled(false);
												timer = new Timer();
												TimerTask timerTask = new TimerTask() {
													// Ticks start at once and repeat every 1000 ms,
													// sending 55, 54 and so on down to 0; the 0 tick
													// re-enables the button and cancels the timer, about
													// 55 seconds after the reply.
													int i = 55;

													@Override
													public void run() {
														Message msg = new Message();
														msg.what = i--;
														handler.sendMessage(msg);
													}
												};
												timer.schedule(timerTask, 0,
														1000);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(mContext,
											TipMessSingle.ten_networkerr,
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
						bindPhoneAsyncTask.execute();
						activityMgr.showWaitingDialog();
					}
				}
			}
		}
	}

	// below loginbiz
	private void startLogin(final String platformuid,
			final String pass) {
		// Uses the same request and reply handling as startLoginOneKey, but shows no waiting
		// dialog and ignores a null parameter map without a tip; callers close the dialog right
		// after starting it.
		final String uname = platformuid;
		final String upass = pass;
		Map<String, String> tempMap = ObvifenBaseInfo.getInstance()
				.buildParamsOneKeyMaybeNoPass(mContext, uname, upass, "login");
		if (tempMap != null) {
			final Map<String, String> params = tempMap;
			loginSyncTask = new SdkAsyncTask<String>() {
				@Override
				protected String doInBackground() {
					return HttpReq.doRequest(params);
				}

				@Override
				protected void onPostExecute(String rst) {
					if (rst == null)
						rst = "";

					if (rst != null && !"".equals(rst)) {
						try {
							JSONObject json = new JSONObject(rst);
							int code = json.getInt("code");
							String msg = json.getString("message");
							if (code == 0) {

								CommMessage.GetSelectsign(mContext,
										ownerActivity);

								final String need_bind_flag = "";

								if (msg != null && !msg.equals("")) {
									JSONObject msgjson = new JSONObject(msg);
									if (msgjson != null) {
										String user_id = msgjson
												.optString("uid");
										String token = msgjson
												.optString("ticket");
										String time = msgjson.optString("time");

										try {
											String apuid = msgjson
													.optString("auid");
											CommMessage.SetApuId(apuid);
										} catch (Exception ex) {
											Log.e("SdkApuid", "SdkApuid is null");
											ex.printStackTrace();
										}

										QdLoginResult loginResult = new QdLoginResult(
												user_id, uname, token, time,
												"0", need_bind_flag);

										LoginViewDialog
												.staticnotifyLoginSuccess(
														loginResult, mContext);
									}
								}

							} else {
								String msg_cn = json.getString("msg_cn");
								Toast.makeText(mContext, msg_cn,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(mContext, "当前网络无连接",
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
			loginSyncTask.execute();
		}
	}
}
