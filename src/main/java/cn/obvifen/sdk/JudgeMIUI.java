/*
 * Reads the system property ro.miui.ui.version.name through reflection on the hidden
 * SystemProperties class; an empty value or any reflection failure gives false.
 */
package cn.obvifen.sdk;

import java.lang.reflect.Method;

/**
 * 是否小米 MIUI 系统：MIUI 设有系统属性 ro.miui.ui.version.name（如 "V12"）。
 */
public class JudgeMIUI {

	public static boolean isMIUI() {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			String version = (String) get.invoke(systemProperties, "ro.miui.ui.version.name");
			return version != null && !"".equals(version);
		} catch (Exception e) {
			return false;
		}
	}
}
