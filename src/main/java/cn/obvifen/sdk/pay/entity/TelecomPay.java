/*
 * Holds a mobile number and an SMS code and serialises them under keys a and b; a null value drops
 * its key.
 */
package cn.obvifen.sdk.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营商支付请求节 "TelecomPay"：a 手机号, b 短信验证码。
 */
public class TelecomPay {

	private String mobile, vcode;

	public TelecomPay(String mobile, String vcode) {
		this.mobile = mobile;
		this.vcode = vcode;
	}

	public JSONObject buildJson() {
		try {
			return new JSONObject().put("a", mobile).put("b", vcode);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getShortName() {
		return "TelecomPay";
	}
}
