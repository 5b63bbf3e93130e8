/*
 * Activity that shows a titled web page. start packs the url and title into the Intent, and
 * onCreate reads them back, locks portrait when QdSdkManager.sScreenOritation is set, and loads
 * the url in a plain WebView.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obvifen.sdk.QdSdkManager;

/**
 * 用户协议页：标题栏显示标题，下面是协议网页（assets 里的页面或远程页面）。
 */
public class ProtocolView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (QdSdkManager.sScreenOritation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient()); // 页面内链接留在本页打开
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public static void start(Context ctx, String url, String title) {
		Intent intent = new Intent(ctx, ProtocolView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// NEW_TASK lets start be called with a non-Activity context such as the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
