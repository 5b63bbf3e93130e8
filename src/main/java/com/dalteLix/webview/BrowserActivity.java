/*
 * Hosts the game page. onCreate shows a splash, sets up the notch and platform bridges, and then
 * configures the X5 WebView: requests under the CDN url may be answered from packaged assets, page
 * progress drives the splash bar, and a finished page hides the splash. Page script calls
 * PlatformInterface.onJsFunctionCalled with a JSON request, which is dispatched through
 * PlatformInterfaceManager and answered back into the page. The game url is loaded last, after
 * every client is in place.
 */
package com.dalteLix.webview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dalteLix.webview.utils.WebViewJavaScriptFunction;
import com.obvifen.commonsdk.QCentroSDK;
import com.telrirex.GameInfo;
import com.telrirex.NotchSupport;
import com.telrirex.NotchSupportCallback;
import com.telrirex.PlatformInterfaceDelegation;
import com.telrirex.PlatformInterfaceManager;
import com.telrirex.SmallPackageConfig;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏壳启动页：闪屏 + X5 WebView 加载游戏页，小包资源从 assets 返回，JS 调用转给 PlatformInterfaceManager
 */
public class BrowserActivity extends Activity {
    private static final String TAG = "BrowserActivity";

    private SplashDialog mSplashDialog;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        NotchSupport.getInstance().notchsupport(this, getWindow(), new NotchSupportCallback() {
            @Override
            public void cutoutLengthAndroidP(float notchheight) {
                PlatformInterfaceDelegation.sNotchLengthFloat = notchheight;
            }
        });
        PlatformInterfaceDelegation.Init(this);
        QCentroSDK.getInstance().onCreate(this);
        SmallPackageConfig.InitSmallPackageConfig(this);
        PlatformInterfaceManager.Instance().SetScriptWebView(mWebView);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = loadSmallPackage(request.getUrl().toString());
                // A null from loadSmallPackage, whether the url is off the CDN, not listed, or its
                // asset fails to open, falls through to the normal network load.
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mSplashDialog.hideSplash();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar may be null, so progress is shown only when the splash has one.
                if (mSplashDialog.mPageLoadingProgressBar != null) {
                    mSplashDialog.mPageLoadingProgressBar.setProgress(progress);
                }
            }
        });
        mWebView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            /**
             * data: {"func": 函数名, "data": 参数, "callback": 回调名}，结果经 CallScriptFunc 回到页面
             */
            @JavascriptInterface
            @Override
            public void onJsFunctionCalled(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String callback = json.optString("callback");
                    // func is required: without it getString throws and the call is only logged,
                    // with no reply to the page. data and callback default to empty strings.
                    String result = PlatformInterfaceManager.Instance().CallPlatformFunc(json.getString("func"), json.optString("data"), callback);
                    // The result goes to whatever callback name the page supplied, even when it is
                    // empty.
                    PlatformInterfaceManager.Instance().CallScriptFunc(callback, result);
                } catch (JSONException e) {
                    Log.e(TAG, "onJsFunctionCalled: " + e);
                }
            }
        }, "PlatformInterface");
        // Loaded after all clients are set, so the very first requests are already intercepted.
        mWebView.loadUrl(GameInfo.GetGameUrl(this));
    }

    /**
     * cdnUrl 下、在小包清单 (assets/cache) 中的文件直接从 assets 返回
     */
    WebResourceResponse loadSmallPackage(String url) {
        String cdnUrl = GameInfo.GetCDNUrl(this);
        // An empty CDN url is rejected first because every url starts with the empty string.
        if (cdnUrl.equals("") || !url.startsWith(cdnUrl)) {
            return null;
        }
        // For a url that is the CDN url plus res/a.png?v=3, the tail is cut at the first ? or #,
        // giving cache/res/a.png.
        String path = "cache/" + url.substring(cdnUrl.length()).split("[?#]")[0];
        if (!SmallPackageConfig.InSmallPackageConfig(path)) {
            return null;
        }
        try {
            // The MIME type comes from the small-package config and the asset stream becomes the
            // response body, always labelled UTF-8.
            return new WebResourceResponse(SmallPackageConfig.GetMIMEType(path), "UTF-8", getAssets().open(path));
        } catch (IOException e) {
            Log.e(TAG, "loadSmallPackage: " + e);
            return null;
        }
    }
}
