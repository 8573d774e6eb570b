package com.torsavel.vcomic;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting (robolectric.properties "shadows"): Robolectric's own shadows of TabHost, its
 * TabSpec, TabActivity and ActivityGroup only record calls and host no activity, so a tab host
 * shows no tab. These shadows give the platform's own TabHost, TabActivity and
 * LocalActivityManager back: each tab's activity is started and shown, and an activity so hosted
 * knows its group as parent, as on a device.
 */
public final class TabHosting {

	private TabHosting() {
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		Activity getParent();
	}

	@ForType(ActivityGroup.class)
	interface ActivityGroupReflector {
		@Direct
		Activity getCurrentActivity();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Robolectric's ShadowActivity answers getParent from a field of its own that only its
	 * setParent fills. Before a hosted activity is created, its parent (the real one the platform
	 * gave it) goes there too.
	 */
	static final class ParentSetter implements Application.ActivityLifecycleCallbacks {
		private static final Map<Application, ParentSetter> SET = new WeakHashMap<>();

		static synchronized void register(Application application) {
			if (application != null && !SET.containsKey(application)) {
				ParentSetter setter = new ParentSetter();
				SET.put(application, setter);
				application.registerActivityLifecycleCallbacks(setter);
			}
		}

		@Override
		public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
			Activity parent = reflector(ActivityReflector.class, activity).getParent();
			if (parent != null) {
				Shadows.shadowOf(activity).setParent(parent);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/**
	 * Extends Robolectric's ShadowTabActivity (tests may take shadowOf a tab activity) and gives
	 * the platform's answers back through it.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowTabActivity {

		public RealTabActivity() {
			ParentSetter.register(RuntimeEnvironment.getApplication());
		}

		@Implementation
		protected Activity getParent() {
			return reflector(ActivityReflector.class, realActivity).getParent();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return reflector(ActivityGroupReflector.class, realActivity).getCurrentActivity();
		}

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityReflector.class, realActivity).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, realActivity).getTabWidget();
		}
	}

	/**
	 * The platform's activity start asks whether the intent names an SDK sandbox activity, through
	 * a system context that Robolectric's ActivityThread lacks. An app's own activity is none.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
