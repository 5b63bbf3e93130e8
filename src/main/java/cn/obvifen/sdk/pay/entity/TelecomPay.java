package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营商支付请求节 "TelecomPay"：a 手机号, b 短信验证码。
 */
public class TelecomPay implements JsonParseInterface {

	private String mobile, vcode;

	public TelecomPay(String mobile, String vcode) {
		this.mobile = mobile;
		this.vcode = vcode;
	}

	@Override
	public JSONObject buildJson() {
		try {
			return new JSONObject().put("a", mobile).put("b", vcode);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void parseJson(JSONObject json) {
		mobile = json.optString("a");
		vcode = json.optString("b");
	}

	@Override
	public String getShortName() {
		return "TelecomPay";
	}
}
