/*
 * Sends the SDK's account and payment requests and turns the replies into result objects. Each
 * request method takes its body from RequestJsonFactory or PayRequestJsonFactory and posts it with
 * GetDataImpl.doRequest to a URL from RequestURL.RID. JsonUtil then parses the reply. Account
 * calls map a null reply to null, while payment calls return the raw reply text. All of them use
 * the static context set by getInstance; URLGet fetches a page line by line, and the inner classes
 * defer host and certificate checks to the platform defaults.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.JsonUtil;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.config.RequestURL;
import cn.obvifen.sdk.entity.Result;
import cn.obvifen.sdk.entity.Session;
import cn.obvifen.sdk.logresult.GeneratedAccountResult;
import cn.obvifen.sdk.logresult.LoginVerifyResult;
import cn.obvifen.sdk.logresult.OneKeyGameResult;
import cn.obvifen.sdk.logresult.UserLoginResult;
import cn.obvifen.sdk.pay.entity.Charge;
import cn.obvifen.sdk.pay.entity.ChargeStyle;
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.TelecomPay;
import cn.obvifen.sdk.pay.entity.YysChargeResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class Req {

	/**
	 * Set by getInstance; the singleton takes it when the holder class loads.
	 */
	public static Context context = null;

	/**
	 * this.context names the static field, so the constructor rewrites the value getInstance has
	 * just stored.
	 */
	private Req(Context context) {
		this.context = context;
	}

	/**
	 * Stores the context for the requests; the single instance comes from the holder class.
	 */
	public static Req getInstance(Context context) {
		Req.context = context;

		// Every call replaces the shared context, so request methods use the newest context passed
		// in, while the factories' device objects keep the one from their first call.
		return ReqHolder.instance;
	}

	private static class ReqHolder {
		private static Req instance = new Req(context);

	}

	/**
	 * description: doValidUser 验证用户方法
	 * 
	 * @param @return
	 * @return Result
	 */
	public Result doValidUser() {

		// The factory creates the object before any put can fail, so it never returns null and
		// json can be dereferenced directly.
		JSONObject json = RequestJsonFactory.getInstance(context)
				.getValidUserRequestJSON();
		Logger.print_red("Request_Jason", json.toString());

		String requestURL = RequestURL.RID.VALID_USER.getUrl();
		Logger.print_red("Request_Url", requestURL);

		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());
		// A null reply from doRequest is passed on as null, not as an empty Result.
		if (resultStr == null) {
			return null;
		}

		Logger.print_red("Response_Jason_String", resultStr);
		return (Result) JsonUtil.parseJSonObjectNotShortName(Result.class,
				resultStr);
	}

	public UserLoginResult doUserLogin(String name, String password,
			int loginType, String vcode) {
		JSONObject json = RequestJsonFactory.getInstance(context)
				.getLoginRequestJSON(name, password, loginType, vcode);
		// The login body holds the password under UserLogin.b, so only a copy with that entry
		// removed is logged.
		Logger.print_red("doUserLogin() - Request_Jason", withoutPassword(json));

		String requestURL = RequestURL.RID.USER_LOGIN.getUrl();
		Logger.print_red("doUserLogin() - Request_Url", requestURL);

		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());

		if (resultStr == null) {
			return null;
		}

		Logger.print_red("doUserLogin() - Response_Jason_String", resultStr);
		return (UserLoginResult) JsonUtil.parseJSonObjectNotShortName(
				UserLoginResult.class, resultStr);
	}

	/**
	 * Round-trips the JSON through its text to get an independent copy, so removing the password
	 * does not alter the body still to be sent. Example: {"UserLogin":{"a":"u","b":"p","c":1}} is
	 * logged as {"UserLogin":{"a":"u","c":1}}. A body without UserLogin is logged whole, and a
	 * parse failure logs an empty string.
	 */
	private static String withoutPassword(JSONObject json) {
		try {
			JSONObject copy = new JSONObject(json.toString());
			JSONObject acct = copy.optJSONObject("UserLogin");
			if (acct != null) {
				acct.remove("b");
			}
			return copy.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public GeneratedAccountResult doGeneratedAccount() {
		JSONObject json = RequestJsonFactory.getInstance(context)
				.getGeneratedAccountRequestJSON();
		Logger.print_red("doGeneratedAccount() - Request_Jason",
				json.toString());

		String requestURL = RequestURL.RID.GET_GENERATED_ACCOUNT.getUrl();
		Logger.print_red("doGeneratedAccount() - Request_Url", requestURL);

		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());

		if (resultStr == null) {
			return null;
		}

		Logger.print_red("doGeneratedAccount() - Response_Jason_String",
				resultStr);
		return (GeneratedAccountResult) JsonUtil.parseJSonObjectNotShortName(
				GeneratedAccountResult.class, resultStr);
	}

	public OneKeyGameResult doOneKeyGame() {
		JSONObject json = RequestJsonFactory.getInstance(context)
				.getOneKeyGameRequestJSON();
		Logger.print_red("doOneKeyGame() - Request_Jason", json.toString());

		String requestURL = RequestURL.RID.ONE_KEY_GAME.getUrl();
		Logger.print_red("doOneKeyGame() - Request_Url", requestURL);

		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());

		if (resultStr == null) {
			return null;
		}

		Logger.print_red("doOneKeyGame() - Response_Jason_String", resultStr);
		return (OneKeyGameResult) JsonUtil.parseJSonObjectNotShortName(
				OneKeyGameResult.class, resultStr);
	}

	/**
	 * description: doGetAccountVerify 获取验证码方法
	 * 
	 * @param @return
	 * @return LoginVerifyResult
	 */
	public LoginVerifyResult doGetAccountVerify() {

		// Unlike the other account calls, this one logs nothing.
		JSONObject json = RequestJsonFactory.getInstance(context)
				.getAccountVerifyJSON();
		String requestURL = RequestURL.RID.GET_ACCOUNT_VERIFY_CODE.getUrl();
		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());
		if (resultStr == null) {
			return null;
		}
		return (LoginVerifyResult) JsonUtil.parseJSonObjectNotShortName(
				LoginVerifyResult.class, resultStr);
	}

	/**
	 * description: doPaymentList 获取支付列表
	 * 
	 * @param @return
	 * @return String
	 */
	public String doPaymentList(ChargeStyle chargeStyle) {

		JSONObject json = PayRequestJsonFactory.getInstance(context)
				.getPaylistRequestJSON(chargeStyle);

		String requestURL = RequestURL.RID.GET_PAYLIST.getPayUrl();
		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());

		// The parse result is dropped, so only what JsonUtil itself does with the reply has any
		// effect; the reply is returned unchecked and may be null.
		JsonUtil.parseJSonObject(Session.class, resultStr);
		return resultStr;
	}

	/**
	 * description: doCharge 完成充值方法
	 * 
	 * @param @return
	 * @return String
	 */
	public String doCharge(Pay pay) {
		JSONObject json = PayRequestJsonFactory.getInstance(context)
				.getChargeRequestJSON(pay);

		String requestURL = RequestURL.RID.GET_CHARGE.getPayUrl();
		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());

		JsonUtil.parseJSonObject(Session.class, resultStr);
		return resultStr;
	}

	/**
	 * description: doChargeCard 充值卡充值方法
	 * 
	 * @param @return
	 * @return String
	 */
	public String doChargeCard(Pay pay, Charge charge) {
		JSONObject json = PayRequestJsonFactory.getInstance(context)
				.getChargeCardRequestJSON(pay, charge);

		// Card payments use the same charge URL as doCharge; the two bodies differ only by the
		// Charge entry.
		String requestURL = RequestURL.RID.GET_CHARGE.getPayUrl();
		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());

		JsonUtil.parseJSonObject(Session.class, resultStr);
		return resultStr;
	}

	public YysChargeResult doYysCharge(Pay pay, TelecomPay telecomPay) {
		JSONObject json = PayRequestJsonFactory.getInstance(context)
				.getYysChargeRequestJSON(pay, telecomPay);
		Logger.print_red("doYysCharge() Request Jason -" + json.toString());

		String requestURL = RequestURL.RID.GET_CHARGE.getPayUrl();
		Logger.print_red("doYysCharge() Request_Url - " + requestURL);
		String resultStr = GetDataImpl.getInstance(context).doRequest(
				requestURL, json.toString());

		JsonUtil.parseJSonObject(Session.class, resultStr);

		// Returns null for a null or empty reply, and also, after printing the stack trace, for a
		// reply that is not a JSON object. Otherwise YysChargeResult fills itself from the parsed
		// object.
		if (resultStr != null && !"".equals(resultStr)) {
			Logger.print_red("doYysCharge() Response Jason -" + resultStr);
			try {
				JSONObject resultJson = new JSONObject(resultStr);
				if (resultJson != null) {
					YysChargeResult yysResult = new YysChargeResult();
					yysResult.parseJson(resultJson);
					return yysResult;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;

	}

	/**
	 * @Description: 通过URL获取返回内容的各行
	 * @param @param url
	 * @param @return
	 * @return List<String>
	 */
	public List<String> URLGet(String url) {
		// Returns null for an empty URL, when NetworkImpl gives no client, for a status other than
		// 200 or on an I/O error. On success it returns the body's lines without line ends.
		if (url == null || url.length() == 0) {
			return null;
		}
		List<String> strArray = new ArrayList<String>();
		HttpClient client = null;
		client = NetworkImpl.getHttpClient(context);
		if (client == null) {
			return null;
		}

		HttpGet httpget = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// InputStreamReader is given no charset, so the platform default charset decodes
				// the body.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = "";
				while ((line = reader.readLine()) != null) {
					Logger.print_red("----lx----" + line);
					strArray.add(line);
				}
				Logger.print_red("----lx----" + line);
				reader.close();
			} else {
				strArray = null;
			}
		} catch (ClientProtocolException e) {
			strArray = null;
		} catch (IOException e) {
			strArray = null;
		}
		return strArray;
	}

	/**
	 * Defers to the default HttpsURLConnection verifier, so it accepts exactly the hosts that
	 * verifier accepts.
	 */
	private class MyHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	private class MyTrustManager implements X509TrustManager {

		// 使用系统默认的证书校验
		private X509TrustManager defaultTrustManager() throws CertificateException {
			// A null KeyStore makes the factory use the platform's installed trust anchors, and
			// the first X509 manager found is returned. A setup error, or having no such manager,
			// surfaces as CertificateException, which rejects the chain.
			try {
				TrustManagerFactory factory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager tm : factory.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager");
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// The default manager is looked up again on each check rather than cached.
			defaultTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
}
