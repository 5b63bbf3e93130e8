package com.obvifen.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrirex.ResUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 客服聊天页：布局 webus_webview 中的 WebView(webus_webview_page) 载入客服地址，带游戏信息；
 * webus_btn_back 网页后退（无可退时关闭），webus_btn_close 关闭
 */
public class QdChatActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	static void start(Context ctx) {
		Intent intent = new Intent(ctx, QdChatActivity.class);
		// A non-Activity Context can only start an Activity in a new task.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayout(this, "webus_webview"));
		webView = findViewById(ResUtil.getId(this, "webus_webview_page"));
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		findViewById(ResUtil.getId(this, "webus_btn_back")).setOnClickListener(this);
		findViewById(ResUtil.getId(this, "webus_btn_close")).setOnClickListener(this);

		// Insertion order fixes the query order: gameid, pid, ditchid, sdkver. Unset values are
		// sent empty.
		Map<String, String> params = new LinkedHashMap<String, String>();
		QdUserInfo.output(params, "gameid", "gameid");
		QdUserInfo.output(params, "pid", "platformid");
		QdUserInfo.output(params, "ditchid", "ditchid");
		QdUserInfo.output(params, "sdkver", "SdkVersion");
		Uri.Builder url = Uri.parse(QdUrlEnvSet.getChatUrl()).buildUpon();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// appendQueryParameter encodes each key and value.
			url.appendQueryParameter(e.getKey(), e.getValue());
		}
		webView.loadUrl(url.build().toString());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(this, "webus_btn_back")) {
			onBackPressed();
		} else {
			// Only the two buttons have this listener, so any view that is not back means close.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
