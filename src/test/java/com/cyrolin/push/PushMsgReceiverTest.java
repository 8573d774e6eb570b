/*
 * Broadcasts each row's payload to the app as a push, then checks the notification shown. It also
 * checks the screen opened, by following the notification's tap through WelcomeActivity to
 * MainActivityGroup. setUp starts ComicServer fresh, clears the app's statics and sets
 * receiveBookUpdate from the payload. tearDown restores that setting, because the static outlives
 * the test. A null shown means the push must show nothing within half a second.
 */
package com.cyrolin.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.torsavel.vcomic.AppRun;
import com.torsavel.vcomic.DeepLinkTest;
import com.torsavel.vcomic.MainActivityGroup;
import com.torsavel.vcomic.WelcomeActivity;
import com.torsavel.vcomic.config.AppSettings;


import stubserver.ComicServer;

/**
 * Push messages of each type (Getui payload "ct"): the notification PushMsgReceiver shows, and
 * the screen its tap opens when the app is not on screen. Types 2-5 fetch their details first.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PushMsgReceiverTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> pushes() {
		// Rows without t, or with t set to the text null, get the same default title as other
		// rows, and an empty m falls back to it too. The ct 2 push for comic 999 shows nothing,
		// and so does the ct 6 row with updates turned off.
		return Arrays.asList(new Object[][] {
				{ "{'ct':'1','id':'301','t':'新作','m':'新作推荐'}", "新作|新作推荐", "MixInterfaceUI 301 新作推荐" },
				{ "{'ct':'2','id':'104','od':'2','t':'更新','m':'机械之心更新了'}", "更新|机械之心更新了", "ComicDetailActivity 104" },
				{ "{'ct':'3','id':'10101','m':'第1话上线'}", "Example Comics|第1话上线", "ComicDetailActivity 10101" },
				{ "{'ct':'4','id':'1','t':'null','m':'春季活动'}", "Example Comics|春季活动", "WebActivity http://comic.example/event/spring" },
				{ "{'ct':'5','id':'1','m':''}", "Example Comics|Example Comics", "VIEW http://comic.example/event/spring" },
				{ "{'ct':'2','id':'999','m':'没有这部漫画'}", null, null },
				{ "{'ct':'6','m':'书架有更新'}", "Example Comics|书架有更新", "BookShelfGroup" },
				{ "{'ct':'6','m':'提醒已关闭'}", null, null },
				{ "{'ct':'7','m':'微博'}", "Example Comics|微博", "WeiboWinnowActivity" },
				{ "{'ct':'8','m':'广场'}", "Example Comics|广场", "PlazaActivity" },
				{ "{'ct':'10','m':'入门'}", "Example Comics|入门", "ComicActivity" },
				{ "{'ct':'13','m':'高级'}", "Example Comics|高级", "ComicActivity" },
				{ "{'content':'已经修好了'}", "Example Comics|Hi,收到客服MM的新回复了。\n已经修好了", "MoreActivity" }, });
	}

	private final String payload;
	private final String shown;
	private final String opened;

	public PushMsgReceiverTest(String payload, String shown, String opened) {
		// The table writes its JSON with single quotes to avoid escaping; they become double
		// quotes here.
		this.payload = payload.replace('\'', '"');
		this.shown = shown;
		this.opened = opened;
	}

	@Before
	public void setUp() {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
		AppRun.hintSeen("theme_change");
		AppSettings.receiveBookUpdate = !payload.contains("提醒已关闭");
	}

	@After
	public void tearDown() {
		AppSettings.receiveBookUpdate = true;
	}

	@Test
	public void pushShowsNotificationThatOpensItsScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast to this app's receivers; the receiver reads the action
		// and payload extras set below.
		Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").setPackage(app.getPackageName());
		push.putExtra("action", 10001);
		push.putExtra("payload", payload.getBytes());
		app.sendBroadcast(push);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		if (shown == null) {
			// Absence has no event to wait for, so the looper runs for half a second of wall time
			// before the count is checked.
			long handled = System.currentTimeMillis() + 500;
			AppRun.waitUntil("the push handled", () -> System.currentTimeMillis() > handled);
			assertEquals(0, notifications.size());
			return;
		}
		AppRun.waitUntil("the notification", () -> notifications.size() > 0);
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals(shown, shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
		// The intent saved in the notification's PendingIntent is what a tap sends; it is started
		// through WelcomeActivity, as when the app is not on screen.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
		MainActivityGroup main = (MainActivityGroup) AppRun.follow(welcome);
		assertEquals(opened, DeepLinkTest.opened(main, main));
	}
}
