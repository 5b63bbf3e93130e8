/*
 * Gives each encrypted JSON endpoint its path and builds the full URL from HttpReq.iphost at call
 * time, so a changed host applies to later calls. For example USER_LOGIN.getUrl() is iphost +
 * "json/user_login".
 */
package cn.obvifen.sdk.config;

import cn.obvifen.sdk.login.utils.HttpReq;

/**
 * 加密 JSON 通道的地址：登录类在 iphost + "json/"，支付类在 iphost + "pay/"。
 */
public class RequestURL {

	public enum RID {
		VALID_USER("valid_user"),
		USER_LOGIN("user_login"),
		GET_GENERATED_ACCOUNT("generated_account"),
		ONE_KEY_GAME("one_key_game"),
		GET_ACCOUNT_VERIFY_CODE("account_verify_code"),
		GET_PAYLIST("payment_list"),
		GET_CHARGE("charge");

		private final String path;

		RID(String path) {
			this.path = path;
		}

		public String getUrl() {
			return HttpReq.iphost + "json/" + path;
		}

		public String getPayUrl() {
			return HttpReq.iphost + "pay/" + path;
		}
	}
}
