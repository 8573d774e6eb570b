/*
 * Opens ComicPlayActivity through Robolectric with native graphics and checks auto-play timing,
 * caching and what happens at a chapter's ends. Chapters are served by ComicServer or written into
 * ComicFileCache. Each test first sets page-by-page reading with pageByPage. Then open builds the
 * ComicSummary the comic page would pass, waits for firstLoaded and taps the first menu away.
 * Turns use ReaderTest's tap, frames and settle helpers, and hits counts server requests, so a
 * test can prove that nothing was fetched.
 */
package com.torsavel.vcomic;

import static com.torsavel.vcomic.ReaderTest.frames;
import static com.torsavel.vcomic.AppRun.hits;
import static com.torsavel.vcomic.ReaderTest.pastMenu;
import static com.torsavel.vcomic.ReaderTest.settle;
import static com.torsavel.vcomic.ReaderTest.shown;
import static com.torsavel.vcomic.ReaderTest.tap;
import static com.torsavel.vcomic.ReaderTest.untilPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.ComicFileCache;

import java.io.ByteArrayOutputStream;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ComicServer;

/** The reader's rules: auto-play by the clock, the chapter cache, the chapter ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicPlayActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
	}

	@After
	public void tearDown() {
		ReaderTest.closeReaders();
	}

	/** A reader who has read before (no guide), reading page by page. */
	static void pageByPage() {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes at once, before the reader starts and reads these keys; first_play false
		// keeps the guide away and page_mode 1 turns one page per tap.
		app.getSharedPreferences("play_setup", 0).edit().putBoolean("first_play", false)
				.putInt("versionCode", AppHelper.getVersionCode(app)).putInt("page_mode", 1).commit();
	}

	/** The reader opened on a chapter as the comic page opens it; the menu it shows first is tapped away. */
	static ComicPlayActivity open(String comicId, String chapterId) {
		// The config URL is built from the chapter id, so hits("p2f/" + chapterId) counts requests
		// for it.
		ComicSummary chapter = new ComicSummary(comicId, "", chapterId, "", null, null, "0", "0",
				"http://comics.example/p2f/" + chapterId + ".json");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicPlayActivity.class).putExtra("comic_play_info",
				chapter);
		ComicPlayActivity play = ReaderTest.opened(Robolectric.buildActivity(ComicPlayActivity.class, intent).setup()).get();
		AppRun.waitUntil("the first page", () -> play.firstLoaded);
		pastMenu(play);
		return play;
	}

	static void next(ComicPlayActivity play) {
		// A tap 8 px from the right edge, half way down, turns forward.
		tap(play, play.screenWidth - 8, play.screenHeight / 2);
		settle(play);
	}

	@Test
	public void autoPlayTurnsAPageEachDelayExceptWhileTheMenuIsUp() {
		pageByPage();
		ComicPlayActivity play = open("103", "10301");
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		frames(play, 500);
		long started = SystemClock.uptimeMillis();
		// The test times from this click on the toolbar's night_mode button; the turn to page 1
		// must take at least 3000 ms of the looper's clock.
		play.comicMenu.toolbarBottom.findViewById(R.id.night_mode).performClick();
		long turned = untilPage(play, 1);
		assertTrue(String.valueOf(turned - started), turned - started >= 3000);

		tap(play, play.screenWidth / 2, play.screenHeight / 2); // the menu up: the clock runs on, the pages stay
		long shown = SystemClock.uptimeMillis();
		// 6500 ms of clock is past two 3000 ms delays, yet the page must still be 1 while the menu
		// is up.
		while (SystemClock.uptimeMillis() < shown + 6500) {
			frames(play, 100);
		}
		assertEquals(1, play.player.getCurrentFrameIndex());
		// With the menu away, the clock turns the page again.
		tap(play, play.screenWidth / 2, play.screenHeight / 2);
		untilPage(play, 2);
	}

	/** A chapter the downloader kept: its config and pages are read from where it put them, by its names. */
	@Test
	public void aDownloadedChapterIsReadFromTheDownloadersFiles() throws Exception {
		pageByPage();
		// Differing extensions and letter case check that pages are found by the downloader's
		// names for these exact URLs.
		String[] urls = { "http://comics.example/dl/p1.jpeg", "http://comics.example/dl/P2.PNG" };
		String config = "{\"header\":{\"pageNum\":2,\"version\":{\"major\":1,\"minor\":0},\"editorCfg\":{\"disPlayStyle\":0,"
				+ "\"imgQuality\":0,\"isWaterPrint\":0,\"pageFrom\":0,\"pageStart\":0,\"paketType\":0}},\"page\":["
				+ page(urls[0], 1) + "," + page(urls[1], 2) + "]}";
		// Config and images go where ComicFileCache puts them for comic 900, chapter 90001; the
		// pages are filed by their URLs.
		ComicFileCache.writeCacheFile(ComicFileCache.getConfigPath("900", "90001"), config.getBytes());
		int[] colours = { Color.RED, Color.GREEN };
		for (int i = 0; i < 2; i++) {
			ComicFileCache.writeCacheFile(ComicFileCache.getComicFilePath("900", "90001", urls[i]), png(colours[i]));
		}

		ComicPlayActivity play = open("900", "90001");
		assertTrue(shown(play.player).contains(Color.RED));
		next(play);
		assertTrue(shown(play.player).contains(Color.GREEN));
		// Zero requests for the pages or the config: everything came from the files.
		assertEquals(0, hits("/dl/") + hits("p2f/90001"));
	}

	static String page(String url, int imageId) {
		return "{\"mobileImgUrl\":\"" + url + "\",\"frameNum\":0,\"mobileImgWidth\":320,\"mobileImgHeight\":480,"
				+ "\"imgWidth\":320,\"imgHeight\":480,\"image_id\":" + imageId + ",\"frame\":[]}";
	}

	static byte[] png(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A p2f 1.1 chapter (background sound, page bundles) read once online reads again offline from what was kept. */
	@Test
	public void aVersion11ChapterReadOnceIsReadAgainOffline() {
		pageByPage();
		ComicPlayActivity first = open("101", "10102");
		Set<Integer> page1 = shown(first.player);
		next(first);
		assertEquals(1, first.player.getCurrentFrameIndex());
		first.player.release();
		// Requests counted after the online read, before the network goes away.
		int fetched = hits("/p2f/");

		ConnectivityManager net = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the second read is offline.
		shadowOf(net).setActiveNetworkInfo(null);
		ComicPlayActivity again = open("101", "10102");
		assertEquals(page1, shown(again.player));
		next(again);
		assertEquals(1, again.player.getCurrentFrameIndex());
		assertFalse(page1.equals(shown(again.player)));
		// The offline read made no new requests.
		assertEquals(fetched, hits("/p2f/"));
	}

	/** Past the last page the next chapter is offered and opened; back from the first page opens the previous one. */
	@Test
	public void theEndsOfAChapterLeadToItsNeighbours() {
		pageByPage();
		ComicPlayActivity play = open("102", "10201");
		// Three turns take the reader past the last page, which shows the next-chapter dialog.
		next(play);
		next(play);
		next(play);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.btn_next_chapter).performClick();
		Intent second = shadowOf(play).getNextStartedActivity();
		ComicSummary opened = (ComicSummary) second.getSerializableExtra("comic_play_info");
		assertEquals("10202", opened.chapterId);
		assertTrue(play.isFinishing());

		ComicPlayActivity next = ReaderTest.opened(Robolectric.buildActivity(ComicPlayActivity.class, second).setup()).get();
		// prevJsonUrl is awaited as well before the backward tap.
		AppRun.waitUntil("the next chapter and its comic's chapter list", () -> next.firstLoaded && next.prevJsonUrl != null);
		pastMenu(next);
		// A tap 8 px from the left edge on the first page opens the previous chapter.
		tap(next, 8, next.screenHeight / 2);
		frames(next, 500);
		opened = (ComicSummary) shadowOf(next).getNextStartedActivity().getSerializableExtra("comic_play_info");
		assertEquals("10201", opened.chapterId);
	}
}
