/*
 * Holds the Chinese tip texts shown to users as public static strings. Each is named by a number
 * word prefix, from one to ten, and a suffix naming the case, such as nil for an empty or invalid
 * field, success for a completed step, or cancle for a declined prompt.
 */
package cn.obvifen.sdk.utils;

public class TipMessSingle {

	/**
	 * None of the fields is final, so any code can replace a text at runtime for every later
	 * reader.
	 */
	public static String one_usernil = "用户名不能为空，请输入正确的用户名";
	public static String one_passnil ="密码不能为空";
	public static String two_mobilenil ="手机号码不能为空，请输入11位手机号码";
	public static String two_passnil = "密码不能为空";
	public static String two_usernil = "游戏账号不能为空";
	public static String two_codenil ="验证码不能为空";
	public static String two_success ="修改密码成功";
	public static String two_passtooshort ="密码长度太短，请重新输入";
	public static String three_usernil ="账号不合法";
	public static String three_passnil ="密码不合法";
	public static String three_mobilenil ="手机号不合法";
	public static String three_success ="绑定成功";
	public static String four_usernil ="用户名不合法";
	public static String four_passnil ="密码不合法";
	public static String four_noragree ="请您先勾选示例平台用户协议";
	public static String five_mobilenil ="手机号码不合法，请输入11位手机号码";
	public static String five_passnil ="密码不合法";
	public static String five_codenil ="短信验证码不能为空，请输入正确的4~6位数字短信验证码";
	/**
	 * six_namenil and six_numbernil hold identical text, as do nine_namenil and nine_numbernil.
	 */
	public static String six_namenil ="根据国家相关法律规定，请登记您的身份信息";
	public static String six_numbernil = "根据国家相关法律规定，请登记您的身份信息";
	public static String six_success ="实名认证成功";
	/**
	 * The support contact is written into this string and into nine_cancle, so changing it means
	 * editing both fields.
	 */
	public static String seven_in ="为了您的账号安全，建议您进行手机绑定，绑定后可通过手机号找回密码。如需了解更多手机绑定设置，请联系客服QQ123456789";
	public static String seven_cancle ="为了维护您的账号安全，请先完成手机绑定";
	public static String seven_usernil ="账号不能为空";
	public static String seven_passnil ="密码不能为空";
	public static String seven_mobilenil="手机号码不能为空，请输入11位手机号码";
	public static String seven_success ="绑定成功";
	public static String eight_usernil ="用户名不能为空，请输入正确的用户名";
	public static String eight_passnil="密码不能为空";
	public static String eight_mobilenil="手机号码不能为空，请输入11位手机号码";
	public static String eight_mrcanclenil ="根据国家规定，为保障您的合法权益，保护账号安全，请您绑定手机";
	public static String eight_success="绑定成功";

	public static String nine_cancle ="根据国家相关法律规定，请登记您的身份信息，如有疑问请联系客服QQ123456789";
	public static String nine_namenil="根据国家相关法律规定，请登记您的身份信息";
	public static String nine_numbernil="根据国家相关法律规定，请登记您的身份信息";
	public static String nine_usernil ="用户名不能为空，请输入正确的用户名";
	public static String nine_passnil ="密码不能为空";
	public static String nine_success ="实名认证成功";

	/**
	 * The ten_ entries cover network and server errors rather than form checks.
	 */
	public static String ten_networkerr ="目前网络状况不佳，请检查网络";
	public static String ten_servererr ="服务器返回错误";
}
