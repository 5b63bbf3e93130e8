/*
 * Holds the amount, item id, description and pass-through data of a pay request and serialises
 * them with single-letter keys.
 */
package cn.obvifen.sdk.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付请求节 "Pay"：a 金额, b 道具ID, c 商品描述, d 透传参数。
 */
public class Pay {

	private int money;
	private String propsId, itemDesc, ext;

	public Pay(int money, String propsId, String itemDesc, String ext) {
		this.money = money;
		this.propsId = propsId;
		this.itemDesc = itemDesc;
		this.ext = ext;
	}

	public JSONObject buildJson() {
		try {
			// money goes in as a number; each of the three strings goes in as a string, or its key
			// is left out when it is null.
			return new JSONObject().put("a", money).put("b", propsId).put("c", itemDesc).put("d", ext);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getShortName() {
		return "Pay";
	}
}
