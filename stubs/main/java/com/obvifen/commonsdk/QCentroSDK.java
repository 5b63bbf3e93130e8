// Stand-in for the common SDK's entry singleton (the maker's separate SDK, served by no registry), called members only.
// onCreate (the host Activity starts) has the app's customer-service part check its switch (QdServiceSdk.initCore, game
// and channel from the common config); openWebus hands on to it (QdServiceSdk.startChatPage), with the Context found in
// the params under "context" or else the running Application; setHistoricalTreasure keeps (and logs) its value.
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;

import com.obvifen.commonsdk.configure.QdConfigReader;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.platinfo.api.QdCommonSDKApplication;
import com.obvifen.service.QdServiceSdk;

import java.util.Map;

public class QCentroSDK {
    private static final String TAG = "QCentroSDK";
    private static final QCentroSDK instance = new QCentroSDK();
    private String historicalTreasure;

    public static QCentroSDK getInstance() {
        return instance;
    }

    public void onCreate(Activity host) {
        QdConfigReader config = new QdConfigReader(host, "");
        new QdServiceSdk().initCore(host, config.get("qdCommonSdkDitchInfo", "gameId"), config.get("qdCommonSdkDitchInfo", "ditchId"));
    }

    public void openWebus(Map<String, Object> params) {
        ObvifenLoggerHelper.info(TAG, "openWebus " + params);
        Object ctx = params.get("context");
        new QdServiceSdk().startChatPage(ctx instanceof Context ? (Context) ctx : QdCommonSDKApplication.getApplication());
    }

    public void setHistoricalTreasure(String treasure) {
        ObvifenLoggerHelper.info(TAG, "setHistoricalTreasure " + treasure);
        historicalTreasure = treasure;
    }
}
