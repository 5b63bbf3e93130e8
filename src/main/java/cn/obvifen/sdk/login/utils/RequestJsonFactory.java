/*
 * Builds the JSON bodies for account requests. Each method puts the DevBase and DevRun entries
 * under their short names, then adds what that request needs: the last session, the DevExt entry
 * or the login fields. The device objects are instance fields of the one object the holder builds.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;

import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.DevExt;
import cn.obvifen.sdk.entity.DevRun;
import cn.obvifen.sdk.entity.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJsonFactory {

	/**
	 * Same holder-based singleton as in the pay factory: getInstance stores its argument here
	 * before the holder first builds the instance.
	 */
	private static Context cxt;

	/**
	 * Field initialisers, including devBase = null below, run before this body, so the values
	 * assigned here are the ones that stay.
	 */
	private RequestJsonFactory(Context context) {
		cxt = context;
		this.devBase = new DevBase(cxt);
		this.devRun = new DevRun();
		this.devExt = new DevExt(cxt);
	}

	public static RequestJsonFactory getInstance(Context c) {
		cxt = c;

		return RequestJsonFactoryHolder.instance;
	}

	private static class RequestJsonFactoryHolder {
		private static RequestJsonFactory instance = new RequestJsonFactory(
				cxt);
	}

	private DevBase devBase = null;
	private DevRun devRun;
	private DevExt devExt;

	
	/**
	 * @Title: getGeneratedAccountRequestJSON
	 * @Description:生成账号的参数
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getGeneratedAccountRequestJSON() {

		JSONObject json = null;
		try {
			json = new JSONObject();

			// The generated-account body carries only the two device entries and no session.
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @Title: getLoginRequestJSON
	 * @Description: 获取登录的基础参数
	 * @param:@param username 账号名称
	 * @param:@param password 账号密码
	 * @param:@param loginType 登录类型
	 * @param:@param vcode 验证码
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getLoginRequestJSON(String username, String password,
			int loginType, String vcode) {
		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());

			JSONObject acctJson = new JSONObject();
			// In these single-letter keys, a holds the name, b the password, c the login type and
			// d the code. Req.withoutPassword removes b under UserLogin before logging, so
			// renaming either key stops that removal.
			acctJson.put("a", username);
			acctJson.put("b", password);
			acctJson.put("c", loginType);
			// A blank code is left out: vcode "  " trims to empty, so the object keeps only a, b
			// and c.
			if (vcode != null && !vcode.trim().equals("")) {
				acctJson.put("d", vcode);
			}

			json.put("UserLogin", acctJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject getOneKeyGameRequestJSON() {
		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			// The one-key body is the only one in this class that includes the DevExt entry.
			json.put(devExt.getShortName(), devExt.buildJson());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @Title: getValidUserRequestJSON
	 * @Description: 验证用户参数
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getValidUserRequestJSON() {

		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			// The session is read at each call, not kept in the factory.
			json.put("Session", Session.getLastSessionAsJson());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @Title: getAccountVerifyJSON
	 * @Description: 获取验证码请求参数
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getAccountVerifyJSON() {
		// Created outside the try, but the result matches the other builders: never null, and
		// possibly partly filled.
		JSONObject json = new JSONObject();
		try {
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
