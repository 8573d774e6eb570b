/*
 * Static helpers used across the app: package and version lookup, URL decoding, reading map values
 * as strings, screen brightness, the auto-rotation setting, a click throttle, checks on which tab
 * child activity is current, routing a tapped ComicItem by its clickType, and network
 * classification. The network helpers chain together: getNetworkKind combines getConnectionStatus
 * (airplane mode, connected or not) with getNetworkType (wifi, mobile, wap) into one code. The
 * only shared state is the static lastClickTime, which isRapidClick reads and writes.
 */
package com.torsavel.vcomic.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.torsavel.vcomic.BookShelfActivity;
import com.torsavel.vcomic.BookShelfGroup;
import com.torsavel.vcomic.ComicActivity;
import com.torsavel.vcomic.ComicDetailActivity;
import com.torsavel.vcomic.MainActivityGroup;
import com.torsavel.vcomic.MixInterfaceUI;
import com.torsavel.vcomic.PlazaActivity;
import com.torsavel.vcomic.RecentReadActivity;
import com.torsavel.vcomic.WebActivity;
import com.torsavel.vcomic.WeiboWinnowActivity;
import com.torsavel.vcomic.XYZApplication;
import com.torsavel.vcomic.model.ComicItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 应用程序通用辅助类。
 */
public class AppHelper {
	/**
	 * Time in ms of the last click that isRapidClick accepted, shared by every caller in the
	 * process; it starts at 0, so the first click is never rapid.
	 */
	public static long lastClickTime;
	
	/**
	 * Looks up this app's own package, including its requested permissions; returns null when the
	 * lookup throws NameNotFoundException.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		String packageName = context.getPackageName();
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Decodes percent escapes, and '+' as a space, as UTF-8; returns null only if UTF-8 is
	 * reported unsupported.
	 */
	public static String decodeUrl(String str) {
		String decodedString = null;
		try {
			decodedString = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodedString;
	}
	
	/**
	 * Returns null when the map is null or lacks the key. A present key is turned into text by
	 * concatenation, so a stored null comes back as "null" and the number 5 as "5".
	 */
	public static String getMapValue(HashMap passParams, String key) {
		String value = null;
		if (passParams != null && passParams.containsKey(key)) {
			value = "" + passParams.get(key);
		}
		return value;
	}
	
	/**
	 * 
	 * param:brightness range (0-255)
	 */
	public static void setScreenBrightness(Activity tabact, int intBrightness) {
		// Scales 0-255 to the window's 0.0-1.0 brightness, e.g. 128 * (1/255) ≈ 0.502; the changed
		// attributes must be set back on the window to take effect.
		WindowManager.LayoutParams wl = tabact.getWindow().getAttributes();
		float tmpInt = Float.valueOf(intBrightness) * (1 / 255f);
		wl.screenBrightness = tmpInt;
		tabact.getWindow().setAttributes(wl);
	}

	/**
	 * Returns true when under 800 ms have passed since the last accepted click. Only an accepted
	 * click moves lastClickTime, so the window counts from it: accepted at 1000, a click at 1500
	 * is rapid and leaves 1000, and a click at 1900 (900 ms later) is accepted and stores 1900. A
	 * zero or negative gap is also accepted.
	 */
	public static boolean isRapidClick() {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		boolean result = false;
		if (0 < timeD && timeD < 800) {
			result = true;
		} else {
			lastClickTime = currentTime;
		}
		return result;
	}
	
	/**
	 * True only when the activity is hosted in a MainActivityGroup whose current child is one of
	 * the four main-tab screens; a null activity or another parent gives false.
	 */
	public static boolean isMainTabActivity(Activity activity) {
		boolean result = false;
		if (activity != null) {
			Activity parent = activity.getParent();
			if (parent != null && (parent instanceof MainActivityGroup)) {
				Activity current = ((MainActivityGroup) parent).getCurrentActivity(); 
				if (current instanceof ComicActivity 
						|| current instanceof BookShelfGroup 
						|| current instanceof WeiboWinnowActivity
						|| current instanceof PlazaActivity) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Routes a tapped item by clickType and returns true in every case, including a null activity
	 * or item. Every case except 5 first calls finishOthersIf(hasMain). Without a main activity,
	 * each case instead starts MainActivityGroup with the whole item as "intent_extra", and cases
	 * 1 to 5 and the default also clear comic.visible. Each case logs its own analytics event.
	 */
	public static boolean dispatchNavigation(Activity activity, ComicItem comic) {
		if (activity == null || comic == null) {
			return true;
		}
		int clickType = comic.clickType;
		XYZApplication app = (XYZApplication) activity.getApplication();
		boolean hasMain = app.hasMainActivity();
		Intent intent = null;
		switch (clickType) {
			case 1:
				MobclickAgent.onEvent(activity, "Click_MixPort");
				app.finishOthersIf(hasMain);

				if (hasMain) {
					// Earlier mix-interface screens are finished before a new one opens with the
					// item's cateId and displayTitle.
					app.finishMixInterfaceActivities();
					intent = new Intent();
					intent.setClass(activity, MixInterfaceUI.class);
					intent.putExtra("mix_id", comic.cateId);
					intent.putExtra("mix_title", comic.displayTitle);
					activity.startActivity(intent);
					
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					comic.visible = false;
					activity.startActivity(intent);
				}
				break;
				
			case 2:
				MobclickAgent.onEvent(activity, "Click_SummaryView");
				app.finishOthersIf(hasMain);
				if (hasMain) {
					intent = new Intent();
					intent.setClass(activity, ComicDetailActivity.class);
					// The detail screen gets separate fields here, while case 3 passes the whole
					// item under "intent_extra".
					intent.putExtra("od", comic.tag);
					intent.putExtra("comicId", comic.comicId);
					intent.putExtra("comicName", comic.comicName);
					activity.startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					comic.visible = false;
					activity.startActivity(intent);
				}
				break;
				
			case 3:
				MobclickAgent.onEvent(activity, "Click_PlayView");
				app.finishOthersIf(hasMain);
				if (hasMain) {
					intent = new Intent();
					intent.setClass(activity, ComicDetailActivity.class);
					intent.putExtra("intent_extra", comic);
					activity.startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					comic.visible = false;
					activity.startActivity(intent);
				}
				break;
				
			case 4:
				MobclickAgent.onEvent(activity, "Click_HTMLView");
				app.finishOthersIf(hasMain);
				if (hasMain) {
					intent = new Intent();
					// Opens the url in the app's WebActivity, titled with the subtitle; case 5
					// hands the url to an outside viewer instead.
					intent.setClass(activity, WebActivity.class);
					intent.putExtra("web_title", comic.subtitle);
					intent.putExtra("web_url", comic.url);
					activity.startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					comic.visible = false;
					activity.startActivity(intent);
				}
				break;
				
			case 5:
				// The only case that skips finishOthersIf; with a main activity it lets the system
				// choose a handler for comic.url through ACTION_VIEW.
				MobclickAgent.onEvent(activity, "Click_Safari");
				if (hasMain) {
					intent = new Intent();
					intent.setData(Uri.parse(comic.url));
					intent.setAction(Intent.ACTION_VIEW);
					activity.startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					comic.visible = false;
					activity.startActivity(intent);
				}
				break;
				
			case 6:
				MobclickAgent.onEvent(activity, "Click_Shelf");
				app.finishOthersIf(hasMain);
				if (hasMain) {
					// Cases 6, 7 and 8 switch the running main group to tabs 0, 1 and 3; nothing
					// happens if getMainActivity returns null.
					Activity mainActivity = app.getMainActivity();
					if (mainActivity != null) {
						((MainActivityGroup) mainActivity).setTabWithoutExtra(0);
					}
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					activity.startActivity(intent);
				}
				break;
				
			case 7:
				MobclickAgent.onEvent(activity, "Click_Weibo");
				app.finishOthersIf(hasMain);
				if (hasMain) {
					Activity mainActivity = app.getMainActivity();
					if (mainActivity != null) {
						((MainActivityGroup) mainActivity).setTabWithoutExtra(1);
					}
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					activity.startActivity(intent);
				}
				break;
				
			case 8:
				MobclickAgent.onEvent(activity, "Click_Plaza");
				app.finishOthersIf(hasMain);
				if (hasMain) {
					Activity mainActivity = app.getMainActivity();
					if (mainActivity != null) {
						((MainActivityGroup) mainActivity).setTabWithoutExtra(3);
					}
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					activity.startActivity(intent);
				}
				break;
				
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				MobclickAgent.onEvent(activity, "Click_Comic");
				app.finishOthersIf(hasMain);
				if (hasMain) {
					// Click types 9 to 13 share one path: tab 2 is selected and given the item.
					Activity mainActivity = app.getMainActivity();
					if (mainActivity != null) {
						((MainActivityGroup) mainActivity).selectTabWithExtra(2, comic);
					}
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					activity.startActivity(intent);
				}
				break;
				
			// Any other clickType, including 0 or negatives, selects tab 4 with the item and then
			// opens the Umeng feedback screen, but only when the main activity is found.
			default:
				MobclickAgent.onEvent(activity, "Click_FeedBack");
				app.finishOthersIf(hasMain);
				if (hasMain) {
					Activity mainActivity = app.getMainActivity();
					if (mainActivity != null) {
						((MainActivityGroup) mainActivity).selectTabWithExtra(4, comic);
						FeedbackAgent agent = new FeedbackAgent(activity);
						agent.startFeedbackActivity();
					}
				} else {
					intent = new Intent();
					intent.setClass(activity, MainActivityGroup.class);
					intent.putExtra("intent_extra", comic);
					comic.visible = false;
					activity.startActivity(intent);
				}
				break;
		}
		
		return true;
	}

	/**
	 * Reads the system accelerometer-rotation setting; only the value 1 counts as on, and a
	 * missing setting gives false.
	 */
	public static boolean isAutoRotationEnabled(ContentResolver cr) {
		boolean result = false;
		try {
			if (android.provider.Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION)
					== 1) {
				result = true;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * True only when the activity's parent is a BookShelfGroup currently showing the shelf screen
	 * or the recent-read screen.
	 */
	public static boolean isBookShelfTab(Activity activity) {
		boolean result = false;
		if (activity != null) {
			Activity bookShelf = activity.getParent();
			if (bookShelf != null && (bookShelf instanceof BookShelfGroup)) {
				Activity current = ((BookShelfGroup) bookShelf).getCurrentActivity();
				if (current instanceof BookShelfActivity || current instanceof RecentReadActivity) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Both version getters read from the same getPackageInfo lookup.
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * Writes 0 here and 1 in enableAutoRotation to the system setting; writing system settings
	 * needs the app to hold permission to write them.
	 */
	public static void disableAutoRotation(ContentResolver cr) {
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	public static void enableAutoRotation(ContentResolver cr) {
		android.provider.Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
	}

	/**
	 * Result codes: 0 no network, 1 wifi, 2 mobile, 3 mobile wap, 4 airplane mode with no
	 * connected wifi or mobile network. With airplane mode on and wifi connected, the status is -1
	 * and the type is 1, so 1 is returned.
	 */
	public static int getNetworkKind(Context context) {
		int kind = 0;
		int status = getConnectionStatus(context);
		if (status == 1) {
			kind = getNetworkType(context);
		} else if (status == 0) {
			kind = 0;
		} else if (status == -1) {
			kind = getNetworkType(context);
			// airplane mode: falls back to 4 when no connected network type is found
			if (kind == 0) {
				kind = 4;
			}
		}

		return kind;
	}

	/**
	 * Returns -1 whenever the airplane-mode setting reads "1", ahead of any network check;
	 * otherwise 1 for a connected active network and 0 for none or not connected.
	 */
	public static int getConnectionStatus(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = conManager.getActiveNetworkInfo();
		int stuts = 0;
		String flightMode = Settings.System.getString(c.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON);
		if (flightMode != null && flightMode.equalsIgnoreCase("1")) {
			stuts = -1;
		} else {
			if (activeInfo != null && activeInfo.isConnected()) {
				stuts = 1;
			} else {
				stuts = 0;
			}
		}

		return stuts;
	}

	/**
	 * Classifies only a connected wifi or mobile active network; any other type or state stays 0.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
		int netType = 0;// error no network
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			android.net.NetworkInfo.State state = networkInfo.getState();
			if (nType == android.net.ConnectivityManager.TYPE_WIFI
					&& state == android.net.NetworkInfo.State.CONNECTED) {
				netType = 1;// wifi net
			} else if (nType == android.net.ConnectivityManager.TYPE_MOBILE
					&& state == android.net.NetworkInfo.State.CONNECTED) {
				// For mobile, an extra-info string ending in "wap" in any letter case gives 3,
				// e.g. "XWAP"; any other string, or no extra info, gives 2.
				String extraInfo = networkInfo.getExtraInfo();
				if (extraInfo != null) {
					String lowerExtraInfo = extraInfo.toLowerCase();
					if (lowerExtraInfo.endsWith("wap")) {
						netType = 3; // mobile wap
					} else {
						netType = 2; // mobile net
					}
				} else {
					netType = 2;// mobile net
				}
			}
		} else {
			netType = 0; // error
		}
		return netType;
	}
	
}
