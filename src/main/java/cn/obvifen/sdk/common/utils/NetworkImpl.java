/*
 * Checks connectivity and builds an Apache HttpClient set up for the SDK's requests.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkImpl {

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and that case reads as
		// disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 无网络时返回 null；否则给出 30 秒超时的 HttpClient，并沿用 JVM 的 http.proxyHost/http.proxyPort 代理设置。
	 */
	public static HttpClient getHttpClient(Context ctx) {
		if (!isNetworkConnected(ctx)) {
			return null;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Connect and read timeouts are both 30000 ms, so a request to a silent server fails after
		// 30 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && !proxyHost.equals("")) {
			// The port defaults to 80 when only the host is set; a non-numeric port throws
			// NumberFormatException out of this method.
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, port));
		}
		return client;
	}
}
