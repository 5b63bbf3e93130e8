/*
 * Holds a process-wide singleton map of advertising identifiers. getInstance returns the holder's
 * single instance, and the first getInfo call fills the map with empty OAID, VAID and AAID entries
 * that later calls reuse.
 */
package cn.obvifen.sdk.MSA;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MSAInfoStore {

    //oaid info
    private Map<String, String> info;

    public static MSAInfoStore getInstance() {
        return MSAInfoStore.MSAInfoStoreHolder.instance;
    }

    public void init(Context context) {

    }

    public Map<String, String> getInfo() {
        if (this.info!=null){
            return this.info;
        }

        this.info = new HashMap<>();
        this.info.put("OAID", "");
        this.info.put("VAID", "");
        this.info.put("AAID", "");
        return this.info;

    }

    private static class MSAInfoStoreHolder {
        private static MSAInfoStore instance = new MSAInfoStore();
    }
}
