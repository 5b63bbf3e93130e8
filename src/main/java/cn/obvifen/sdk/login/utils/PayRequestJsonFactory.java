/*
 * Builds the JSON bodies for payment requests. Each method starts from device base data, device
 * run data and the last session, then adds the payment entities it is given, each under the key
 * its getShortName() returns. The DevBase and DevRun objects sit in static fields. They are filled
 * once, when the holder class creates the single instance from the context stored by getInstance.
 * A JSONException leaves the object partly filled but still returned, never null.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;

import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.DevExt;
import cn.obvifen.sdk.entity.DevRun;
import cn.obvifen.sdk.entity.Session;
import cn.obvifen.sdk.pay.entity.Charge;
import cn.obvifen.sdk.pay.entity.ChargeStyle;
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.TelecomPay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestJsonFactory {

	/**
	 * Written on every getInstance call, but read only by the private constructor during the
	 * holder's one-time construction.
	 */
	private static Context cxt;

	/**
	 * Sets nothing: an instance made here works only once getInstance has loaded the holder and
	 * filled the static fields, otherwise the builders dereference null.
	 */
	public PayRequestJsonFactory() {
	}

	private PayRequestJsonFactory(Context context) {
		cxt = context;
		devBase = new DevBase(cxt);
		devRun = new DevRun();
		new DevExt(cxt);
	}

	/**
	 * The instance is built once, when the holder class loads, from the context stored here by the
	 * first call; later contexts have no effect on it.
	 */
	public static PayRequestJsonFactory getInstance(Context context) {
		cxt = context;

		return PayRequestJsonFactoryHolder.instance;
	}

	private static class PayRequestJsonFactoryHolder {
		private static PayRequestJsonFactory instance = new PayRequestJsonFactory(
				cxt);
	}

	/**
	 * Static, so shared by every instance, including ones made with the public constructor.
	 */
	private static DevBase devBase;
	private static DevRun devRun;

	/**
	 * @Title: getPaylistRequestJSON
	 * @Description: 获取支付方式列表的参数
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getPaylistRequestJSON(ChargeStyle chargeStyle) {

		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());

			// A null style leaves its key out; the body still carries the three base entries.
			if (chargeStyle != null) {
				json.put(chargeStyle.getShortName(), chargeStyle.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @Title: getChargeRequestJSON
	 * @Description: 获取支付的参数
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getChargeRequestJSON(Pay pay) {

		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());

			if (pay != null) {
				json.put(pay.getShortName(), pay.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @Title: getChargeCardRequestJSON
	 * @Description: 获取充值卡支付的参数
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getChargeCardRequestJSON(Pay pay, Charge charge) {

		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());

			// Pay and card data are each optional; with both null the body equals
			// getChargeRequestJSON(null).
			if (pay != null) {
				json.put(pay.getShortName(), pay.buildJson());
			}

			if (charge != null) {
				json.put(charge.getShortName(), charge.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @Title: getYysChargeRequestJSON
	 * @Description: 获取运营商支付参数
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getYysChargeRequestJSON(Pay pay, TelecomPay telecomPay) {

		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());

			if (pay != null) {
				json.put(pay.getShortName(), pay.buildJson());
			}

			// Same shape as the card request, with the TelecomPay entry in place of the Charge
			// entry.
			if (telecomPay != null) {
				json.put(telecomPay.getShortName(), telecomPay.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @Title: getWeixinChargeRequestJSON
	 * @Description: 获取微信支付参数
	 * @param:@return
	 * @return:JSONObject
	 */
	public JSONObject getWeixinChargeRequestJSON(Pay pay) {

		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());

			// Gives the same body as getChargeRequestJSON for the same Pay.
			if (pay != null) {
				json.put(pay.getShortName(), pay.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
