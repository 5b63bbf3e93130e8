package cn.obvifen.sdk.entity;

import org.json.JSONObject;

/**
 * 加密 JSON 通道里的一节：以 getShortName() 为键、buildJson() 为值放入请求；parseJson 读回同样的键。
 */
public interface JsonParseInterface {

	JSONObject buildJson();

	void parseJson(JSONObject json);

	/**
	 * Must match the section key the reply uses, for example "Session".
	 */
	String getShortName();
}
