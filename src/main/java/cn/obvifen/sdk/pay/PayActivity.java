/*
 * Two-step handoff: start stores the order and callback in static fields and launches the
 * Activity, and onCreate copies the order into cppayment before building the channel views, whose
 * constructors read it. Each enabled channel adds a button whose id is its channel number, and
 * clicking that button selects the channel. Results come back either through onActivityResult,
 * which forwards them to the union-pay or WeChat view, or from a channel calling callback, which
 * passes them to the game and closes the page.
 */
package cn.obvifen.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.tenpay.TenpayServiceView;
import cn.obvifen.sdk.pay.uppay.UppayView;
import cn.obvifen.sdk.pay.view.PayDetailView;
import cn.obvifen.sdk.pay.weixin.WeixinPayView;
import cn.obvifen.sdk.utils.CommMessage;

import java.util.ArrayList;

/**
 * 支付页：显示订单金额，列出后台开关（CommMessage.weixinpay / yinlianpan / caifutongpay，0 为关闭）
 * 打开的支付渠道，选中的渠道接管确认按钮；支付结果经 callback 交给游戏的 QdPayCallback。
 */
public class PayActivity extends Activity implements View.OnClickListener {
	public static final int WEIXIN = 1;
	public static final int UPPAY = 2;
	public static final int TENPAY = 3;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this page, so destroying
	 * an older page does not wipe a newer one.
	 */
	public static PayActivity instance = null;
	private static PayOrder order = null;
	private static QdPayCallback payCallback = null;

	public PayOrder cppayment;
	private final ArrayList<PayDetailView> channels = new ArrayList<PayDetailView>();
	private UppayView uppayView;
	private WeixinPayView weixinPayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (QdSdkManager.sScreenOritation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(this, "obvifen_pay"));
		instance = this;
		// Must run before the channels are built, since PayDetailView copies cppayment in its
		// constructor.
		cppayment = order;
		if (CommMessage.weixinpay != 0) {
			addChannel(weixinPayView = new WeixinPayView(this, WEIXIN), "微信支付");
		}
		if (CommMessage.yinlianpan != 0) {
			addChannel(uppayView = new UppayView(this, UPPAY), "银联支付");
		}
		if (CommMessage.caifutongpay != 0) {
			addChannel(new TenpayServiceView(this, TENPAY), "财付通支付");
		}
		// Channels are added in a fixed order, so the first enabled one wins. With WeChat off and
		// union pay on, UPPAY (button id 2) starts selected; with all three off, nothing is
		// selected.
		if (!channels.isEmpty()) {
			select(channels.get(0));
		}
	}

	private void addChannel(PayDetailView view, String name) {
		Button bt = new Button(this);
		bt.setId(view.requestCode);
		bt.setText(name);
		bt.setOnClickListener(this);
		((LinearLayout) findViewById(ResUtil.getId(this, "obvifen_pay_channels"))).addView(bt);
		channels.add(view);
	}

	/** 选中一个渠道：按钮标为选中，确认按钮交给该渠道 */
	private void select(PayDetailView view) {
		for (PayDetailView v : channels) {
			// Button ids equal the channel numbers, so findViewById finds each channel's button.
			findViewById(v.requestCode).setSelected(v == view);
		}
		view.activityCreated();
		view.selectAmount();
	}

	@Override
	public void onClick(View v) {
		for (PayDetailView view : channels) {
			if (view.requestCode == v.getId()) {
				select(view);
			}
		}
	}

	/** 银联控件的结果在 extra "pay_result"，威富通（微信）的在 "resultCode"：success / fail / cancel */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// pay_result is checked first, and each branch also needs its view, so a result for a
		// channel that was switched off is dropped.
		if (data.hasExtra("pay_result") && uppayView != null) {
			uppayView.payResult(data.getStringExtra("pay_result"));
		} else if (data.hasExtra("resultCode") && weixinPayView != null) {
			weixinPayView.payResult(data.getStringExtra("resultCode"));
		}
	}

	/** 把支付结果交给游戏并关闭支付页 */
	public void callback(PayCallbackInfo info) {
		if (payCallback != null) {
			payCallback.callback(info);
		}
		// Finishes even when no callback was registered.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 打开支付页；propsId、gamename 不参与下单（下单参数见 ObvifenBaseInfo.buildCommonPayParams）。
	 */
	public static void start(Context ctx, String propsId, String gamename, int money, String title, String item_desc, String ext, QdPayCallback cb) {
		order = new PayOrder(money, title, item_desc, ext);
		payCallback = cb;
		Intent intent = new Intent(ctx, PayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
