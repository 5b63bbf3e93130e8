/*
 * Collects a person's name and ID number, checks them with the server, and on success resumes
 * whichever flow opened the screen. start() stores the context and callback, and the confirm
 * button then runs startRealRequest. That method validates the input, picks account credentials by
 * source, and sends either a check request (checkoutRealSign) or a submit request
 * (commitPeopleMessage). A successful submit reaches doWhenPassRequest, which notifies the
 * callback or else re-runs login or resumes a charge, then closes the screen. The cancel button
 * walks a similar per-source branch without verifying, and each network call runs in an
 * SdkAsyncTask whose onPostExecute reads the JSON reply.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name verification screen. Launched through start(), which stores the context and
 * callback in static fields that every instance shares.
 */
public class RealCerterActivity extends Activity implements View.OnClickListener  {
	
	/**
	 * Set by start() before the activity is created. Every resource lookup and toast uses it
	 * instead of this activity; when the system recreates the activity without start() (after the
	 * process was killed), onCreate falls back to the application context.
	 */
	static Context mContext=null;
	/**
	 * Static and shared like mContext. When non-null, startRealRequest switches the source to
	 * "gameReal", and doWhenPassRequest hands the certificate to it instead of resuming login or
	 * charge. It stays set after the screen closes until the next start() call replaces it.
	 */
	private static QdLoginCallback callback = null;
	private ImageView CancelBtn;
	
	private TextView OkBtn;
	private EditText  EDusername,EDpeople;
	private RelativeLayout bottomLayoutnomust;
	
	/**
	 * Each new submit or login request overwrites these fields with a fresh task.
	 */
	SdkAsyncTask<String> RealSyncTask = null;
	SdkAsyncTask<String> loginSyncTask = null;
	
	/**
	 * Cleared once the check request returns code 1000. From then on the confirm button skips the
	 * check step and submits directly, unless a minor declines the confirmation, which sets it again.
	 */
	private boolean isFirstCommit=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(QdSdkManager.sScreenOritation)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must run before setContentView, or Android throws when the window
		// feature is requested after content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(mContext==null)
			mContext=getApplicationContext();
		setContentView(ResUtil.getLayoutId(mContext, "obvifen_real_view_must"));
		
		initView();
		
		// With this set, a tap outside a dialog-styled window cannot close the form, so the screen
		// only closes through the cancel or success paths below.
		this.setFinishOnTouchOutside(false);
	}
	
	/**
	 * Views are found by resource name through ResUtil, so the layout must define all five names;
	 * a missing one gives null from findViewById and the setOnClickListener call fails.
	 */
	private void initView(){
		EDusername =   (EditText)findViewById(ResUtil.getId(mContext, "obvifen_real_name"));
        EDpeople =  (EditText)findViewById(ResUtil.getId(mContext, "obvifen_real_iden"));
		
		OkBtn = (TextView) findViewById(ResUtil.getId(mContext, "cc_real_confirm"));
		OkBtn.setOnClickListener(this);
		
		CancelBtn = (ImageView) findViewById(ResUtil.getId(mContext, "cancle_new_real_cc"));
		CancelBtn.setOnClickListener(this);
		
		bottomLayoutnomust = (RelativeLayout) findViewById(ResUtil.getId(mContext, "bottomlayout"));
		bottomLayoutnomust.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, and ids are resolved by name on every click rather
		// than cached.
		if (v.getId() == ResUtil.getId(mContext, "cc_real_confirm") ) {
           startRealRequest();
		}else if (v.getId() == (ResUtil.getId(mContext, "cancle_new_real_cc"))) {
			String Realtype=CommMessage.getRealType();
			// For login, the stored "authenticate" value decides the outcome. "1" clears the login
			// map, shows the cancel toast and closes. "2" logs in anyway with the stored
			// credentials. Any other value, including a missing one that becomes "", only closes
			// the screen.
			if(Realtype.equals("login")){
				CommMessage.SetHaverReal(false);
				Map<String, String> MessReal=ObvifenBaseInfo.getInstance().GetLoginAuMess();
				if(MessReal!=null){
					String autosign=MessReal.get("authenticate");
					if(autosign==null){
						autosign="";
					}
					if(autosign.equals("1")){
						ObvifenBaseInfo.getInstance().clearLogMap();
						Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_LONG).show();
						gotoBack();
					}else if(autosign.equals("2")){
						String username=MessReal.get("plat_user_name");
						String password=MessReal.get("password");
						// An empty username only warns here; the code still goes on to clear the
						// map and start the login below.
						if(username==null||username.equals("")){
							Toast.makeText(mContext, TipMessSingle.nine_usernil, Toast.LENGTH_LONG).show();
						}
						CommMessage.SetOpenReal(false);
						// The credentials were read into locals above, so clearing the map
						// afterwards does not affect the login request.
						ObvifenBaseInfo.getInstance().clearLogMap();
						StartLogin(username, password);
						// The screen closes right after the login task starts; that task's result
						// handling still uses mContext and this activity as owner.
						gotoBack();
					}else{
						gotoBack();
					}
				}else{
					Toast.makeText(mContext, "信息为空", Toast.LENGTH_LONG).show();
					ObvifenBaseInfo.getInstance().clearLogMap();
					gotoBack();
				}
			}else if(Realtype.equals("charge")){
				// For charge, authenticate "1" resumes the payment with the order fields saved in
				// the pay map; anything else shows the cancel toast. When the pay map is null,
				// nothing happens and the screen stays open.
				Map<String, String> MessReal=ObvifenBaseInfo.getInstance().GetPayAuMess();
				if(MessReal!=null){
					String authenticate=MessReal.get("authenticate");
					if(authenticate!=null&&authenticate.equals("1")){
						String propsId=MessReal.get("propsId");
						String gamename=MessReal.get("gamename");
						String money=MessReal.get("money");
						String title=MessReal.get("title");
						String item_desc=MessReal.get("item_desc");
						String ext=MessReal.get("ext");
						// money must be a decimal integer string: "600" gives 600, while a
						// non-numeric value throws NumberFormatException here.
						int intmoney=Integer.parseInt(money);
						QdSdkManager.getInstance().RealAfterPay(propsId, gamename, intmoney, title, item_desc, ext);
					}else{
						Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_LONG).show();
					}
					gotoBack();
				}
			}else{
				gotoBack();
			}
		}
	}
	
	//首次提交时先校验身份信息
	public void checkoutRealSign(String username,String password,String peoplename,String peoplesign,String type){

		// Builds the check request; a null map means the parameters could not be built, so a fixed
		// toast is shown and no request is sent.
		Map<String, String> checktempMap=ObvifenBaseInfo.getInstance().checkouRealParams(
				 mContext,
				 peoplename,
				 peoplesign,
				 username,
				 password,
				 type);

		if (checktempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT)
					.show();
			return;
		}

	final Map<String, String> regMap = checktempMap;


				SdkAsyncTask<String> CheckoutAsync=new SdkAsyncTask<String>() {

				@Override
				protected String doInBackground() {
					// The check and the submit both use HttpReq.doRealRequest; they differ only in
					// the map built for each.
					return HttpReq.doRealRequest(regMap);
				}

				@Override
				protected void onPostExecute(String rst) {
					// Null is turned into "" so one test below covers both a missing reply and an
					// empty one.
					if (rst == null) {
						rst = "";
					}

					if (rst == null || rst.equals("")) {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG)
								.show();
						return;
					}

					try {
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						// Code 1000 means the check passed. idcard_status "2" asks for
						// confirmation through a dialog before submitting, and any other status
						// submits at once. Other codes show the server's msg_cn, and a reply
						// missing "code" or "msg_cn" ends in the catch block with the
						// network-error toast.
						if (code == 1000) {
							String cmCert =json.optString("idcard_status");
							// Set before the status is inspected. A negative answer in the dialog
							// sets it again, so the next confirm tap runs the check once more.
							isFirstCommit=false;
							if(cmCert.equals("2")){
								TeenagerConfirmDialog.Builder builder= new TeenagerConfirmDialog.Builder(RealCerterActivity.this);
								builder.setNegativeButton(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
										isFirstCommit=true;
									}
								});
								builder.setPositiveButton(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
										// The positive button submits with the arguments captured
										// from the original tap, not with whatever the fields hold
										// now.
										CommitPeopleMessage(username,password, peoplename, peoplesign,type);
										
									}
								});
								// Showing the dialog is posted through runOnUiThread so it runs on
								// the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										builder.create().show();
									}
								});
								
							}else{
								CommitPeopleMessage(username,password, peoplename, peoplesign,type);
							}
							
						} else {
							String msg = json.getString("msg_cn");
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						Log.d("BindPhone", "registed phone returns error msg");
						e.printStackTrace();
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				protected void onCancelled() {
					
				}

				@Override
				public Activity getOwnerActivity() {
					return RealCerterActivity.this;
				}
			}; 
			CheckoutAsync.execute();
		}
	
	
	/**
	 * Submits the verified name and ID. On code 1000 it stores the "cm" certificate and hands off
	 * to doWhenPassRequest. commitPeopleMessage below has an identical body and is the one
	 * startRealRequest calls.
	 */
	public void CommitPeopleMessage(String username,String password,String peoplename,String peoplesign,String type){
	 
		// Uses getRealRequestMap, not the checkouRealParams map from the check step, with the same
		// argument order.
		Map<String, String> tempMap=ObvifenBaseInfo.getInstance().getRealRequestMap(

				 mContext,
				 peoplename,
				 peoplesign, 
				 username, 
				 password,
				 type);

		if (tempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT)
					.show();
			return;
		}

	final Map<String, String> regMap = tempMap;
				RealSyncTask = new SdkAsyncTask<String>() {

				@Override
				protected String doInBackground() {
					return HttpReq.doRealRequest(regMap);
				}

				@Override
				protected void onPostExecute(String rst) {
					Log.e("test", String.valueOf(rst));
					if (rst == null) {
						rst = "";
					}

					if (rst == null || rst.equals("")) {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
						return;
					}

					try {
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						if (code == 1000) {
							Toast.makeText(mContext,  TipMessSingle.nine_success, Toast.LENGTH_SHORT)
							.show();
							CommMessage.SetHaverReal(false);
							// The certificate is stored before doWhenPassRequest because that
							// method reads it back through getCmCert for the callback.
							CommMessage.setCmCert(json.optString("cm"));
							doWhenPassRequest();

						} else {
							String msg = json.getString("msg_cn");
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						Log.d("BindPhone", "registed phone returns error msg");
						e.printStackTrace();
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				protected void onCancelled() {
				}

				@Override
				public Activity getOwnerActivity() {
					return RealCerterActivity.this;
				}
			}; 
			RealSyncTask.execute();
		}
	
	
	public void startRealRequest(){
		
		String RealUsername=EDusername.getText().toString().trim();
		String RealPeopleSign=EDpeople.getText().toString().trim();
		String username="";
		String password="";
		String resource=CommMessage.getRealType();
		// A callback given to start() overrides the stored real type for this request.
		if(callback!=null){
			resource="gameReal";
		}
		// Both fields are checked, but only the first failure is reported: an invalid name hides
		// an invalid ID number.
		boolean isuserok=Checker.checkPUsername(RealUsername);
		boolean ispeook=Checker.checkPPeopleSign(RealPeopleSign);
		if(!isuserok){
			Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_LONG).show();
		}else if(!ispeook){
			Toast.makeText(mContext, TipMessSingle.nine_numbernil, Toast.LENGTH_LONG).show();
		}else{
			// login and register read the login map, charge reads the pay map, and gameReal reads
			// separately stored credentials but then sends type "register". Any other source
			// leaves username as "" and stops at the check below.
			if(resource.equals("login")||resource.equals("register")){
				Map<String, String> MessReal=ObvifenBaseInfo.getInstance().GetLoginAuMess();
				if(MessReal!=null){
				  username=MessReal.get("plat_user_name");
				  password=MessReal.get("password");
				}
			}else if(resource.equals("charge")){
				Map<String, String> MessReal=ObvifenBaseInfo.getInstance().GetPayAuMess();
				if(MessReal!=null){
				  username=MessReal.get("plat_user_name");
				  password=MessReal.get("password");
				}
			}else if(resource.equals("gameReal")){
				username=ObvifenBaseInfo.getInstance().getYuanpfusername();
				password=ObvifenBaseInfo.getInstance().getYuanpassword();
				resource="register";
				
			}
			
			if(username==null||username.equals("")){
				Toast.makeText(mContext, TipMessSingle.nine_usernil, Toast.LENGTH_LONG).show();
				return;
			}
			
			

			
			// Connectivity is checked only after credentials are found, so a missing username is
			// reported before a network error.
			if(!NetworkImpl.isNetworkConnected(mContext))
			{
				Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			    return;
			}
			
			if(isFirstCommit){
				Log.e("realcertfirst", "realcertfirst");
				checkoutRealSign(username,password, RealUsername, RealPeopleSign,resource);
			}else{
				Log.e("realcertfirstno", "realcertfirstno");
				commitPeopleMessage(username,password, RealUsername, RealPeopleSign,resource);
			}
			
			
		}
	}
	
	
	/**
	 * Reached from startRealRequest once a check has returned 1000 and isFirstCommit is false.
	 */
	public void commitPeopleMessage(String username,String password,String peoplename,String peoplesign,String type){
		 
		Map<String, String> tempMap=ObvifenBaseInfo.getInstance().getRealRequestMap(

				 mContext,
				 peoplename,
				 peoplesign, 
				 username, 
				 password,
				 type);

		if (tempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT)
					.show();
			return;
		}

	final Map<String, String> regMap = tempMap;
				RealSyncTask = new SdkAsyncTask<String>() {

				@Override
				protected String doInBackground() {
					return HttpReq.doRealRequest(regMap);
				}

				@Override
				protected void onPostExecute(String rst) {
					Log.e("test", String.valueOf(rst));
					if (rst == null) {
						rst = "";
					}

					if (rst == null || rst.equals("")) {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
						return;
					}

					try {
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						if (code == 1000) {
							Toast.makeText(mContext,  TipMessSingle.nine_success, Toast.LENGTH_SHORT)
							.show();
							CommMessage.SetHaverReal(false);
							CommMessage.setCmCert(json.optString("cm"));
							doWhenPassRequest();

						} else {
							String msg = json.getString("msg_cn");
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						Log.d("BindPhone", "registed phone returns error msg");
						e.printStackTrace();
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				protected void onCancelled() {
				}

				@Override
				public Activity getOwnerActivity() {
					return RealCerterActivity.this;
				}
			}; 
			RealSyncTask.execute();
		}
	
	/**
	 * With a callback, it passes 13 and the stored certificate and closes. Otherwise it re-runs
	 * login for login or register, or resumes the payment for charge, and closes the screen
	 * whatever the source.
	 */
	private void doWhenPassRequest(){
		if(callback!=null){
			String antisign=CommMessage.getCmCert();
			callback.callback(13, antisign, null);
			gotoBack();
		}else{
		String resource=CommMessage.getRealType();
		if(resource=="login"||resource=="register"){
			Map<String, String> MessReal=ObvifenBaseInfo.getInstance().GetLoginAuMess();
			if(MessReal!=null){
				String username=MessReal.get("plat_user_name");
				String password=MessReal.get("password");
				CommMessage.SetOpenReal(false);
				// Credentials are copied out before the login map is cleared, then used for the
				// new login.
				ObvifenBaseInfo.getInstance().clearLogMap();
				StartLogin(username, password);
			}
		}else if(resource=="charge"){
			Map<String, String> MessReal=ObvifenBaseInfo.getInstance().GetPayAuMess();
			if(MessReal!=null){
				String propsId=MessReal.get("propsId");
				String gamename=MessReal.get("gamename");
				String money=MessReal.get("money");
				String title=MessReal.get("title");
				String item_desc=MessReal.get("item_desc");
				String ext=MessReal.get("ext");
				int intmoney=Integer.parseInt(money);
				QdSdkManager.getInstance().RealAfterPay(propsId, gamename, intmoney, title, item_desc, ext);
			}
		}
		gotoBack();
		}
	}
	
	/**
	 * Closes through onBackPressed, whose default Activity behaviour finishes the screen.
	 */
	public void gotoBack(){
		RealCerterActivity.this.onBackPressed();
	}

	/**
	 * Sends a login request with the given credentials and type "login". On code 0 the "message"
	 * field is itself a JSON string carrying uid, ticket, time and auid. These build a
	 * QdLoginResult with "0" and an empty bind flag, which is passed to LoginViewDialog.
	 */
	private void StartLogin(String platformuid, String pass) {
		final String uname = platformuid;
		String upass=pass;
		CommMessage.SetOpenReal(false);
		Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(mContext, uname, upass, "login");
		if (params == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show(); 
			return;
		}
		loginSyncTask = new SdkAsyncTask<String>() {

			@Override
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}

			@Override
			protected void onPostExecute(String rst) {
				if (rst == null) {
					rst = "";
				}

				if (rst != null && !"".equals(rst)) {
					try {
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						// "message" is read before the code is checked, so a reply without it goes
						// to the catch block even when the code is an error.
						String msg = json.getString("message");
						if (code == 0) {
							// Runs before the message is parsed, so it happens on every code 0
							// reply, even one with an empty message.
							CommMessage.GetSelectsign(mContext,RealCerterActivity.this);

							String need_bind_flag = "";

							if(msg!=null && !msg.equals("")){
								JSONObject msgjson=new JSONObject(msg);
								if(msgjson!=null){
									String user_id = msgjson.optString("uid");
									String token = msgjson.optString("ticket");
									String time = msgjson.optString("time");
									try{
										String apuid=msgjson.optString("auid");
										CommMessage.SetApuId(apuid);
									}catch (Exception ex) {
										Log.e("SdkApuid", "SdkApuid is null");
										ex.printStackTrace();
									}
									QdLoginResult loginResult = new QdLoginResult(user_id, uname, token,time, "0", need_bind_flag);
									LoginViewDialog.staticnotifyLoginSuccess(loginResult, mContext);
								}
							}
						} else {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onCancelled() {
			}

			@Override
			public Activity getOwnerActivity() {
				return RealCerterActivity.this;
			}
		};
		loginSyncTask.execute();
	} 
	/**
	 * A null context does nothing. The static fields are set before startActivity so onCreate and
	 * the click handlers see them, and passing a null callback clears one left from an earlier
	 * call.
	 */
	public static void start(Context cxt,QdLoginCallback call) {
		if(cxt!=null){
			mContext = cxt;
			Intent i = new Intent(cxt, RealCerterActivity.class);
			// NEW_TASK lets a non-activity context, such as an application context, start this
			// activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callback=call;
			cxt.startActivity(i);
		}	
	}
	
}
