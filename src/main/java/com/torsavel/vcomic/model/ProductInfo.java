/*
 * Caches the device's product name and the app's channel in one lazily built instance. Both are
 * read once, from the build and the package manager.
 */
package com.torsavel.vcomic.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备产品信息与应用渠道
 */
public class ProductInfo {
	private static ProductInfo instance;
	public String productName;
	/**
	 * The UMENG_CHANNEL meta-data of the application; null when it is not set.
	 */
	public String channelName;

	/**
	 * productName is set before the lookup, so a failed lookup still keeps it. In that case the
	 * trace is printed and channelName stays null.
	 */
	private ProductInfo(Context context) {
		productName = Build.PRODUCT;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				channelName = info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so concurrent first calls build only one instance. The context passed after
	 * the first call is ignored.
	 */
	public static synchronized ProductInfo getInstance(Context context) {
		if (instance == null) {
			instance = new ProductInfo(context);
		}
		return instance;
	}

	/**
	 * Read from the build on each call, not cached.
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
}
