/*
 * Shows a draggable floating ball whose window params MyWindowManager hands over through
 * setParams. A touch makes the ball opaque and drags it. A release near the press point counts as
 * a tap: the ball is removed, its params are saved in MyWindowManager.turnWindowParams, and a
 * full-screen FloatWebView opens. A longer drag starts finalAutoMove, which waits about two
 * seconds before runnableUi picks the nearest edge and AutoEdgeTask slides the ball there, partly
 * off screen and half transparent. The static moveaction flag is shared by these steps, and a new
 * touch cancels a pending slide through it.
 */
package cn.obvifen.sdk.floatwind;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.obvifen.sdk.JudgeMIUI;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class FloatWindowView extends LinearLayout {
	/**
	 * 悬浮窗Width
	 */
	public static int viewWidth;

	/**
	 * 悬浮窗Height
	 */
	public static int viewHeight;

	/**
	 * 记录当前手指位置离屏幕上方的距离
	 */
	private float yInScreen;

	/**
	 * 记录当前屏幕高度
	 */
	private int screenHeight;

	/**
	 * 记录当前屏幕宽度
	 */
	private int screenWidth;

	/**
	 * Raw finger position for the latest event, with Y reduced by the status bar height (0 here).
	 * It is compared with the down position to tell a tap from a drag.
	 */
	private float xInScreen;
	private float yDownInScreen;
	private float xDownInScreen;
	/**
	 * Touch offset inside the view at ACTION_DOWN, kept so the ball's top-left follows the finger
	 * without jumping.
	 */
	private float xInView;

	/**
	 * Built on the constructing thread, so the finalAutoMove worker can post runnableUi back to
	 * that thread's looper.
	 */
	private Handler handler;
	private float yInView;
	private WindowManager.LayoutParams mParams;
	private WindowManager windowManager; 
	private static Context mcontext = null;
	/**
	 * Static so setRedpointOpen and setRedpointClose reach the badge of the most recently built
	 * ball; it is null until the first construction.
	 */
	public static  ImageView mRedpoint;
	FloatWebView mFloatWebView = null;
	/**
	 * 1 means the ball was just built or released after a drag, so it may slide. 2 means it is
	 * being touched or was tapped, and 3 also stops a waiting finalAutoMove thread.
	 */
	public static int moveaction = 0;
	/**
	 * Edge codes passed to AutoEdgeTask; runnableUi never chooses TOP, and TOP moves nothing.
	 */
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	private static final int TOP = 3;
	private static final int BOTTOM = 4;
	/**
	 * Inflates the ball layout into this LinearLayout and reads its size from the inner layout's
	 * params. The statics viewWidth and viewHeight must be set here before MyWindowManager builds
	 * window params from them. The badge starts hidden when FloatWebView.redpointModule is 0.
	 */
	public FloatWindowView(Context context) {
		super(context);
		mcontext = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		handler = new Handler();
		moveaction = 1;
		LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "obvifen_floatwindow"), this);
		View view = findViewById(ResUtil.getId(context, "small_window_layout"));
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		mRedpoint = (ImageView)findViewById(ResUtil.getId(context, "badgeview"));
		if(FloatWebView.redpointModule == 0){
			mRedpoint.setVisibility(View.INVISIBLE);
			Log.e("FloatWindowViewredpoint","FloatWindowViewredpoint");
		}else {
			mRedpoint.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Starts from the framework flag config_showNavigationBar, then lets the qemu.hw.mainkeys
     * property, read by reflection, override it. "1" means no bar and "0" means a bar; any other
     * value or a reflection failure keeps the resource value.
     */
    public boolean hasNavBar (Context context) {
        boolean isNavBar=false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            isNavBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                isNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                isNavBar = true;
            }
        } catch (Exception e) {
        }
        return isNavBar;
    }
	private int getNavigationBarHeight() {
		 Resources resources = mcontext.getResources();
		 int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		 // 获取NavigationBar的高度
		 return resources.getDimensionPixelSize(resourceId);
		}
	/**
	 * 作用：获取两点之间的距离 参数：（x1,y1），（x2,y2） 返回值：两点之间的距离
	 */
	public static double getDistance(double x1, double y1, double x2, double y2) {
		// Euclidean distance: from (0,0) to (3,4) gives 9 + 16 = 25, whose square root is 5.
		double d = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
		return  Math.sqrt(d);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event first restores full opacity, so setParams must have supplied mParams
		// before the first touch.
		mParams.alpha = 1.0f;
		windowManager.updateViewLayout(this, mParams);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Down and current positions start equal, so a tap with no move measures distance 0.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			moveaction = 2;
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动的时候更新小悬浮窗的位置
			updateViewPosition();
			moveaction = 2;
			break;
		case MotionEvent.ACTION_UP:
			// 手指离开屏幕时，按下点与抬起点的距离小于阈值则视为触发了单击事件。
			double distance = FloatWindowView.getDistance(xDownInScreen, yDownInScreen, xInScreen, yInScreen);
			DisplayMetrics metric = getResources().getDisplayMetrics();
			// Tap threshold in pixels. Below density 3 it equals the density itself, e.g. 2.0 px
			// at density 2.0; from 3.0 up it is density times 92, e.g. 276 px at 3.0.
			float tapThreshold = metric.density;
			
			if(tapThreshold>=3.0){
				tapThreshold = metric.density*92;
			}
			
			// A tap marks the red point as read through CommMessage and hides the badge.
			// moveaction 2 keeps any pending slide from running.
			if (distance < tapThreshold) {
				openWebEdit();
				moveaction = 2;
				CommMessage.setOpenRedPoint(false);
				mRedpoint.setVisibility(View.INVISIBLE);
			} else {
				// moveaction 1 lets the new finalAutoMove thread survive its checks.
				moveaction = 1;
				finalAutoMove();
			}
			break;
		default:
			break;
		}

		return true;
	}

	public static int dip2px(float dipValue, float scale) {
		// Rounds positive values to the nearest pixel: 7 dip at scale 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Polls every 100 ms for up to 20 rounds, about two seconds. moveaction 2 or 3, or
	 * FloatWindowService.canopenfloat turning false, ends the wait without moving. An interrupt
	 * only prints a trace. An undisturbed wait posts runnableUi to the handler rather than running
	 * it on this worker.
	 */
	private void finalAutoMove() {
		new Thread() {
			public void run() {
				for (int i = 0; i < 20; i++) {
					try {
						Thread.sleep(100);
						if (moveaction == 2|| !FloatWindowService.canopenfloat) {
							return;
						}
						if (moveaction == 3) {
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				handler.post(runnableUi);
			}
		}.start();
	}

	/**
	 * Reads the current screen size, then compares three gaps: left is x + 75, right is the space
	 * beyond the ball, and bottom wins only if smaller than both. E.g. on a 1080x1920 screen, a
	 * 150x150 ball at (200, 1700) gives left 275, right 730 and bottom 70, so BOTTOM.
	 */
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			DisplayMetrics dm = new DisplayMetrics();
	        windowManager.getDefaultDisplay().getMetrics(dm);
	        screenWidth = dm.widthPixels;
	        screenHeight = dm.heightPixels;
			int leftd = mParams.x + 75;
			int rightd = screenWidth - mParams.x - viewWidth;
			int bottomd = screenHeight - mParams.y - viewHeight;
			int direction = LEFT;
			int minDistance = leftd;
			if (rightd < minDistance) {
				minDistance = rightd;
				direction = RIGHT;
			}
			if (bottomd < minDistance) {
				direction = BOTTOM;
			}
			new AutoEdgeTask().execute(direction);
			// The alpha is applied by the next updateViewLayout, which the task's progress updates
			// perform.
			mParams.alpha = 0.5f;
		}

	};

	/**
	 * Keeps the params object itself, which later steps mutate in place, then starts the first
	 * slide. The slide is skipped when SYSTEM_ALERT_WINDOW is not granted and JudgeMIUI reports
	 * MIUI.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
		boolean permission = false;
		String packname = mcontext.getPackageName();
		if (PackageManager.PERMISSION_GRANTED == mcontext.getPackageManager()
	            .checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packname))
	        permission = true;
		if(!permission){
			if(JudgeMIUI.isMIUI())
				return;
		}
		
		finalAutoMove();
	}

	/**
	 * 更新悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Keeps the down offset: raw X 300 with xInView 20 puts the ball at x 280.
		if (xDownInScreen != xInScreen || yDownInScreen != yInScreen) {
			mParams.x = (int) (xInScreen - xInView);
			mParams.y = (int) (yInScreen - yInView);
			windowManager.updateViewLayout(this, mParams);// 更新悬浮窗位置
		}
	}

	/**
	 * 点击悬浮组件打开登入界面
	 */
	private void openWebEdit() {
		// Does nothing while the web view from an earlier tap is still showing.
		if(mFloatWebView == null || !mFloatWebView.isShowing()){
			if(!NetworkImpl.isNetworkConnected(mcontext)){
				Toast.makeText(getContext(),TipMessSingle.ten_networkerr,Toast.LENGTH_LONG).show();
			}else{
				Map<String, String> params = ObvifenBaseInfo.getInstance().getFloatParams(mcontext);
				String sourceR = getMaptoUrlR(params);
				// Saving the params lets MyWindowManager.createfloatWindow re-add the ball at the
				// same spot.
				MyWindowManager.turnWindowParams = mParams;
				MyWindowManager.removefloatWindow(mcontext.getApplicationContext());
				FloatWindowService.canopenfloat = false;
				FloatWindowService.isshowfloat = true;
				if("1".equals(FloatWebView.configOrientations)){
					Log.e("wutest===","请求url: https://sdk.user.example/floatwin/index_vertical.php");
					mFloatWebView = new FloatWebView(mcontext, "https://sdk.user.example/floatwin/index_vertical.php",sourceR);
				}else{
					mFloatWebView = new FloatWebView(mcontext, "https://sdk.user.example/floatwin/index.php",sourceR);
				}
			
				mFloatWebView.show();
				// Size, gravity and padding are applied after show(): bottom gravity, no decor
				// padding, full width and height.
				Window window = mFloatWebView.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				window.setAttributes(lp);
			}
		}
		

	}
	/**
	 * Joins non-null entries as key=value&key=value, with the values URL-encoded. An empty or
	 * all-null map gives "", and the trailing '&' is trimmed.
	 */
	private String getMaptoUrlR(Map<String, String> params) {
		String finalString = "";
		try {
			StringBuffer buffer = new StringBuffer();
			// A null map throws inside the try and yields "", as does an encoding failure.
			Iterator<?> iter = params.entrySet().iterator(); // 获得map的Iterator
			while (iter.hasNext()) {
				Map.Entry<?, ?> element = (Map.Entry<?, ?>) iter.next();
				if(element.getValue() != null && element.getKey() != null){
					buffer.append(element.getKey().toString());
					buffer.append("=");
					buffer.append(URLEncoder.encode(element.getValue().toString(), "UTF-8"));
					buffer.append("&");
				}else{
					Logger.e("tag","elenment is null");
				}
			}
			if (buffer.length() > 0)
				buffer = buffer.deleteCharAt(buffer.length() - 1);
			if (buffer != null) {
				finalString = buffer.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return finalString;

	}

	/**
	 * 状态栏的高度，目前固定返回0。
	 */
	private int getStatusBarHeight() {
		return 0;
	}
	/**
	 * Steps mParams by 10 pixels every 5 ms in the background. Each publishProgress makes
	 * onProgressUpdate apply the params on the main thread, and after the loop the ball snaps to a
	 * final spot.
	 */
	class AutoEdgeTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... direct) {
			switch (direct[0]) {
			case LEFT:
				
				// With a 150-pixel ball, the loop runs until x is at most 0, then snaps x to -100
				// + 75 = -25.
				while (mParams.x > -(viewWidth / 2)+75) {
					mParams.x -= 10;
					publishProgress();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mParams.x = -(viewHeight * 2 / 3)+75;
				publishProgress();
				break;
				
			case RIGHT:
				// Adds the navigation bar height to the right limit when a bar is reported in
				// landscape, where the bar sits at the right and is left out of the metrics' width.
				// screenWidth keeps the enlarged value until runnableUi reads the metrics again.
				if(hasNavBar(mcontext) && screenWidth > screenHeight){
					 screenWidth = screenWidth + getNavigationBarHeight();
				 }
				// Width 1080 and a 150-pixel ball: steps until x reaches 1005, then snaps to 1080
				// - 50 = 1030.
				while (mParams.x < screenWidth - viewWidth + (viewWidth / 2)) {
					mParams.x += 10;
					publishProgress();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mParams.x = screenWidth - (viewWidth / 3);
				publishProgress();
				break;
			case TOP:
				break;
			case BOTTOM:
				// Height 1920 and a 150-pixel ball: steps until y reaches 1845, then snaps to
				// 1870.
				while (mParams.y < screenHeight - (viewHeight / 2)) {
					mParams.y += 10;
					publishProgress();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mParams.y =screenHeight - (viewHeight / 3);
				publishProgress();
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Layout errors, such as the view being removed mid-slide, are swallowed so the task
			// still finishes.
			if (mParams instanceof WindowManager.LayoutParams) {
				try {
					windowManager.updateViewLayout(FloatWindowView.this, mParams);// 更新悬浮窗位置
				} catch (Exception e) {

				}
			}
		}

	}

	
	public static void setRedpointOpen() {
		// Shows the badge only for a logged-in user and after a ball exists.
		if(CommMessage.isHavedlogin() && mRedpoint!= null){
			 	mRedpoint.setVisibility(View.VISIBLE);
			 	Log.e("setredpointopen","setredpointopen");
			}
	}
	public static void setRedpointClose() {
		if(mRedpoint!= null){
		 	mRedpoint.setVisibility(View.INVISIBLE);
		 	Log.e("setredpointclose","setredpointclose");
		}
	}
}
