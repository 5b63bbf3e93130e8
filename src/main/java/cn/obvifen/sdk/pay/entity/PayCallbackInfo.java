package cn.obvifen.sdk.pay.entity;

// 支付结果：statusCode 0 为成功，money 金额，desc 结果说明
public class PayCallbackInfo {
	/**
	 * A new instance reads as success, because statusCode defaults to 0.
	 */
	public int statusCode;
	public int money;
	public String desc;
}
