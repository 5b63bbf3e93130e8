// Stand-in for the GDT user-action SDK's com.qq.gdt.action.GDTAction, which no registry serves.
// Called members only. It reports nothing anywhere: it keeps what it was given so tests and examples can read it.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    /** the user action set id given to init; null until init is called */
    public static String userActionSetId;
    /** every logged action in order: { actionType, JSON text of its params at the time of the call (null for none) } */
    public static final List<String[]> actions = new ArrayList<String[]>();

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        GDTAction.userActionSetId = userActionSetId;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject params) {
        // 调用方随后还会改动同一个 JSONObject，这里存下调用时的文本
        synchronized (actions) {
            actions.add(new String[]{actionType, params == null ? null : params.toString()});
        }
    }
}
