package com.dalteLix.webview.utils;

/**
 * webView javaScript接口
 */
public interface WebViewJavaScriptFunction {

    /**
     * 处理javaScript消息
     */
    void onJsFunctionCalled(String data);
}
