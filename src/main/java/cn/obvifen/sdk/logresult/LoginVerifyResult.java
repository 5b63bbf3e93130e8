/*
 * Field names mirror the keys of the reply shown below, with one nested class for the nested
 * object.
 */
package cn.obvifen.sdk.logresult;

import cn.obvifen.sdk.entity.Result;

/**
 * 验证码回复：{"resultCode":0,"accVerifyRespResult":{"vcode":"<Base64 图片>"}}。
 */
public class LoginVerifyResult extends Result {

	public AccVerifyRespResult accVerifyRespResult;

	public static class AccVerifyRespResult {
		public String vcode;
	}
}
