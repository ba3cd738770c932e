/*
 * Reads string values from the Windows registry through the JDK's own registry access in
 * java.util.prefs, by reflection. Where there is no registry, or no such value, it returns null.
 */
package com.zalvonex.zuoz.inprocess.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public class WinRegistry {

	public static final int HKEY_LOCAL_MACHINE = -2147483646;
	private static final int KEY_READ = 0x20019;
	private static final long REG_SUCCESS = 0;

	private WinRegistry() {
	}

	/**
	 * Reads the string value valueName of the key under the hive hkey: -2147483646 is
	 * HKEY_LOCAL_MACHINE, -2147483647 HKEY_CURRENT_USER.
	 */
	public static String readString(int hkey, String key, String valueName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		if (!System.getProperty("os.name").startsWith("Windows")) {
			return null;
		}
		Preferences root = hkey == HKEY_LOCAL_MACHINE ? Preferences.systemRoot() : Preferences.userRoot();
		Method open = registryMethod(root, "WindowsRegOpenKey", long.class, byte[].class, int.class);
		Method query = registryMethod(root, "WindowsRegQueryValueEx", long.class, byte[].class);
		Method close = registryMethod(root, "WindowsRegCloseKey", long.class);
		long[] handle = (long[]) open.invoke(root, hkey & 0xFFFFFFFFL, toCString(key), KEY_READ);
		if (handle[1] != REG_SUCCESS) {
			return null;
		}
		byte[] value = (byte[]) query.invoke(root, handle[0], toCString(valueName));
		close.invoke(root, handle[0]);
		return value == null ? null : new String(value).trim();
	}

	private static Method registryMethod(Preferences root, String name, Class<?>... types) throws IllegalAccessException {
		try {
			Method method = root.getClass().getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException | RuntimeException e) {
			throw new IllegalAccessException("Registry access not available: " + e.getMessage());
		}
	}

	private static byte[] toCString(String text) {
		byte[] result = new byte[text.length() + 1];
		for (int i = 0; i < text.length(); i++) {
			result[i] = (byte) text.charAt(i);
		}
		return result;
	}
}
