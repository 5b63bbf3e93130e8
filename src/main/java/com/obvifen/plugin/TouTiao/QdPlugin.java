package com.obvifen.plugin.TouTiao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.IPlugin;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.util.Map;

public class QdPlugin extends IPlugin {
    public static String TAG = QdPlugin.class.getName();
    private static Activity mContext = null;

    @Override
    public String getVersion() {
        return "V1.0";
    }

    @Override
    public String getName() {
        return "TouTiao";
    }

    @Override
    public int getType() {
        return 16;
    }

    @Override
    public String getDescription() {
        return "Obvifen toutiao " + getVersion();
    }

    @Override
    public void register() {
        super.register();
        ObvifenLoggerHelper.info(TAG, "pluginn register");
        EventUtils.setRegister("mobile",true);
    }

    @Override
    public void paySucc(Bundle mybundle) {
        super.paySucc(mybundle);
    }

    @Override
    public void checkOrderStatus(Map<String, Object> mymap) {
        ObvifenLoggerHelper.info(TAG, "toutiaocheckOrderStatus");
        Log.e("wutest","checkOrderStatus");
        // The cast assumes "money" holds a String; any other type throws ClassCastException before
        // the null check runs.
        String count = (String) mymap.get("money");
        ObvifenLoggerHelper.info(TAG, "begin plugin ObvifenLoggerHelper count: " + count);
        if(count!=null) {
            // parseInt throws NumberFormatException on a non-integer amount such as "6.00", and
            // nothing here catches it.
            int cou = Integer.parseInt(count);
            EventUtils.setPurchase(null,null,null,1,null,null,true,cou);
            ObvifenLoggerHelper.info(TAG, "pluginn paySucc");
        }
    }

    @Override
    public void onCreate(Activity context, BinderLayer binderl, Map<String, String> mymap) {
        ObvifenLoggerHelper.info(TAG, "toutiao module call on create1");

        // mContext is static, so a later onCreate replaces the activity that onResume and onPause
        // report to.
        mContext = context;
        String appname= mymap.get("AppName");
        String channel =mymap.get("Channel");
        String appid =mymap.get("AppId");
        Log.d(TAG,"appname"+appname+",channel"+channel+",appId"+appid);
        // parseInt throws if "AppId" is missing or not a whole number, so TeaAgent is never
        // initialised and onResume and onPause then pass an uninitialised agent.
        TeaAgent.init(TeaConfigBuilder.create(mContext)
                .setAppName(appname) //APP名字
                .setChannel(channel) //渠道名
                .setAid(Integer.parseInt(appid)) //应用对应aid，必填
                .createTeaConfig());
        // Debug mode is switched on unconditionally, whatever the build type.
        TeaAgent.setDebug(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        TeaAgent.onResume(mContext);
    }
    @Override
    public void onPause() {
        super.onPause();
        TeaAgent.onPause(mContext);
    }
}
