/*
 * Drives the store side of the app end to end under Robolectric: the store's lists, categories and
 * mixed page, search, plaza cards, the in-app web page, and the comic page with its shelf,
 * download and vote actions. Each test launches the app through store(), which keeps the main
 * group in the static main that tab() needs, then waits on screens filled from the ComicServer's
 * answers and reads its request counts through hits. coverOf and openComic chain into the path
 * most tests take: launch, find a comic's cover, tap it, follow to ComicDetailActivity. The vote
 * tests add awaitEach, reloaded and pause to cope with two answers arriving in either order and
 * with dropped rapid taps.
 */
package com.torsavel.vcomic;

import static com.torsavel.vcomic.AppRun.await;
import static com.torsavel.vcomic.AppRun.awaitToast;
import static com.torsavel.vcomic.AppRun.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.view.xlview.XListView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.ComicServer;

/**
 * Store, category and mixed pages, search, plaza, web page, comic page, shelf, votes, each from
 * the program's start. A tall screen shows the whole comic page: the pull header keeps
 * its height under Robolectric, which draws no frames to fold it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
		// The platform's WebView allows it on a device; Robolectric's stand-in WebView does not.
		CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		System.clearProperty("weibo.uid");
	}

	/**
	 * Set only by store(); tab() reads it, so tab must not be called before store() in a test, or
	 * it clicks on a null or earlier main screen.
	 */
	static MainActivityGroup main;

	/** The store tab after the start, its first list filled. */
	static ComicActivity store() {
		main = AppRun.launch();
		ComicActivity store = (ComicActivity) main.getCurrentActivity();
		// Waits for a row the first page is known to hold, so callers get a filled list.
		await("the store's rows", () -> texts(list(store)).contains("午后的猫"));
		return store;
	}

	static XListView list(ComicActivity store) {
		// The list is the first child of content_layout; after a store tab switch the tests call
		// this again instead of keeping an earlier reference.
		return (XListView) ((ViewGroup) store.findViewById(R.id.content_layout)).getChildAt(0);
	}

	static String texts(View view) {
		// A null view reads as empty, so waits on a view not yet inflated, such as openComic's
		// chapter list, keep polling instead of throwing.
		return view == null ? "" : AppRun.texts(view);
	}

	/** Taps a tab of the bottom bar (0 shelf ... 4 more) and gives its screen. */
	static Activity tab(int index) {
		return StartNavigationTest.tap(main, index);
	}

	/** Scrolls the list row by row until a view carries the comic (as the home rows tag their covers). */
	static View coverOf(ListView list, String comicId) {
		// Each row in turn is brought into view and given 50 ms to bind before the tagged view is
		// sought, so a miss costs up to getCount() times 50 ms before the AssertionError.
		for (int row = 0; row < list.getCount(); row++) {
			list.setSelection(row);
			AppRun.idle(50);
			View found = ReaderTest.tagged(list, comicId);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no cover of comic " + comicId);
	}

	/** Opens the comic page from the store's first tab by a tap on its cover. */
	static ComicDetailActivity openComic(String comicId) {
		ComicActivity store = store();
		coverOf(list(store), comicId).performClick();
		// AppRun.follow reads the activity the store started on the tap.
		ComicDetailActivity detail = (ComicDetailActivity) AppRun.follow(store);
		AppRun.idle(600);
		await("the comic's chapters", () -> texts(detail.findViewById(R.id.comic_list)).contains("第1话"));
		return detail;
	}

	/**
	 * The first vote on a comic page goes out together with a reload of the page (the vote's pre-vote
	 * callback), and the two answers come back in either order: the count the vote adds one to shows
	 * when the vote's answer is handled, and the reload's answer may then show the count it read
	 * before the vote. So the main looper runs one task at a time here, checked after each.
	 */
	static void awaitEach(String what, BooleanSupplier condition) throws InterruptedException {
		// When the looper is idle, the clock moves 20 ms and the thread sleeps 20 ms so background
		// answers can post; otherwise exactly one task runs before the next check, so a state that
		// holds only between two tasks is seen before the next task overwrites it. Gives up after
		// 20 s of wall time.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			if (looper.isIdle()) {
				ShadowSystemClock.advanceBy(20, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
	}

	/**
	 * The reload that the page sends once, with its first vote or after its first shelf sync, has come
	 * back; its answer, landing later, would show the counts and shelf state it read before the next tap.
	 */
	static void reloaded(ComicDetailActivity detail) {
		// skipAutoLoad is read as the sign that the once-only reload has come back.
		await("the page's reload", () -> detail.skipAutoLoad);
	}

	/** Ticket and vote taps closer than 800 ms (wall clock) to the last are dropped (AppHelper.isRapidClick). */
	static void pause() throws InterruptedException {
		// Thread.sleep does not return early, so the gap to the next tap is at least the 800 ms
		// window.
		Thread.sleep(800);
	}

	@Test
	public void storeTabLoadsMoreAndOpensAComic() {
		ComicActivity store = store();
		XListView list = list(store);
		// Before the load-more, the second page's comic is absent.
		assertFalse(texts(list).contains("敦煌壁画"));
		list.setSelection(list.getCount() - 1);
		AppRun.idle(100);
		list.getChildAt(list.getChildCount() - 1).performClick();
		await("the second page", () -> {
			// The last row is selected again on each check, keeping the appended rows in view as
			// the list grows.
			list.setSelection(list.getCount() - 1);
			return texts(list).contains("敦煌壁画");
		});
		// No footer after the second page: the list has no more to load.
		assertEquals(0, list.getFooterViewsCount());

		store.findViewById(ComicActivity.tabIds[1]).performClick();
		await("the second tab", () -> texts(list(store)).contains("樱花信笺"));
		coverOf(list(store), "103").performClick();
		// The tap only records the intent; its comicId extra must name the tapped cover.
		Intent opened = shadowOf(store).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("103", opened.getStringExtra("comicId"));
	}

	@Test
	public void categoryListAndMixedPage() {
		ComicActivity store = store();
		store.findViewById(ComicActivity.tabIds[3]).performClick();
		ViewGroup senior = (ViewGroup) store.findViewById(R.id.senior_list_layout);
		await("the categories", () -> texts(senior).contains("历史"));
		ListView grid = (ListView) senior.getChildAt(0);
		// Scrolling to the end lays out the last cells, which both loops below go through,
		// including the check that no cell lacks a category name.
		grid.setSelection(grid.getCount() - 1);
		AppRun.idle(100);
		View cell = null;
		for (View v : grid.getTouchables()) {
			if (texts(v).equals("历史\n")) {
				cell = v;
			}
		}
		for (View v : grid.getTouchables()) {
			assertFalse("a cell without a category", texts(v).isEmpty());
		}
		cell.performClick();
		TypeDetailsActivity category = (TypeDetailsActivity) AppRun.follow(store);
		ListView comics = (ListView) category.findViewById(R.id.lv_comics);
		await("the category's comics", () -> texts(comics).contains("长城烽火"));
		// Item 1 is the first comic after the list's header at position 0; the intent carries that
		// comic's name.
		shadowOf(comics).performItemClick(1);
		assertEquals("长城烽火", shadowOf(category).getNextStartedActivity().getStringExtra("comicName"));

		store.findViewById(ComicActivity.tabIds[1]).performClick();
		// The banner's cover view exists only once the second tab's answer has been shown.
		await("the banner", () -> store.findViewById(R.id.comic_child_cover) != null);
		store.findViewById(R.id.comic_child_cover).performClick();
		MixInterfaceUI mix = (MixInterfaceUI) AppRun.follow(store);
		await("the mixed page", () -> texts(mix.findViewById(R.id.list)).contains("长城烽火"));
		assertEquals("新作推荐", ((TextView) mix.findViewById(R.id.title)).getText().toString());
		// a load-more that fails offline asks for the same page again
		XListView mixList = (XListView) mix.findViewById(R.id.list);
		// The load-more fails with no network; once wifi is back, the retry must reach the second
		// page's path exactly once, so the failed attempt did not move the paging on.
		ShelfTest.network(-1);
		mixList.setSelection(mixList.getCount() - 1);
		AppRun.idle(100);
		mixList.getChildAt(mixList.getChildCount() - 1).performClick();
		await("the failed load", () -> !mixList.loading);
		ShelfTest.network(android.net.ConnectivityManager.TYPE_WIFI);
		mixList.getChildAt(mixList.getChildCount() - 1).performClick();
		await("the next page asked for", () -> hits("wx/men/301/12/") > hits("wx/men/301/12/0/"));
		assertEquals(1, hits("wx/men/301/12/12/"));
	}

	@Test
	public void searchMarksTheKeywordAndKeepsHistory() {
		store();
		PlazaActivity plaza = (PlazaActivity) tab(3);
		plaza.findViewById(R.id.search_entry).performClick();
		SearchActivity search = (SearchActivity) AppRun.follow(plaza);
		View hot = search.findViewById(R.id.hot_words);
		await("the hot words", () -> texts(hot).contains("机械之心"));
		assertEquals(View.GONE, search.findViewById(R.id.history_title).getVisibility());

		((EditText) search.findViewById(R.id.search_input)).setText("的");
		search.findViewById(R.id.search_button).performClick();
		SearchResultActivity result = (SearchResultActivity) AppRun.follow(search);
		ListView found = (ListView) result.findViewById(R.id.result_list);
		await("the results", () -> texts(found).contains("海边的约定"));
		// Row 1 of the results, after row 0, must colour exactly the searched character with a
		// ForegroundColorSpan.
		TextView name = (TextView) found.getChildAt(1).findViewById(R.id.tv_comic_name);
		android.text.Spanned marked = (android.text.Spanned) name.getText();
		android.text.style.ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(),
				android.text.style.ForegroundColorSpan.class);
		assertEquals("的", marked.subSequence(marked.getSpanStart(spans[0]), marked.getSpanEnd(spans[0])).toString());
		shadowOf(found).performItemClick(1);
		assertEquals(ComicDetailActivity.class.getName(),
				shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		// The search screen, still alive under the results, now lists the word in its history;
		// clearing hides the list.
		assertEquals("的\n", texts(search.findViewById(R.id.history_items)));
		search.findViewById(R.id.clear_history).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.history_items).getVisibility());
	}

	@Test
	public void plazaCardOpensItsComic() {
		store();
		PlazaActivity plaza = (PlazaActivity) tab(3);
		ListView cards = (ListView) plaza.findViewById(R.id.square_listview);
		await("the cards", () -> texts(cards).contains("怪谈研究社"));
		coverOf(cards, "105").performClick();
		Intent opened = shadowOf(plaza).getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("105", opened.getStringExtra("comicId"));
	}

	@Test
	public void webPageLoadsGoesBackForwardAndReloads() {
		store();
		PlazaActivity plaza = (PlazaActivity) tab(3);
		ListView cards = (ListView) plaza.findViewById(R.id.square_listview);
		await("the cards", () -> texts(cards).contains("春季活动"));
		View card = null;
		for (View v : cards.getTouchables()) {
			if (texts(v).contains("春季活动")) {
				card = v;
			}
		}
		card.performClick();
		WebActivity web = (WebActivity) AppRun.follow(plaza);
		WebView page = (WebView) web.findViewById(R.id.ll_content);
		await("the page", () -> page.getUrl() != null);
		// The page is the event address with query parameters the app appends.
		assertTrue(page.getUrl(), page.getUrl().startsWith("http://comic.example/event/spring?"));
		// Robolectric's WebView keeps no history and fires no client callbacks by itself, so each
		// visited address is pushed and its load callbacks run by hand; back and forward then move
		// within this history.
		shadowOf(page).pushEntryToHistory(page.getUrl());
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		String first = page.getUrl();

		// A link tap is played by calling the app's WebViewClient directly; the app loads the
		// address itself, which the wait below sees.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://comic.example/event/next");
		await("the link", () -> "http://comic.example/event/next".equals(page.getUrl()));
		shadowOf(page).pushEntryToHistory(page.getUrl());
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		web.findViewById(R.id.btn_back).performClick();
		assertEquals(first, page.getUrl());
		web.findViewById(R.id.btn_forward).performClick();
		assertEquals("http://comic.example/event/next", page.getUrl());
		web.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void comicPageShowsInfoSortsAndStartsReading() {
		ComicDetailActivity detail = openComic("101");
		XListView chapters = (XListView) detail.findViewById(R.id.comic_list);
		String shown = texts(chapters);
		// The header rows show the uploader and the description; chapters start ascending, and
		// download_all_btn reverses them so chapter 3 precedes chapter 2.
		assertTrue(shown, shown.contains("上传：阿青") && shown.contains("少年乘上旧货船"));
		await("the cover", () -> ((ImageView) chapters.findViewById(R.id.cover_image)).getDrawable() != null);
		assertTrue(shown.indexOf("第1话 出发") < shown.indexOf("第2话 星港"));
		chapters.findViewById(R.id.download_all_btn).performClick();
		AppRun.idle(100);
		shown = texts(chapters);
		assertTrue(shown, shown.indexOf("第3话 夜航") < shown.indexOf("第2话 星港"));

		// shelf_action starts reading at chapter 10101 whatever order the list shows.
		detail.findViewById(R.id.shelf_action).performClick();
		Intent reader = shadowOf(detail).getNextStartedActivity();
		assertEquals(ComicPlayActivity.class.getName(), reader.getComponent().getClassName());
		ComicSummary info = (ComicSummary) reader.getSerializableExtra("comic_play_info");
		assertEquals("10101", info.chapterId);
	}

	@Test
	public void recentReadRowAfterSignIn() {
		ComicDetailActivity detail = openComic("103");
		XListView chapters = (XListView) detail.findViewById(R.id.comic_list);
		// The recent-read row stays GONE until the add_book tap; its button then opens chapter
		// 10301 with chapterNo 2.
		assertEquals(View.GONE, chapters.findViewById(R.id.recent_read_layout).getVisibility());
		detail.findViewById(R.id.add_book).performClick();
		await("the recent-read row", () -> texts(chapters).contains("最近阅读:第1话 信"));
		chapters.findViewById(R.id.recent_read_layout).findViewById(R.id.row_icon_button).performClick();
		ComicSummary info = (ComicSummary) shadowOf(detail).getNextStartedActivity()
				.getSerializableExtra("comic_play_info");
		assertEquals("10301", info.chapterId);
		assertEquals("2", info.chapterNo);
	}

	@Test
	public void descriptionExpands() {
		ComicDetailActivity detail = openComic("107");
		XListView chapters = (XListView) detail.findViewById(R.id.comic_list);
		TextView desc = (TextView) chapters.findViewById(R.id.comic_desc_text);
		// The tag unexpand marks the folded state; folded, the text has 2 lines at most, and a tap
		// raises that to 100.
		await("the folded description", () -> "unexpand".equals(desc.getTag()));
		assertEquals(2, ((TextView) chapters.findViewById(R.id.comic_desc_text)).getMaxLines());
		chapters.findViewById(R.id.comic_desc_text).performClick();
		AppRun.idle(100);
		assertEquals(100, ((TextView) chapters.findViewById(R.id.comic_desc_text)).getMaxLines());
	}

	@Test
	public void chapterRowShowsItsDownload() {
		// Free space is set before the page opens, ahead of the download the tap below starts.
		AppRun.freeSpace(500);
		ComicDetailActivity detail = openComic("112");
		XListView chapters = (XListView) detail.findViewById(R.id.comic_list);
		ImageView icon = (ImageView) chapters.getChildAt(2).findViewById(R.id.row_status_icon);
		// Status icons are compared by resource id against the theme manager's fields: none before
		// the tap, idle once the download ends, with the progress bar then full.
		assertEquals(detail.themeManager.downloadItemStateNoneRes, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		await("the downloaded chapter", () -> shadowOf(((ImageView) chapters.getChildAt(2)
				.findViewById(R.id.row_status_icon)).getDrawable()).getCreatedFromResId() == detail.themeManager.downloadItemStateIdleRes);
		ProgressBar bar = (ProgressBar) chapters.getChildAt(2).findViewById(R.id.row_progress_bar);
		assertEquals(bar.getMax(), bar.getProgress());
	}

	@Test
	public void shelfAddAndRemoveBehindSignIn() {
		ComicDetailActivity detail = openComic("102");
		TextView shelf = (TextView) detail.findViewById(R.id.add_book);
		assertEquals("加入书架", shelf.getText().toString());
		// The shelf tap shows the toast and flips the label; reloaded then waits out the page's
		// reload so its late answer cannot flip the label back before the removal tap.
		shelf.performClick();
		awaitToast("已加入书架");
		await("the button", () -> "移出书架"
				.equals(((TextView) detail.findViewById(R.id.add_book)).getText().toString()));
		reloaded(detail);
		detail.findViewById(R.id.add_book).performClick();
		awaitToast("已从书架移除");
		await("the button", () -> "加入书架"
				.equals(((TextView) detail.findViewById(R.id.add_book)).getText().toString()));
	}

	@Test
	public void ticketsAndVotes() throws Exception {
		ComicDetailActivity detail = openComic("101");
		TextView monthly = (TextView) detail.findViewById(R.id.tv_monthly_ticket_count);
		// Shows 120 before any vote; the first tap asks to sign in, and after confirming, the
		// success toast and 121 must be seen together, which awaitEach catches between tasks.
		assertEquals("120", monthly.getText().toString());
		detail.findViewById(R.id.tv_monthly_ticket_1).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(texts(login.getWindow().getDecorView()).contains("登录微博后才能投月票"));
		login.findViewById(R.id.btn_confirm).performClick();
		awaitEach("the monthly ticket", () -> ShadowToast.showedToast("投票成功") && "121".equals(monthly.getText().toString()));
		reloaded(detail);

		XListView chapters = (XListView) detail.findViewById(R.id.comic_list);
		TextView red = (TextView) chapters.findViewById(R.id.red_ticket_text);
		// The red vote raises 88 to 89; a second red vote by the same user only gets the
		// already-voted toast.
		assertEquals("88", red.getText().toString());
		pause();
		red.performClick();
		await("the red vote", () -> texts(chapters).contains("89"));
		pause();
		chapters.findViewById(R.id.red_ticket_text).performClick();
		awaitToast("您已经投过票了");
	}

	@Test
	public void vipOfferWhenTicketsRunOut() throws Exception {
		// User 1004 is not made a VIP, so after two urge votes the third tap offers membership
		// instead.
		System.setProperty("weibo.uid", "1004");
		ComicDetailActivity detail = openComic("104");
		TextView urge = (TextView) detail.findViewById(R.id.tv_urgency_count);
		assertEquals("48", urge.getText().toString());
		for (int vote = 1; vote <= 2; vote++) {
			// The expected count is read each round from what the page shows: 48 gives 49 on the
			// first vote, and 49 gives 50 on the second.
			String expected = String.valueOf(Integer.parseInt(urge.getText().toString()) + 1);
			detail.findViewById(R.id.tv_urgency_ticket).performClick();
			// Only the first vote meets the sign-in dialog.
			if (vote == 1) {
				ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
			}
			// after the first vote, the page shows what its reload brought back, one vote more or less
			awaitEach("the urge ticket", () -> expected.equals(urge.getText().toString()));
			reloaded(detail);
			pause();
		}
		detail.findViewById(R.id.tv_urgency_ticket).performClick();
		await("the VIP offer", () -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否开通VIP会员获得催更票?"));
		// Accepting the offer opens WebActivity on the VIP address.
		ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick();
		Intent vip = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), vip.getComponent().getClassName());
		assertEquals("http://comic.example/vip", vip.getStringExtra("web_url"));
	}
}
