/*
 * Plain holder that the SDK fills with the login outcome and hands to the game's QdLoginCallback
 * with code 0; the constructor copies all six strings as given and the fields stay public and
 * mutable.
 */
package cn.obvifen.sdk.login;

/**
 * 登录成功时交给游戏的结果。
 */
public class QdLoginResult {
	public String uid;        // 平台用户ID
	public String userName;   // 平台用户名
	public String token;      // 登录令牌
	public String time;       // 服务器时间
	public String bindFlag;   // 绑定标志（一般为"0"）
	public String needBind;   // 是否需要绑定手机

	public QdLoginResult(String uid, String userName, String token, String time, String bindFlag, String needBind) {
		this.uid = uid;
		this.userName = userName;
		this.token = token;
		this.time = time;
		this.bindFlag = bindFlag;
		this.needBind = needBind;
	}
}
