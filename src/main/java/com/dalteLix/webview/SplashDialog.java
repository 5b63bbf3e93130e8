/*
 * Splash dialog whose style, layout and progress bar are looked up by resource name at runtime;
 * code in this package shows and dismisses it.
 */
package com.dalteLix.webview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.telrirex.ResUtil;

/**
 * 闪屏
 */
public class SplashDialog extends Dialog {

    public ProgressBar mPageLoadingProgressBar = null;

    SplashDialog(final Context context) {
        super(context, ResUtil.getStyle(context, "Splash"));
    }

    void showSplash() {
        this.show();
    }

    /**
     * Called when the dialog is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout(getContext(), "splash_dialog"));
        // The field stays null until the dialog is first shown, since onCreate runs then.
        mPageLoadingProgressBar = findViewById(ResUtil.getId(getContext(), "progressBar"));
    }

    void hideSplash() {
        this.dismiss();
    }
}
