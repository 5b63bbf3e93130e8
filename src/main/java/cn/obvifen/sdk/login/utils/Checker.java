/*
 * Each check matches the whole string against one regular expression, and a null input fails
 * instead of throwing. The three account checks return a TipMessSingle message on failure; the two
 * real-name checks return a boolean.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;

import cn.obvifen.sdk.utils.TipMessSingle;

/**
 * 输入检查：返回 IS_OK 表示合法，否则返回不合法的原因。
 * 用户名、密码只含字母数字（输入框已过滤其它字符）。
 */
public class Checker {
	public static final String IS_OK = "ok";

	/** 11位、1开头的手机号 */
	public static String checkPhoneNumber(String phone, Context ctx) {
		return phone != null && phone.matches("1\\d{10}") ? IS_OK : TipMessSingle.five_mobilenil;
	}

	/** 6~20位字母数字 */
	public static String checkPassword(String pwd, Context ctx) {
		return pwd != null && pwd.matches("[a-zA-Z0-9]{6,20}") ? IS_OK : TipMessSingle.four_passnil;
	}

	/** 6~20位字母数字 */
	public static String checkUsername(String name, Context ctx) {
		return name != null && name.matches("[a-zA-Z0-9]{6,20}") ? IS_OK : TipMessSingle.four_usernil;
	}

	/** 真实姓名：2~15个汉字（可含间隔号·） */
	public static boolean checkPUsername(String realName) {
		return realName != null && realName.matches("[\\u4e00-\\u9fa5·]{2,15}");
	}

	/** 身份证号：18位（末位可为X）或15位数字 */
	public static boolean checkPPeopleSign(String idNumber) {
		// 17 digits followed by X, x or a digit pass, as do exactly 15 digits; 16 digits fail.
		return idNumber != null && idNumber.matches("\\d{17}[\\dXx]|\\d{15}");
	}
}
