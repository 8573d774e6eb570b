/*
 * Drives the whole app under Robolectric to check how its screens are reached: the splash leading
 * to the store tab, the bottom-bar tabs, links and push notifications, the exit dialog, the
 * options menu and the day/night skin. Each test starts from setUp's fresh process and reset
 * ComicServer, launches through AppRun.launch, and confirms requests through the server's counts
 * read by hits. tap is the shared step for switching tabs, and StoreTest reuses it. Some tests set
 * or read platform state directly, such as the security manager, the running-task list or a static
 * theme instance, to observe effects no view shows.
 */
package com.torsavel.vcomic;

import static com.torsavel.vcomic.AppRun.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.security.Permission;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.readystatesoftware.viewbadger.BadgeView;
import com.torsavel.common.AccountManager;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.download.ChapterDownloadTask;
import com.torsavel.vcomic.download.DownloadManager;
import com.torsavel.vcomic.model.UserAuthToken;

import stubserver.ComicServer;

/** Start, tabs, deep links and push, exit, options menu, day/night theme. */
@RunWith(RobolectricTestRunner.class)
public class StartNavigationTest {

	/**
	 * Bottom-bar tab ids in index order; tap and StoreTest.tab pick from here, and the tests rely
	 * on index 0 opening BookShelfGroup, 1 WeiboWinnowActivity, 2 ComicActivity, 3 PlazaActivity
	 * and 4 MoreActivity, as tabsSwitchAndRetapReloads checks.
	 */
	static final int[] TABS = { R.id.book_shelf_bottom_bar_tab_1, R.id.book_shelf_bottom_bar_tab_2,
			R.id.book_shelf_bottom_bar_tab_3, R.id.book_shelf_bottom_bar_tab_4, R.id.book_shelf_bottom_bar_tab_5 };

	@Before
	public void setUp() {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
	}

	/**
	 * Clicks the tab, lets 100 ms pass through AppRun.idle so the group can switch its child
	 * screen, then returns whichever activity the group shows; an index outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Activity tap(MainActivityGroup main, int tab) {
		main.findViewById(TABS[tab]).performClick();
		AppRun.idle(100);
		return main.getCurrentActivity();
	}

	@Test
	public void startOpensStoreTabAfterSplash() {
		MainActivityGroup main = AppRun.launch();
		assertTrue(main.getCurrentActivity() instanceof ComicActivity);
		assertTrue(main.getCurrentActivity().getWindow().getDecorView().isShown());
		// Polls until each of the three start-up requests has reached the server at least once; no
		// order among them is required.
		AppRun.waitUntil("the splash's start-up requests", () -> hits("set_phclient_amount") > 0
				&& hits("get_title") > 0 && hits("saveDeviceToken") > 0);
	}

	@Test
	public void aLinkOfAnUnknownKindStartsTheStoreAfterSplash() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vcomic://open?clicktype=99"));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
		// Moves 2100 ms so the splash's delayed start has run before AppRun.follow reads the
		// activity it started; clicktype 99 must still lead to the main screen on its store tab.
		AppRun.idle(2100);
		assertTrue(((MainActivityGroup) AppRun.follow(welcome)).getCurrentActivity() instanceof ComicActivity);
	}

	@Test
	public void tabsSwitchAndRetapReloads() {
		AppRun.hintSeen("theme_change");
		MainActivityGroup main = AppRun.launch();
		assertTrue(tap(main, 0) instanceof BookShelfGroup);
		assertTrue(tap(main, 1) instanceof WeiboWinnowActivity);
		assertTrue(tap(main, 4) instanceof MoreActivity);
		assertTrue(tap(main, 2) instanceof ComicActivity);
		assertTrue(tap(main, 3) instanceof PlazaActivity);
		// The list ignores a tap while its load runs: the cards must have come first.
		View cards = main.getCurrentActivity().findViewById(R.id.square_listview);
		AppRun.waitUntil("the plaza's cards", () -> {
			AppRun.idle(20);
			return AppRun.texts(cards).contains("完结佳作");
		});
		// The count before the retap; the reload is shown by any later type_square request raising
		// it, whatever the total.
		int loads = hits("type_square");
		tap(main, 3);
		AppRun.waitUntil("the plaza's reload", () -> hits("type_square") > loads);
	}

	@Test
	public void shelfBadgeShowsOnUpdateAndHidesOnShelf() {
		Context app = RuntimeEnvironment.getApplication();
		// Saved before launch so the app starts signed in as the same uid the shelf row below
		// carries.
		AccountManager.saveToken(app, new UserAuthToken("1000000001", "reader-token", "0"));
		BookshelfStore shelf = new BookshelfStore(app, "shelf.db", "shelf");
		shelf.saveShelf("星之旅人", "101", false, "cover", 1, "1000000001", "xingzhilvren", "XINGZHILVREN", "阿青", "aqing",
				"AQING", "0", false, 0);
		shelf.close();
		// The app's task, with the main screen on top, as the device reports it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivityGroup.class);
		// Set before launch, so any query made during start-up already sees this one task with the
		// main screen on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		MainActivityGroup main = AppRun.launch();
		View badge = main.findViewById(R.id.bookshelf_badge);
		AppRun.waitUntil("the shelf badge", () -> badge.getVisibility() == View.VISIBLE);
		tap(main, 0);
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void pushNotificationOpensComicDetail() {
		MainActivityGroup main = AppRun.launch();
		// setPackage limits the broadcast to the app's own receivers; the action string must match
		// the one its receiver declares.
		Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").setPackage(main.getPackageName());
		push.putExtra("action", 10001);
		// The payload's m value becomes the notification's ticker text, and its id, 104, becomes
		// the comicId extra of the screen the tap opens, as the assertions below trace.
		push.putExtra("payload", "{\"ct\":\"2\",\"id\":\"104\",\"od\":\"1\",\"t\":\"新话\",\"m\":\"机械之心更新了\"}".getBytes());
		main.sendBroadcast(push);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitUntil("the push notification", () -> shadowOf(nm).size() > 0);
		android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("机械之心更新了", n.tickerText);
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tapped).setup().get();
		// With this intent the welcome screen's first started activity must already be the comic
		// page, with no wait for the splash.
		Intent detail = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("104", detail.getStringExtra("comicId"));
	}

	@Test
	public void notificationScreenFocusesShelf() {
		MainActivityGroup main = AppRun.launch();
		// Built over the running main screen; after 100 ms it must have finished and left the
		// group on its shelf tab.
		NotificationActivity tapped = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		AppRun.idle(100);
		assertTrue(tapped.isFinishing());
		assertTrue(main.getCurrentActivity() instanceof BookShelfGroup);
		// The push handling screen opens and stays, empty, over the main screen.
		PushHandleActivity handler = Robolectric.buildActivity(PushHandleActivity.class).setup().get();
		assertFalse(handler.isFinishing());
	}

	@Test
	public void backAsksThenExitsEverything() {
		MainActivityGroup main = AppRun.launch();
		Activity store = main.getCurrentActivity();
		// A chapter waiting in the download queue.
		DownloadManager downloads = DownloadManager.getInstance(main, null);
		ChapterDownloadTask waiting = new ChapterDownloadTask(main, downloads);
		waiting.comicId2 = "101";
		waiting.chapterId = "10101";
		// Queued before the back press, so the exit path is shown to empty the queue and put this
		// task in state 3.
		downloads.addToQueue(waiting);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("退出确认", ((TextView) dialog.findViewById(R.id.double_title)).getText().toString());
		// System.exit would end the JVM running the tests, so this manager turns checkExit into a
		// SecurityException carrying the status and allows every other permission check, which the
		// later setSecurityManager call in finally needs to pass.
		SecurityManager before = System.getSecurityManager();
		SecurityException exit = null;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			dialog.findViewById(R.id.double_first_btn).performClick();
		} catch (SecurityException e) {
			exit = e;
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit.getMessage());
		assertTrue(main.isFinishing());
		assertTrue(store.isFinishing());
		// The application's activity count must reach 0, with the main screen and its store child
		// both finishing.
		assertEquals(0, ((XYZApplication) main.getApplication()).getActivityCount());
		assertTrue(downloads.getQueue().isEmpty());
		assertEquals(3, waiting.state);
	}

	@Test
	public void optionsMenuUpdateFeedbackAbout() {
		MainActivityGroup main = AppRun.launch();
		// RoboMenu lets onPrepareOptionsMenu fill a menu without an options panel; items are then
		// addressed by index: 0 update check, 1 feedback, 2 about.
		Menu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertEquals(3, menu.size());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals("没有发现新版本", ShadowToast.getTextOfLatestToast());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(2));
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The badge BadgeView put beside the given view. */
	static View badgeOf(View target) {
		// BadgeView is looked for among the target's siblings; the first one found is returned,
		// null when the parent has none, and a parent that is not a ViewGroup fails the cast.
		ViewGroup frame = (ViewGroup) target.getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return frame.getChildAt(i);
			}
		}
		return null;
	}

	static int background(View view) {
		// The resource id the background drawable was inflated from; comparing ids shows a skin
		// change without reading pixels.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void skinSwitchesEveryScreenAndIsKept() {
		MainActivityGroup main = AppRun.launch();
		View bar = main.findViewById(R.id.bottom_tabbar_icon_bg);
		int dayBar = background(bar);
		View storeHeader = main.getCurrentActivity().findViewById(R.id.comic_header_layout);
		int dayHeader = background(storeHeader);
		// The unseen hints (new skin, update reminders) badge the More tab; the skin row bounces.
		assertEquals(View.VISIBLE, badgeOf(main.findViewById(R.id.setting_big_text)).getVisibility());
		main.findViewById(TABS[4]).performClick();
		MoreActivity more = (MoreActivity) main.getCurrentActivity();
		View skinHint = more.findViewById(R.id.alert_badge1);
		assertEquals(View.VISIBLE, skinHint.getVisibility());
		more.findViewById(R.id.skin_item).performClick();
		// The skin row switches day to night; after 100 ms the bar's background id must differ and
		// the skin hint badge be GONE.
		AppRun.idle(100);
		assertTrue(background(bar) != dayBar);
		assertEquals(View.GONE, skinHint.getVisibility());
		tap(main, 2);
		assertTrue(background(storeHeader) != dayHeader);
		// The next start keeps the night skin.
		int nightBar = background(bar);
		((XYZApplication) main.getApplication()).removeActivity(main);
		// Together with the removeActivity call above, clearing ThemeResources' static instance
		// makes the second launch build its theme again, so the night background can only come
		// from the kept choice.
		ReflectionHelpers.setStaticField(com.torsavel.vcomic.util.ThemeResources.class, "instance", null);
		MainActivityGroup again = AppRun.launch();
		assertEquals(nightBar, background(again.findViewById(R.id.bottom_tabbar_icon_bg)));
	}
}
