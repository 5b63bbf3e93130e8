/*
 * Puts a small draggable floating view on screen while the service runs and takes it off when the
 * service is destroyed. When the service is created, it picks a window type, builds the layout
 * params, inflates the layout and adds it to the window manager. The touch listener on the inner
 * text view moves the whole window. It does this by editing the shared layout params on each event
 * and passing them back to the window manager. A click on that view shows a toast.
 */
package cn.obvifen.sdk.floatwind;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.JudgeMIUI;
import cn.obvifen.sdk.common.utils.ResUtil;

public class WindowServer extends Service {
	private static final String TAG = "FxService";

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private TextView mFloatView;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.e("webseroncreate", "webseroncreate");

		// The window is built once per service instance; onDestroy is what removes it.
		createFloatView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	private void createFloatView() {
		Log.e("websercreate", "websercreate");
		wmParams = new WindowManager.LayoutParams();

		mWindowManager = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		Log.i(TAG, "mWindowManager--->" + mWindowManager);

		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		// The window type depends on whether this package holds the overlay permission; otherwise
		// MIUI gets the system alert type.
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW,
						packageName));

		if (permission) {
			wmParams.type = LayoutParams.TYPE_PHONE;
		} else {

			if (JudgeMIUI.isMIUI()) {
				wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			} else {
				// Used when the permission is missing and the device is not MIUI.
				wmParams.type = LayoutParams.TYPE_TOAST;
			}

		}

		wmParams.format = PixelFormat.RGBA_8888;

		// The window never takes key input focus.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		// With left and top gravity, x and y are pixel offsets from the top-left corner, so the
		// view starts at 100,100.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		wmParams.x = 100;
		wmParams.y = 100;

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = (LinearLayout) inflater
				.inflate(ResUtil.getLayoutId(WindowServer.this, "obvifen_floatserverwindow"), null);

		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView =  (TextView) mFloatLayout.findViewById(ResUtil.getId(WindowServer.this, "percentTv"));

		// Measuring with unspecified specs makes the measured sizes available before any layout
		// pass, and the touch listener relies on them.
		mFloatLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

		Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
		Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
		// Drag the floating window so that its center follows the finger
		mFloatView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The view's centre is placed under the finger: raw 500,500 with an 80 by 40 view
				// gives x 460 and y 500-20-25=455.
				wmParams.x = (int) event.getRawX()
						- mFloatView.getMeasuredWidth() / 2;
				Log.i(TAG, "RawX" + event.getRawX());
				Log.i(TAG, "X" + event.getX());
				wmParams.y = (int) event.getRawY()
						- mFloatView.getMeasuredHeight() / 2 - 25;
				Log.i(TAG, "RawY" + event.getRawY());
				Log.i(TAG, "Y" + event.getY());

				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});

		mFloatView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(WindowServer.this, "onClick", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}
}
