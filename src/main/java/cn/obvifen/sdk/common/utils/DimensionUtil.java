/*
 * Converts dp to pixels with the display density from the given context's resources.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

import cn.obvifen.sdk.floatwind.FloatWindowView;

public class DimensionUtil {

	// dp 转 px，按屏幕密度换算（同 FloatWindowView.dip2px）
	public static int dip2px(Context ctx, int dp) {
		return FloatWindowView.dip2px(dp, ctx.getResources().getDisplayMetrics().density);
	}
}
