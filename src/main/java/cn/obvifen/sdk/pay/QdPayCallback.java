package cn.obvifen.sdk.pay;

import cn.obvifen.sdk.pay.entity.PayCallbackInfo;

/**
 * 支付结果回调（由游戏实现）：info.statusCode 为 0 表示支付成功，money 为金额（元），desc 为说明。
 */
public interface QdPayCallback {
	/**
	 * money is an int, so amounts arrive as whole yuan.
	 */
	void callback(PayCallbackInfo info);
}
