/*
 * Each subclass gets the page, its order and the confirm button in the constructor. PayActivity
 * then calls activityCreated and selectAmount each time that channel is selected, and the subclass
 * uses activityCreated to take over the confirm button.
 */
package cn.obvifen.sdk.pay.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.PayOrder;

/**
 * 支付页里一个支付渠道的基类：共用支付页（obvifen_pay）的金额栏和确认按钮，
 * 选中该渠道时 PayActivity 调用 activityCreated，由子类把确认按钮接到自己身上。
 */
public abstract class PayDetailView {
	public PayActivity activity;
	public Dialog dialog;          // 下单时的等待框
	public PayOrder cppayment;
	public View detailConfirmBt;   // obvifen_paydetail_confirm
	public final int requestCode;  // 渠道编号，也是支付页上该渠道按钮的 id

	public PayDetailView(PayActivity ac, int requestCode) {
		this.activity = ac;
		this.requestCode = requestCode;
		this.cppayment = ac.cppayment;
		// Looked up by id on the page, so all channels hold the same button view.
		this.detailConfirmBt = ac.findViewById(ResUtil.getId(ac, "obvifen_paydetail_confirm"));
	}

	public abstract void activityCreated();

	/** 在金额栏显示本单的标题和金额 */
	public void selectAmount() {
		TextView money = (TextView) activity.findViewById(ResUtil.getId(activity, "obvifen_pay_chargemoney"));
		// With title 金币 and money 6, this shows 金币：6元.
		money.setText(cppayment.getTitleStr() + "：" + cppayment.getMoney() + "元");
	}

	public void showfailInfo(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
