package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;
import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.SdkBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;

public class CustomerServicesView extends BaseView {

	IActivityManager mActivityManager;
	private TextView hotlineTv;
	private TextView qqTv;
	Context mContext;
	LinearLayout CopyRight;

	public CustomerServicesView(Activity cActivity,
			IActivityManager activityMgr) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(
				cActivity.getBaseContext(), "obvifen_customer_services_view"));
		mContext = cActivity.getBaseContext();
		mActivityManager = activityMgr;
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		// The title is set before super so it is already visible when the view attaches. The
		// detach path hides it again with setTitleDesc(View.GONE, "").
		if (mActivityManager instanceof LoginViewDialog) {
			mActivityManager.showTitleBar(true);
			mActivityManager
					.setTitleDesc(View.VISIBLE,
							ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext,"obvifen_login_contactus_tv1")));
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mActivityManager instanceof LoginViewDialog) {
			mActivityManager.showTitleBar(false);
			mActivityManager.setTitleDesc(View.GONE, "");
		}
		super.onDetachedFromWindow();
	}

	private void initView() {
		hotlineTv = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_s_hotline_tv"));
		qqTv = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_s_qq_tv"));
		// Both fields start empty, so a number that is not configured leaves its row blank instead
		// of showing the template text.
		hotlineTv.setText("");
		qqTv.setText("");
		String servQQ = SdkBaseInfo.getServQQ(mContext);
		String servTel = SdkBaseInfo.getServTel(mContext);
		// Every "x" in the template string is replaced by the configured value; for example, a
		// template "Hotline: x" with 12345 gives "Hotline: 12345".
		if (servTel != null && !"".equals(servTel))
			hotlineTv.setText(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext,"obvifen_hotline"))
					.replace("x", servTel));
		if (servQQ != null && !"".equals(servQQ))
			qqTv.setText(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext,"obvifen_qq"))
					.replace("x", servQQ));

		CopyRight = (LinearLayout) findViewById(ResUtil.getId(mContext,"obvifen_s_4"));
		if (DevBase.DevEnv.LOGO == 0) {
			CopyRight.setVisibility(View.GONE);
		} else {
			CopyRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
	}

}
