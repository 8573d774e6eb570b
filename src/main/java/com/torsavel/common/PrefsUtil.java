package com.torsavel.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences, one file for every key: the push device token, the credit
 * registration state, the version seen last, the day/night choice and the hint flags.
 */
public class PrefsUtil {

	private static final String PREFS_NAME = "vcomic_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key was never written.
	 */
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * 0 when the key was never written.
	 */
	public static int getInt(Context context, String key) {
		return getPrefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * Hint flags ("theme_change", "book_update") read true until cleared, so a fresh install
	 * shows each hint once.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, true);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getFlag(Context context, String key) {
		return getBoolean(context, key);
	}

	public static void setFlag(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	/**
	 * The day theme until the night theme is chosen.
	 */
	public static boolean isDayMode(Context context) {
		return getPrefs(context).getBoolean("day_mode", true);
	}

	public static void setDayMode(Context context, boolean dayMode) {
		putBoolean(context, "day_mode", dayMode);
	}

	/**
	 * Marks whether a database upgrade is pending.
	 */
	public static void setUpgradeFlag(Context context, boolean flag) {
		putBoolean(context, "upgrade_flag", flag);
	}
}
