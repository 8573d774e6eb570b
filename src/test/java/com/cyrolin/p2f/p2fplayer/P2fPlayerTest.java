/*
 * Drives a P2fPlayer inside a Robolectric activity and checks two things: what it parses from a
 * chapter config, and what it saves from p2f 1.1 page bundles. Host is the player's callback. Its
 * loadImage logs each requested path in asked and, when files holds that path, hands the bytes
 * back through onBytesReceived before returning, so asked shows the player's own fetch order. The
 * player helper must run before goToPage because it sets host.player, which loadImage answers
 * through. The page, book and bundle helpers build the config JSON and bundle bytes, and tearDown
 * releases every player made.
 */
package com.cyrolin.p2f.p2fplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyrolin.p2f.cartoon.CartoonFileStore;
import com.cyrolin.p2f.cartoon.PageInfo;
import com.torsavel.vcomic.AppRun;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Reading a chapter's config and its pages (p2f 1.0) or page bundles with sounds (p2f 1.1). */
@RunWith(RobolectricTestRunner.class)
public class P2fPlayerTest {

	/** A host that answers each request from what it holds, as the app's cache does. */
	public static class Host implements PlayerCallback {
		/**
		 * Keyed by the exact URL the player asks for; a path missing from the map gets no answer,
		 * so the player is left waiting for it.
		 */
		public final Map<String, byte[]> files = new ConcurrentHashMap<>();
		public final List<String> asked = new CopyOnWriteArrayList<>();
		public final List<Integer> loading = new CopyOnWriteArrayList<>();
		/**
		 * Must be set before the player's first request, since loadImage answers through it; the
		 * player helper sets it.
		 */
		P2fPlayer player;

		public void loadImage(String path, int source) {
			asked.add(path);
			byte[] data = files.get(path);
			if (data != null) {
				player.onBytesReceived(data);
			}
		}

		public void setLoading(int loading) {
			this.loading.add(loading);
		}

		public void onError(Throwable th, Object obj) {
			// Any error the player reports fails the test at once, with the reported throwable
			// kept as the cause, which the empty-config check reads.
			throw new AssertionError(th);
		}

		public String getCachePath() {
			// The first path asked for is this one, so each test stores its config under this key.
			return "http://h/book.json";
		}
	}

	public static P2fPlayer player(Host host, int loadMode, int stepMode) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		host.player = new P2fPlayer(activity, null, 320, 480, loadMode, host, stepMode);
		activity.setContentView(host.player);
		// Recorded so tearDown can release it even when an assertion fails mid-test.
		players.add(host.player);
		return host.player;
	}

	static final List<P2fPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		// Clears the app's statics, CartoonFileStore's directory among them, so readFile(null,
		// ...) reads this test's own files.
		AppRun.newProcess();
	}

	/** Stops the players of a test, their page fetching with them. */
	@After
	public void tearDown() {
		releasePlayers();
	}

	public static void releasePlayers() {
		for (P2fPlayer player : players) {
			player.release();
		}
		players.clear();
	}

	public static byte[] png(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static String page(String url, String bin, int frames, String rects, int imageId) {
		// The bin URL is left out when null, as for a 1.0 page; rects goes in raw between the
		// brackets, so an empty string gives a page with no frames.
		return "{\"mobileImgUrl\":\"" + url + "\"" + (bin == null ? "" : ",\"binUrl\":\"" + bin + "\"") + ",\"frameNum\":" + frames
				+ ",\"mobileImgWidth\":320,\"mobileImgHeight\":480,\"imgWidth\":640,\"imgHeight\":960,\"image_id\":" + imageId
				+ ",\"frame\":[" + rects + "]}";
	}

	public static String book(String version, String bgSound, String... pages) {
		// pageNum is the count of pages passed, so a book with none writes 0 and an empty page
		// array; version is a raw fragment such as "major":1,"minor":0.
		return "{\"header\":{\"pageNum\":" + pages.length + ",\"version\":{" + version + "},\"bgSoundUrl\":\"" + bgSound
				+ "\",\"editorCfg\":{\"disPlayStyle\":0,\"imgQuality\":0,\"isWaterPrint\":0,\"pageFrom\":0,\"pageStart\":0,\"paketType\":0}},"
				+ "\"page\":[" + String.join(",", pages) + "]}";
	}

	@Test
	public void configNamesEachPageByItsFileAndScalesItsPanelsToPixels() {
		Host host = new Host();
		P2fPlayer player = player(host, P2fPlayer.LOAD_MODE_URL, 1);
		host.files.put("http://h/book.json", book("\"major\":1,\"minor\":0", "",
				page("http://h/p1.jpg?v=2", null, 2, "{\"rect\":\"0,0,1,0.5\"},{\"rect\":\"0.25,0.5,1.5,1\"}", 11),
				page("http://h/p2.png", null, 0, "", 12)).getBytes());
		// Starts at the second page (index 1), so the request after the config's is that page's
		// image.
		player.goToPage(1);

		// The config asks at once for the start page.
		assertEquals("http://h/p2.png", host.asked.get(1));
		PageInfo first = (PageInfo) player.getPages().get(0);
		// The file name is taken from the URL with its query dropped; the full URL stays as
		// altPath.
		assertEquals("p1.jpg", first.path);
		assertEquals("http://h/p1.jpg?v=2", first.altPath);
		assertEquals(11, first.id);
		assertEquals(2, first.frameCount);
		PageRegion panel = ((FrameData) first.frames.get(1)).rect;
		// "0.25,0.5,1.5,1" on 320x480: the right edge is held to the page.
		assertEquals(80f, panel.x, 0f);
		assertEquals(240f, panel.y, 0f);
		assertEquals(240f, panel.width, 0f);
		assertEquals(240f, panel.height, 0f);
		// 640 is the imgWidth the page helper writes for every page.
		assertEquals(640, first.offsetX);

		// A config without pages is reported as bad data.
		Host empty = new Host();
		empty.files.put("http://h/book.json", book("\"major\":1,\"minor\":0", "").getBytes());
		// onError throws inside goToPage, so the parse failure surfaces here, synchronously.
		AssertionError reported = org.junit.Assert.assertThrows(AssertionError.class,
				() -> player(empty, P2fPlayer.LOAD_MODE_URL, 1).goToPage(0));
		assertTrue(reported.getCause() instanceof org.json.JSONException);
	}

	@Test
	public void version11TakesTheSoundFirstThenSplitsEachPageBundle() throws Exception {
		Host host = new Host();
		P2fPlayer player = player(host, P2fPlayer.LOAD_MODE_URL, 1);
		byte[] image = png(Color.RED);
		byte[] sound = "RIFF-sound".getBytes();
		host.files.put("http://h/book.json", book("\"major\":1,\"minor\":1", "http://h/snd/bg.wav",
				page("http://h/p1.png", "http://h/p1.bin", 1, "{\"rect\":\"0,0,1,1\",\"soundIndex\":0,\"picShake\":0,\"phoneShake\":0}", 21),
				page("http://h/p2.png", "http://h/p2.bin", 1, "{\"rect\":\"0,0,1,1\",\"soundIndex\":0,\"picShake\":0,\"phoneShake\":0}", 22))
				.getBytes());
		host.files.put("http://h/snd/bg.wav", "bg".getBytes());
		// Only the first page's bundle is served; the second page's request goes unanswered.
		host.files.put("http://h/p1.bin", bundle(image, sound));
		player.goToPage(0);
		// Runs the work posted to the main looper, so the decoded first page becomes the current
		// frame before it is read.
		ShadowLooper.idleMainLooper();

		assertEquals(List.of("http://h/book.json", "http://h/snd/bg.wav", "http://h/p1.bin"), host.asked.subList(0, 3));
		// The sound is saved under the last segment of its URL.
		assertArrayEquals("bg".getBytes(), CartoonFileStore.readFile(null, "bg.wav"));
		PageInfo first = (PageInfo) player.getPages().get(0);
		PageInfo second = (PageInfo) player.getPages().get(1);
		// For a 1.1 frame the timestamp field holds its sound's saved file name.
		String soundName = ((FrameData) first.frames.get(0)).timestamp;
		// Page images and frame sounds each keep a file of their own.
		assertNotEquals(first.path, second.path);
		assertNotEquals(first.path, soundName);
		assertNotEquals(soundName, ((FrameData) second.frames.get(0)).timestamp);
		assertArrayEquals(image, CartoonFileStore.readFile(null, first.path));
		assertArrayEquals(sound, CartoonFileStore.readFile(null, soundName));
		assertNotNull(player.getCurrentFrameInfo());
		// png(Color.RED) fills every pixel, so the corner proves that the bundle's image was
		// decoded and shown.
		assertTrue(player.getCurrentFrameInfo().getBitmap().getPixel(0, 0) == Color.RED);

		// A sound URL naming no file cannot be saved: the page is played without it.
		Host quiet = new Host();
		P2fPlayer without = player(quiet, P2fPlayer.LOAD_MODE_URL, 1);
		quiet.files.put("http://h/book.json", book("\"major\":1,\"minor\":1", "http://h/snd/",
				page("http://h/p1.png", "http://h/p1.bin", 0, "", 21)).getBytes());
		quiet.files.put("http://h/snd/", "bg".getBytes());
		// A bundle with no sounds: a zero count byte follows the image.
		quiet.files.put("http://h/p1.bin", bundle(image));
		without.goToPage(0);
		ShadowLooper.idleMainLooper();
		assertNotNull(without.getCurrentFrameInfo());
	}

	/** 4 reserved bytes, version 1.1, the image's length (little-endian), the image, the sounds. */
	static byte[] bundle(byte[] image, byte[]... sounds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'P', '2', 'F', 0, 1, 1 }, 0, 6);
		le32(out, image.length);
		out.write(image, 0, image.length);
		// The sound count is one byte, since write(int) keeps only the low 8 bits; each sound then
		// follows as its little-endian length and its bytes.
		out.write(sounds.length);
		for (byte[] s : sounds) {
			le32(out, s.length);
			out.write(s, 0, s.length);
		}
		return out.toByteArray();
	}

	static void le32(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++) {
			// Lowest byte first: a length of 1000 (0x3E8) is written E8 03 00 00.
			out.write(v >> (8 * i) & 0xff);
		}
	}
}
