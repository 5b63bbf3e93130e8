/*
 * Runs a one-second polling loop that shows the floating window while this app is in the
 * foreground and removes it when another app is on top. onStartCommand creates the Timer once.
 * RefreshTask checks the foreground state on the timer thread and posts all window work through a
 * Handler to the thread that built the service. onDestroy stops the timer and removes the window.
 * The static fields are shared state: AppContext has to be set for isHome to report this app as
 * foreground, and canopenfloat and isshowfloat gate creation.
 */
package cn.obvifen.sdk.floatwind;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.obvifen.sdk.utils.CommMessage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
	public static boolean canopenfloat=true;
	public static boolean isshowfloat=false;
	public static Context AppContext=null;
	public Timer timer;
	private Handler handler = new Handler();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the existing timer rather than scheduling a second loop.
		if (timer == null) {
			timer = new Timer();
			// The first run happens immediately, then once every 1000 ms.
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 1000);
		}
		Log.e("floatservicestart","floatservicestart");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer = null;
		MyWindowManager.removefloatWindow(AppContext);
		Log.e("floatserviceDestroy","floatserviceDestroy");
	}


	/**
	 * 定时器
	 *
	 */
	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			if (!isHome() && !MyWindowManager.isWindowShowing()) {
				// A window is created only if both flags allow it and CommMessage reports a login.
				if(canopenfloat&&!isshowfloat&& CommMessage.isHavedlogin()){
					// Window calls are posted to the Handler because run() executes on the Timer's
					// own thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							MyWindowManager.createfloatWindow(AppContext);
							Log.e("float service","float1"+isshowfloat);
						}
					});
				}
			}
			else if(isHome() && MyWindowManager.isWindowShowing()){
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatWindowView.moveaction=3;
						MyWindowManager.removefloatWindow(AppContext);

					}
				});

			}


		}

	}

	/**
	 * 前台是否不是本应用
	 */
	private boolean isHome() {
		// The result stays true, meaning this app is not in front, when AppContext is unset or no
		// task is reported.
		boolean result =true;
		String localAppPack;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// With a limit of 1, only the top task is returned, and its top activity decides the
		// result.
		List<ActivityManager.RunningTaskInfo> rti = activityManager
				.getRunningTasks(1);
		if (AppContext!=null&&!rti.isEmpty()) {
			ComponentName topActivity = rti.get(0).topActivity;
			String activitypack = topActivity.getPackageName();
			localAppPack = AppContext.getPackageName();
			if(activitypack != null || localAppPack != null){
				 result = !activitypack.equals(localAppPack);
			}
		}
		return result;
	}


}
