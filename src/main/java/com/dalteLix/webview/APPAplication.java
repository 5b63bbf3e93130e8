/*
 * Application entry point that, at process start, sets up slf4j logging named after the package.
 * It then starts the X5 web engine and logs its download, install and init progress.
 */
package com.dalteLix.webview;

import android.util.Log;

import com.obvifen.platinfo.api.QdCommonSDKApplication;
import com.telrirex.LoggerUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

public class APPAplication extends QdCommonSDKApplication {
    private void initLogback() {
        Log.d("logback", "initLogback: start");
        LoggerUtil.init(getPackageName());
        LoggerUtil.getInstance().debug("{} works fine. {}", "logback", "congratulation!");
    }

    @Override
    public void onCreate() {
        // The parent's setup runs first. Logging is configured next, so every listener below
        // writes to the package-named logger rather than the fallback "default" one.
        super.onCreate();
        initLogback();
        // The listener is registered before initX5Environment so that it is in place for any
        // progress events raised while the environment starts.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                LoggerUtil.getInstance().info("X5Init Download X5 TBS Finish! {}", i);
            }

            @Override
            public void onInstallFinish(int i) {
                LoggerUtil.getInstance().info("X5Init Install X5 TBS Finish! {}", i);
            }

            @Override
            public void onDownloadProgress(int i) {
                LoggerUtil.getInstance().info("X5Init Download X5 TBS Progress: {}", i);
            }
        });

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                LoggerUtil.getInstance().info("X5Init onViewInitFinished is {}", b);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
