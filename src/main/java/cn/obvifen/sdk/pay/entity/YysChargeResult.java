package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营商支付回复：resultCode（0 成功）与 orderId。
 */
public class YysChargeResult implements JsonParseInterface {

	public int resultCode;
	public String orderId;

	@Override
	public JSONObject buildJson() {
		try {
			return new JSONObject().put("resultCode", resultCode).put("orderId", orderId);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void parseJson(JSONObject json) {
		resultCode = json.optInt("resultCode", -1);
		orderId = json.optString("orderId");
	}

	@Override
	public String getShortName() {
		return "YysChargeResult";
	}
}
