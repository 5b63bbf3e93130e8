/*
 * Looks up the SDK's resource ids by name, one method per resource type, each passing straight
 * through to com.telrirex.ResUtil. Callers such as DialogView and FloatWebView find their layouts,
 * views, styles and animations through it.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

/**
 * SDK 资源按名字查找 id，委托给 com.telrirex.ResUtil（同一套 getIdentifier 查找）。
 */
public class ResUtil {

	public static int getId(Context ctx, String name) {
		return com.telrirex.ResUtil.getId(ctx, name);
	}

	public static int getLayoutId(Context ctx, String name) {
		return com.telrirex.ResUtil.getLayout(ctx, name);
	}

	public static int getDrawableId(Context ctx, String name) {
		return com.telrirex.ResUtil.getDrawable(ctx, name);
	}

	public static int getStringId(Context ctx, String name) {
		return com.telrirex.ResUtil.getString(ctx, name);
	}

	public static int getStyleId(Context ctx, String name) {
		return com.telrirex.ResUtil.getStyle(ctx, name);
	}

	public static int getAnimId(Context ctx, String name) {
		return com.telrirex.ResUtil.getAnim(ctx, name);
	}
}
