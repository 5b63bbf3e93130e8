/*
 * Shows the account login screen. On construction it wires the inputs and buttons and prefills a
 * username and password. It looks first in the database, then in the local account list, then in
 * an older store, and may start an automatic login. Submit sends the credentials in a background
 * task. On success the account is saved to both stores, and the LoginSwitchManage flags decide
 * whether the manager reports the result or pushes a bind-phone or real-name view. A drop-down
 * merges stored accounts without repeating names, and its delete buttons leave their choice in
 * static fields that deleteUser reads. The static EditText fields belong to whichever view last
 * ran initView.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.common.utils.VcodeUtil;
import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.DeleteUserDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.AccountHelper.Local_Account;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.DBHelper.SDK_ACCOUNT;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.login.utils.Req;
import cn.obvifen.sdk.logresult.LoginVerifyResult;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.b;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen view that also listens for taps on the drop-down account list through onItemClick.
 */
public class LoginView extends BaseView implements AdapterView.OnItemClickListener {
	/**
	 * Order matters here: initView must run before initAccount, because initAccount writes into
	 * the EditTexts and may call startLogin, which reads them. Exceptions from initAccount are
	 * printed and swallowed so the view is still built.
	 */
	public LoginView(Activity cActivity, IActivityManager activityMgr) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(
				cActivity.getBaseContext(), "obvifen_login"));
		// Kept in a static field so code outside this instance can reach the latest login view.
		Viewtext = this;
		mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		ownerActivity = cActivity;
		inflater = LayoutInflater.from(this.getContext());
		dbHelper = DBHelper.getInstance(this.getContext());
		// mContext is replaced by the activity itself, so later toasts and ResUtil lookups use the
		// activity rather than its base context.
		mContext = cActivity;
		// Resets the stored list position that a delete-button tap later overwrites.
		savepoint = "0";
		initView();
		try {
			initAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// judgeIfResetPassword posts its work to the UI thread, so the recovered credentials land
		// after construction and override whatever initAccount prefilled.
		judgeIfResetPassword();
		if (CommMessage.OpenLoginSwitch) {
			ownerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							// Cancels both the task and the timer so the timer thread ends after
							// this single run.
							this.cancel();
							timer.cancel();
							UploadLoginLog();
						}
					};
					// Fires once, 2000 ms later, on the Timer's own thread; UploadLoginLog then
					// starts a further thread for the request.
					timer.schedule(timerTask, 2000);
				}
			});
		}
	}

	/**
	 * Only calls super and sets none of this class's fields, so the other methods depend on state
	 * that only the Activity constructor prepares.
	 */
	public LoginView(Context context) {
		super(context);
	}

    /**
     * The height is ViewGroup.LayoutParams.WRAP_CONTENT (-2), not a dip count; the width below is
     * 440.
     */
    public static final int LOGIN_VIEW_HEIGHT_IN_DIP = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int LOGIN_VIEW_WIDTH_IN_DIP = 440 ;
    /**
     * Static so the static deleteUser and editclear can write into the fields without an instance.
     */
    private static EditText usernameEt;
    private static EditText passwordEt;
    private LinearLayout acctDownIV;
    private ImageView vcodeImg;
    private ProgressBar vcodePro;
    private ImageView mBack;
    private TextView loginSubmitBt;
    private TextView zhuceTv;
    private TextView forgetpasswordnew;
    private ImageView onekeyBt;
    private ImageView obvifen_login_down_img;
    private ImageView eyeImg;
    private PopupWindow popupWindow = null;
    private ListView popListView = null;
    private AccountShowAdapter adapter = null;
    LayoutInflater inflater;
    /**
     * Drop-down contents, cleared and rebuilt by popupWindowInit; onItemClick and deleteUser index
     * it by list position.
     */
    public ArrayList<Account> acctArray = new ArrayList<Account>();
    AsyncTask<Integer, Integer, Integer> autoSyncTask;
    DeleteUserDialog deleteDialog;
    /**
     * Results of the most recent database and local-list queries, refreshed by updateAccount,
     * initAccount and popupWindowInit.
     */
    ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<DBHelper.SDK_ACCOUNT>();
    ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<AccountHelper.Local_Account>();
    /**
     * Time in milliseconds of the last accepted submit click, used for the two-second debounce in
     * onClick.
     */
    private long ts = 0;
    private Context mContext;
    IActivityManager activityMgr;
    DBHelper dbHelper;
    /**
     * Written by the delete-button handler in AccountShowAdapter: the name and password of the row
     * tapped, and savepoint as its position in string form.
     */
    public static String staticusername;
    public static String staticpassword;
    public static String staticdeleteusername;
    public static String savepoint;
    public static LoginView Viewtext;
    private SdkAsyncTask<String> loginSyncTask;
    private Activity ownerActivity;

    /**
     * Sends the login heartbeat parameters to the log endpoint with a timeout argument of 10 on a
     * new thread; it does nothing when offline or when the parameter map is null, and the response
     * is only logged.
     */
    private void UploadLoginLog(){
		if (NetworkImpl.isNetworkConnected(mContext)) {
			Map<String, String> params = ObvifenBaseInfo.getInstance().LoginHeartParams(mContext);
			if (params!=null){
				new Thread(new Runnable() {
					@Override
					public void run() {
						String LogUrl = "http://sdk.user.example/api/log.php";
						String returndata = HttpReq.doRequestTimeout(LogUrl, params, 10);
						Log.e("UploadLoginLog", "UploadLoginLog:"+ returndata);
					}
				}).start();
			}
		}

	}


	/**
	 * Runs on every attach: it refreshes the fields through updateAccount, clears the three
	 * one-key values in CommMessage and sets sifLoginViewNow.
	 */
	@Override
	protected void onAttachedToWindow() {
		Log.e("isacccurr","isacccurr"+usernameEt.getText().toString());
		updateAccount();

		// Both bars start hidden; only when DevEnv.LOGO is 0 does LOGO_BAR choose, with 1 showing
		// both and 0 hiding both, while other values leave them hidden.
		activityMgr.showTitleBar(false);
		activityMgr.showLogoBar(View.GONE);
		Log.e("loginviewclean","loginviewclean");
		CommMessage.sOnekeyUs = null;
		CommMessage.sOnekeyPass = null;
		CommMessage.sOnekeyPw = null;
		CommMessage.sifLoginViewNow = true;
		if (DevBase.DevEnv.LOGO == 0){
			if (DevBase.DevEnv.LOGO_BAR == 1){
				activityMgr.showLogoBar(View.VISIBLE);
				activityMgr.showTitleBar(true);
			} else if (DevBase.DevEnv.LOGO_BAR == 0){
				activityMgr.showLogoBar(View.GONE);
				activityMgr.showTitleBar(false);
			}
		}
		postInvalidate();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Undoes the attach settings: the logo bar becomes visible again, the title bar stays
		// hidden, and sifLoginViewNow is cleared.
		activityMgr.showTitleBar(false);
		activityMgr.showLogoBar(View.VISIBLE);
		super.onDetachedFromWindow();
		CommMessage.sifLoginViewNow = false;
	}

	/**
	 * Finds each widget by name through ResUtil, because ids are resolved at runtime. It must run
	 * before any method that touches the static EditTexts.
	 */
	private void initView() {
		usernameEt = (EditText) findViewById(ResUtil.getId(mContext,
				("obvifen_login_username_et")));
		usernameEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // intercept
                                                                        // full
                                                                        // screen
                                                                        // mode
		usernameEt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Next and down focus both move from the username to the password field.
		usernameEt
				.setNextFocusForwardId(ResUtil.getId(mContext,
						("obvifen_login_password_et")));
		usernameEt.setNextFocusDownId(ResUtil.getId(mContext,
				("obvifen_login_password_et")));
		passwordEt = (EditText) findViewById(ResUtil.getId(mContext,
				("obvifen_login_password_et")));
		passwordEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // intercept
                                                                        // full
                                                                        // screen
                                                                        // mode

		mBack = (ImageView) findViewById(ResUtil.getId(mContext,
				("obvifen_back")));
		mBack.setOnClickListener(this);
		eyeImg = (ImageView) findViewById(ResUtil.getId(mContext,
				"obvifen_pass_down"));
		// The eye starts unselected with the password masked; each tap flips the selected state,
		// the icon and the input type together.
		eyeImg.setSelected(false);
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		eyeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selected means the password is currently visible, so this branch masks it again.
				if (eyeImg.isSelected()) {
					eyeImg.setSelected(false);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext,
							"obvifen_eye_off"));
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					eyeImg.setSelected(true);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext,
							"obvifen_eye_on"));
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		zhuceTv = (TextView) findViewById(ResUtil.getId(mContext,
				"new_user_zhuce"));
		zhuceTv.setOnClickListener(this);

		forgetpasswordnew = (TextView) findViewById(ResUtil.getId(mContext,
				"find_main_password"));
		forgetpasswordnew.setOnClickListener(this);
		findViewById(ResUtil.getId(mContext, "obvifen_login_contactus_tv1")).setOnClickListener(this);

		acctDownIV = (LinearLayout) findViewById(ResUtil.getId(mContext,
				"obvifen_login_down"));
		acctDownIV.setOnClickListener(this);
		loginSubmitBt = (TextView) findViewById(ResUtil.getId(mContext,
				"obvifen_login_submit_bt"));
		loginSubmitBt.setOnClickListener(this);
		obvifen_login_down_img = (ImageView) findViewById(ResUtil.getId(
				mContext, "obvifen_login_down_img"));
		// Tapping the verification image fetches a fresh one through getVcode.
		vcodeImg = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_login_vcode_img"));
		vcodeImg.setOnClickListener(this);
		vcodePro = (ProgressBar) findViewById(ResUtil.getId(mContext, "obvifen_login_vcode_pro"));

	}

	/**
	 * Uses the same source order as initAccount, but without auto-login or the old-SDK fallback.
	 * The database's first valid row wins; otherwise the last local account is used; a non-empty
	 * CommMessage.currentUserName then overrides both. Example: no database rows, local list [a,
	 * b], current name "c" shows "c".
	 */
	private void updateAccount() {
		db_valid_accts = dbHelper.getAllValidAccounts();
		if (db_valid_accts.size() > 0) { // 如果本地数据库中的数据不为空，则
			SDK_ACCOUNT acc = db_valid_accts.get(0);
			usernameEt.setText(acc.user_name);
			passwordEt.setText(acc.user_password);
			Log.e("isacccurr3","isacccurr3"+usernameEt.getText().toString());
		} else { // 如果数据库数据为空，则从本地获取
			local_valid_accts =AccountHelper.getLocalAccountsAsArrayList(true);
			if (local_valid_accts.size() > 0) { // 本地帐号不为空，取最后一个帐号
				Local_Account temp = local_valid_accts.get(local_valid_accts
						.size() - 1);
				usernameEt.setText(temp.username);
				passwordEt.setText(temp.password);
				Log.e("isacccurr4","isacccurr4"+usernameEt.getText().toString());
			}
		}
		// currentUserName must not be null, since equals is called on it directly.
		if (!CommMessage.currentUserName.equals("")) {
			usernameEt.setText(CommMessage.currentUserName);
			passwordEt.setText(CommMessage.currentPassword);
			Log.e("isacccurr5","isacccurr5"+usernameEt.getText().toString());
		}
	}

	/**
	 * The first valid database account is prefilled and logged in automatically only when its
	 * trimmed name and password are both non-empty, no account change is in progress and
	 * judgeAutoLogin returns true. The local and old-SDK fallbacks only prefill.
	 */
	private void initAccount() {
		db_valid_accts = dbHelper.getAllValidAccounts();
		if (db_valid_accts.size() > 0) { // 如果本地数据库中的数据不为空，则
			SDK_ACCOUNT acc = db_valid_accts.get(0);
			usernameEt.setText(acc.user_name);
			passwordEt.setText(acc.user_password);
			if ("".equals(acc.user_name.trim()) || CommMessage.isChangingAccount||"".equals(acc.user_password.trim())) {
				// 用户名或密码为空，或正在切换帐号时不自动登录
			}else {
				boolean autologin = CommMessage.judgeAutoLogin();
				Log.d("getcanAutoLogin", "getcanAutoLogin:"+autologin);
				if (autologin){
                    startLogin();
                }
			}
		}else {		// 如果数据库数据为空，则从本地获取
			local_valid_accts =AccountHelper.getLocalAccountsAsArrayList(true);
			if (local_valid_accts.size() > 0) { // 本地帐号不为空，取最后一个帐号
				// The last element of the local list is taken, matching updateAccount.
				Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
				usernameEt.setText(temp.username);
				passwordEt.setText(temp.password);
			}else{ // 本地不存在帐号,从老的SDK中获取
				// The returned object is dereferenced directly, so it must be non-null; only its
				// fields are checked for null and empty.
				Local_Account account = AccountHelper.getLatestLoginAccountFromOldSdk();
				if (account.username != null && !"".equals(account.username)&& account.password!=null && !"".equals(account.password)) {
					// Stamped with the current time, marked valid and written into the local list,
					// so later lookups find it there without consulting the old store.
					account.last_login_time = System.currentTimeMillis();
					account.isValid = AccountHelper.ACCOUNT_VALID;
					AccountHelper.updateLocalAccounts(account);
					usernameEt.setText(account.username);
					passwordEt.setText(account.password);
				}else { //老版本SDK也不存在数据
					// No account anywhere: the fields are cleared and focus moves to the one-key
					// button.
					usernameEt.setText("");
					passwordEt.setText("");
					onekeyBt.setOnClickListener(this);
					onekeyBt.setFocusable(true);
					onekeyBt.setFocusableInTouchMode(true);
					onekeyBt.requestFocus();
					onekeyBt.requestFocusFromTouch();
				}
			}
		}
	}


	/**
	 * Checks run in order: an empty trimmed name shows the empty-username toast, then an empty
	 * password shows its toast, then being offline shows the network error. Only after all three
	 * pass is a request built and sent.
	 */
	private void startLogin() {
		String uname = usernameEt.getText().toString().trim();
		final String upass = passwordEt.getText().toString().trim();
		if (uname!=null&&!uname.equals("")) {
			if (upass!=null&&!upass.equals("")) {
                if (!NetworkImpl.isNetworkConnected(getContext())) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                } else {
                    // Builds the request for the "login" action; a null map means no request could
                    // be built, so a toast is shown and nothing is sent.
                    final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParams(getContext(), uname, upass, "login");
                    if (params == null) {
                        Toast.makeText(getContext(), "传入参数有误...", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // Kept in a field so stopSyncTask can cancel it.
                        loginSyncTask = new SdkAsyncTask<String>() {
							@Override
							protected void onCancelled() {
							}

							@Override
							public Activity getOwnerActivity() {
								return ownerActivity;
							}
							@Override
                            protected String doInBackground() {
								return HttpReq.doRequest(params);
							}

							@Override
							protected void onPostExecute(String rst) {
								activityMgr.cancelWaitingDialog();
								// A null response is treated as empty, which is reported as a
								// network error below.
								if (rst == null)
                            		rst = "";
								// When open_log is "1", the request parameters and raw response
								// are uploaded for logging.
								if(QdSdkManager.open_log.equals("1")){
									QdUploadLogManager.Upload(getContext(),params.toString(),rst,"login");
								}

								if ("".equals(rst)) {
									Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
								} else { // 通过json解析，返回相关信息或者错误提示
									JSONObject json;
									try {
										Log.e("loginnewrealcertrst", "loginnewrealcertrst");
										json = new JSONObject(rst);
										// The reply holds an int "code" and a "message" string
										// that is itself JSON. A missing required key (code,
										// message, msg_cn, day2_login, auid) throws JSONException,
										// which is caught below and shown as the network-error
										// toast.
										int code = json.getInt("code");
										String msg = json.getString("message");
										// A non-zero code shows the server's msg_cn text, and the
										// login view stays put.
										if (code != 0) {
											String msg_cn = json.getString("msg_cn");
											Toast.makeText(mContext, msg_cn,Toast.LENGTH_LONG).show();
										} else {
											// Nothing assigns bind_flag after this, so
											// QdLoginResult receives it empty.
											String bind_flag = "";
											if (msg != null && !msg.equals("")) {
												JSONObject msgjson;
												msgjson = new JSONObject(msg);
												int day2flag = msgjson.getInt("day2_login");
												Log.e("cytest","day2_login=" + day2flag);
												String auid = msgjson.getString("auid");
												Log.e("cytest","auid=" + auid);
												// For a day2_login of 1 when SDK initialization has
												// not failed, a START_APP action with length_of_stay
												// 1 and the auid is logged, and the same object plus
												// gdtvalue is posted through HttpReq.postGDT. The
												// inner catch keeps a failure here from aborting the
												// login.
												if (day2flag == 1 && !QdSdkManager.initfail) {
													Log.e("qdazzlegdt","START_APP,ciriliucun");
													JSONObject actionParam = new JSONObject();
													actionParam.put("length_of_stay",1);
													actionParam.put("outer_action_id", auid);
													Log.e("cytest","actionParam=" + actionParam);
													GDTAction.logAction("START_APP",actionParam);
													try {
														actionParam.put("outer_action_id", auid);
														actionParam.put("gdtvalue", b.a());
														HttpReq.postGDT(mContext,"day2_login", actionParam);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												// opt* readers turn missing keys into "" or 0
												// instead of throwing, so only day2_login and auid
												// above are required.
												String user_id = msgjson.optString("uid");
												String token = msgjson.optString("ticket");
												String time = msgjson.optString("time");
												int need_bind = msgjson.optInt("need_bind");
												int havebind = msgjson.optInt("bind_cellphone");
												String cmCert = msgjson.optString("cm");
												CommMessage.setCmCert(cmCert);
												int intauthenticate = msgjson.optInt("authenticate");
												int canchange = msgjson.optInt("change_authenticate_table");
												int bind_to_real = msgjson.optInt("pass_authenticate");
												// Switch state from any previous login is cleared
												// first; the routing below reads LoginSwitchManage
												// fields, so calculForSign must run before it.
												LoginSwitchManage.getInstance().clearSwitch();
												LoginSwitchManage.getInstance().calculForSign(need_bind, havebind, cmCert, intauthenticate, canchange,bind_to_real);
												try {
													CommMessage.SetApuId(msgjson.optString("auid"));
												} catch (Exception ex) {
													Log.e("SdkApuid", "SdkApuid is null");
													ex.printStackTrace();
												}
												// The trimmed credentials are saved as valid with
												// auto_login 1: the database row is updated when
												// present, else inserted, and the local list is
												// updated as well, so the next construction can
												// prefill it.
												SDK_ACCOUNT s_acct = new SDK_ACCOUNT();
												s_acct.auto_login = 1;
												s_acct.user_name = uname;
												s_acct.user_password = upass;
												s_acct.is_valid = AccountHelper.ACCOUNT_VALID;
												s_acct.user_id = user_id;
												Local_Account local_acct = new Local_Account();
												local_acct.username = uname;
												local_acct.password = upass;
												local_acct.isValid = AccountHelper.ACCOUNT_VALID;
												//将登录成功的帐号保存到本地
												AccountHelper.updateLocalAccounts(local_acct);
												//将登录成功用户和数据库比较
												if (dbHelper.isAccountPresent(s_acct)) {
													Log.e("isacc", "isaccupdate"+s_acct.user_name);
													dbHelper.updateAccount(s_acct);
												} else {
													Log.e("isacc", "isaccinsert");
													dbHelper.insertNewAccount(s_acct);
												}
												CommMessage.GetSwitchCode(mContext, ownerActivity);
												QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, bind_flag, need_bind + "");
												// The current values are copied from the fields
												// untrimmed, while the stored copies use the trimmed
												// uname and upass.
												CommMessage.currentUserName = usernameEt.getText().toString();
												CommMessage.currentPassword = passwordEt.getText().toString();
												ObvifenBaseInfo.getInstance().SetLoginAuMess(uname, upass,LoginSwitchManage.getInstance().result_authenticate+"");
												CommMessage.setRealType("login");
												Log.e("loginuser", "loginuser"+uname);
												// need_bind 1 always pushes the mandatory bind-phone
												// view with true, first marking the user as
												// real-named when result_authenticate is non-zero.
												if (LoginSwitchManage.getInstance().result_need_bind == 1) {
													if (LoginSwitchManage.getInstance().result_authenticate != 0) {
														Log.e("loginviewneedbind1", "loginviewneedbind1");
														// 已实名
														CommMessage.SetHaverReal(true);
													}
													CommMessage.sOnekeyUs = usernameEt.getText().toString().trim();
													activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity, activityMgr, true, loginResult, upass));
												} else if (LoginSwitchManage.getInstance().result_need_bind == 2) {
													Log.e("loginviewneedbind3","loginviewneedbind3");
													if (LoginSwitchManage.getInstance().result_authenticate != 0) {
														Log.e("loginviewneedbind4","loginviewneedbind4");
														// 已实名
														CommMessage.SetHaverReal(true);
													}
													if (LoginSwitchManage.getInstance().change_real_flag == 1) {
														activityMgr.pushViewToStack(new BindPhoneView(ownerActivity, activityMgr, uname, upass));
													} else {
														activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity, activityMgr, false, loginResult, upass));
													}
												} else {
													Log.e("loginviewneedbind5","loginviewneedbind5");
													// No binding needed: the platform select flag is
													// fetched, then authenticate_flag decides between
													// finishing now and a real-name step.
													CommMessage.GetSelectsign(mContext, ownerActivity);// 取平台选择标志
													// authenticate_flag 0 reports the login result to
													// the manager and closes the host dialog or
													// activity.
													if (LoginSwitchManage.getInstance().authenticate_flag == 0) {
														CommMessage.SetHaverReal(true);
														//不用实名
														activityMgr.notifyLoginSuccess(loginResult);
														activityMgr.finishDialogOrActivity();
													} else {// 需要实名
														// The optional RealView is used only when the
														// account is not already bound and change_real_flag
														// is 1; otherwise intauthenticate from
														// "authenticate" chooses RealViewMust, with 1 giving
														// false and 2 giving true. Any other value pushes
														// nothing and leaves this view showing.
														if (!LoginSwitchManage.getInstance().result_already_bind && LoginSwitchManage.getInstance().change_real_flag == 1) {
															// 非必实名
															activityMgr.pushViewToStack(new RealView(ownerActivity, activityMgr));
														} else {
															if (intauthenticate == 1) { // 必实名
																activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
															} else if (intauthenticate == 2) { // 仅查看
																activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));
															}
														}
													}
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// Malformed JSON is reported with the same toast as a
										// network failure.
										Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
									}
								}
							}
						};
						// The waiting dialog shown here is dismissed in onPostExecute whatever the
						// outcome.
						loginSyncTask.execute();
						activityMgr.showWaitingDialog();
					}
				}
			} else {
				Toast.makeText(mContext,TipMessSingle.one_passnil,Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(mContext,TipMessSingle.one_usernil,Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void stopSyncTask(boolean stop) {
		if (loginSyncTask != null) {
			loginSyncTask.cancel(stop);
		}
	}

	@Override
	public void onClick(final View v) {
		final int vid = v.getId();
        long cts = System.currentTimeMillis() ;
		if (vid == ResUtil.getId(mContext,"obvifen_login_submit_bt")){ 	//登陆
			// Debounce on ts, which starts at 0, so the first click always passes. Example: a
			// click at 10000 is accepted; one at 11500 is ignored, since the gap of 1500 is not
			// over 2000, and it does not move ts; one at 12001 is accepted.
			if (cts - ts > 2000) { // 在2s内连续点击，不起作用
				ts = cts;
				startLogin();
			}
		}else if (vid == ResUtil.getId(mContext, "new_user_zhuce")) { //新用户注册
			activityMgr.pushViewToStack(new QuickRegisterView(ownerActivity,activityMgr));
		}else
		if (vid == ResUtil.getId(mContext, "obvifen_login_contactus_tv1")
				|| vid == ResUtil.getId(mContext, "obvifen_login_contactus_tv2")) {//联系客服
			activityMgr.pushViewToStack(new CustomerServicesView(ownerActivity, activityMgr));
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_down")) {//用户选择
			// The list is rebuilt on every tap; the popup opens only when it is closed and the
			// list is non-empty, and any other case dismisses it.
			popupWindowInit();
			if (!popupWindow.isShowing() && acctArray.size() != 0) {
				popupWindowShow();
			} else {
				popupWindow.dismiss();
			}
		} else if (vid == ResUtil.getId(mContext,"obvifen_login_vcode_img")) { // 验证码
			getVcode();
		} else if (vid == ResUtil.getId(mContext, "find_main_password")) { //忘记密码
			activityMgr.pushViewToStack(new FindPassMain(ownerActivity, activityMgr));
		} else if(vid == ResUtil.getId(mContext,"real_main_btn")){ //切换实名
			activityMgr.pushViewToStack(new RealMainCompleteView(ownerActivity, activityMgr));
		}else if(vid == ResUtil.getId(mContext,"qdservice_entrance")){ //客服入口
			QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
		}else if(vid == ResUtil.getId(mContext,"obvifen_back")){ //返回
			// Back pushes a new MainView onto the stack instead of leaving this view.
			activityMgr.pushViewToStack(new MainView(ownerActivity,activityMgr));
		}
	}

	 /**
	  * Shows the spinner and the waiting dialog, then fetches a verification result in the
	  * background. A resultCode of 0 with a non-empty vcode string decodes it into the image's
	  * background; other codes show the vcode error toast; a null result only hides the spinner
	  * and dialog.
	  */
	 private void getVcode() {
	 Logger.e("vcode img clicked");
	 vcodePro.setVisibility(View.VISIBLE);

	 SdkAsyncTask<LoginVerifyResult> vcode = new SdkAsyncTask<LoginVerifyResult>() {

		 @Override
		 public Activity getOwnerActivity() {
			 return ownerActivity;
		 }

		 @Override
		 protected void onCancelled() {
		 }

		 @Override
		 protected LoginVerifyResult doInBackground() {
			 return Req.getInstance(mContext).doGetAccountVerify();
		 }

		 @Override
		 protected void onPostExecute(LoginVerifyResult rst) {
			 activityMgr.cancelWaitingDialog();
			 Logger.e("result is error");
			 vcodePro.setVisibility(View.GONE);
			 if (rst != null) {
				 if (rst.resultCode == 0) {
					 if (rst.accVerifyRespResult.vcode != null
							 && !rst.accVerifyRespResult.vcode.equals("")) {
						 Bitmap bmp = VcodeUtil
								 .string2Bitmap(rst.accVerifyRespResult.vcode);
						 vcodeImg.setBackgroundDrawable(new BitmapDrawable(bmp));
					 }
				 } else {
					 activityMgr.showToastMsg(ResourceUtil.getStringFromRes(
							 getContext(), ResUtil.getStringId(mContext,
									 "obvifen_login_vcode_error")));
				 }
			 }
		 }
	 };
	 vcode.execute();
	 activityMgr.showWaitingDialog();
	 }
	/**
	 * Anchor width captured when the popup is first built.
	 */
	private int width;

	/**
	 * The anchor's width is 0 before layout, and the PopupWindow is created only once, so the
	 * width read on the first open is the one it keeps.
	 */
	private void popupWindowInit() {
		// 设置下拉框的宽度
		width = findViewById(
				ResUtil.getId(mContext, "obvifen_popwindow")).getWidth();
		acctArray.clear();
		int index = 0;
		int db_index = 0;
		db_valid_accts = dbHelper.getAllValidAccounts();
		local_valid_accts  = AccountHelper.getLocalAccountsAsArrayList(true);
		// Database accounts come first in their order, then each local account whose name matches
		// no database name; db_index reaches the list size only when no match broke the loop.
		// Example: database [a, b], local [b, c] gives [a, b, c].
		if (db_valid_accts.size() > 0) {
			for (index = 0; index < db_valid_accts.size(); index++) {
				SDK_ACCOUNT obj = db_valid_accts.get(index);
				acctArray.add(new Account(obj.user_name, obj.user_password,1));
			}
		}

		if (local_valid_accts.size() > 0) {
			for (index = 0; index < local_valid_accts.size(); index++) {
				Local_Account obj = local_valid_accts.get(index);
				for (db_index = 0; db_index < db_valid_accts.size(); db_index++) {
					SDK_ACCOUNT db_obj = db_valid_accts.get(db_index);
					if (db_obj.user_name.equals(obj.username)) {
						break;
					}
				}
				if (db_index == db_valid_accts.size()) {
					acctArray.add(new Account(obj.username, obj.password,1));
				}
			}
		}

		// The adapter is created once and then handed the same acctArray list, so clearing and
		// refilling the list above is what changes its rows.
		if (adapter == null)
			adapter = new AccountShowAdapter(acctArray);
		else
			adapter.setAdapterObj(acctArray);

		if (popListView == null)
			popListView = new ListView(mContext);

		popListView.setDivider(this.getResources().getDrawable(
				ResUtil.getDrawableId(mContext, "obvifen_img_line")));
		popListView.setCacheColorHint(0xFFEFEEE8);
		popListView.setOnItemClickListener(this);
		popListView.setAdapter(adapter);

		// Created only once and focusable; outside touches close it, and closing it resets the
		// arrow icon through the dismiss listener.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popListView, width,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				ResUtil.getDrawableId(mContext, "obvifen_input_down")));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (acctDownIV != null) {
					obvifen_login_down_img.setBackgroundResource(ResUtil
							.getDrawableId(mContext, "obvifen_arrow_down"));
				}
			}
		});

	}

	public void popupWindowShow() {
		View view = findViewById(ResUtil.getId(mContext,
				"obvifen_popwindow"));
		if (acctDownIV != null) {
			obvifen_login_down_img.setBackgroundResource(ResUtil.getDrawableId(
					mContext, "obvifen_arrow_down_sel"));
		}
		// Drops the list 30 pixels below the anchor and switches the arrow to its selected icon
		// first.
		popupWindow.showAsDropDown(view, 0, 30);
	}

	/**
	 * Uses the static name and password left by the last delete-button tap. It relies on
	 * popupWindow and adapter existing, which holds once the list has been opened. In either
	 * branch it marks the name invalid in the database, writes a Local_Account built from the
	 * static name and password with 0 through updateLocalAccounts, dismisses the popup and
	 * refreshes the adapter.
	 */
	public static void deleteUser(LoginView ViewContext) {
		// 用户删除成功后,刷新Dialog内容
		if (ViewContext == null || ViewContext.acctArray == null)
			return;
		String username = "";
		String password = "";
		// 获取到当前的用户信息,然后设置成无效后保存到本地
		Local_Account accs = new Local_Account(staticusername, staticpassword,
				0);
		ViewContext.acctArray.remove(savepoint);
		if (!ViewContext.acctArray.isEmpty()) {
			// 只剩一个帐号时清空输入框
			if (ViewContext.acctArray.size() == 1) {
				usernameEt.setText("");
				passwordEt.setText("");
				ViewContext.dbHelper.setAccountInvalid(staticusername);
				AccountHelper.updateLocalAccounts(accs);
				ViewContext.popupWindow.dismiss();
				ViewContext.adapter.notifyDataSetChanged();
				CommMessage.currentUserName = "";
				CommMessage.currentPassword = "";
				return;
			}
			// With two or more entries, the fields take entry 1, or entry 0 when the deleted row
			// was position 1. Example: [a, b, c] with currentPosition 0 shows b; with
			// currentPosition 1 it shows a.
			Account acc = ViewContext.acctArray.get(1);
			if (currentPosition == 1) {
				acc = ViewContext.acctArray.get(0);
			}
			username = acc.user_name;
			password = acc.user_password;
			usernameEt.setText(username);
			passwordEt.setText(password);
		} else {
			usernameEt.setText("");
			passwordEt.setText("");
		}
		ViewContext.dbHelper.setAccountInvalid(staticusername);
		AccountHelper.updateLocalAccounts(accs);
		ViewContext.popupWindow.dismiss();
		ViewContext.adapter.notifyDataSetChanged();
		// The current credentials follow whatever the fields now show.
		CommMessage.currentUserName = usernameEt.getText().toString();
		CommMessage.currentPassword = passwordEt.getText().toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Account account = acctArray.get(position);
		String username = account.user_name;
		String passwd = account.user_password;
		usernameEt.setText(username);
		passwordEt.setText(passwd);
		CommMessage.currentUserName = username;
		CommMessage.currentPassword = passwd;
		CommMessage.currentRealmainUserName = username;
		CommMessage.currentRealmainPassword = passwd;
		chooseCurrentUser = true;
		popupWindow.dismiss();
	}

	/**
	 * Set to true when an account is picked from the drop-down.
	 */
	public static Boolean  chooseCurrentUser = false;

	/**
	 * One drop-down row; both places in popupWindowInit that build it pass 1 for is_valid.
	 */
	class Account {
		public Account(String user, String passwd, int isValid) {
			user_name = user;
			user_password = passwd;
			is_valid = isValid;
		}

		String user_password;
		String user_name;
		int is_valid;
	}

	/**
	 * Adapter over the shared account list; row views are reused through a ViewHolder stored in
	 * each view's tag.
	 */
	public class AccountShowAdapter extends BaseAdapter {
		ArrayList<Account> array;

		public AccountShowAdapter(ArrayList<Account> array) {
			this.array = array;
		}

		public void setAdapterObj(ArrayList<Account> array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String curUser = array.get(position).user_name;
			String curPasswd = array.get(position).user_password;
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(ResUtil.getLayoutId(mContext,
						"obvifen_account_list_item"), null);
				holder = new ViewHolder();
				holder.account = (TextView) convertView.findViewById(ResUtil
						.getId(mContext, "obvifen_account_name"));
				holder.delete = (RelativeLayout) convertView
						.findViewById(ResUtil.getId(mContext,
								"obvifen_account_dele"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.account.setText(curUser);
			// The tag packs "name,password,position" and is split on commas when tapped, reading
			// only the first three pieces. Example: password "x,y" at position 2 gives "a,x,y,2",
			// read as name "a", password "x", position "y".
			String userandpassPP = curUser + "," + curPasswd + "," + position;
			holder.delete.setTag(userandpassPP);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (arg0 != null) {
						String userpass = arg0.getTag().toString();
						String username = "";
						String password = "";
						String pointsave = "0";
						String[] sourceStrArray = userpass.split(",");
						for (int i = 0; i < sourceStrArray.length; i++) {
							if (i == 0) {
								username = sourceStrArray[i];
							} else if (i == 1) {
								password = sourceStrArray[i];
							} else if (i == 2) {
								pointsave = sourceStrArray[i];
							}
						}
						staticdeleteusername = username;
						savepoint = pointsave;
						staticusername = username;
						staticpassword = password;
					}
					// Shows the delete dialog after the static fields above are set; deleteUser
					// reads those fields.
					deleteDialog = new DeleteUserDialog(ownerActivity, 0);
					deleteDialog.show();
					// Records only whether the tapped row was position 1, with every other row
					// mapped to 0; deleteUser uses this to pick the entry it shows next.
					if (position == 1) {
						currentPosition = 1;
					} else {
						currentPosition = 0;
					}

				}
			});
			return convertView;
		}
	}

	// 被删除帐号在列表中的位置
	private static int currentPosition = 0;

	public static boolean auto_cancel = false;

	/**
	 * Clears the fields of the view whose initView ran last, since both references are static.
	 */
	public static  void editclear(){
		usernameEt.setText("");
		passwordEt.setText("");
	}

	private class ViewHolder {
		TextView account;
		RelativeLayout delete;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the host dialog or activity and returns false; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("loginview-keyback", "loginview-keyback");
			activityMgr.finishDialogOrActivity();
			return false;
		}
		Log.e("loginview_keyback", "loginview_keyback");
		return super.onKeyDown(keyCode, event);
	}

	// 如果修改了密码,获取应用变量的密码和用户名,覆盖到框上
	private void judgeIfResetPassword() {
		// Runs only when a recovered password is waiting. The thread just posts to the UI thread,
		// where the fields are filled and the account is saved as valid locally. Both CommMessage
		// values are then set to null, so the recovery applies once.
		if (CommMessage.sFindPass!=null) {
			Log.e("loginviewreset","loginviewreset");
			Thread thread = new Thread() {
				@Override
				public void run() {
					ownerActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							usernameEt.setText(CommMessage.sFindUser);
							passwordEt.setText(CommMessage.sFindPass);
							Local_Account local_acct = new Local_Account();
							local_acct.username = CommMessage.sFindUser;
							local_acct.password = CommMessage.sFindPass;
							local_acct.isValid = AccountHelper.ACCOUNT_VALID;
							AccountHelper.updateLocalAccounts(local_acct);
							CommMessage.sFindPass=null;
							CommMessage.sFindUser=null;
						}
					});
				}
			};
			thread.start();
		}
	}
}
