package cn.obvifen.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obvifen.sdk.QdSdkManager;

/**
 * 微信 H5 支付页：打开下单返回的支付地址，页面跳到 weixin:// 时交给微信客户端完成支付。
 */
public class PayWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (QdSdkManager.sScreenOritation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("weixin://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					// Returning true stops the WebView from trying to load the scheme itself;
					// returning false for every other url lets it load in place.
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	// third：唯一的调用处传 ""，不用
	public static void start(Context ctx, String url, String third) {
		Intent intent = new Intent(ctx, PayWebView.class);
		intent.putExtra("url", url);
		// NEW_TASK allows start to be called from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
