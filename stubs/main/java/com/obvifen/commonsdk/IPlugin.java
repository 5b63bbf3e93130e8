// Stand-in for the common SDK's plug-in base class (the maker's separate SDK, served by no registry). The SDK creates a
// plug-in, calls onCreate with the activity, its BinderLayer and the plug-in's config map, then register, paySucc /
// checkOrderStatus and onResume / onPause. The base bodies that subclasses reach through super log the call.
package com.obvifen.commonsdk;

import android.app.Activity;
import android.os.Bundle;

import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.util.Map;

public abstract class IPlugin {
    private static final String TAG = "IPlugin";

    public abstract String getVersion();

    public abstract String getName();

    public abstract int getType();

    public abstract String getDescription();

    public abstract void onCreate(Activity context, BinderLayer binderLayer, Map<String, String> config);

    public abstract void checkOrderStatus(Map<String, Object> order);

    public void register() {
        ObvifenLoggerHelper.info(TAG, getName() + " register");
    }

    public void paySucc(Bundle bundle) {
        ObvifenLoggerHelper.info(TAG, getName() + " paySucc " + bundle);
    }

    public void onResume() {
        ObvifenLoggerHelper.info(TAG, getName() + " onResume");
    }

    public void onPause() {
        ObvifenLoggerHelper.info(TAG, getName() + " onPause");
    }
}
