/*
 * Shows a blocking spinner dialog and closes it again. showWaitingDialog inflates the layout,
 * starts the spin animation on its image and shows the dialog before returning it, so the caller
 * keeps the handle to pass to cancelDialog later.
 */
package cn.obvifen.sdk.baseview;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * 独立的等待框（转圈），与 LoginViewDialog.showWaitingDialog 用同一套布局、样式和动画。
 */
public class DialogView {

	public static Dialog showWaitingDialog(Activity a) {
		View dialogView = LayoutInflater.from(a).inflate(ResUtil.getLayoutId(a, "obvifen_waiting_dialog"), null);
		dialogView.findViewById(ResUtil.getId(a, "obvifen_waiting_img")).startAnimation(
				AnimationUtils.loadAnimation(a, ResUtil.getAnimId(a, "obvifen_waiting_anim")));
		Dialog dialog = new Dialog(a, ResUtil.getStyleId(a, "obvifen_waiting_dialog"));
		// Touching outside must not close it; only the caller ends the wait.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		dialog.show();
		return dialog;
	}

	/** d 可为 null */
	public static void cancelDialog(Dialog d) {
		if (d != null && d.isShowing()) {
			d.dismiss();
		}
	}
}
