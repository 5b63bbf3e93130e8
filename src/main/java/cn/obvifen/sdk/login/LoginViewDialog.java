/*
 * Hosts the SDK's login flow in a full-screen dialog that shows one screen at a time from a stack
 * of BaseView objects inside a ScrollView. It implements IActivityManager so those screens can
 * push or pop one another, drive the title bar and step buttons, show a waiting spinner and
 * toasts, and close the dialog. Login outcomes reach the game through the static
 * CommMessage.loginCallback set in the constructor. CommMessage flags decide what the back key
 * does. A wake lock is created in initCreate, acquired in onCreate and released in
 * onDetachedFromWindow.
 */
package cn.obvifen.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.DevUtil;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ContactsInfo;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.entity.SdkBaseInfo;
import cn.obvifen.sdk.entity.Session;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.login.view.FindPassMain;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.MainView;
import cn.obvifen.sdk.utils.CommMessage;

import java.util.ArrayList;
import java.util.Stack;

public class LoginViewDialog extends Dialog implements View.OnClickListener,IActivityManager{

	/**
	 * Navigation history: the top element is the screen currently placed in the content
	 * ScrollView.
	 */
	private Stack<BaseView> vStack = new Stack<>();
	private ScrollView content;
	/**
	 * One shared layout-params object is reused for every view added by updateContent.
	 */
	private FrameLayout.LayoutParams ScrollViewLayoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Set through setMessBind and read by onBackPressed, which shows a toast when it is true and
	 * MainView.inMainView is false.
	 */
	private boolean isBindMust; // 是否有必须绑定项
	private DBHelper dbHelper;

	// 以下为新营运表组件
	private LinearLayout titleBar;
	private ImageView backBt;
	private TextView titleDes;
	private LinearLayout titleSteps;
	private Button titleStep1;
	private Button titleStep2;
	private PackageManager pm;
	private LayoutInflater inflater;
	private Dialog waitingDialog = null;
	private ImageView rotate_anim_img = null;
	private RotateAnimation rotate_anim = null;
	private TextView startDisplayTv;
	private TextView startHotlineTv;
	private TextView startQQTv;
	private Button startConfirmBtn;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Stay empty when neither the contacts info nor the manifest meta-data supplies a value.
	 */
	private String phone = "";
	private String qq = "";
	private Context mContext;
	private Activity mActivity;

	public static Intent FubiaoIntent = null;

	/**
	 * The context argument is used only for the dialog theme; resources and services come from the
	 * activity's base context. The callback goes into a static field so that
	 * staticnotifyLoginSuccess can reach it without an instance.
	 */
	public LoginViewDialog(Context context, int resid, Activity activity, DBHelper dbHelper,QdLoginCallback callback) {
		super(context, resid);
		mContext = activity.getBaseContext();
		mActivity = activity;
		CommMessage.loginCallback = callback;
		this.dbHelper = dbHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCreate();
		// initCreate must run first because it creates wakeLock. The lock is acquired without a
		// timeout and is held until onDetachedFromWindow.
		wakeLock.acquire();// 启动时唤醒屏幕
	}

	@SuppressLint("InvalidWakeLockTag")
	private void initCreate() {
		isBindMust = false; // 默认没有必须绑定项
		inflater = LayoutInflater.from(mContext);

		// 启动时唤醒屏幕
		powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "M_Lock");

		//清除登录信息
		Session.clear(mContext);

		// The start-screen widgets are looked up from this first layout. The login layout set
		// further down then replaces it as the dialog content.
		setContentView(ResUtil.getLayoutId(mContext, "obvifen_start_view"));
		startDisplayTv = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_start_display_tv"));
		startHotlineTv = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_start_hotline_tv"));
		startQQTv = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_start_qq_tv"));
		startConfirmBtn = (Button) findViewById(ResUtil.getId(mContext,"obvifen_start_confirm_btn"));
		startConfirmBtn.setOnClickListener(this);
		rotate_anim_img = (ImageView) findViewById(ResUtil.getId(mContext,"obvifen_start_img_rotate"));
		pm = mContext.getPackageManager();
		ContactsInfo cinfo = DevUtil.getContactsInfo(mContext);
		// Reset on every opening, so onBackPressed can tell whether a login succeeded before the
		// user left.
		ObvifenBaseInfo.isObvifenLogin = false;
		// Contacts info is preferred when its phone is non-empty. Otherwise the SERVICES_PHONE
		// meta-data entry is used. Every letter x in the hotline resource text is replaced by the
		// number.
		if (cinfo != null && cinfo.phone != null && !"".equals(cinfo.phone)) {
			phone = ResourceUtil.getStringFromRes(mContext,
					ResUtil.getStringId(mContext, "obvifen_hotline"))
					.replace("x", cinfo.phone);
		} else {
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(mContext
						.getPackageName(), PackageManager.GET_META_DATA);
				// A missing meta-data bundle makes the get call below throw. The catch only logs,
				// and phone stays empty.
				Bundle metaData = appInfo.metaData;
				String temp = "";
				if (metaData.get("SERVICES_PHONE") != null) {
					temp = metaData.get("SERVICES_PHONE").toString();
				}

				if (temp != null && !"".equals(temp)) {
					phone = ResourceUtil.getStringFromRes(mContext,
							ResUtil.getStringId(mContext, "obvifen_hotline"))
							.replace("x", temp);
				}
			} catch (Exception e) {

				Logger.print_red(e.getMessage());
			}
		}

		// Same fallback as the phone: contacts info first, then SERVICES_QQ meta-data, then an
		// empty string.
		if (cinfo != null && cinfo.qq != null && !"".equals(cinfo.qq)) {
			qq = ResourceUtil.getStringFromRes(mContext,
					ResUtil.getStringId(mContext, "obvifen_qq")).replace(
					"x", cinfo.qq);
		} else {
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(mContext
						.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;
				String temp = "";
				if (metaData.get("SERVICES_QQ") != null) {
					temp = metaData.get("SERVICES_QQ").toString();
				}

				if (temp != null && !"".equals(temp)) {
					qq = ResourceUtil.getStringFromRes(mContext,
							ResUtil.getStringId(mContext, "obvifen_qq"))
							.replace("x", temp);
				}
			} catch (Exception e) {
				Logger.print_red(e.getMessage());
			}
		}
		startHotlineTv.setText(phone);
		startQQTv.setText(qq);

		// 以下是登录界面
		setContentView(ResUtil.getLayoutId(mContext, "obvifen_login_activity"));
		// Binds the title bar and content fields of the login layout. It must follow each
		// setContentView of that layout.
		initView();

		ArrayList<AccountHelper.Local_Account> local_valid_accts = AccountHelper
				.getLocalAccountsAsArrayList(true); // 获取本地验证过的账户名(已去除失效账户)
		// The first screen depends on saved accounts. If both the database and the local list are
		// empty, MainView is shown. If the database has 0 accounts and the local list has 1,
		// LoginView is shown.
		if (dbHelper.getAllValidAccounts().size() <= 0 && local_valid_accts.size() <= 0) {
			pushViewToStack(new MainView(mActivity, this)); // 放置初始画面
		} else {
			pushViewToStack(new LoginView(mActivity, this)); // 放置初始画面
		}
		HttpReq.doStatistics(mContext, "login", "open", "");
		Logger.e("cytest","gdt test");
		// Outside touches cannot close the dialog. The back key goes through the overridden
		// onBackPressed.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	public void onClick(View view) {
		// IDs are resolved by resource name on each click. The title-bar back button uses the same
		// path as the hardware back key, and the confirm button reruns init.
		if (view.getId() == ResUtil.getId(mContext, "obvifen_back"))
		{
			onBackPressed();
		}
		else if (view.getId() == ResUtil.getId(mContext,
				"obvifen_start_confirm_btn"))
		{
			init();
		}
	}

	/**
	 * Created lazily once and then reused. It makes one full turn about the view's centre every
	 * 1500 ms, at constant speed, repeating without end.
	 */
	private RotateAnimation getRotateAnim() {
		if (rotate_anim == null) {
			rotate_anim = new RotateAnimation(0, 360,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate_anim.setDuration(1500);
			rotate_anim.setRepeatMode(RotateAnimation.RESTART);
			rotate_anim.setRepeatCount(RotateAnimation.INFINITE);
			rotate_anim.setInterpolator(new LinearInterpolator());
		}
		return rotate_anim;
	}

	/**
	 * Reports code -2 with "quit" to the game, then closes the dialog through the static
	 * reference.
	 */
	public void notifyLoginQuit() {
		if (CommMessage.loginCallback != null) {
			CommMessage.loginCallback.callback(-2, "quit", null);
		} else {
			Logger.print_red("logincallback is null");
		}
		dismissDialog();
		Logger.print_red("LoginActivity Finished");
	}

	@Override
	public void notifyLoginSuccess(QdLoginResult loginResult) {
		ObvifenBaseInfo.isObvifenLogin = true;
		if (CommMessage.loginCallback != null) {
			CommMessage.loginCallback.callback(0, "success", loginResult);
			CommMessage.havedlogin = true;
			Log.e("notify Login" , "login is succeed");
			ShowToastMsg toast = new ShowToastMsg();
			toast.show(getContext(), loginResult.userName + ", 登录成功 ~ ");
		} else {
			Log.e("notify Login", "login callback is null");
		}
	}

	/**
	 * Does the same as notifyLoginSuccess, for callers without a dialog instance. The toast uses
	 * the supplied context.
	 */
	public static void staticnotifyLoginSuccess(QdLoginResult loginResult, Context context) {
		ObvifenBaseInfo.isObvifenLogin = true;
		if (CommMessage.loginCallback != null) {
			CommMessage.loginCallback.callback(0, "success", loginResult);
			CommMessage.havedlogin = true;
			Log.e("notify Login" , "login is succeed");
			ShowToastMsg toast = new ShowToastMsg();
			toast.show(context, loginResult.userName + ", 登录成功 ~ ");
		} else {
			Log.e("notify Login", "login callback is null");
		}
	}

	/** 启动初始化 */
	private void init() {

		// Hides the confirm button and message and starts the spinner. Without a network
		// connection it restores them with an error text and returns before any task starts.
		startConfirmBtn.setVisibility(View.GONE);
		startDisplayTv.setVisibility(View.GONE);

		rotate_anim_img.setVisibility(View.VISIBLE);
		rotate_anim_img.startAnimation(getRotateAnim());
		if (!NetworkImpl.isNetworkConnected(mContext)) {
			rotate_anim_img.clearAnimation();
			rotate_anim_img.setVisibility(View.GONE);
			startDisplayTv.setText(ResourceUtil.getStringFromRes(mContext,
					ResUtil.getStringId(mContext,
							"obvifen_sdk_init_local_network_error")));
			startDisplayTv.setVisibility(View.VISIBLE);
			startConfirmBtn.setVisibility(View.VISIBLE);
			return;
		}
		initAsyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return "";
			}

			@Override
			protected void onPostExecute(String rst) {
				rotate_anim_img.clearAnimation();
				rotate_anim_img.setVisibility(View.GONE);
				if (rst != null) {
					if (rst.equals("ok")) {
						DevUtil.saveContactsInfo(mContext, new ContactsInfo(SdkBaseInfo.getServTel(mContext), SdkBaseInfo.getServQQ(mContext), SdkBaseInfo.getServEmail(mContext)));
						setContentView(ResUtil.getLayoutId(mContext,"obvifen_login_activity"));
						initView();
						pushViewToStack(new LoginView(mActivity,LoginViewDialog.this));
					}
				} else {
					startDisplayTv.setText(ResourceUtil.getStringFromRes(
							mContext, ResUtil.getStringId(mContext,
									"obvifen_sdk_init_network_server_error")));
				}
				startConfirmBtn.setVisibility(View.VISIBLE);
				startDisplayTv.setVisibility(View.VISIBLE);
			}

			@Override
			public Activity getOwnerActivity() {
				return mActivity;
			}

			@Override
			protected void onCancelled() {
			}
		};
		startDisplayTv.setText(ResourceUtil.getStringFromRes(mContext,
				ResUtil.getStringId(mContext, "obvifen_sdk_init")));
		initAsyncTask.execute();
	}

	/**
	 * Kept so that dismissDialog and onDetachedFromWindow can cancel a running init.
	 */
	SdkAsyncTask<String> initAsyncTask;

	// 以下为新营运表组件
	// initialization for new view
	private void initView() {
		titleBar = (LinearLayout) findViewById(ResUtil.getId(mContext, "obvifen_title_bar")); // 顶部标题栏
		backBt = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_back")); // 后退键
		backBt.setOnClickListener(this);
		titleDes = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_title_desc"));
		titleSteps = (LinearLayout) findViewById(ResUtil.getId(mContext,"obvifen_title_steps"));
		titleStep1 = (Button) findViewById(ResUtil.getId(mContext, "obvifen_step1"));
		// The step buttons forward clicks only while a FindPassMain is on top. On other views
		// they do nothing.
		titleStep1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vStack.peek() instanceof FindPassMain) {
					FindPassMain temp = (FindPassMain) vStack.peek();
					temp.leftClicked();
				}
			}
		});

		titleStep2 = (Button) findViewById(ResUtil.getId(mContext, "obvifen_step2"));
		titleStep2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vStack.peek() instanceof FindPassMain) {
					FindPassMain temp = (FindPassMain) vStack.peek();
					temp.rightClicked();
				}
			}
		});

		// The container that updateContent fills with the top screen of the stack.
		content = (ScrollView) findViewById(ResUtil.getId(mContext,"obvifen_login_content"));
	}

	@Override
	public void onDetachedFromWindow() {
		// Cancels a pending init so that its onPostExecute does not touch views after detach. The
		// wake lock taken in onCreate is released here.
		if(initAsyncTask!=null){
			initAsyncTask.cancel(true);
		}
		wakeLock.release();
		super.onDetachedFromWindow();
	}

	@Override
	public void showWaitingDialog() {
		// Closes any previous spinner first, so at most one waiting dialog is tracked at a time.
		cancelWaitingDialog();
		View dialogView = inflater.inflate(ResUtil.getLayoutId(mContext,"obvifen_waiting_dialog"), null);
		LinearLayout dialogLayout = (LinearLayout) dialogView.findViewById(ResUtil.getId(mContext,"obvifen_waiting_dialog_layout"));
		ImageView iv = (ImageView) dialogView.findViewById(ResUtil.getId(mContext, "obvifen_waiting_img"));
		iv.startAnimation(AnimationUtils.loadAnimation(mContext,
				ResUtil.getAnimId(mContext, "obvifen_waiting_anim")));
		waitingDialog = new Dialog(mActivity,
				ResUtil.getStyleId(mContext, "obvifen_waiting_dialog"));
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		waitingDialog.setCancelable(true);
		// Cancelling the spinner, for example with the back key, asks the current top screen to
		// stop its running sync task.
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (vStack.size() > 0) {
					vStack.peek().stopSyncTask(true);
				}
			}
		});
		waitingDialog.show();
	}

	@Override
	public void cancelWaitingDialog() {
		if (waitingDialog != null) {
			if (waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
		// Cleared even when the dialog was not showing, so the next show always builds a new one.
		waitingDialog = null;
	}

	@Override
	public void showToastMsg(final String msg) {
		// Posted to the UI thread so that screens can report from background work.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void pushViewToStack(BaseView v) {
		// Pushing both records the screen and displays it immediately.
		vStack.push(v);
		updateContent(v);
	}

	@Override
	public void popViewFromStack() {
		if (vStack.size() > 0) {
			vStack.pop();
			Log.e("popViewFromStack", "popViewFromStack");
		}

	}

	@Override
	public void popViewFromStackWithUpdatedContent() {
		onBackPressed();
	}

	@Override
	public void showTitleBar(boolean showing) {
		if (showing) {
			if (titleBar != null) {
				titleBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (titleBar != null) {
				titleBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showLogoBar(int showing) {

	}

	@Override
	public void setTitleDesc(int showing, String title) {
		// showing is a View visibility constant. A null title keeps the previous text.
		titleDes.setVisibility(showing);
		if (title != null)
			titleDes.setText(title);

	}

	@Override
	public void showTitleSteps(int showing, int stepnumber) { // ***显示按钮状态
		titleSteps.setVisibility(showing);
		// Any stepnumber other than 1 or 2 changes visibility only and keeps the current
		// selection.
		if (stepnumber == 1) {
			titleStep1.setSelected(true);
			titleStep2.setSelected(false);
		} else if (stepnumber == 2) {
			titleStep1.setSelected(false);
			titleStep2.setSelected(true);
		}
	}

	@Override
	public void setTitleStep1Content(String content) {
		titleStep1.setText(content);
	}

	@Override
	public void setTitleStep2Content(String content) {
		titleStep2.setText(content);
	}

	@Override
	public void showMenuItems(int showing, int stepnumber) {
	}

	@Override
	public void NewpopViewFromStack() {
		// A top screen with a non-null viewId empties the whole stack, so the later pop does
		// nothing and the content is not refreshed. With stack [MainView, LoginView] and a null
		// viewId, LoginView is popped and MainView is shown.
		if (vStack.size() > 0) {
			BaseView curView = vStack.peek();
			if (curView.viewId != null) {
				vStack.clear();
			}
			popViewFromStack();

			if (!vStack.isEmpty())
				updateContent(vStack.peek());

		}
	}

	/**
	 * Clearing the children first keeps exactly one screen inside the ScrollView.
	 */
	public void updateContent(View cv) {
		content.setVisibility(View.VISIBLE);
		content.removeAllViews();
		content.addView(cv, ScrollViewLayoutParams);
	}

	@Override
	public void onBackPressed() { // 重载返回键动作

		if ((isBindMust == true) && ((MainView.inMainView == false))) { // 若有必须绑定项并且未绑定
			Toast.makeText(mContext, "请完成绑定，否则无法进入游戏", Toast.LENGTH_SHORT).show();
		}

		// The flags are checked in this order. sifRealReturnLoginView goes back two screens and is
		// then reset. sifReturnLoginView replaces the top screen with a new LoginView and is left
		// set.
		if (CommMessage.sifLoginViewNow) {
			dismissDialog();
		} else if (CommMessage.sifRealReturnLoginView) {
			NewpopViewFromStack();
			NewpopViewFromStack();
			CommMessage.sifRealReturnLoginView = false;
		}
		else if (CommMessage.sifReturnLoginView) {
			NewpopViewFromStack();
			pushViewToStack(new LoginView(mActivity,LoginViewDialog.this));
		} else {
			// In the default case it pops one screen. When the stack becomes empty, it stops the
			// spinner, reports quit and, if no login succeeded, sends the "cancel" statistic.
			synchronized (this) {
				BaseView curView = vStack.isEmpty() ? null : vStack.peek();
				if (curView != null && curView.viewId != null) {
					vStack.clear();
				}
				popViewFromStack();

				if (vStack.size() > 0) {
					updateContent(vStack.peek());
				} else {
					if (rotate_anim_img != null) {
						rotate_anim_img.clearAnimation();
					}
					notifyLoginQuit();
					if(!ObvifenBaseInfo.isObvifenLogin) {
						HttpReq.doStatistics(mContext,"login", "cancel","");
					}

				}
			}
		}

	}

	@Override
	public void setMessBind(boolean isGo) {
		// 设置游戏是否必须绑定
		isBindMust = isGo;

	}

	@Override
	public void finishDialogOrActivity() {
		dismissDialog();
	}

	/**
	 * Acts on the instance stored in CommMessage.loginViewDialog, not necessarily this one. It
	 * does nothing when that reference is null or not showing. It clears the reference and cancels
	 * any init task.
	 */
	private void dismissDialog() {
		if (CommMessage.loginViewDialog != null && CommMessage.loginViewDialog.isShowing()) {
			CommMessage.loginViewDialog.dismiss();
			CommMessage.loginViewDialog = null;
			if(initAsyncTask!=null){
				initAsyncTask.cancel(true);
			}
		}
	}


}
