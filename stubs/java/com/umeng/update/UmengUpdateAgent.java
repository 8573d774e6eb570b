// Stand-in for the Umeng update SDK: no update server. update() reports "no update" (1) unless a
// newer version than the installed versionName is set, through setNewerVersion or the system
// properties umeng.update.version / umeng.update.log; then it reports that version (0).
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static String newerVersion;
	private static String newerLog;

	/** The check is local: the kind of network does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** No dialog of its own: every result goes to the listener. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** Sets the version the next checks offer, with its log; null version: none. */
	public static void setNewerVersion(String version, String updateLog) {
		newerVersion = version;
		newerLog = updateLog;
	}

	/** Checks for a newer version and reports the result to the listener. */
	public static void update(Context context) {
		String version = newerVersion != null ? newerVersion : System.getProperty("umeng.update.version");
		String log = newerVersion != null ? newerLog : System.getProperty("umeng.update.log", "");
		String installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			installed = null;
		}
		if (version != null && compare(version, installed) > 0) {
			UpdateResponse response = new UpdateResponse();
			response.version = version;
			response.updateLog = log;
			if (listener != null) {
				listener.onUpdateReturned(0, response);
			}
		} else if (listener != null) {
			listener.onUpdateReturned(1, null);
		}
	}

	/** No download server: the offered version is only logged as started. */
	public static void startDownload(Context context, UpdateResponse response) {
		android.util.Log.i("UmengUpdateAgent", "download of " + (response != null ? response.version : null));
	}

	/** Compares dotted version names part by part, numbers as numbers. */
	private static int compare(String a, String b) {
		if (b == null) {
			return 1;
		}
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int n = 0; n < Math.max(pa.length, pb.length); n++) {
			String x = n < pa.length ? pa[n] : "0";
			String y = n < pb.length ? pb[n] : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(x.trim()), Long.parseLong(y.trim()));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
