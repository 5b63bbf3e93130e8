/*
 * Converts between DBHelper's SDK_ACCOUNT rows and the simpler Local_Account used by the login
 * screens. Reads come back oldest first, updateLocalAccounts writes one account back by user name,
 * and getLatestLoginAccountFromOldSdk takes the newest valid one.
 */
package cn.obvifen.sdk.login.utils;

import cn.obvifen.sdk.QdSdkManager;

import java.util.ArrayList;

/**
 * 本地保存的账号。账号存于 DBHelper 的 native 表（SDK_ACCOUNT），这里按登录时间从旧到新给出，
 * 列表最后一个为最近登录的账号。
 */
public class AccountHelper {
	public static final int ACCOUNT_VALID = 1; // 与 native 表 is_valid=1 一致

	public static class Local_Account {
		public String username;
		public String password;
		public int isValid;
		public long last_login_time; // 0 表示不改登录时间

		public Local_Account() {
		}

		public Local_Account(String username, String password, int isValid) {
			this(username, password, isValid, 0);
		}

		public Local_Account(String username, String password, int isValid, long lastLoginTime) {
			this.username = username;
			this.password = password;
			this.isValid = isValid;
			this.last_login_time = lastLoginTime;
		}
	}

	private static DBHelper db() {
		// Looked up on every call from QdSdkManager.mcontext, so that context has to be set before
		// any method here runs.
		return DBHelper.getInstance(QdSdkManager.mcontext);
	}

	/**
	 * With rows [C, B, A] newest first, inserting each at index 0 gives [A, B, C]; onlyValid picks
	 * the valid-only query.
	 */
	public static ArrayList<Local_Account> getLocalAccountsAsArrayList(boolean onlyValid) {
		ArrayList<DBHelper.SDK_ACCOUNT> rows = onlyValid ? db().getAllValidAccounts() : db().getAllAccounts();
		ArrayList<Local_Account> list = new ArrayList<Local_Account>();
		for (DBHelper.SDK_ACCOUNT r : rows) { // 表按时间倒序，逐个插到最前
			list.add(0, new Local_Account(r.user_name, r.user_password, r.is_valid, r.last_login_time));
		}
		return list;
	}

	/**
	 * 按用户名写入或更新账号；已有的 user_id 保留，last_login_time 为 0 时保留原登录时间（新账号取当前时间）。
	 */
	public static void updateLocalAccounts(Local_Account a) {
		DBHelper db = db();
		DBHelper.SDK_ACCOUNT acct = db.getAccountByName(a.username);
		if (acct == null) {
			return;
		}
		acct.user_name = a.username;
		// A null password is stored as an empty string.
		acct.user_password = a.password == null ? "" : a.password;
		acct.is_valid = a.isValid;
		if (a.last_login_time != 0) {
			acct.last_login_time = a.last_login_time;
		}
		// Presence decides whether the same row object is updated or inserted.
		if (db.isAccountPresent(acct)) {
			db.updateAccount(acct);
		} else {
			db.insertNewAccount(acct);
		}
	}

	/**
	 * 旧版SDK的账号与本版同存于 native 表：取最近登录的有效账号；没有时返回空账号（用户名为 null）。
	 */
	public static Local_Account getLatestLoginAccountFromOldSdk() {
		ArrayList<Local_Account> list = getLocalAccountsAsArrayList(true);
		// An empty list yields a blank account whose username is null and isValid is 0.
		return list.isEmpty() ? new Local_Account() : list.get(list.size() - 1);
	}
}
