// Stand-in for the Getui push SDK: no push server; initialize() gives this install a client id
// (kept in SharedPreferences) and broadcasts it to the app's push receiver as Getui does (action
// "com.igexin.sdk.action.<PUSH_APPID meta-data>", extras action 10002 and clientid).
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

public class MessageManager {

	private static MessageManager instance;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		String appId = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				appId = info.metaData.getString("PUSH_APPID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("MessageManager", e);
		}
		if (appId == null) {
			Log.w("MessageManager", "no PUSH_APPID meta-data in the manifest; client id not sent");
			return;
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appId);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
