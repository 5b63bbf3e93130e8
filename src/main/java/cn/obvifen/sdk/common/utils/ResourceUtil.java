/*
 * Reads a string resource by id from the context's resources.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

public class ResourceUtil {

	// 按资源 id 取字符串
	public static String getStringFromRes(Context ctx, int resId) {
		return ctx.getResources().getString(resId);
	}
}
