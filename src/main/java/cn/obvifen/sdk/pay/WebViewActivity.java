/*
 * start stores the Handler and request code in static fields and then launches this page. The page
 * reports its single outcome through that Handler, not through an Activity result.
 */
package cn.obvifen.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obvifen.sdk.QdSdkManager;

/**
 * 财付通网页支付页。支付完成后财付通跳回的地址带 pay_result 参数（0 为成功）：
 * 此时向 Handler 报 "success" 或 "fail" 并关闭；未出结果就返回则报 "cancel"。
 * Message.what 为 start 时给的 requestCode，obj 为结果文字。
 */
public class WebViewActivity extends Activity {
	private static Handler handler;
	private static int code;
	/**
	 * Guards against a second message, for example a redirect carrying pay_result followed by a
	 * back press.
	 */
	private boolean reported = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (QdSdkManager.sScreenOritation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A url ending in ?pay_result=0 reports success, one with pay_result=1 reports
				// fail, and one without the parameter loads normally.
				String payResult = Uri.parse(url).getQueryParameter("pay_result");
				if (payResult == null) {
					return false;
				}
				report("0".equals(payResult) ? "success" : "fail");
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// super is not called; report finishes the page itself.
		report("cancel");
	}

	private void report(String result) {
		if (!reported) {
			reported = true;
			Message.obtain(handler, code, result).sendToTarget();
		}
		// Finishes even after a report was already sent.
		finish();
	}

	public static void start(Activity a, Handler h, int requestCode, String url, String title) {
		handler = h;
		code = requestCode;
		Intent intent = new Intent(a, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		a.startActivityForResult(intent, requestCode);
	}
}
