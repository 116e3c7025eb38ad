/*
 * Wraps the private preferences file "smarthome_settings" in static getters and setters. Each call
 * fetches the file by name, so callers share no object but still see the same data.
 */
package com.smarthome.app.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's own preferences file. The gesture lock keeps its own file "lock",
 * which is cleared as a whole, so these values must not live there.
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "smarthome_settings";

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key is absent.
	 */
	public static String getString(Context context, String key) {
		// Reading a key that was stored with another type, e.g. by putInt, throws
		// ClassCastException.
		return getPreferences(context).getString(key, null);
	}

	/**
	 * A null value removes the key, so getString returns null again.
	 */
	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded; every put here
		// works the same way.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * False when the key is absent.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * -1 when the key is absent.
	 */
	public static long getLong(Context context, String key) {
		// A stored -1 reads the same as no value.
		return getPreferences(context).getLong(key, -1);
	}

	public static boolean putLong(Context context, String key, long value) {
		return getPreferences(context).edit().putLong(key, value).commit();
	}
}
