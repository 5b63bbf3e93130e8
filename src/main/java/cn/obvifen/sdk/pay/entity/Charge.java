/*
 * Holds one card-charge request and serialises it with single-letter keys; getShortName gives the
 * section name.
 */
package cn.obvifen.sdk.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡请求节 "Charge"：a 卡号, b 卡密, c 卡面额, d 卡类型。
 */
public class Charge {

	private String cardNum, cardPwd, cardMoney, cardType;

	public Charge(String cardNum, String cardPwd, String cardMoney, String cardType) {
		this.cardNum = cardNum;
		this.cardPwd = cardPwd;
		this.cardMoney = cardMoney;
		this.cardType = cardType;
	}

	public JSONObject buildJson() {
		try {
			// A null field leaves its key out, because JSONObject.put with a null value removes
			// the mapping; null is returned only if put throws.
			return new JSONObject().put("a", cardNum).put("b", cardPwd).put("c", cardMoney).put("d", cardType);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getShortName() {
		return "Charge";
	}
}
