package com.torsavel.vcomic.config;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and its density, read by initMetrics.
 */
public class ScreenMetrics {

	public static float density = 1.0f;
	public static int rawScreenWidth;
	public static int rawScreenHeight;

	/**
	 * Reads the current display metrics; call again after a rotation.
	 */
	public static void initMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		rawScreenWidth = dm.widthPixels;
		rawScreenHeight = dm.heightPixels;
	}

	/**
	 * Names the server's copy of an image in another size: the suffix goes before the file's
	 * extension, so ("http://h/a/cover.jpg", "_m") gives "http://h/a/cover_m.jpg". A name without
	 * extension gets the suffix at its end. Null stays null.
	 */
	public static String withImageSizeSuffix(String url, String suffix) {
		if (url == null || suffix == null) {
			return url;
		}
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		if (dot <= slash) {
			return url + suffix;
		}
		return url.substring(0, dot) + suffix + url.substring(dot);
	}
}
