/*
 * Analytics plugin that ties the host plugin lifecycle to TeaAgent and EventUtils. onCreate must
 * run first, because it stores the activity and initializes TeaAgent from the config map. After
 * that, resume and pause are forwarded, and registration and paid orders are reported as events.
 */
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
    /**
     * Static so the lifecycle callbacks reach the activity given to onCreate; it is null before
     * that.
     */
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
    public void paySucc(Bundle bundle) {
        super.paySucc(bundle);
    }

    @Override
    public void checkOrderStatus(Map<String, Object> order) {
        ObvifenLoggerHelper.info(TAG, "toutiaocheckOrderStatus");
        Log.e("wutest","checkOrderStatus");
        // The money value must be a String holding a whole number. "6" reports an amount of 6,
        // while "6.00" throws from parseInt and a non-String value throws on the cast. A missing
        // key skips reporting.
        String money = (String) order.get("money");
        ObvifenLoggerHelper.info(TAG, "begin plugin ObvifenLoggerHelper count: " + money);
        if(money!=null) {
            int amount = Integer.parseInt(money);
            EventUtils.setPurchase(null,null,null,1,null,null,true,amount);
            ObvifenLoggerHelper.info(TAG, "pluginn paySucc");
        }
    }

    @Override
    public void onCreate(Activity context, BinderLayer binderLayer, Map<String, String> config) {
        ObvifenLoggerHelper.info(TAG, "toutiao module call on create1");

        mContext = context;
        String appname= config.get("AppName");
        String channel =config.get("Channel");
        String appid =config.get("AppId");
        Log.d(TAG,"appname"+appname+",channel"+channel+",appId"+appid);
        // AppId must be present and numeric: a missing or non-numeric value makes parseInt throw
        // before TeaAgent.init runs.
        TeaAgent.init(TeaConfigBuilder.create(mContext)
                .setAppName(appname) //APP名字
                .setChannel(channel) //渠道名
                .setAid(Integer.parseInt(appid)) //应用对应aid，必填
                .createTeaConfig());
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
