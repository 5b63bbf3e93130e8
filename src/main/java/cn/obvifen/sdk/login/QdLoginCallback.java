package cn.obvifen.sdk.login;

/**
 * 登录回调（由游戏实现）。code：0 登录成功（result 为登录结果），-2 用户退出，
 * 11 可以选服（无需绑定或已绑定），12 放弃绑定，13 实名认证结果（msg 为认证状态）。
 */
public interface QdLoginCallback {
	/**
	 * result is described only for code 0, so other codes must be handled without relying on it.
	 */
	void callback(int code, String msg, QdLoginResult result);
}
