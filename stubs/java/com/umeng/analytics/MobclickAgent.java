// Stand-in for the Umeng analytics SDK: nothing is sent anywhere; events, page pauses and resumes
// are written to the log, and timed events log their duration.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> started = new HashMap<String, Long>();

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
		synchronized (started) {
			started.put(eventId, System.currentTimeMillis());
		}
	}

	public static void onEventEnd(Context context, String eventId) {
		Long begin;
		synchronized (started) {
			begin = started.remove(eventId);
		}
		Log.d(TAG, "event " + eventId + (begin == null ? "" : " " + (System.currentTimeMillis() - begin) + " ms"));
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	/**
	 * Only logs here; Umeng's onError turns on reporting of uncaught exceptions.
	 */
	public static void onError(Context context) {
		Log.d(TAG, "error reporting on");
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		Log.d(TAG, "report policy " + policy);
	}

	/**
	 * Empty here; Umeng's version fetches the app's online parameters from its server.
	 */
	public static void updateOnlineConfig(Context context) {
	}
}
