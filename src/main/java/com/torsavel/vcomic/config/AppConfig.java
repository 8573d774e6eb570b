package com.torsavel.vcomic.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.util.ThemeResources;

/**
 * Process-wide settings: the client's identity sent with every request, the Weibo sign-in
 * parameters, the server address for tab statistics, and the state of a comic opened from outside
 * (a VIEW link or a plugin).
 */
public class AppConfig {

	/** Sent as "source" with every request. */
	public static String appCode = "android";
	public static String appVersion = "1.0";
	/** Sent as the "app-platform" header and URL parameter. */
	public static String platform = "android";

	/** Weibo sign-in: app key, redirect address and requested scope. */
	public static String appId = "YOUR_WEIBO_APP_KEY";
	public static String tonBaseUrl = "http://comic.example/oauth/callback";
	public static String oauthScope = "all";

	/** Receives the tab a user switches to (request type 40). */
	public static String hotUrl = "http://api.comic.example/tj/api/set_phclient_tags";

	/** How requests reach the network: HttpRequest.MODE_DEFAULT, or MODE_PROXY on a wap link. */
	public static byte channelType = HttpRequest.MODE_DEFAULT;

	/**
	 * A comic opened from outside: loggedIn is set once it has been started, cookie and token hold
	 * the chapter id and comic id of the current link, screenName and userId those of the last one
	 * started.
	 */
	public static boolean loggedIn = false;
	public static String cookie;
	public static String screenName;
	public static String token;
	public static String userId;

	/**
	 * Forgets the comic opened from outside, so the next link starts it again.
	 */
	public static void resetSession() {
		loggedIn = false;
		screenName = null;
		userId = null;
	}

	/**
	 * Gives the view's vertical scroll bar the drawable resId. Platforms before API 29 offer no
	 * way to change it, and keep their own.
	 */
	public static void setScrollbarThumb(Context context, View view, int resId) {
		if (view != null && Build.VERSION.SDK_INT >= 29) {
			Drawable thumb = context.getResources().getDrawable(resId);
			view.setVerticalScrollbarThumbDrawable(thumb);
		}
	}

	/**
	 * The current theme's scroll bar thumb.
	 */
	public static void applyDefaultScrollbarThumb(Context context, View view) {
		setScrollbarThumb(context, view, ThemeResources.getInstance(context).scrollbarHandleVerticalRes);
	}
}
