package com.torsavel.vcomic;

import static com.torsavel.vcomic.AppRun.awaitToast;
import static com.torsavel.vcomic.AppRun.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrolin.p2f.cartoon.newsImageView;
import com.cyrolin.p2fPlayerTest.PlayerActivity;
import com.torsavel.play.comic.CommentBubble;
import com.torsavel.play.comic.TucaoEditImageView;
import com.torsavel.play.comic.TucaoEditTextView;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.util.ComicFileCache;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ComicServer;

/**
 * The reader: a chapter online, the menu, comment bubbles, the chapter's end, reading progress, the
 * single-image viewer and the test player, each from the program's start to what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
	}

	// ---- reaching the reader as a user does ----

	static ActivityController<ComicDetailActivity> detail;

	/** Launch, then a tap on the comic's cover in the store's list opens its page. */
	static ComicDetailActivity openComic(String comicId) {
		MainActivityGroup main = AppRun.launch();
		Activity store = main.getCurrentActivity();
		View cover = waitFor("the cover of " + comicId, () -> coverOf(store.getWindow().getDecorView(), comicId));
		cover.performClick();
		detail = follow(store, ComicDetailActivity.class);
		ComicDetailActivity page = detail.get();
		waitFor("the chapters", () -> AppRun.texts(page.findViewById(R.id.comic_list)).contains("第1话") ? page : null);
		return page;
	}

	/** The comic page's start-reading button opens the reader on the first chapter. */
	static ComicPlayActivity read(String comicId) {
		ComicDetailActivity page = openComic(comicId);
		page.findViewById(R.id.shelf_action).performClick();
		detail.pause();
		ComicPlayActivity play = follow(page, ComicPlayActivity.class).get();
		AppRun.waitUntil("the first page", () -> play.firstLoaded);
		return play;
	}

	static View coverOf(View view, String comicId) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int row = 0; row < list.getCount(); row++) {
				list.setSelection(row);
				AppRun.idle(30);
				View found = tagged(list, comicId);
				if (found != null) {
					return found;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = coverOf(((ViewGroup) view).getChildAt(i), comicId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view in the tree that carries the comic, as the lists tag their covers. */
	static View tagged(View view, String comicId) {
		Object tag = view.getTag(R.id.image_model) != null ? view.getTag(R.id.image_model) : view.getTag();
		if (tag instanceof ComicItem && comicId.equals(((ComicItem) tag).comicId)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = tagged(((ViewGroup) view).getChildAt(i), comicId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return opened(Robolectric.buildActivity(type, next).setup());
	}

	static final List<ActivityController<?>> readers = new ArrayList<>();

	/** A reader opened in a test is closed after it, so that its page fetching stops with it. */
	static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
		if (controller.get() instanceof ComicPlayActivity || controller.get() instanceof PlayerActivity) {
			readers.add(controller);
		}
		return controller;
	}

	@After
	public void tearDown() {
		closeReaders();
	}

	static void closeReaders() {
		for (ActivityController<?> reader : readers) {
			if (reader.get() instanceof PlayerActivity) {
				try {
					Field field = PlayerActivity.class.getDeclaredField("player");
					field.setAccessible(true);
					((com.cyrolin.p2f.p2fplayer.P2fPlayer) field.get(reader.get())).release();
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			} else {
				reader.pause().stop().destroy();
			}
		}
		readers.clear();
	}

	interface Probe<T> {
		T get();
	}

	static <T> T waitFor(String what, Probe<T> probe) {
		Object[] found = new Object[1];
		AppRun.waitUntil(what, () -> {
			AppRun.idle(20);
			found[0] = probe.get();
			return found[0] != null;
		});
		@SuppressWarnings("unchecked")
		T t = (T) found[0];
		return t;
	}

	// ---- what the user does and sees ----

	static void tap(Activity activity, float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger on the middle of a view where it shows, through its window from the top. */
	static void tapOn(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle(100);
	}

	static void swipe(Activity activity, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** The window drawn as the display draws a frame, at the clock's time, which moves view animations on. */
	static Bitmap frame(View root) {
		try {
			Field attach = View.class.getDeclaredField("mAttachInfo");
			attach.setAccessible(true);
			Object info = attach.get(root);
			Field time = info.getClass().getDeclaredField("mDrawingTime");
			time.setAccessible(true);
			time.setLong(info, SystemClock.uptimeMillis());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Lets time pass with the display drawing a frame every 100 ms. */
	static void frames(Activity activity, int millis) {
		for (int t = 0; t < millis; t += 100) {
			AppRun.idle(100);
			frame(activity.getWindow().getDecorView());
		}
	}

	/** The colours of the page the player draws (black bands left out). */
	static Set<Integer> shown(View player) {
		Bitmap bitmap = frame(player);
		Set<Integer> colours = new HashSet<>();
		for (int y = 0; y < bitmap.getHeight(); y += 8) {
			for (int x = 0; x < bitmap.getWidth(); x += 8) {
				int c = bitmap.getPixel(x, y);
				if (c != 0xff000000 && c != 0) {
					colours.add(c);
				}
			}
		}
		return colours;
	}

	static boolean disjoint(Set<Integer> a, Set<Integer> b) {
		Set<Integer> both = new HashSet<>(a);
		both.retainAll(b);
		return both.isEmpty() && !a.isEmpty() && !b.isEmpty();
	}

	/**
	 * The guide shows on the first play: a tap in its middle slides it away. The menu then shows
	 * until a tap, or 5 s, hides it.
	 */
	static void pastGuideAndMenu(ComicPlayActivity play) {
		assertTrue(play.isPanelOpen);
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		AppRun.waitUntil("the guide away", () -> {
			frames(play, 100);
			return !play.isPanelOpen;
		});
		pastMenu(play);
	}

	/** The menu shown when a chapter opens goes with a tap (or by itself after 5 s). */
	static void pastMenu(ComicPlayActivity play) {
		frames(play, 300);
		if (play.isAutoPlay) {
			tap(play, play.screenWidth / 2, play.screenHeight / 2);
		}
		frames(play, 800);
		assertFalse(play.isAutoPlay);
	}

	/** Taps the right edge until the reader shows the given page (panels on the way). */
	static void turnTo(ComicPlayActivity play, int page) {
		for (int i = 0; i < 12 && play.player.getCurrentFrameIndex() < page; i++) {
			tap(play, play.screenWidth - 8, play.screenHeight / 2);
			settle(play);
		}
		assertEquals(page, play.player.getCurrentFrameIndex());
	}

	/** Lets the reader finish what a tap started: the page it fetches (its loading panel gone) and the animations. */
	static void settle(ComicPlayActivity play) {
		frames(play, 600);
		AppRun.waitUntil("the page", () -> {
			frames(play, 100);
			return !play.loadingVisible;
		});
		frames(play, 600);
	}

	/** The clock's time when the reader shows the page, the clock running on in steps. */
	static long untilPage(ComicPlayActivity play, int page) {
		long end = SystemClock.uptimeMillis() + 20000;
		while (play.player.getCurrentFrameIndex() != page) {
			assertTrue("page " + page + " in time", SystemClock.uptimeMillis() < end);
			frames(play, 100);
		}
		return SystemClock.uptimeMillis();
	}

	/** The zoomable view the reader lays over a page once it has settled. */
	static newsImageView zoomView(ComicPlayActivity play) {
		ViewGroup inner = play.player.comicPlayer;
		for (int i = 0; i < inner.getChildCount(); i++) {
			if (inner.getChildAt(i) instanceof newsImageView) {
				return (newsImageView) inner.getChildAt(i);
			}
		}
		throw new AssertionError("no zoomable page");
	}

	static float scale(newsImageView view) {
		float[] values = new float[9];
		view.displayMatrix.getValues(values);
		return values[android.graphics.Matrix.MSCALE_X];
	}

	static String text(Activity activity, int id) {
		return activity.getString(id);
	}



	/** The sign-in prompt the app shows before an action that needs it: its Weibo button signs the local reader in. */
	static void signInAtPrompt() {
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.btn_confirm).performClick();
		AppRun.idle(300);
	}

	// ---- the cases ----

	@Test
	public void readsAChapterOnlinePageByPage() {
		ComicPlayActivity play = read("101");
		pastGuideAndMenu(play);
		Set<Integer> first = shown(play.player);

		turnTo(play, 1);
		Set<Integer> second = shown(play.player);
		assertTrue(first + " / " + second, disjoint(first, second));

		swipe(play, play.screenWidth - 20, 20, play.screenHeight / 2);
		settle(play);
		assertTrue(play.player.comicPlayer.getSubPageIndex() > 0 || play.player.getCurrentFrameIndex() > 1);

		// A double tap zooms the page in.
		newsImageView zoom = zoomView(play);
		float fitted = scale(zoom);
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		AppRun.idle(100);
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		frames(play, 300);
		assertEquals(2 * fitted, scale(zoom), 0.01f);

		// What was fetched is kept in the comic's directory, where the reader looks first.
		String dir = ComicFileCache.getComicDir("101", "10101");
		assertTrue(new File(dir, "config.json").isFile());
		assertTrue(new File(dir, "10101_1").isFile());

		// Past the last page, the next chapter is offered: its four buttons show whole, and 下一章 opens chapter 2.
		turnTo(play, 3);
		for (int i = 0; i < 6 && ShadowDialog.getLatestDialog() == null; i++) {
			tap(play, play.screenWidth - 8, play.screenHeight / 2);
			frames(play, 600);
		}
		Dialog offer = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.btn_dialog_close, R.id.btn_next_chapter, R.id.btn_cancel, R.id.btn_confirm }) {
			TextView button = offer.findViewById(id);
			float whole = button.getPaint().measureText(button.getText().toString()) + button.getTotalPaddingLeft()
					+ button.getTotalPaddingRight();
			assertTrue(button.getText() + " " + button.getWidth(), button.getWidth() >= whole);
		}
		tapOn(offer.findViewById(R.id.btn_next_chapter));
		assertEquals("10102", ((ComicSummary) shadowOf(play).getNextStartedActivity()
				.getSerializableExtra("comic_play_info")).chapterId);
	}

	@Test
	public void readerMenu() {
		ComicPlayActivity play = read("101");
		pastGuideAndMenu(play);
		View menu = play.comicMenu.toolbarBottom;

		// A tap in the middle shows the menu: page 1 of 4.
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		frames(play, 700);
		assertTrue(AppRun.texts(menu).contains("1/4"));

		// The seek bar, dragged and let go at two thirds, opens page 3.
		SeekBar seek = play.comicMenu.pageSeekBar;
		drag(seek, seek.getWidth() * 2 / 3);
		settle(play);
		assertEquals(2, play.player.getCurrentFrameIndex());

		// Settings: page by page, 5 s auto-play, no bubble comments; back applies them.
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		frames(play, 700);
		menu.findViewById(R.id.setting).performClick();
		View settings = ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(AppRun.texts(settings).contains("5秒翻页"));
		settings.findViewById(R.id.setting_mode_1).performClick();
		settings.findViewById(R.id.setting_delay_2).performClick();
		settings.findViewById(R.id.setting_auto_cb).performClick();
		settings.findViewById(R.id.setting_back).performClick();
		frames(play, 500);
		assertEquals(5000, play.autoTimeMs);
		assertFalse(play.showTucao);
		assertEquals(View.GONE, play.tucaoLayout.getVisibility());
		int page = play.player.getCurrentFrameIndex();
		tap(play, play.screenWidth - 8, play.screenHeight / 2);
		settle(play);
		assertEquals(page + 1, play.player.getCurrentFrameIndex());

		// Auto-play, started from the menu, turns the page after the 5 s set.
		tap(play, 8, play.screenHeight / 2);
		settle(play);
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		frames(play, 700);
		long started = SystemClock.uptimeMillis();
		menu.findViewById(R.id.night_mode).performClick();
		assertTrue(play.isPlaying);
		long turned = untilPage(play, play.player.getCurrentFrameIndex() + 1);
		assertTrue(String.valueOf(turned - started), turned - started >= 5000);

		// Brightness: the bar, shown by its button, sets the window's brightness and keeps it.
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		frames(play, 700);
		menu.findViewById(R.id.sync_scale).performClick();
		frames(play, 300);
		SeekBar bright = (SeekBar) menu.findViewById(R.id.brightness);
		assertTrue(bright.isShown());
		drag(bright, bright.getWidth() / 4);
		float level = play.getWindow().getAttributes().screenBrightness;
		assertTrue(String.valueOf(level), level > 0.1f && level < 0.4f);
		assertEquals(5 + bright.getProgress(), play.getSharedPreferences("bright", 0).getInt("brightProgress", 0));

		// The orientation lock.
		menu.findViewById(R.id.reversed_sequence).performClick();
		assertEquals("关闭自动旋转屏幕", ShadowToast.getTextOfLatestToast());
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());

		// The help guide: its button opens it, a tap on the right shows its second page, the middle closes it.
		menu.findViewById(R.id.tucao).performClick();
		assertTrue(play.isPanelOpen);
		tap(play, play.screenWidth - 10, play.screenHeight / 2);
		frames(play, 800);
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		frames(play, 1500);
		assertFalse(play.isPanelOpen);

		// The comments, opened from the menu and closed with no result, give the page back.
		play.comicMenu.toolbarTop.findViewById(R.id.show_comment_btn).performClick();
		shadowOf(play).receiveResult(shadowOf(play).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(play.isSuspended);
	}

	@Test
	public void bubbleCommentsOnAPage() throws Exception {
		ComicPlayActivity play = read("101");
		pastGuideAndMenu(play);
		frames(play, 3000);
		TextView count = (TextView) play.bottomPanel.findViewById(R.id.tv_comicplay_pagecount);
		assertEquals("2", count.getText().toString());

		// Delete one's own: a tap on it asks to sign in, then shows the delete button.
		TucaoEditTextView own = waitFor("my bubble", () -> bubble(play, "1000000001"));
		tap(play, own.bounds.centerX(), own.bounds.centerY());
		AppRun.idle(300);
		signInAtPrompt();
		tapButtonOn(play);
		awaitToast(text(play, R.string.success_delete));
		assertEquals("1", count.getText().toString());

		// Share another's: its button sends the page with the bubble drawn on it.
		frames(play, 3000);
		TucaoEditTextView other = waitFor("another's bubble", () -> bubble(play, "1004"));
		tap(play, other.bounds.centerX(), other.bounds.centerY());
		AppRun.idle(300);
		tapButtonOn(play);
		awaitToast(text(play, R.string.tv_SHARE_AND_WAIT));
		assertEquals(1, hits("share_tc"));

		// Post: the toolbar's first button, the text, then a tap on the page where it goes.
		play.menuFirst.performClick();
		AppRun.idle(300);
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.edt_tucao_input)).setText("远方");
		editor.findViewById(R.id.btn_dialog_ok).performClick();
		frames(play, 300);
		tap(play, play.screenWidth / 3, play.screenHeight / 3);
		awaitToast(text(play, R.string.tv_POST_TUCAO_SUCCESS));
		assertEquals("2", count.getText().toString());
		// The server keeps it with the page's image.
		assertTrue(get("http://manhua.weibo.com/wx/get_tc?count=30&group=0&imgId=1010101").contains("远方"));

		// The shared picture is built from a wide page too, and leaves a page already 440 px wide usable.
		new CommentBubble(play, Bitmap.createBitmap(1320, 300, Bitmap.Config.RGB_565), "远方", 0.5f, 0.5f).build();
		Bitmap page440 = Bitmap.createBitmap(440, 600, Bitmap.Config.RGB_565).copy(Bitmap.Config.RGB_565, false);
		new CommentBubble(play, page440, "远方", 0.5f, 0.5f).build();
		assertFalse(page440.isRecycled());
	}

	@Test
	public void endOfChapterPanel() {
		ComicPlayActivity play = read("105");
		pastGuideAndMenu(play);
		turnTo(play, 2);
		tap(play, play.screenWidth - 8, play.screenHeight / 2);
		frames(play, 1000);
		View end = play.recommendLayout;
		assertEquals(View.VISIBLE, end.getVisibility());
		// It fills the screen right of the page strip, and each of its parts works by a tap.
		View panel = ((ViewGroup) end).getChildAt(0);
		int[] at = new int[2];
		panel.getLocationOnScreen(at);
		int[] strip = new int[2];
		play.player.getLocationOnScreen(strip);
		assertEquals(strip[0] + play.player.getWidth(), at[0]);
		assertEquals(play.screenWidth, at[0] + panel.getWidth());
		GridView grid = (GridView) end.findViewById(R.id.imageGrid);
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(AppRun.texts(grid).contains("星之旅人"));

		// A comment, sent after signing in; a tap on the first box unticks both.
		EditText input = (EditText) end.findViewById(R.id.input);
		tapOn(input);
		input.setText("好看");
		tapOn(end.findViewById(R.id.firstCheckBox));
		assertFalse(((CheckBox) end.findViewById(R.id.secondCheckBox)).isChecked());
		tapOn(end.findViewById(R.id.send_comment_button));
		signInAtPrompt();
		AppRun.waitUntil("the comment sent", () -> {
			AppRun.idle(20);
			return input.getText().length() == 0;
		});
		assertEquals(1, hits("wx/sendComment"));

		// Share opens the share sheet.
		tapOn(end.findViewById(R.id.newShareButton));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// A recommended comic opens its page.
		tapOn(grid.getChildAt(0));
		assertEquals(ComicDetailActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());

		// Back to the shelf: the progress is reported and the reader closes.
		int reported = hits("update_readpage");
		tapOn(end.findViewById(R.id.newBookshelfButton));
		AppRun.waitUntil("the report", () -> hits("update_readpage") > reported);
		assertTrue(play.isFinishing());
	}

	@Test
	public void progressIsReportedOrKeptOfflineUntilTheNetworkIsBack() {
		ComicPlayActivity play = read("103");
		pastGuideAndMenu(play);
		turnTo(play, 1);
		play.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(play.isFinishing());
		AppRun.waitUntil("the report", () -> hits("update_readpage") == 1);
		ComicDetailActivity page = detail.get();
		shadowOf(page).receiveResult(new Intent(page, ComicPlayActivity.class), Activity.RESULT_CANCELED, null);
		detail.resume();
		waitFor("the recent read", () -> AppRun.texts(page.findViewById(R.id.comic_list)).contains("最近阅读:第1话 信") ? page : null);

		// Offline, the chapter is read again from what was kept; the progress waits in offlinehistory.db.
		ConnectivityManager net = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		int fetched = hits("/p2f/");
		page.findViewById(R.id.shelf_action).performClick();
		detail.pause();
		ComicPlayActivity again = follow(page, ComicPlayActivity.class).get();
		AppRun.waitUntil("the first page", () -> again.firstLoaded);
		frames(again, 1000);
		turnTo(again, 2);
		assertEquals(fetched, hits("/p2f/"));
		again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(1, hits("update_readpage"));
		assertEquals(1, offlineRows(page));

		// Back online, the comic page's return sends it, and the rows are cleared.
		shadowOf(net).setActiveNetworkInfo(online);
		detail.resume();
		AppRun.waitUntil("the upload", () -> {
			AppRun.idle(20);
			return hits("set_offline_data") == 1 && offlineRows(page) == 0;
		});
	}

	static int offlineRows(Context context) {
		BookshelfStore store = new BookshelfStore(context, "offlinehistory.db", "offlinehistory");
		Cursor rows = store.queryAllReadRecord();
		int n = rows == null ? 0 : rows.getCount();
		if (rows != null) {
			rows.close();
		}
		store.close();
		return n;
	}

	@Test
	public void singleImageViewerSaves() {
		MainActivityGroup main = AppRun.launch();
		main.findViewById(R.id.book_shelf_bottom_bar_tab_2).performClick();
		AppRun.idle(300);
		Activity weibo = main.getCurrentActivity();
		View picture = waitFor("a picture in the timeline", () -> shownWithId(weibo.getWindow().getDecorView(), R.id.status_thumbnail_image));
		picture.performClick();
		ComicPlayActivity viewer = follow(weibo, ComicPlayActivity.class).get();
		AppRun.waitUntil("the picture", () -> viewer.firstLoaded);
		frames(viewer, 300);
		assertEquals(3, viewer.playWay);
		assertFalse(shown(viewer.player).isEmpty());

		LegacyMediaStore media = LegacyMediaStore.install();
		viewer.findViewById(R.id.ib_play_image_btnhook_left).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("保存图片成功("));
		File file = new File(saved.substring("保存图片成功(".length(), saved.length() - 1));
		assertTrue(file.length() > 0);
		assertEquals(file.getPath(), media.rows.get(0).getAsString("_data"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());

		viewer.findViewById(R.id.ib_btnhook_right_1).performClick();
		assertTrue(viewer.isFinishing());
	}

	static View shownWithId(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownWithId(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Nothing in the app starts the test player: an explicit intent does. Its fixed address reaches the stand-in. */
	@Test
	public void testPlayerPlaysTheExampleBook() throws Exception {
		PlayerActivity tester = opened(Robolectric.buildActivity(PlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup()).get();
		Field field = PlayerActivity.class.getDeclaredField("player");
		field.setAccessible(true);
		com.cyrolin.p2f.p2fplayer.P2fPlayer player = (com.cyrolin.p2f.p2fplayer.P2fPlayer) field.get(tester);
		AppRun.waitUntil("the first page", () -> player.getCurrentFrameInfo() != null);
		assertEquals("混合模式\n页模式\n帧模式\n内部跳页\n", AppRun.texts(tester.getWindow().getDecorView()));
		frames(tester, 800);
		Set<Integer> first = shown(player);

		tester.findViewById(9).performClick(); // page mode
		Bitmap firstPage = player.getCurrentFrameInfo().getBitmap();
		tap(tester, 310, 200);
		AppRun.waitUntil("the second page", () -> {
			AppRun.idle(50);
			return player.getCurrentFrameIndex() == 1 && player.getCurrentFrameInfo().getBitmap() != firstPage;
		});
		frames(tester, 1000);
		assertTrue(disjoint(first, shown(player)));

		tester.findViewById(11).performClick(); // jump: page 6, held to the last of 3
		AppRun.waitUntil("the last page", () -> {
			AppRun.idle(50);
			return player.getCurrentFrameIndex() == 2 && hits("cartoon_ex/t_3.png") > 0;
		});
		frames(tester, 1000);
		tap(tester, 310, 200);
		frames(tester, 500);
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已到页末"));
	}

	static TucaoEditTextView bubble(ComicPlayActivity play, String uid) {
		for (int i = 0; i < play.tucaoLayout.getChildCount(); i++) {
			View v = play.tucaoLayout.getChildAt(i);
			if (v instanceof TucaoEditTextView && uid.equals(((TucaoEditTextView) v).item.iconPath)) {
				return (TucaoEditTextView) v;
			}
		}
		return null;
	}

	/** The button shown beside a bubble the user tapped, tapped in turn. */
	static void tapButtonOn(ComicPlayActivity play) {
		View button = waitFor("the bubble's button", () -> {
			for (int i = 0; i < play.playContainer.getChildCount(); i++) {
				if (play.playContainer.getChildAt(i) instanceof TucaoEditImageView) {
					return play.playContainer.getChildAt(i);
				}
			}
			return null;
		});
		tap(play, (button.getLeft() + button.getRight()) / 2, (button.getTop() + button.getBottom()) / 2);
	}

	static String get(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** A finger put on a seek bar and let go at x. */
	static void drag(SeekBar bar, float x) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
	}
}
