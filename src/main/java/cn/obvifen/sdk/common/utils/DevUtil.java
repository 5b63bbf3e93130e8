/*
 * Stores and loads the customer service contact in private preferences. The presence of the phone
 * key marks a saved record, so loading returns null until saveContactsInfo has run once; apply
 * commits the write in the background.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obvifen.sdk.entity.ContactsInfo;

/**
 * 客服联系方式保存在 SharedPreferences "obvifen_contacts"。
 */
public class DevUtil {

	private static final String PREFS = "obvifen_contacts";

	// 从未保存过时返回 null
	public static ContactsInfo getContactsInfo(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("phone")) {
			return null;
		}
		return new ContactsInfo(sp.getString("phone", ""), sp.getString("qq", ""), sp.getString("email", ""));
	}

	public static void saveContactsInfo(Context ctx, ContactsInfo info) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("phone", info.phone)
				.putString("qq", info.qq)
				.putString("email", info.email)
				.apply();
	}
}
