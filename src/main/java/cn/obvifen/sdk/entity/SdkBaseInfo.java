/*
 * Reads support contact values from the application's manifest meta-data, with all three getters
 * going through getMeta.
 */
package cn.obvifen.sdk.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 客服电话、QQ、邮箱，取自 AndroidManifest 的 meta-data SERVICES_PHONE / SERVICES_QQ / SERVICES_EMAIL；未配置时为 ""。
 */
public class SdkBaseInfo {

	public static String getServTel(Context ctx) {
		return getMeta(ctx, "SERVICES_PHONE");
	}

	public static String getServQQ(Context ctx) {
		return getMeta(ctx, "SERVICES_QQ");
	}

	public static String getServEmail(Context ctx) {
		return getMeta(ctx, "SERVICES_EMAIL");
	}

	private static String getMeta(Context ctx, String key) {
		try {
			Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.get(key) != null) {
				// toString lets non-string meta-data come back as text too, e.g. a number stored
				// as an integer value.
				return meta.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
