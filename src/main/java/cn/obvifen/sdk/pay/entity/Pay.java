package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付请求节 "Pay"：a 金额, b 道具ID, c 商品描述, d 透传参数。
 */
public class Pay implements JsonParseInterface {

	private int money;
	private String propsId, itemDesc, ext;

	public Pay(int money, String propsId, String itemDesc, String ext) {
		this.money = money;
		this.propsId = propsId;
		this.itemDesc = itemDesc;
		this.ext = ext;
	}

	@Override
	public JSONObject buildJson() {
		try {
			return new JSONObject().put("a", money).put("b", propsId).put("c", itemDesc).put("d", ext);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void parseJson(JSONObject json) {
		money = json.optInt("a");
		propsId = json.optString("b");
		itemDesc = json.optString("c");
		ext = json.optString("d");
	}

	@Override
	public String getShortName() {
		return "Pay";
	}
}
