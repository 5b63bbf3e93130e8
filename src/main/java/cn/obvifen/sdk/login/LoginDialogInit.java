/*
 * Shows the login dialog, keeping it in the static CommMessage slot. A new dialog is built and
 * shown only when that slot is empty or its dialog is not showing, so two never appear at once.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.utils.CommMessage;

public class LoginDialogInit{
	private Activity mActivity;
	DBHelper dbHelper;
	
	public void init(Activity activity,boolean flag,QdLoginCallback icallback) {
		mActivity=activity;
		dbHelper=DBHelper.getInstance(mActivity);
		if(CommMessage.loginViewDialog==null||!CommMessage.loginViewDialog.isShowing()){	
		CommMessage.loginViewDialog=new LoginViewDialog(activity,ResUtil.getStyleId(activity, "obvifen_waiting_dialog"), mActivity,dbHelper,icallback);
		CommMessage.loginViewDialog.show();
			
		}
	}
}
