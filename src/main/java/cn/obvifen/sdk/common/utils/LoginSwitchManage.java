/*
 * Holds one shared set of login switch flags and turns them into result_* values for other code to
 * read. calculForSign stores its inputs and derives the results; it sets several results only in
 * some branches, so call clearSwitch first to keep values from a previous call from carrying over.
 */
package cn.obvifen.sdk.common.utils;

import android.util.Log;

public class LoginSwitchManage {
	public int need_bind_flag = 0;
	public int already_bind_flag = 0;
	public String cm_flag = "0";
	public int authenticate_flag = 0;
	public int change_real_flag = 0;
	public int bind_equal_real_flag = 0;
	
	
	/** 返回值 */
	public int result_need_bind = 0;
	public boolean result_already_bind = false;
	public boolean result_change_to_bind = true;
	public int result_ccbind_cancle_sing = 0;
	public int result_authenticate = 0;
	
	public boolean result_must_ccreal = false;
	public boolean result_bind_equal_real = false;
	public boolean result_change_to_real=true;
	
	
	
	private LoginSwitchManage() {

	}

	/**
	 * Always returns the same instance, so the flags are shared across the process.
	 */
	public static LoginSwitchManage getInstance() {
		return LoginSwitchManageHolder.instance;
	}

	private static class LoginSwitchManageHolder {
		private static LoginSwitchManage instance = new LoginSwitchManage();
	}

      /**
       * @param need_bind  绑定选项开关
       * @param already_bind  是否已经绑定的标示
       */
	public void calculForSign(int need_bind, int already_bind, String cm,
			int authenticate, int change_real, int bind_equal_real) {
		this.already_bind_flag = already_bind;
		this.need_bind_flag = need_bind;
		this.cm_flag = cm;
		this.authenticate_flag = authenticate;
		this.change_real_flag = change_real;
		this.bind_equal_real_flag = bind_equal_real;
		/**
		 * 这里负责将返回变量进行转化
		 */
		this.result_need_bind =need_bind;
		this.result_authenticate=authenticate;
		this.result_already_bind = already_bind == 1;
		// Being already bound (already_bind 1) clears result_need_bind, but the authenticate rules
		// below still read the raw need_bind.
		if (already_bind == 1) {
			/**
			 * 已经绑定时不再需要绑定
			 */
			this.result_need_bind = 0;
			this.result_change_to_bind = false;
		}
		// authenticate 1 with change_real 1 gives 1 and forces must_ccreal; authenticate 1 or 2
		// with change_real 0 gives 2; otherwise the earlier value stays.
		if (authenticate== 1 && change_real == 1) {
			this.result_ccbind_cancle_sing=1;
			this.result_must_ccreal=true;
		} else if ((authenticate == 1||authenticate==2) && change_real == 0) {
			this.result_ccbind_cancle_sing = 2;
		}

		// Starting from authenticate: cm "1" or "2" forces 0; else need_bind 1 or 2 with
		// change_real 1, or need_bind 0 with non-zero authenticate and change_real 1, gives 3.
		// E.g. cm "0", need_bind 1, authenticate 2, change_real 1 gives 3.
		if (cm.equals("1") || cm.equals("2")) {
			result_authenticate = 0;
		} else if ((need_bind == 1||need_bind==2) && change_real == 1) {
			result_authenticate = 3;
		} else if (need_bind == 0 && authenticate != 0 && change_real == 1) {
			result_authenticate = 3;
		}
		if(bind_equal_real==1) {
			this.result_bind_equal_real=true;
		}
		
		// Only a final result_authenticate of 2 keeps this true, e.g. cm "0", authenticate 2,
		// change_real 0.
		if(result_authenticate!=2) {
			result_change_to_real=false;
		}
		
		
		Log.e("result_authenticate", "result_authenticate:"+result_authenticate);
		Log.e("result_need_bind", "result_need_bind:"+result_need_bind);
		Log.e("result_ccbind_cancle_sing", "result_ccbind_cancle_sing:"+result_ccbind_cancle_sing);
		Log.e("result_already_bind", "result_already_bind:"+result_already_bind);
		
	}
	
	/**
	 * Restores every input flag and result to its field default.
	 */
	public void clearSwitch() {
		need_bind_flag = 0;
		already_bind_flag = 0;
		cm_flag = "0";
		authenticate_flag = 0;
		change_real_flag = 0;
		bind_equal_real_flag = 0;
		result_need_bind = 0;
		result_already_bind = false;
		result_change_to_bind = true;
		result_ccbind_cancle_sing = 0;
		result_authenticate = 0;
		result_must_ccreal = false;
		result_bind_equal_real = false;
		result_change_to_real=true;
	}


}
