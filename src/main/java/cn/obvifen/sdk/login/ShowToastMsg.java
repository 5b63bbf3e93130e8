/*
 * Shows msg as a short Toast on ctx; it keeps no state, so any instance serves.
 */
package cn.obvifen.sdk.login;

import android.content.Context;
import android.widget.Toast;

/**
 * 登录成功等提示的短时 Toast。
 */
public class ShowToastMsg {
	public void show(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
