package com.torsavel.vcomic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ComicServer;

/**
 * Runs the program as a user meets it, for the start runner and the tests: the stand-in server
 * up, the device's storage mounted, the launcher started and followed to the main screen.
 */
public final class AppRun {

	private AppRun() {
	}

	/** The stand-ins up: the comic server with its setting, the storage card mounted. */
	public static void prepare() {
		ComicServer.startForApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * What the app keeps for its process goes, as when a new process starts (Robolectric keeps the
	 * app's classes, and so their statics, from test to test): the singletons that hold the first
	 * screen or context they saw, the download lists restored once, the settings and the session
	 * read once, the last accepted tap, the update the stand-in offers, the reader's file directory
	 * (each test has a cache directory of its own).
	 */
	public static void newProcess() {
		for (Class<?> type : new Class<?>[] { com.torsavel.vcomic.util.ToastHelper.class,
				com.torsavel.vcomic.util.LoginManager.class, com.torsavel.vcomic.util.PushRegistrar.class,
				com.torsavel.vcomic.util.FeedbackNotifier.class, com.torsavel.vcomic.util.SettingsMenuHelper.class,
				com.torsavel.vcomic.util.ThemeResources.class, com.torsavel.vcomic.config.AppSettings.class,
				com.torsavel.vcomic.download.DownloadManager.class, com.torsavel.vcomic.download.ChapterDatabase.class }) {
			org.robolectric.util.ReflectionHelpers.setStaticField(type, "instance", null);
		}
		com.torsavel.vcomic.download.DownloadTaskList.getInstance().getItems().clear();
		com.torsavel.vcomic.config.AppSettings.onlyWifiDownload = false;
		com.torsavel.vcomic.config.AppSettings.receiveBookUpdate = true;
		com.torsavel.vcomic.util.AppHelper.lastClickTime = 0;
		com.torsavel.vcomic.config.AppConfig.resetSession();
		com.umeng.update.UmengUpdateAgent.setNewerVersion(null, null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.cyrolin.p2f.cartoon.CartoonFileStore.class, "directory", null);
	}

	/** Starts the launcher, lets its 2 s splash pass and opens the screen it starts. */
	public static MainActivityGroup launch() {
		prepare();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		idle(2100);
		return (MainActivityGroup) follow(welcome);
	}

	/**
	 * Starts, through Robolectric, the activity that the given one started last, waiting for it
	 * where a sign-in answers first.
	 */
	public static Activity follow(Activity from) {
		if (shadowOf(from).peekNextStartedActivity() == null) {
			await(from.getClass().getSimpleName() + " to start a screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Gives the mounted storage card free space (StatFs reports none by default), 4 KB blocks. */
	public static void freeSpace(int megabytes) {
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
				megabytes * 512, megabytes * 256, megabytes * 256);
	}

	/** Reports the activity as the top of the running task, as ActivityManager.getRunningTasks tells it. */
	public static void onTop(Activity activity) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((android.app.ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/**
	 * Marks a hint flag of the More tab ("theme_change", "book_update") as seen, as the app does
	 * once the user has acted on it. While the skin hint shows, its badge bounces again at the end
	 * of each bounce; Robolectric plays view animations without its clock, so a test that opens
	 * More with that hint unseen never gets past the next idle.
	 */
	public static void hintSeen(String flag) {
		com.torsavel.common.PrefsUtil.setFlag(org.robolectric.RuntimeEnvironment.getApplication(), flag, false);
	}

	/** Lets the main looper's clock run on by the given time, running what falls due. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper, with worker threads going on, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits with the clock running on, so that posted layout passes and delayed messages run. */
	public static void await(String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			idle(20);
			return condition.getAsBoolean();
		});
	}

	public static void awaitToast(String text) {
		await("the toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** How many requests the stand-in server saw whose line holds the path. */
	public static int hits(String path) {
		int n = 0;
		for (String hit : ComicServer.hits()) {
			if (hit.contains(path)) {
				n++;
			}
		}
		return n;
	}

	/** The texts of the shown views under root, in layout order. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
