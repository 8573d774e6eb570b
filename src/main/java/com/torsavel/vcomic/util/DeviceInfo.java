package com.torsavel.vcomic.util;

import android.content.Context;

import com.torsavel.common.PrefsUtil;

import java.util.UUID;

/**
 * Identifies this install to the server: a random id made on first use and kept in the
 * preferences, so it stays the same across starts.
 */
public class DeviceInfo {

	private static DeviceInfo instance;
	private String deviceId;

	private DeviceInfo(Context context) {
		deviceId = PrefsUtil.getString(context, "phone_mark");
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
			PrefsUtil.putString(context, "phone_mark", deviceId);
		}
	}

	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/** Sent as phone_mark and uuid. */
	public String getPhoneMark() {
		return getDeviceId();
	}

	/** Sent as app-identifier. */
	public String getAppIdentifier() {
		return getDeviceId();
	}
}
