package com.torsavel.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavel.vcomic.model.UserAuthToken;

/**
 * Keeps the signed-in Weibo user's token (uid, access token, expiry) on the device.
 */
public class AccountManager {

	private static final String PREFS_NAME = "weibo_account";

	private static AccountManager instance;
	private Context context;

	private AccountManager(Context context) {
		this.context = context;
	}

	public static AccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountManager(context);
		}
		return instance;
	}

	/**
	 * The stored access token, or null when no one is signed in.
	 */
	public String getAccessToken() {
		UserAuthToken token = getAuthToken(context);
		return token != null ? token.getToken() : null;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored token whether or not it has expired, or null when none is stored.
	 */
	public static UserAuthToken getAuthToken(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String accessToken = prefs.getString("access_token", null);
		if (accessToken == null) {
			return null;
		}
		UserAuthToken token = new UserAuthToken(prefs.getString("uid", null), accessToken, null);
		token.setExpiresTime(prefs.getLong("expires_time", 0));
		return token;
	}

	/**
	 * The stored user's uid, or null.
	 */
	public static String getUserId(Context context) {
		return getPrefs(context).getString("uid", null);
	}

	/**
	 * A null token is not stored.
	 */
	public static void saveToken(Context context, UserAuthToken token) {
		if (token == null) {
			return;
		}
		getPrefs(context).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	public static void clearToken(Context context) {
		getPrefs(context).edit().clear().commit();
	}
}
