/*
 * Sends the player's role details to the server: SendRoleMessage merges the SDK base fields with
 * each bundle entry and posts the map from a new thread, logging the reply.
 */
package cn.obvifen.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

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
     * Holds only the most recent thread; each call replaces it.
     */
    private static Thread thread =null;

    /**
     * 向服务器发送角色相关信息：SDK 自己的部分，上面放游戏 bundle 里的各项
     */
    public static void SendRoleMessage(Context mContext, final Bundle bundle){

        final Map<String, String>Info = ObvifenBaseInfo.getInstance().buildRoleBasicMessage(mContext);
        // Values go through String.valueOf, so a null becomes "null", and a bundle key equal to a
        // base field overwrites that field.
        for (String key : bundle.keySet()) {
            Info.put(key, String.valueOf(bundle.get(key)));
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String rst = HttpReq.doRoleMessageRequest(Info);
                rst = (rst == null) ? "": rst;

                Logger.e("doRoleMessageRequest",rst);
            }
        });
        thread.start();

    }
}
