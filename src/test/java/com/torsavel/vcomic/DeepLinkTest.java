package com.torsavel.vcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import com.torsavel.vcomic.model.ComicItem;

import stubserver.ComicServer;

/**
 * The deep links of WelcomeActivity (VIEW vcomic://open?clicktype=N&...), types 1-13: from a cold
 * start through the main screen, and again while the main screen runs.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeepLinkTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> links() {
		// Values are read as they stand in the link, up to the next "&": a url goes last, unencoded.
		String spring = "http://comic.example/event/spring";
		// In every row the running link expects a different screen from the cold one, so the
		// second check cannot pass by finding the first screen still shown.
		return Arrays.asList(new Object[][] {
				{ "clicktype=1&cataid=301&clickname=%E6%96%B0%E4%BD%9C", "MixInterfaceUI 301 新作",
						"clicktype=1&cataid=302&clickname=%E4%B8%93%E9%A2%98", "MixInterfaceUI 302 专题" },
				{ "clicktype=2&comicid=102&comicname=%E5%8D%88%E5%90%8E&clickorder=1", "ComicDetailActivity 102",
						"clicktype=2&comicid=104&comicname=%E6%9C%BA%E6%A2%B0", "ComicDetailActivity 104" },
				{ "clicktype=3&chapterid=10101", "ComicDetailActivity 10101",
						"clicktype=3&chapterid=10402", "ComicDetailActivity 10402" },
				{ "clicktype=4&clickname=%E6%B4%BB%E5%8A%A8&url=" + spring, "WebActivity http://comic.example/event/spring",
						"clicktype=4&clickname=%E5%85%B3%E4%BA%8E&url=http://comic.example/about", "WebActivity http://comic.example/about" },
				{ "clicktype=5&url=" + spring, "VIEW http://comic.example/event/spring",
						"clicktype=5&url=http://comic.example/about", "VIEW http://comic.example/about" },
				{ "clicktype=6", "BookShelfGroup", "clicktype=7", "WeiboWinnowActivity" },
				{ "clicktype=7", "WeiboWinnowActivity", "clicktype=8", "PlazaActivity" },
				{ "clicktype=8", "PlazaActivity", "clicktype=6", "BookShelfGroup" },
				{ "clicktype=9", "ComicActivity", "clicktype=6", "BookShelfGroup" },
				{ "clicktype=10", "ComicActivity", "clicktype=8", "PlazaActivity" },
				{ "clicktype=11", "ComicActivity", "clicktype=7", "WeiboWinnowActivity" },
				{ "clicktype=12", "ComicActivity", "clicktype=6", "BookShelfGroup" },
				{ "clicktype=13", "ComicActivity", "clicktype=8", "PlazaActivity" }, });
	}

	private final String query;
	private final String expected;
	private final String runningQuery;
	private final String runningExpected;

	/**
	 * The runner passes each row's four values in order, so the parameters must match the column
	 * order in links().
	 */
	public DeepLinkTest(String query, String expected, String runningQuery, String runningExpected) {
		this.query = query;
		this.expected = expected;
		this.runningQuery = runningQuery;
		this.runningExpected = runningExpected;
	}

	@Before
	public void setUp() {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
		AppRun.hintSeen("theme_change");
	}

	static WelcomeActivity open(String query) {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vcomic://open?" + query));
		// setup() takes the activity through create, start and resume.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
		// The wait uses peek rather than get, so the queued intent stays for opened() or
		// AppRun.follow to take.
		AppRun.waitUntil("the link's screen",
				() -> welcome.isFinishing() || shadowOf(welcome).peekNextStartedActivity() != null);
		return welcome;
	}

	/** What a started activity or the main screen's current tab shows. */
	public static String opened(Activity starter, MainActivityGroup main) {
		// Taking the intent removes it from the queue. A null result means the link switched a tab
		// inside the main screen instead of starting an activity.
		Intent next = shadowOf(starter).getNextStartedActivity();
		if (next == null) {
			// The idle gives the tab switch time to finish before the current tab is read.
			AppRun.idle(100);
			return main.getCurrentActivity().getClass().getSimpleName();
		}
		if (Intent.ACTION_VIEW.equals(next.getAction())) {
			return "VIEW " + next.getDataString();
		}
		// The short class name begins with "." for classes in the app's package, so ".WebActivity"
		// becomes "WebActivity".
		String screen = next.getComponent().getShortClassName().replaceFirst("^\\.", "");
		// The extras are checked in this order. Only a chapter link reaches the last line, for
		// example clicktype=3 gives "ComicDetailActivity 10101".
		if (next.hasExtra("mix_id")) {
			return screen + " " + next.getStringExtra("mix_id") + " " + next.getStringExtra("mix_title");
		}
		if (next.hasExtra("web_url")) {
			return screen + " " + next.getStringExtra("web_url");
		}
		if (next.hasExtra("comicId")) {
			return screen + " " + next.getStringExtra("comicId");
		}
		return screen + " " + ((ComicItem) next.getSerializableExtra("intent_extra")).chapterId;
	}

	@Test
	public void linkOpensItsScreen() {
		WelcomeActivity cold = open(query);
		MainActivityGroup main = (MainActivityGroup) AppRun.follow(cold);
		// The cold link's screen was started from main, so main serves as both the starter and the
		// tab holder.
		assertEquals(expected, opened(main, main));
		// With the main screen up, a link is handled at once; the link to the comic or chapter
		// just opened opens nothing more.
		if (query.startsWith("clicktype=2") || query.startsWith("clicktype=3")) {
			// The repeated link starts nothing.
			assertNull(shadowOf(open(query)).getNextStartedActivity());
		}
		// The running link's welcome screen is the starter; main is used only if that link started
		// nothing.
		assertEquals(runningExpected, opened(open(runningQuery), main));
	}
}
