/*
 * Holds the server id, role id, price, telecom item number and vendor number of a charge, filled
 * through the setters, and turns them into a JSONObject under one-letter keys with buildJson.
 * Optional values are left out of the JSON when unset, while the ids and vendor number are always
 * written.
 */
package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeStyle implements Serializable,JsonParseInterface{

	private String serverId				;//服务器id
	private String roleId				;//角色id
	private double customizedPrice		= 0		;//定价
	private String telecomPayPropsId	= ""	;//telecom商品编号，用于电信/联通/移动支付
	private int    chargeSource			= 0		;//厂商编号，用于电信/联通/移动支付
	
	public static final String _serverId			="a";//服务器id
	public static final String _roleId				="b";//角色id
	public static final String _customizedPrice		="d";//定价
	public static final String _telecomPayPropsId	="e";//telecom商品编号，用于电信/联通/移动支付
	public static final String _chargeSource		="f";//厂商编号，用于电信/联通/移动支付

	public ChargeStyle(){}
	
	
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}



	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}



	/**
	 * @param customizedPrice the customizedPrice to set
	 */
	public void setCustomizedPrice(double customizedPrice) {
		this.customizedPrice = customizedPrice;
	}

	/**
	 * @param telecomPayPropsId the telecomPayPropsId to set
	 */
	public void setTelecomPayPropsId(String telecomPayPropsId) {
		this.telecomPayPropsId = telecomPayPropsId;
	}

	/**
	 * @param chargeSource the chargeSource to set
	 */
	public void setChargeSource(int chargeSource) {
		this.chargeSource = chargeSource;
	}

	@Override
	public JSONObject buildJson() {
		JSONObject json=null;
		try {
			json = new JSONObject();
			json.put(_serverId			,serverId);
			json.put(_roleId			,roleId);
			// A price of 0 or less, including the default 0, leaves the key out, so the JSON then
			// carries no fixed price.
			if(customizedPrice>0)
				json.put(_customizedPrice	,customizedPrice);
			// The item number is sent only when it is non-null and non-empty, so the default "" is
			// omitted.
			if(telecomPayPropsId!=null && !"".equals(telecomPayPropsId))
				json.put(_telecomPayPropsId	,telecomPayPropsId);
			// The vendor number is written unconditionally, so the default 0 goes out when it was
			// never set.
			json.put(_chargeSource		,chargeSource);
		} catch (JSONException e) {
			// On a JSONException the partly built object is dropped and null is returned, so
			// callers must check for null.
			e.printStackTrace();
			json=null;
		}
		return json;
	}

	@Override
	public void parseJson(JSONObject json) {
		
		
	}

	@Override
	public String getShortName() {
		return "ChargeStyle";
	}

	@Override
	public String toString() {
		return "ChargeStyle [serverId=" + serverId + ", roleId=" + roleId
				+ "]";
	}
	
}
