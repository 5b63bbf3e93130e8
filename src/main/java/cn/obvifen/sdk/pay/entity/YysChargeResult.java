/*
 * parseJson leaves resultCode at -1 when the key is missing or not a number, and sets orderId to
 * an empty string when it is missing.
 */
package cn.obvifen.sdk.pay.entity;

import org.json.JSONObject;

/**
 * 运营商支付回复：resultCode（0 成功）与 orderId。
 */
public class YysChargeResult {

	public int resultCode;
	public String orderId;

	public void parseJson(JSONObject json) {
		resultCode = json.optInt("resultCode", -1);
		orderId = json.optString("orderId");
	}
}
