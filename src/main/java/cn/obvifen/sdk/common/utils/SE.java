package cn.obvifen.sdk.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 本地账号库的字段编码：UTF-8 字节的 Base64（无换行），同一输入总得同一结果，可用于 WHERE 匹配。
 * null 按 "null" 编码（DBHelper 读出后把 "null" 密码当作空）。
 */
public class SE {

	public static String DO_ENCRYPT_BASE64(String s) {
		// String.valueOf turns null into "null", so null and the text "null" encode the same.
		return Base64.encodeToString(String.valueOf(s).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String DO_DECRYPT_BASE64(String s) {
		// Text that is not Base64 throws IllegalArgumentException.
		return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
