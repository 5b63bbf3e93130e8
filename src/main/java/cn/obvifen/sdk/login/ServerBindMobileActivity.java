/*
 * Shows a screen that links a phone number to a saved account through two server calls: one asks
 * for an SMS code, the other sends that code to finish the binding. start keeps the caller's
 * context and callback in static fields and then launches the activity, so onCreate and initView
 * depend on start having run first. The account name and password are filled in from the first
 * saved account or from CommMessage's one-key values, and they stay locked. Every button goes
 * through doBindCodeRequest, which builds the parameters, runs HttpReq on a background task and
 * then either reports code 11 to the callback or starts a countdown that the handler shows.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBindMobileActivity extends Activity implements View.OnClickListener {

	/**
	 * Set only by start and used for every resource lookup and toast, so it is null if the
	 * activity is launched any other way.
	 */
	static Context mContext = null;
	/**
	 * When this is null, neither cancel nor a successful binding closes the screen, because
	 * gotoBack is only called inside the null checks.
	 */
	private static QdLoginCallback loginCallback =null;
	
	private EditText bind_user_name_input;
	private EditText bind_phone_input;
	private EditText bind_code_input;
	private EditText bind_password;
	private TextView confirmBtn;
	private TextView cancelBtn;
	private Button SendMess;
	
	String BindUserName;
	String BindUserPassword;
	
	Handler handler;
	Timer timer;
	SdkAsyncTask<String> bindPhoneAsyncTask = null;
	/**
	 * Holds the SMS code read at confirm time, sent only when action is 1.
	 */
	String ucode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (QdSdkManager.sScreenOritation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(ResUtil.getLayoutId(mContext, "obvifen_bindphone_main"));
		
		// Receives one message per timer tick, with what holding the seconds left. A positive
		// value shows the countdown, for example 5 gives "请05秒后重试". Zero or below restores the
		// send button and unlocks the two fields.
		handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what>0){
                    SendMess.setText(String.format("请%02d秒后重试",msg.what));
                }else{
                    SendMess.setText("重新获取");
                    SendMess.setEnabled(true);
                    // Stops further ticks; otherwise the counter would keep going negative and
                    // repeat this reset every second.
                    timer.cancel();
                    bind_user_name_input.setEnabled(true);
                    bind_password.setEnabled(true);

                }
            }
        };

		initView();
		setFinishOnTouchOutside(false);
	}

	private void initView() {
		bind_user_name_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_main_user"));
		bind_user_name_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		bind_phone_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_mobile_main"));
		bind_phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		bind_code_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_mess_main"));
		bind_code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		bind_password = (EditText) findViewById(ResUtil.getId(mContext,"obvifen_mobile_login_password_main"));
		bind_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		confirmBtn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_confirm_main"));
		confirmBtn.setOnClickListener(this);
		cancelBtn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_cancle_main"));
		cancelBtn.setOnClickListener(this);
		SendMess = (Button) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_send_message_main"));
		SendMess.setOnClickListener(this);
		SendMess.setClickable(true);

		// Name and password stay locked, so the user can only change the phone number and the
		// code.
		bind_user_name_input.setEnabled(false);
		bind_password.setEnabled(false);
		bind_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置输入框内容为密码格式

		// Only the first saved account is used, and it is overridden below by any one-key values.
		if (DBHelper.getInstance(mContext).getAllAccounts().size() > 0) {
			bind_user_name_input.setText(DBHelper.getInstance(mContext).getAllAccounts().get(0).user_name);
			bind_password.setText(DBHelper.getInstance(mContext).getAllAccounts().get(0).user_password);
		}
		// sOnekeyPass takes priority over sOnekeyPw, the same order doBindCodeRequest uses to
		// choose the password.
		if (CommMessage.sOnekeyPass != null) {
			bind_user_name_input.setText(CommMessage.sOnekeyUs);
			bind_password.setText(CommMessage.sOnekeyPass);
		} else if (CommMessage.sOnekeyPw != null) {
			bind_user_name_input.setText(CommMessage.sOnekeyUs);
			bind_password.setText(CommMessage.sOnekeyPw);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by resource id. Send uses action 0, confirm reads the code first and
		// uses action 1, and cancel reports code 12.
		int vid = v.getId();
		if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_send_message_main")) {
			doBindCodeRequest(0);
		}else if(vid == ResUtil.getId(mContext, "obvifen_bindmobile_confirm_main")){
			ucode = bind_code_input.getText().toString().trim();
			doBindCodeRequest(1);
		}else if(vid == ResUtil.getId(mContext, "obvifen_bindmobile_cancle_main")){
			Toast.makeText(mContext,"尊敬的用户，为了保护您的账号安全，请绑定手机",Toast.LENGTH_LONG).show();
			// Without a callback, cancel only shows the toast and the screen stays open.
			if(loginCallback != null){
				loginCallback.callback(12, "", null);
				gotoBack();
			}
		}
	}

	/**
	 * Action 0 asks for a code, and any other value submits the binding. The checks only reject an
	 * empty name or phone; with no network it shows a toast and sends nothing.
	 */
	public void doBindCodeRequest(int action) {

		BindUserName = bind_user_name_input.getText().toString().trim();
		BindUserPassword = bind_password.getText().toString().trim();
		String uphone = bind_phone_input.getText().toString().trim();

		if (null == BindUserName || BindUserName.equals("")) {
			Toast.makeText(mContext, "账号不合法", Toast.LENGTH_LONG).show();
			return;
		}

		if (null == uphone || uphone.equals("")) {
			Toast.makeText(mContext, "手机号不合法", Toast.LENGTH_LONG).show();
			return;
		}

		if (!NetworkImpl.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
		} else {
		   Map<String, String> tempMap;

		   // sOnekeyPass is sent as an MD5 digest. Otherwise the typed password is hashed when
		   // sOnekeyPw is null. If sOnekeyPw is set, it is sent unchanged.
		   if (action == 0){
				if (CommMessage.sOnekeyPass != null){
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone,
							Md5.md5Digest(CommMessage.sOnekeyPass), "get_code", "bind_account", null);
				}else if (CommMessage.sOnekeyPw == null){
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone,
							Md5.md5Digest(BindUserPassword), "get_code", "bind_account", null);
				}else{
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone,
							CommMessage.sOnekeyPw, "get_code", "bind_account", null);
				}
			}else {
				if (CommMessage.sOnekeyPass != null) {
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone,
							Md5.md5Digest(CommMessage.sOnekeyPass), "bind_account", null, ucode);
				} else if (CommMessage.sOnekeyPw == null) {
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone,
							Md5.md5Digest(BindUserPassword), "bind_account", null, ucode);
				} else {
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone,
							CommMessage.sOnekeyPw, "bind_account", null, ucode);
				}
			}

			// A null map from buildServerBindParams stops the request before any task is created.
			if(null == tempMap) {
				Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
				return;
			} else {
	
			final Map<String, String> regMap = tempMap;
			bindPhoneAsyncTask= new SdkAsyncTask<String>() {
				@Override
				protected void onCancelled() {
				}
	
				@Override
				protected String doInBackground() {
					return HttpReq.doBindPhoneMainRequest(regMap);
				}
	
				@Override
				protected void onPostExecute(String rst) {
					// A null response is turned into an empty one, so both cases show the network
					// error toast.
					if(null == rst) {
						rst = "";
					}
					if(null == rst || rst.equals("")) {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
						return;
					}
					
					try {
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						String msg = json.getString("message").trim();
						Log.e("testSDKnew===", "returnMessage:" + msg);
	
						
						// With code 0, only "bind_success" counts as bound. Any other message is
						// parsed as a JSON string and treated as the code-sent reply, with msg_cn
						// used if present.
						if (code == 0) {
							if(msg.equals("bind_success")){
								Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
								CommMessage.GetSelectsign(mContext, getOwnerActivity());
								if(loginCallback != null){
									loginCallback.callback(11, "", null);
									gotoBack();
								}
							}else{
								JSONObject tjson = new JSONObject(msg);
								String msg_cn=tjson.optString("msg_cn");
								if(msg_cn!=null&&!msg_cn.equals("")){
									Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
								}
								bind_user_name_input.setEnabled(false);
								bind_password.setEnabled(false);
								SendMess.setEnabled(false);
								// A new Timer is made for each code sent. Its task fires at once
								// and then every 1000 ms, starting at 55, so the button comes back
								// on the 56th tick, about 55 seconds later.
								timer=new Timer();
								TimerTask timerTask=new TimerTask(){
									int i=55;
									@Override
									public void run() {
										Message msg=new Message();
										// Sends the current value and then decrements it. The task
										// runs on the timer thread, so the UI is only changed
										// through the handler.
										msg.what=i--;
										handler.sendMessage(msg);
									}
								};
								timer.schedule(timerTask,0,1000);
							}
						}else{
							// getString throws when msg_cn is missing. The catch below then only
							// logs, and no toast is shown.
							String msg_cn=json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.d("BindPhone", "Server returns error msg");
						e.printStackTrace();
					}
				}
				
				@Override
				public Activity getOwnerActivity() {
					return ServerBindMobileActivity.this;
				}
			};
			bindPhoneAsyncTask.execute();
			}
		}
	}
	/**
	 * Closes the screen through the normal back handling.
	 */
	public void gotoBack() {
		onBackPressed();
	}
	
	 /**
     *    启动绑定手机的activity，结果通过回调返回
     *     
     * @param cxt		上下文
     * @param icallback	回调
     */
	public static void start(Context cxt, QdLoginCallback icallback) {
		// Does nothing if either argument is null. FLAG_ACTIVITY_NEW_TASK lets a context that is
		// not an Activity start this screen.
		if (cxt != null&&icallback!=null) {			
			loginCallback = icallback;
			mContext = cxt;
			Intent intent = new Intent(cxt, ServerBindMobileActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cxt.startActivity(intent);
		}
	}
	
}
