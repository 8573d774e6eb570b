/*
 * Each test serves files from a Host map keyed by URL, builds a P2fPlayer over them, waits on the
 * main looper until pages are ready, then feeds hand-made MotionEvents to the inner comicPlayer or
 * a newsImageView and idles the looper so delayed handling runs. Results are read back through the
 * frame index, the centre pixel's colour, the sub-page index or zoom values, and the last value in
 * host.loading. Each test gets a fresh Host and player, and tearDown releases players after every
 * test.
 */
package com.cyrolin.p2f.cartoon;

import static com.cyrolin.p2f.p2fplayer.P2fPlayerTest.book;
import static com.cyrolin.p2f.p2fplayer.P2fPlayerTest.page;
import static com.cyrolin.p2f.p2fplayer.P2fPlayerTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyrolin.p2f.p2fplayer.P2fPlayer;
import com.cyrolin.p2f.p2fplayer.P2fPlayerTest.Host;
import com.torsavel.vcomic.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** How the reader steps: tap zones, page, panel and mixed modes, flings, the zoomed single image, the zoom's edges. */
@RunWith(RobolectricTestRunner.class)
public class P2fInnerComicPlayerTest {

	@Before
	public void setUp() {
		AppRun.newProcess();
	}

	@After
	public void tearDown() {
		com.cyrolin.p2f.p2fplayer.P2fPlayerTest.releasePlayers();
	}

	/**
	 * Page i's PNG is filled with COLOURS[i], so the centre pixel read by shownColour tells which
	 * page is on screen.
	 */
	static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE };

	/** Three pages 320x480: two panels (top and bottom half), none, three bands. All kept on disk once fetched. */
	static P2fPlayer reader(Host host, int stepMode) {
		// Each page gets its URL, a panel count and that many panel rects given as fractions of
		// the page, so "0,0.65,1,1" is the bottom 35 percent.
		host.files.put("http://h/book.json", book("\"major\":1,\"minor\":0", "",
				page("http://h/p1.png", null, 2, "{\"rect\":\"0,0,1,0.5\"},{\"rect\":\"0,0.5,1,1\"}", 1),
				page("http://h/p2.png", null, 0, "", 2),
				page("http://h/p3.png", null, 3, "{\"rect\":\"0,0,1,0.3\"},{\"rect\":\"0,0.3,1,0.65\"},{\"rect\":\"0,0.65,1,1\"}", 3))
				.getBytes());
		for (int i = 0; i < 3; i++) {
			host.files.put("http://h/p" + (i + 1) + ".png", png(COLOURS[i]));
		}
		P2fPlayer player = com.cyrolin.p2f.p2fplayer.P2fPlayerTest.player(host, P2fPlayer.LOAD_MODE_URL, stepMode);
		player.goToPage(0);
		// Polls for up to 10 s. Idling the main looper runs posted callbacks, and the 20 ms sleep
		// lets fetches move on. It stops once the inner player exists, all three pages are on disk
		// and a frame is current. On timeout the assert fails the test rather than hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!(player.comicPlayer != null && onDisk(player, 0) && onDisk(player, 1) && onDisk(player, 2)
				&& player.getCurrentFrameInfo() != null)) {
			assertTrue("pages fetched", System.currentTimeMillis() < end);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		return player;
	}

	static boolean onDisk(P2fPlayer player, int page) {
		return CartoonFileStore.exists(null, ((PageInfo) player.getPages().get(page)).path);
	}

	/** A tap at a point of the screen, as the reader's view gets it. */
	static void tap(P2fPlayer player, float x, float y) {
		// DOWN and UP share the down time and point, 30 ms apart, so the view sees a tap, not a
		// drag. The 700 ms idle lets delayed tap handling and page animations finish before the
		// caller asserts.
		long t = SystemClock.uptimeMillis();
		player.comicPlayer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		player.comicPlayer.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
	}

	static int shownColour(P2fPlayer player) {
		Bitmap bitmap = player.getCurrentFrameInfo().getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void edgesTurnPagesAndTheMiddleThirdDoesNothing() {
		Host host = new Host();
		P2fPlayer player = reader(host, 2);
		player.showPage(1); // page by page, chosen after the start as the settings do
		// Tap zones are taken as fractions of the display size, so the test holds on any screen:
		// 0.9w goes forward, 0.1w goes back and 0.5w does nothing.
		int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;

		tap(player, w * 0.9f, h * 0.5f);
		assertEquals(1, player.getCurrentFrameIndex());
		assertEquals(Color.GREEN, shownColour(player));
		tap(player, w * 0.5f, h * 0.5f);
		assertEquals(1, player.getCurrentFrameIndex());
		tap(player, w * 0.3f, h * 0.9f); // the bottom fifth, right of the left fifth: forward
		assertEquals(2, player.getCurrentFrameIndex());
		assertEquals(Color.BLUE, shownColour(player));
		tap(player, w * 0.1f, h * 0.5f);
		assertEquals(1, player.getCurrentFrameIndex());
		tap(player, w * 0.7f, h * 0.1f); // the top fifth, left of the right fifth: back
		assertEquals(0, player.getCurrentFrameIndex());
		assertEquals(Color.RED, shownColour(player));

		// Back from the first page and on from the last report the ends.
		tap(player, w * 0.1f, h * 0.5f);
		// After a back tap on page 0 the last reported value is 4. The three forward taps below
		// reach page 2 and then pass it, leaving 3.
		assertEquals(Integer.valueOf(4), host.loading.get(host.loading.size() - 1));
		tap(player, w * 0.9f, h * 0.5f);
		tap(player, w * 0.9f, h * 0.5f);
		tap(player, w * 0.9f, h * 0.5f);
		assertEquals(Integer.valueOf(3), host.loading.get(host.loading.size() - 1));
	}

	@Test
	public void panelModeStepsAlongThePanelRectsOfEachPage() {
		Host host = new Host();
		P2fPlayer player = reader(host, 2);
		int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		String seen = "";
		// Seven forward taps, each recording the page index and, unless it sits at a sub-page
		// start, "." plus the panel index. Page 2 has no panels, so it shows as plain "1". The
		// seventh tap finds no panel after 2.2, so it stays there and reports 3.
		for (int i = 0; i < 7; i++) {
			tap(player, w * 0.9f, h * 0.5f);
			P2fInnerComicPlayer inner = player.comicPlayer;
			seen += inner.getCurrentIndex() + (inner.isAtSubPageStart() ? "" : "." + inner.getSubPageIndex()) + " ";
		}
		// Page 1's two panels, page 2 whole, page 3's three panels, then the end.
		assertEquals("0.0 0.1 1 2.0 2.1 2.2 2.2 ", seen);
		assertEquals(Integer.valueOf(3), host.loading.get(host.loading.size() - 1));

		// The page is zoomed so that the last panel, the bottom band, fills the width.
		P2fInnerComicPlayer inner = player.comicPlayer;
		// The bottom band starts at 0.65 × 480 = 312 px in page coordinates. A page width within 2
		// px of the screen width shows the band is fitted to the width.
		assertEquals(0.65f * 480, inner.getCurrentRegion().y, 0.5f);
		assertTrue(inner.getPageRect().width >= w - 2);
		tap(player, w * 0.1f, h * 0.5f);
		assertEquals(1, inner.getSubPageIndex());
	}

	@Test
	public void aFlingTurnsThePageInMixedModeOnly() {
		// The same leftward swipe, 200 to 90 px in 50 ms, runs in both modes: mode 0 must land on
		// index 1, while mode 1 must stay on 0.
		for (int mode : new int[] { 0, 1 }) {
			Host host = new Host();
			P2fPlayer player = reader(host, mode);
			long t = SystemClock.uptimeMillis();
			P2fInnerComicPlayer inner = player.comicPlayer;
			inner.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 240, 0));
			inner.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 240, 0));
			inner.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 240, 0));
			inner.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 90, 240, 0));
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
			assertEquals("mode " + mode, mode == 0 ? 1 : 0, player.getCurrentFrameIndex());
		}
	}

	@Test
	public void theSingleImageFitsTheWidthAgainWhenTheScreenTurns() {
		Host host = new Host();
		// A bare PNG served as book.json and loaded with LOAD_MODE_ARRAY is shown as one image,
		// held by the inner player's single newsImageView child.
		host.files.put("http://h/book.json", png(Color.RED));
		P2fPlayer player = com.cyrolin.p2f.p2fplayer.P2fPlayerTest.player(host, P2fPlayer.LOAD_MODE_ARRAY, 0);
		player.reset();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		P2fInnerComicPlayer inner = player.comicPlayer;

		// Switching the qualifiers to landscape and handing the new configuration to the inner
		// player makes it refit the image; the assert then compares the width to the landscape
		// display.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = RuntimeEnvironment.getApplication().getResources().getConfiguration();
		inner.onConfigurationChanged(landscape);
		newsImageView zoom = (newsImageView) inner.getChildAt(0);
		assertEquals(1, inner.getChildCount());
		Bitmap fitted = ((android.graphics.drawable.BitmapDrawable) zoom.getDrawable()).getBitmap();
		// Landscape takes the stored portrait height as the width to fit.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, fitted.getWidth(), 1);
	}

	@Test
	public void aPageZoomedOutBelowItsFitIsNotTurnedByALongDrag() {
		Host host = new Host();
		P2fPlayer player = reader(host, 1);
		// The view is 320x470 and the bitmap 400x400. At scale 0.8 the bitmap is 320 wide and so
		// fits the width, and the first draw takes that as the fit. Scale 0.5 then gives 200x200,
		// below the fit, and translating by (60, 135) centres it: (320−200)/2 = 60 and (470−200)/2
		// = 135.
		newsImageView view = new newsImageView(RuntimeEnvironment.getApplication(), 320, 470, player.comicPlayer);
		view.setBitmaps(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), null);
		view.layout(0, 0, 320, 470);
		view.displayMatrix.setScale(0.8f, 0.8f);
		view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))); // the fit is taken at the first draw
		view.displayMatrix.setScale(0.5f, 0.5f);
		view.displayMatrix.postTranslate(60, 135);
		long t = SystemClock.uptimeMillis();
		// A 220 px leftward drag. Afterwards the page index stays 0 and the x translation stays
		// 60, so the drag neither turns the page nor moves the zoomed-out image sideways.
		view.handleTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 260, 200, 0));
		view.handleTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 60, 200, 0));
		view.handleTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, 200, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
		assertEquals(0, player.getCurrentFrameIndex());
		float[] values = new float[9];
		view.displayMatrix.getValues(values);
		assertEquals(60f, values[Matrix.MTRANS_X], 0.5f);
	}
}
