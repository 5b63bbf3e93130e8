// Stand-in for the common SDK's entry singleton (the maker's separate SDK, served by no registry), called members only.
// openWebus hands on to the app's customer-service part (com.obvifen.service.QdServiceSdk.startChatPage), with the
// Context found in the params under "context" or else the running Application; setHistoricalTreasure keeps its value.
package com.obvifen.commonsdk;

import android.content.Context;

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

    public void openWebus(Map<String, Object> params) {
        ObvifenLoggerHelper.info(TAG, "openWebus " + params);
        Object ctx = params.get("context");
        new QdServiceSdk().startChatPage(ctx instanceof Context ? (Context) ctx : QdCommonSDKApplication.getApplication());
    }

    public void setHistoricalTreasure(String treasure) {
        historicalTreasure = treasure;
    }

    public String getHistoricalTreasure() {
        return historicalTreasure;
    }
}
