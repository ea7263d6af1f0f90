package com.Permission.rom;

import java.lang.reflect.Method;

public class RomUtils {

	/**
	 * True on Xiaomi's MIUI, which sets the system property ro.miui.ui.version.name.
	 */
	public static boolean checkIsMiuiRom() {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			String name = (String) get.invoke(null, "ro.miui.ui.version.name");
			return name != null && name.length() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
