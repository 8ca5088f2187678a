/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String),
 * through a single lazily created instance. The constructor looks up the class and the method and
 * stores the method in a static field. get invokes that method and falls back to an empty string
 * whenever anything is missing or fails.
 */
package com.pelnerex.ai.commonlib.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemProperties {
	private static final String TAG = "SystemProperties";
	/**
	 * Volatile so that the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile SystemProperties sSystemProperties;
	private static Method getStringProperty;
	private SystemProperties() {
		Class systemProperties = getClass("android.os.SystemProperties");
		getStringProperty = getMethod(systemProperties);
	}

	/**
	 * Get class.
	 * @param className class name.
	 * @return class.
	 */
	private Class getClass(String className) {
		// Tries Class.forName first, then the system class loader, and returns null if both fail,
		// which leaves the getter unset.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
			try {
				return ClassLoader.getSystemClassLoader().loadClass(className);
			} catch (ClassNotFoundException e2) {
				Log.e(TAG, e2.getMessage());
			}
		}
		return null;
	}

	/**
	 * @return Instance of this class.
	 */
	public static SystemProperties getInstance() {
		if (null == sSystemProperties) {
			synchronized (SystemProperties.class) {
				if (null == sSystemProperties) {
					sSystemProperties = new SystemProperties();
				}
			}
		}
		return sSystemProperties;
	}

	private Method getMethod(Class systemProperties) {
		Method getString = null;
		try {
			if (systemProperties != null) {
				getString = systemProperties.getMethod("get",
						String.class);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return getString;
	}

	/**
	 * Returns the trimmed value, or an empty string for a null key, a missing getter, a null
	 * result or any exception.
	 */
	public final String get(String key) {
		String string = "";

		if (key == null) {
			return string;
		}

		try {
			string = (String) (getStringProperty != null ? getStringProperty.invoke(null,
					key) : null);

			if (string != null) {
				return string.trim();
			}
		} catch (Exception e) {
		}
		return "";
	}
}
