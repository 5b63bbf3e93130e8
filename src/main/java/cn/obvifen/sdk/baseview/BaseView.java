/*
 * Base layout for SDK screens: a LinearLayout whose constructors inflate or accept a main view and
 * add it as a child. The main view is kept in mainView for subclasses, which also handle clicks as
 * View.OnClickListener.
 */
package cn.obvifen.sdk.baseview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.obvifen.sdk.common.utils.DimensionUtil;
import cn.obvifen.sdk.common.utils.Logger;

public abstract class BaseView extends LinearLayout implements View.OnClickListener {
	public View mainView;
	LayoutInflater inflater;
	public String viewId = null;

	
	public void setMainViewAsWebView(WebView view){
		setOrientation(LinearLayout.VERTICAL);
		mainView = view;
		addView(mainView);
	}
	
	/**
	 * Adds a full-width progress bar 2 dp tall above the web view, and the web view becomes
	 * mainView.
	 */
	public void setMainViewAsWebView(ProgressBar pbar, WebView view){
		setOrientation(LinearLayout.VERTICAL);
		addView(pbar, 
				new LayoutParams(
					LayoutParams.MATCH_PARENT, 
					DimensionUtil.dip2px(getContext(), 2)));
		mainView = view;
		addView(mainView);
	}

	public BaseView(Context context, int LayoutId) {
		super(context);
		
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(LayoutId, null);
		mainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	
		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Gives the main view a fixed size and centers it horizontally, then pads the top to center it
	 * on screen. A view_page of 0 bases the padding on the measured height, 1 on height_in_px, and
	 * any other value adds no padding.
	 */
	public BaseView(Context context, int LayoutId, int width_in_px, int height_in_px, int view_page) {
		super(context);
		
		setOrientation(LinearLayout.HORIZONTAL);   
		setGravity(Gravity.CENTER);

		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(LayoutId, null);
		mainView.setLayoutParams(new LayoutParams(width_in_px, height_in_px));

		// Measuring with UNSPECIFIED specs gives the inflated layout's natural size, whatever
		// width_in_px and height_in_px say.
		int w = View.MeasureSpec.makeMeasureSpec(0,    
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,   
				View.MeasureSpec.UNSPECIFIED);
		mainView.measure(w, h);    
		int vheight = mainView.getMeasuredHeight();
		int width = mainView.getMeasuredWidth();
		WindowManager wm = (WindowManager) getContext()  
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int scrHeight = dm.heightPixels;
		
		Logger.e("real view data", width_in_px+ "   .....   " + height_in_px);
		Logger.e("measure data", width+ "   :   " + vheight);

		// Padding is added only when the measured view is shorter than the screen. For example, a
		// 1920 px screen and a 600 px view give a top padding of (1920 - 600) / 2 = 660 px.
		if(scrHeight > vheight) {
			if(view_page == 0){
				setPadding(0, (scrHeight - vheight)/2, 0, 0);
			} else if(view_page == 1) {
				setPadding(0, (scrHeight - height_in_px)/2, 0, 0);
			}
		}
		Logger.print_red("loginView - width="+width + ",height=" + vheight);
		
		addView(mainView);
	}

	/**
	 * Wraps a view the caller has already built, stretching it to fill this layout.
	 */
	public BaseView(Context context, View v) {
		super(context);
		
		mainView = v;
		mainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Stacks the header at its natural height above the list, which fills the rest and becomes
	 * mainView.
	 */
	public BaseView(Context context, View header, View listview) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mainView = listview;
		mainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public BaseView(Context context) {
		super(context);
	}

	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void stopSyncTask(boolean bEnter) {

	}


}
