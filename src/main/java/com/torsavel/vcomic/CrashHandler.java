package com.torsavel.vcomic;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the crash with the thread it happened on, then
 * hands it on to the handler that was installed before, so the process ends as usual.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	CrashHandler(Context context) {
		this.context = context;
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("m8book.LifeCycle", "XYZApplication >>> uncaught exception in " + thread.getName()
				+ " (" + context.getPackageName() + ")", ex);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
