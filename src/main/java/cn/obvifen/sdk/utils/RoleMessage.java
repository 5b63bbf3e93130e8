package cn.obvifen.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.login.utils.HttpReq;

import java.util.HashMap;
import java.util.Map;

public class RoleMessage {
    /**
     * 服务器id
     */
    public static String SEVER_ID ="severId";
    /**
     * 服务器名字
     */
    public static String SEVER_NAME="severName";
    /**
     * Each call replaces this field with a new thread; calls that overlap do not wait for one
     * another.
     */
    private static Thread thread =null;

    /**
     * The bundle is not read; the map below holds fixed values and is sent as it stands.
     */
    public static void SendRoleMessage(Context mContext, final Bundle bundle){

        Map<String, String>Info = new HashMap<String, String>();
        Info.put("SdkVersion","V1.0.0");
        Info.put("MobileModel","MX4");
        Info.put("SystemVersion","V5.1");
        Info.put("UserName","hellotest");
        Info.put("UserId","123456");
        Info.put("GameId","7890");
        Info.put("DitchId","110110");
        Info.put("CpId","10086");
        Info.put("UserIp","192.168.9.180");
        Info.put("Platform","示例平台");
        Info.put("Area","103");
        Info.put("UserLevel","188");
        Info.put("UserNumber","AAA123456");
        Info.put("RechargeMoney","10000");
        Info.put("VipLevel","8");

        /**
         * 向服务器发送角色相关信息,这里的信息是测试数据，要改
         */
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs off the calling thread; a null reply is logged as an empty string.
                String rst = HttpReq.doRoleMessageRequest(Info);
                rst = (rst == null) ? "": rst;

                Logger.e("doRoleMessageRequest",rst);
            }
        });
        thread.start();

    }
}
