/*
 * Asks the user to confirm deleting a saved account name, on behalf of one of three login screens
 * chosen by which (0, 1 or 3). The name shown and the delete call both read static fields of that
 * screen. The cancel and confirm buttons both close the dialog through cancel(), so the cancel
 * listener sets LoginView.auto_cancel in both cases.
 */
package cn.obvifen.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.view.FindPassMain;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.RealMainCompleteView;

public class DeleteUserDialog extends Dialog {
	public ImageView senconTx;
	public Button cancelBt,confirmBt;
	private TextView username;
	private Context mcontext;
	public View mainView;
	public DeleteUserDialog(final Context context, final int which) {
		// The style, layout, drawable and view ids are all looked up by resource name at runtime
		// through ResUtil.
		super(context,ResUtil.getStyleId(context, "obvifen_download_dialog"));
		mcontext=context;
		LayoutInflater mInflater=LayoutInflater.from(context);
		mainView=mInflater.inflate(ResUtil.getLayoutId(context, "obvifen_delete_sure"),null);	
		mainView.setBackgroundResource(ResUtil.getDrawableId(context, "obvifen_pay_dailog_shape"));
		setContentView(mainView);
		// The lookup must come after setContentView, because findViewById searches the dialog's
		// content.
		username=(TextView)findViewById(ResUtil.getId(mcontext, "obvifen_delete_user"));
		
		
		// Any value of which other than 0, 1 or 3 leaves the text as inflated.
		switch(which)
		{
		case 0:
			username.setText(LoginView.staticdeleteusername);
			break;
		case 1:
			username.setText(FindPassMain.staticdeleteusername);
			break;
		case 3:
			username.setText(RealMainCompleteView.staticdeleteusername);
			break;
		}
		
		cancelBt=(Button)findViewById(ResUtil.getId(context, "obvifen_delete_cancel_btn"));
		cancelBt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		confirmBt=(Button)findViewById(ResUtil.getId(context, "obvifen_delete_confirm_btn"));
		confirmBt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(which)
				{
				case 0:
					LoginView.deleteUser(LoginView.Viewtext);
					break;
				case 1:
					FindPassMain.deleteUser(FindPassMain.Viewtext);
					break;
				case 3:
					RealMainCompleteView.deleteUser(RealMainCompleteView.Viewtext);
					break;
				}
				// Calling cancel() rather than dismiss() makes the cancel listener run after a
				// confirmed delete as well.
				cancel();
			}
		});
		
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				LoginView.auto_cancel = true;
				
			}
		});
	}
}
