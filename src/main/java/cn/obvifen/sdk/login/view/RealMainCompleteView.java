/*
 * Drives a real-name verification form: account and password fields prefilled from saved accounts,
 * plus real-name and ID-number fields. Confirm validates the four inputs and the network. The
 * first submission runs a check request, which may show a confirmation dialog, before the commit
 * request; later submissions commit directly. A dropdown popup merges accounts from the database
 * and the local store; picking a row fills the fields and shared CommMessage statics. Each row's
 * delete button stores its username, password and position in static fields for the static
 * deleteUser, which reads the static input fields of the most recently built instance.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.DeleteUserDialog;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirm, cancel and dropdown clicks arrive through onClick, registered with this in initView;
 * popup list rows arrive through onItemClick.
 */
public class RealMainCompleteView extends BaseView implements
		AdapterView.OnItemClickListener 
{

	 /**
	  * Set to the newest instance at the end of the constructor, so code holding no reference can
	  * pass it to deleteUser.
	  */
	 public static RealMainCompleteView Viewtext;
	private ImageView cancel_btn;
	private ImageView eyeImg;
	private TextView ok_btn;
	/**
	 * Static, so each new instance's initView overwrites them; deleteUser and every instance then
	 * write into the most recently built view's fields.
	 */
	private static EditText real_user_name,real_password;
	private EditText real_people_name,real_people_sign;//真实姓名、证件号输入框
	/**
	 * Set to 1 when delete is tapped on row index 1, otherwise 0; deleteUser uses it to pick which
	 * remaining row refills the fields.
	 */
	private static int currentPosition = 0;
	
	
	private PopupWindow popupWindow;
	private ListView popListView;
	private ImageView acctDownIV;
	private RelativeLayout downImgLayout;
		
	
	private DeleteUserDialog deleteDialog;
	String bind_acount="";
	String ucode="";
	
	private int width;
	
	/**
	 * Stays true until the check request returns code 1000, after which confirm skips the check
	 * and commits directly.
	 */
	private boolean isFirstCommit;
	
	Context mContext;
	IActivityManager activityMgr;
	private Activity ownerActivity;
	ClipboardManager clisign;
	
	/**
	 * Written by a row's delete button and read by deleteUser.
	 */
	public static String staticdeleteusername;
	/**
	 * savepoint holds the tapped row index as text and is reset to "0" by each constructor.
	 */
	public static String  staticusername,staticpassword,savepoint;
	
	
	public RealMainCompleteView(Activity cActivity, IActivityManager actMgr) 
	{

		 // The layout is resolved by name through ResUtil on the activity's base context; the
		 // activity itself is kept in ownerActivity for dialogs and async tasks.
		 super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_realiden"));
		mContext = cActivity.getBaseContext();
		activityMgr = actMgr;
		this.ownerActivity=cActivity;
		
		 // Fields declared further down with initializers are already set here, because
		 // initializers run right after super returns; dbHelper must be assigned before
		 // initAccount reads it.
		 inflater = LayoutInflater.from(getContext());
		 dbHelper = DBHelper.getInstance(getContext());
		 
		 clisign=(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// Must run before initAccount, which writes into the EditTexts this looks up.
		initView();
		
		//首次提交前为true，验证通过后改为false
		isFirstCommit = true;
		
		//初始化删除账号的位置标记
		savepoint = "0";
		Viewtext = this;
		
		//用已保存的账号初始化输入框
		 try 
		 {
			 // Failure to read saved accounts only leaves the fields as they are and does not stop
			 // construction.
			 initAccount();
		}
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }

	}
	//获得已保存的账号用于页面初始化
	private  void initAccount() 
	{
		// Priority: the first valid database account at index 0, else the last entry of the local
		// list, else the old SDK's latest login if its username and password are both non-empty,
		// else both fields are cleared.
		db_valid_accts = dbHelper.getAllValidAccounts();
		local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
		//旧版SDK最后登录的账号
		AccountHelper.Local_Account account = AccountHelper.getLatestLoginAccountFromOldSdk();
		
		
	
	if(db_valid_accts.size() > 0) 
	{
		//  取出第一个
		DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
		real_user_name.setText(acc.user_name);
		real_password.setText(acc.user_password);
	}else if (local_valid_accts.size() > 0) 
	{
		//取出最新的一个可登陆登陆账号
		AccountHelper.Local_Account temp = local_valid_accts.get(local_valid_accts.size()-1);
		real_user_name.setText(temp.username);
		real_password.setText(temp.password);
	}else if( account.username!= null&& !"".equals(account.username) 
			   && account.password != null && !"".equals(account.password)) 
	
	{
		// The old-SDK account is stamped with the current time, marked valid and written back to
		// local accounts, so the next call finds it in the local list.
		account.last_login_time = (new Date()).getTime();
		account.isValid = AccountHelper.ACCOUNT_VALID;
		AccountHelper.updateLocalAccounts(account);
		real_user_name.setText(account.username);
		real_password.setText(account.password);
	}
	else 
	{
		real_user_name.setText("");
		real_password.setText("");
	}
}
	
	/**
	 * Runs on each attach, so returning to this view refreshes the fields from the latest choice
	 * or saved accounts.
	 */
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		postInvalidate();
		updateAccount();
	}
	/**
	 * Uses the dropdown choice when LoginView.chooseCurrentUser is set; otherwise same order as
	 * initAccount, but with no old-SDK fallback and without clearing fields when both sources are
	 * empty.
	 */
	private void updateAccount() 
	{
		db_valid_accts = dbHelper.getAllValidAccounts();

			if(LoginView.chooseCurrentUser)//选择了用户名
			{
				real_user_name.setText(CommMessage.currentRealmainUserName);
				real_password.setText(CommMessage.currentRealmainPassword);
			}
			else
			{
				if(db_valid_accts.size() > 0) 
				{
					//  取出第一个
					DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
					real_user_name.setText(acc.user_name);
					real_password.setText(acc.user_password);
				}
				else 
				{
					local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
					if (local_valid_accts.size() > 0) 
					{
						//取出最新的一个可登陆登陆账号
						AccountHelper.Local_Account temp = local_valid_accts.get(local_valid_accts.size()-1);
						real_user_name.setText(temp.username);
						real_password.setText(temp.password);
					}
				}
			}
			 
	}

	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
	}
	
	private void initView() 
	{
		real_user_name = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_usernmae_main_line"));
		real_user_name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Username field gets the email-address keyboard variation.
		real_user_name.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		real_password = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_password_main_line"));
		real_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		eyeImg = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_real_eye_img"));
		eyeImg.setSelected(false);

		// Password starts hidden; eyeImg's selected state tracks whether it is shown.
		real_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		
		eyeImg.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{

		    	// Selected means the password is visible, so a tap hides it and unselects, and
		    	// vice versa.
		    	if(eyeImg.isSelected())//当前选中
		    		
		    	{
		    		eyeImg.setSelected(false);
		    		eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_off"));
		    		real_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    	}
		    	else 
		    	{
		    		eyeImg.setSelected(true);
		    		eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_on"));
		    		real_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		    	}
		       
				
			}
		});
		
		real_people_name = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_real_main_line"));
		real_people_name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		real_people_sign = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_real_main_prople"));
		real_people_sign.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		ok_btn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_real_main_confirm"));
		ok_btn.setOnClickListener(this);
		cancel_btn = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_real_main_cancle"));
		cancel_btn.setOnClickListener(this);
		acctDownIV = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_login_down"));
		acctDownIV.setOnClickListener(this);
		
		
		
		// Its clickability is toggled by popupWindowInit according to whether any saved account
		// exists.
		downImgLayout = (RelativeLayout) findViewById(ResUtil.getId(mContext, "usernamelayout"));   //下拉框所在布局
	}

	@Override
	public void onClick(View v) 
	{
		// Ids are resolved by name through ResUtil on every click and compared with the clicked
		// view's id.
		int vid = v.getId();
		if(vid == ResUtil.getId(mContext, "obvifen_real_main_confirm"))
		{
			doBindCodeRequest();
		}else if(vid == ResUtil.getId(mContext, "obvifen_real_main_cancle"))
		{
			activityMgr.NewpopViewFromStack();
		}else if(vid ==  ResUtil.getId(mContext, "obvifen_login_down"))
		{
			// The list is rebuilt on every arrow tap, so it reflects the current stores; a tap
			// while showing, or with no accounts, dismisses instead.
			popupWindowInit();
			if(popupWindow.isShowing() || (acctArray.size() == 0))
			{
				popupWindow.dismiss();
			} 
			else 
			{
				RelativeLayout v2 = (RelativeLayout) RealMainCompleteView.this.findViewById(ResUtil.getId(mContext, "usernamelayout"));
				// Anchored under the username layout, shifted up 2 pixels.
				popupWindow.showAsDropDown(v2, 0, -2);
			
			} 
		}

	}
	/**
	 * Backs the adapter; its indices are the positions used by onItemClick and encoded in delete
	 * tags.
	 */
	private ArrayList<Account> acctArray = new ArrayList<Account>();
	
	private ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<DBHelper.SDK_ACCOUNT>();
	ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<AccountHelper.Local_Account>();
	
	private AccountShowAdapter adapter = null;
	LayoutInflater inflater;
	DBHelper dbHelper;
	/**
	 * Popup width comes from the "layout" view's current width, which is 0 before that view is
	 * laid out.
	 */
	private void popupWindowInit() {
		width = RealMainCompleteView.this.findViewById(ResUtil.getId(mContext, "layout")).getWidth();
		acctArray.clear();
		db_valid_accts = dbHelper.getAllValidAccounts();
		local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
		// Records whether the database had accounts, so the local-empty branch disables the layout
		// only when both sources are empty.
		boolean flag;
		if (db_valid_accts.size() > 0) {
			flag = true;
			this.downImgLayout.setClickable(true);
			// Database accounts go first in database order.
			for (int i = 0; i < db_valid_accts.size(); i++) {
				DBHelper.SDK_ACCOUNT a = db_valid_accts.get(i);
				acctArray.add(new Account(a.user_name, a.user_password,
						1));
			}
		} else {
			flag = false;
			this.downImgLayout.setClickable(false);
		}
		if (local_valid_accts.size() > 0) {
			this.downImgLayout.setClickable(true);
			for (int i = 0; i < local_valid_accts.size(); i++) {
				AccountHelper.Local_Account a = local_valid_accts.get(i);
				int k;
				// Scans for a database account with the same name; k reaches the size only when
				// none matches, so for DB [a,b] and local [b,c] the list becomes [a,b,c].
				for (k = 0; k < db_valid_accts.size(); k++) {
					DBHelper.SDK_ACCOUNT temp = db_valid_accts.get(k);
					if (temp.user_name.equals(a.username)) {
						break;
					}
				}

				// 数据库中没有同名账号时才加入
				if (k == db_valid_accts.size()) {
					acctArray.add(new Account(a.username, a.password,
							1));
				}
			}
		} else if (!flag) {
			this.downImgLayout.setClickable(false);
		}

		// The adapter, list view and popup are created once and reused; the popup keeps the width
		// from its first creation.
		if (adapter == null) {
			adapter = new AccountShowAdapter(acctArray);
		} else {
			adapter.setAdapterObj(acctArray);
		}

		if (popListView == null) {
			popListView = new ListView(mContext);
		}
		popListView.setDivider(getResources().getDrawable(ResUtil.getDrawableId(mContext, "obvifen_img_line")));
		popListView.setDividerHeight(1);
		// 背景 #efeee8
		popListView.setCacheColorHint(0xFFEFEEE8);
		popListView.setOnItemClickListener(RealMainCompleteView.this);

		popListView.setAdapter(adapter);

		if (popupWindow == null) {
			// Focusable with outside touch and a background drawable, so tapping outside or
			// pressing back dismisses it.
			popupWindow = new PopupWindow(popListView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(mContext, "obvifen_input_down")));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				 
			}
		});
	}

	
	/**
	 * Account 类用于在 AccountShowAdapter 中存放用户账号名
	 * ViewHolder 类用于在 AccountShowAdapter 中记录控件的引用
	 * AccountShowAdapter 类用于在账号列表中添加账号名和账号删除按钮
	 * */
	private static class Account {
		String user_name;
		String user_password;
		int is_valid;
		public Account(String user, String pass, int isValid) {
			user_name = user;
			user_password = pass;
			is_valid = isValid;
		}
	}
	private class ViewHolder 
	{
		// "obvifen_account_name" "obvifen_account_dele"
		TextView account;
		RelativeLayout delete;
		
	}
	/**
	 * Holds a reference to the caller's list rather than a copy; setAdapterObj only swaps that
	 * reference.
	 */
	public class AccountShowAdapter extends BaseAdapter 
	{
		ArrayList<Account> array;

		public AccountShowAdapter(ArrayList<Account> array2) {
			array = array2;
		}

		public void setAdapterObj(ArrayList<Account> array2) {
			array = array2;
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

		/**
		 * Reuses convertView with a ViewHolder stored in its tag to avoid repeated findViewById
		 * calls.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			Log.e("position",""+position);
			ViewHolder holder = null;
			final String curUser =array.get(position).user_name;
			if (convertView == null)
			{
				convertView = inflater.inflate(
						ResUtil.getLayoutId(mContext, "obvifen_account_list_item"), null);
				holder = new ViewHolder();
				holder.account = (TextView) convertView.findViewById(ResUtil.getId(mContext, "obvifen_account_name"));
				holder.delete = (RelativeLayout) convertView.findViewById(ResUtil.getId(mContext, "obvifen_account_dele"));
				
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			holder.account.setText(curUser);
			// The tag encodes user, password and row index joined by commas, e.g. "tom,pw1,2".
			String userandpassPP = curUser+","+array.get(position).user_password+","+position;
			holder.delete.setTag(userandpassPP);
			holder.delete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					if(v!= null){
					 String userpass = v.getTag().toString();
					String username = "";
					String pwd="";
					String pointsave = "0";
					// Splits the tag back into its parts; missing parts keep their defaults of "",
					// "" and "0".
					String[] sourceStrArray =userpass.split(",");
					for(int i=0;i<sourceStrArray.length;i++)
					{
						if(i==0)
						{
							username=sourceStrArray[i];
						}else if(i==1)
						{
							pwd = sourceStrArray[i];
						}else if(i==2)
						{
							pointsave = sourceStrArray[i];
						}

					}
					staticdeleteusername = username;//删除用户名
					savepoint = pointsave;
					staticusername = username;//删除用户的用户名
					staticpassword = pwd;
					
					}
					// The dialog is created and shown even when the clicked view is null.
					deleteDialog = new DeleteUserDialog(ownerActivity,3);
					deleteDialog.show();
					if(position == 1)
						currentPosition = 1;
					else
						currentPosition = 0;
				}});
			
			return convertView;
		}

	}
	
	/**
	 * Builds check parameters with resource "register"; per the existing comment, a null map means
	 * an empty input, and only a toast follows.
	 */
	public void checkoutRealSign(String username,String password,String peoplename,String peoplesign)
	{
		String uname = username;
		String upassword = password;
		String upeoplename = peoplename;
		String upeoplesign = peoplesign;
		String resource = "register";
		
		Map<String, String> checktempMap = ObvifenBaseInfo.getInstance().checkouRealParams(mContext, upeoplename, upeoplesign, uname, upassword, resource);
		
		if (checktempMap==null)
		{
			//网络请求的Map为空是由于传入了空参数
			
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			final Map<String, String> regMap = checktempMap;
			
			SdkAsyncTask<String> CheckoutAsync = new SdkAsyncTask<String>() {
				
				@Override
				protected String doInBackground() {
					return HttpReq.doRealRequest(regMap);
				}
				
				@Override
				protected void onCancelled() {
					
				}
				
				@Override
				protected void onPostExecute(String rst) {
					
					// The waiting dialog is closed first, so every outcome of the request
					// dismisses it.
					activityMgr.cancelWaitingDialog();
					// Null is normalized to "", so a missing response falls to the network-error
					// toast.
					if(rst == null) {
						rst = "";
					}
					if(rst != null && !rst.equals("")) {
						try {
							
							JSONObject json = new JSONObject(rst);
							//如果验证成功，调用实名提交接口
							if( json.getInt("code") == 1000) 
							{
								String cmCert = json.optString("idcard_status");
								//不是第一次进行提交,不需要认证弹框
								isFirstCommit = false;
								if(cmCert.equals("2"))
								{
									final TeenagerConfirmDialog.Builder builder = new TeenagerConfirmDialog.Builder(ownerActivity);
									
									builder.setNegativeButton(new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.setPositiveButton(new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {

											dialog.dismiss();
											CommitPeopleMessage(uname, upassword, upeoplename, upeoplesign);
											
										}
									});
									
									// The dialog is built here but shown through the activity's UI
									// thread.
									ownerActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											//显示确认对话框
											builder.create().show();
										}
									});
								}else {
									CommitPeopleMessage(uname, upassword, upeoplename, upeoplesign);
								}
								
								
							} else {
								// Any other code shows the server's msg_cn text; a JSON error is
								// only logged.
								String msg_cn = json.getString("msg_cn");
								Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
								
							}
						} catch (JSONException e) {
							Log.d("BindPhone",
									"registed phone returns error msg");
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}
					
				}
				
				@Override
				public Activity getOwnerActivity() {
					return ownerActivity;
				}
			};
			//执行网络请求
			CheckoutAsync.execute();
			//开启网络请求等待对话框
			activityMgr.showWaitingDialog();
		}
	}
	/**
	 * Holds the latest commit task; each commit replaces it.
	 */
	SdkAsyncTask<String> RealSyncTask = null;
	/**
	 * Sends the commit request with resource "register" through the same HttpReq call; unlike the
	 * check path, no waiting dialog is shown.
	 */
	public void CommitPeopleMessage(String username,String password,
			String peoplename,String peoplesign)
	{
		String uname = username;
		String upassword = password;
		String upeoplename = peoplename;
		String upeoplesign = peoplesign;
		String resource = "register";
		
		Map<String, String> tempMap = ObvifenBaseInfo.getInstance().getRealRequestMap(mContext, upeoplename, upeoplesign, uname, upassword, resource);
		
		 if (tempMap == null) 
		 {
				Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
		 }
		 else
		 {
			 final Map<String,String> regMap = tempMap;
			 RealSyncTask = new SdkAsyncTask<String>()
			 {

				@Override
				protected String doInBackground() 
				{
					return HttpReq.doRealRequest(regMap);
				}

				@Override
				protected void onCancelled() 
				{
					
					
				}

				@Override
				protected void onPostExecute(String rst) 
				{
					Log.e("test", String.valueOf(rst));
					if(rst == null) 
					{
						rst = "";
					}
					if(rst != null && !rst.equals("")) 
					{
						try 
						{
							JSONObject json = new JSONObject(rst);
							// Code 1000 shows a success toast and pops this view; other codes show
							// msg_cn.
							if( json.getInt("code") == 1000)
							{
								json.optString("cm");
								
								Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_LONG).show();
								//关闭当前界面
								activityMgr.NewpopViewFromStack();
								
							} 
							else 
							{
								String msg_cn = json.getString("msg_cn");
								Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
								
							}
						}
						catch(JSONException e) 
						{
							Log.d("BindPhone", "registed phone returns error msg");
							e.printStackTrace();
						}
					} else 
					{
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}
					
					
				}

				@Override
				public Activity getOwnerActivity() 
				{
					return ownerActivity;
				}};
			   RealSyncTask.execute();
		 }
	
	}
	/**
	 * Fields are trimmed, then checked in order: account, password, name, ID number, network; the
	 * first failure shows its toast and nothing is sent.
	 */
	public void doBindCodeRequest()  
	{
	 //判断账号密码姓名证件号是否为空，为空则提示用户先输入账户密码姓名证件号
		 String uname = real_user_name.getText().toString().trim(); 
		 String upassword = real_password.getText().toString().trim(); 
		 String peoplename = real_people_name.getText().toString().trim(); 
		 String peoplesign = real_people_sign.getText().toString().trim(); 
		 

		 if(uname == null || uname.equals(""))//判断账号是否为空
		 {
			Toast.makeText(mContext, TipMessSingle.one_usernil, Toast.LENGTH_LONG).show();
		 }
		 else if(upassword == null || upassword.equals(""))
		 {
			 Toast.makeText(mContext, TipMessSingle.one_passnil, Toast.LENGTH_LONG).show();
		 }
		 else if(peoplename == null || peoplename.equals(""))//判断真实姓名是否为空
		 {
			 Toast.makeText(mContext, TipMessSingle.six_namenil, Toast.LENGTH_LONG).show();
		 }
		 else if(peoplesign == null || peoplesign.equals(""))//判断证件号码是否为空
		 {
			 Toast.makeText(mContext, TipMessSingle.six_numbernil, Toast.LENGTH_LONG).show();
		 }
		 else if(!NetworkImpl.isNetworkConnected(getContext()))//判断网络是否可连接
		 {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
		 }
		 else
		 {
				 //调用网络请求
				if(isFirstCommit)
				{
					checkoutRealSign(uname, upassword, peoplename, peoplesign);
				}
				else
				{
					CommitPeopleMessage(uname, upassword, peoplename, peoplesign);
				}
		 }
	}
	/**
	 * Fills the fields and the shared CommMessage values and sets LoginView.chooseCurrentUser, so
	 * updateAccount restores this pick on the next attach.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		Account account = acctArray.get(position);
		
		
		String username = account.user_name;
		String password = account.user_password;
		
		real_user_name.setText(username);
		real_password.setText(password);
		
		LoginView.chooseCurrentUser=true;

		CommMessage.currentUserName=username;
		CommMessage.currentPassword=password;
		CommMessage.currentRealmainUserName=username;
		CommMessage.currentRealmainPassword=password;
		
		popupWindow.dismiss();
		
	}
	/**
	 * Acts on the account recorded in the static fields by the last delete tap; the fields are
	 * refilled only when the deleted name equals the current username field.
	 */
	public static void deleteUser(RealMainCompleteView ViewContext )
	{
		if(ViewContext != null && ViewContext.acctArray !=null)
		{
				AccountHelper.Local_Account accs = new AccountHelper.Local_Account(
						staticusername, staticpassword, 0);
				ViewContext.acctArray.remove(savepoint);
		        ArrayList<Account> array = ViewContext.acctArray;
		         
		        // Example: rows [a,b,c] with a in the field; deleting a from row 0 fills b from
		        // row 1, while deleting from row 1 (currentPosition 1) fills a from row 0.
		        if( real_user_name.getText().toString().trim().equals(accs.username) ) 
		        {
		             if( !array.isEmpty())
		             {
		            	 
		            	 // With a single row, the fields and LoginView are cleared, the account is
		            	 // invalidated in both stores, the popup closes and CommMessage is emptied
		            	 // before returning early.
		            	 if(array.size()==1)
		            	 {
		            		 //删除默认账号时，可用账号只有默认账号
		            		real_user_name.setText("");
		        			real_password.setText("");
		        			LoginView.editclear();
		        			
		        			ViewContext.dbHelper.setAccountInvalid(staticusername);
		        			AccountHelper.updateLocalAccounts(accs);
		        			ViewContext.popupWindow.dismiss();
		        			ViewContext.adapter.notifyDataSetChanged();
		        			CommMessage.currentPassword="";
		        			CommMessage.currentUserName="";
		        			 return;
		            	 }
		            	 
		            	 RealMainCompleteView.Account acc = array.get(1);
		            	 if(currentPosition == 1)
		            		acc = array.get(0);
	    			 	String username = acc.user_name;
	    			 	String passString = acc.user_password;
	    			 	real_user_name.setText(username);
	    			 
	    			 	real_password.setText(passString);
	    		 	}
					else 
	    		 	{
						real_user_name.setText("");
						real_password.setText("");

	    		 	}
		    		 
		        }
		        // The database entry is marked invalid and the local store is updated with an
		        // account built with 0.
		        ViewContext.dbHelper.setAccountInvalid(staticusername);
		         AccountHelper.updateLocalAccounts(accs);
		         ViewContext.popupWindow.dismiss();
		         ViewContext.adapter.notifyDataSetChanged();
		         
		        // CommMessage is synced with whatever the fields now hold, possibly empty.
		        CommMessage.currentUserName=real_user_name.getText().toString();
	 	        CommMessage.currentPassword=real_password.getText().toString();
	}
  } 
}
