/*
 * Creates, tracks and removes the one FloatWindowView and shares its layout params with it. The
 * view mutates that params object while moving, and saves it in turnWindowParams before removing
 * itself for the web page. The next createfloatWindow builds a new view with those saved params,
 * so the ball returns where it was; otherwise fresh params place it at a default spot.
 * isWindowShowing just reports whether a view reference is held.
 */
package cn.obvifen.sdk.floatwind;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import cn.obvifen.sdk.QdSdkManager;

/**
 * Holds the single floating ball and its params for the process. All methods are static.
 * createfloatWindow needs the game's Activity (the context init receives): the TYPE_APPLICATION
 * ball takes that Activity's window token, which an application Context does not have.
 */
public class MyWindowManager {

	/**
	 * 小悬浮窗View的实例
	 */
	private static FloatWindowView floatWindow;

	/**
	 * 小悬浮窗View的参数
	 */
	public static WindowManager.LayoutParams floatWindowParams;

	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private static WindowManager mWindowManager;

	/**
	 * ActivityManager的实例
	 */
	private static ActivityManager mActivityManager;

	public static WindowManager.LayoutParams turnWindowParams = null;

	/**
	 * 创建一个小悬浮窗。
	 *
	 * @param context
	 *            必须为游戏的Activity（init 传入的上下文），小悬浮窗挂在它的窗口上.
	 */
	public static void createfloatWindow(Context context) {
		Log.e("loginfloat","loginfloat");
		WindowManager windowManager = getWindowManager(context);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// A call while a ball exists adds nothing.
		if (floatWindow == null) {
			floatWindow = new FloatWindowView(context);
			// Saved params are reused only after an earlier creation has built floatWindowParams.
			if (floatWindowParams!= null&&turnWindowParams!=null) {
				floatWindow.setParams(turnWindowParams);
				windowManager.addView(floatWindow, turnWindowParams);
			} else {
			// Width and height come from statics that the FloatWindowView constructor above has
			// just set, so the view must be built first.
			floatWindowParams = new WindowManager.LayoutParams();
			floatWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			floatWindowParams.format = PixelFormat.RGBA_8888;
			floatWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			floatWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			floatWindowParams.width = FloatWindowView.viewWidth;
			floatWindowParams.height = FloatWindowView.viewHeight;
			// Default spot: 40 pixels from the left, at the height from judgeFloatBallHeight.
			floatWindowParams.y = judgeFloatBallHeight(context);
			floatWindowParams.x = 40;
			floatWindow.setParams(floatWindowParams);
			windowManager.addView(floatWindow, floatWindowParams);
			}
		}
	}

	/**
	 * Half the screen height minus 40, so 1920 gives 920. A QdSdkManager.FLOAT_HEIGHT from 1 to
	 * 599 replaces it, while 0, negatives and 600 or more keep the default.
	 */
	private static int judgeFloatBallHeight(Context context){
		int displayheight = 0;
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		displayheight = displayMetrics.heightPixels / 2 - 40;
		if(QdSdkManager.FLOAT_HEIGHT>0&&QdSdkManager.FLOAT_HEIGHT<600){//客户可以传0-600之间的值以保证显示区域
			displayheight = QdSdkManager.FLOAT_HEIGHT;
		}
		return displayheight;
	}
	/**
	 * 将小悬浮窗从屏幕上移除。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void removefloatWindow(Context context) {
		if (floatWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(floatWindow);
			// Clearing the reference makes isWindowShowing false and lets the next
			// createfloatWindow build a new view.
			floatWindow = null;
		}
	}
	/**
	 * 小悬浮窗是否显示在屏幕上。
	 *
	 * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public static boolean isWindowShowing() {
		return floatWindow != null;
	}
	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 *
	 * @param context
	 *            首次调用时为游戏的Activity（由 createfloatWindow 传入）.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// Cached from the first context passed in; later contexts are not used for it.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 *
	 * @param context
	 *            可传入应用程序上下文。
	 * @return ActivityManager的实例。
	 */
	private static ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}
}
