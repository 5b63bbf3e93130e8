/*
 * Hands back the device identifier map held by the MSAInfoStore singleton.
 */
package cn.obvifen.sdk.MSA;

import java.util.Map;

// 设备标识（OAID/VAID/AAID），取自 MSAInfoStore
public class MSAInfoHelper {

	public static Map<String, String> getInfoMap() {
		return MSAInfoStore.getInstance().getInfo();
	}
}
