/*
 * Runs the set-new-password step of a password recovery flow. It strips every character but ASCII
 * letters and digits as the user types, and it checks for a network connection and a length of at
 * least six. It then sends the new password together with the user and code held in CommMessage
 * (CommMessage.sFindUser and sFindCode), which earlier steps must have set. On a response code of
 * "0" it stores the password in CommMessage.sFindPass, pops two views off the manager's stack and
 * pushes a fresh LoginView; any other response shows a failure toast.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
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
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassView extends BaseView{

	/**
	 * The new-password input, found in the layout under the id "obvifen_login_username_et".
	 */
	private EditText new_password_et;
	private TextView login;
	private ImageView obvifen_passseen;
	private ImageView obvifen_reset_back;
	private TextView callcustom;
	private Context mContext;
	private IActivityManager activityMgr;
	
	/**
	 * Kept so the async task can report its owner and so the LoginView pushed on success gets the
	 * same activity.
	 */
	private Activity ownerActivity;
	/**
	 * 找回密码异步工具
	 */
	private SdkAsyncTask<String> resetPassAsyncTask = null;
	
	public ResetPassView(Activity cActivity,IActivityManager activityMgr) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_resetpass"));
		this.mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		ownerActivity = cActivity;
		initView();
	}

	private void initView() {
		new_password_et = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_login_username_et"));
		new_password_et.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s. For example, "ab#1 " filters to "ab1",
				// which differs from the input, so the field is rewritten.
				String editable = new_password_et.getText()
						.toString();
				String regEx = "[^a-zA-Z0-9]"; 		//过滤特殊字符的正则
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(editable);
				String str = m.replaceAll("").trim();
				// setText fires onTextChanged again; the second pass finds the text already
				// filtered and stops, so this check is what ends the recursion.
				if (!editable.equals(str)) {		//当源字符串与过滤后的不一样时，则设置过滤后的字符串
					new_password_et.setText(str);
					// setText resets the cursor, so it is moved back to the end of the filtered
					// text.
					new_password_et.setSelection(str.length());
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

		login = (TextView) findViewById(ResUtil.getId(mContext, "login"));
		callcustom = (TextView) findViewById(ResUtil.getId(mContext, "callcustom"));
		obvifen_passseen = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_passseen"));		
		obvifen_reset_back = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_reset_back"));

		login.setOnClickListener(this);
		callcustom.setOnClickListener(this);
		obvifen_passseen.setOnClickListener(this);
		obvifen_passseen.setSelected(false);
		obvifen_reset_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Layout ids are looked up by name at click time, so each branch compares against a fresh
		// ResUtil lookup.
		if (vid == ResUtil.getId(mContext, "callcustom")) {
			QdSdkManager.getInstance().serviceSDK.startChatPage(this.getContext());
		} else if (vid == ResUtil.getId(mContext, "login")) {
			resetRequest();
		} else if(vid == ResUtil.getId(mContext, "obvifen_passseen")){
			Log.e("clickqdazzle_passseen", "clickqdazzle_passseen");
			// Selected means the hidden-password input type with the "obvifen_eye_on" drawable;
			// unselected means visible text with "obvifen_eye_off". It starts unselected, as set
			// in initView.
			if(obvifen_passseen.isSelected()){
				obvifen_passseen.setSelected(false);
				obvifen_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_off"));
				new_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else {
				obvifen_passseen.setSelected(true);
				obvifen_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_on"));
				new_password_et.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}else if(vid == ResUtil.getId(mContext, "obvifen_reset_back")){   //返回上一界面
			activityMgr.NewpopViewFromStack();
		}
	}
	
	
	/**
	 * 重置密码请求
	 */
	private void resetRequest(){
		// Checks run in order, so with no network the length is never checked. A 5-character
		// password such as "abc12" is rejected, while 6 characters pass.
		if(!NetworkImpl.isNetworkConnected(this.getContext())){
			Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
		}else if(new_password_et.getText().toString().length()<6){
			Toast.makeText(mContext, TipMessSingle.two_passtooshort, Toast.LENGTH_LONG).show();
		}else{
			final Map<String, String> params = 
			ObvifenBaseInfo.getInstance().buildResetPassword(mContext, CommMessage.sFindUser, 
					new_password_et.getText().toString(), CommMessage.sFindCode);
			
			resetPassAsyncTask = new SdkAsyncTask<String>() {

				@Override
				protected String doInBackground() {
					return HttpReq.doResetPassword(params);
				}

				@Override
				protected void onPostExecute(String rst) {
					// The dialog is shown right after execute(), and it is dismissed here before
					// any result is handled.
					activityMgr.cancelWaitingDialog();
					// A null response becomes "", which skips parsing entirely, so no toast
					// appears.
					if (rst == null) {
						rst = "";
					}
					// Only the parameter key names, not their values, are uploaded along with the
					// response.
					if(QdSdkManager.open_log.equals("1")){
					QdUploadLogManager.Upload(getContext(),params.keySet().toString(),rst,"fill_user");}
					if(!rst.equals("")){
						try {
							Log.e("resetpass", "resetpass"+rst);
							JSONObject resultjson = new JSONObject(rst);
							// Only the string "0" counts as success; any other code, or a JSON
							// parse error, shows "修改失败".
							if(resultjson.getString("code").toString().equals("0")){
								Log.e("Commforget", "Commforgetcodeyes");
								CommMessage.sFindPass = new_password_et.getText().toString();
								// Two pops remove this view and the one beneath it, and then a new
								// login view is pushed.
								activityMgr.NewpopViewFromStack();
								activityMgr.NewpopViewFromStack();
								activityMgr.pushViewToStack(new LoginView(ownerActivity,activityMgr));
							}else {
								Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
								Log.e("Commforget", "Commforgetcodeno");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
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
			// Runs the request through HttpReq off the UI thread; onPostExecute then runs with the
			// result.
			resetPassAsyncTask.execute();
			activityMgr.showWaitingDialog();
		}
	}
}
