/*
 * Checks the rules the store screens follow, using StoreTest's launch helpers: paging and
 * load-more, header rows that open nothing, the chapter order, search input, and monthly ticket
 * votes. Each test begins from setUp's fresh server and process, waits with await for screens
 * filled by the server's answers, and reads request counts through hits. vipMember edits the
 * running server's user record by reflection, and pull feeds a drag of touch events to an
 * XListView to start its refresh. Tests that set weibo.uid rely on tearDown clearing it.
 */
package com.torsavel.vcomic;

import static com.torsavel.vcomic.AppRun.await;
import static com.torsavel.vcomic.AppRun.hits;
import static com.torsavel.vcomic.StoreTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.view.xlview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.ComicServer;

/** The rules StoreTest rests on: paging and load-more, header rows, sort order, search input, vote results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreRulesTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
		android.webkit.CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// weibo.uid is set by the vote test; clearing it keeps it from carrying into the next
		// test.
		System.clearProperty("weibo.uid");
	}

	/**
	 * Makes the user a paying VIP member in the running stand-in server (which answers unpaid for
	 * everyone): test code alone sets it, reaching the server from whichever class loader started it.
	 */
	static void vipMember(String uid) {
		// The server publishes itself in the system properties; its fields and method are reached
		// by name because a cast to its classes fails when it was loaded by another class loader.
		Object store = ReflectionHelpers.getField(System.getProperties().get("stubserver.instance"), "store");
		Object user = ReflectionHelpers.callInstanceMethod(store, "user", ClassParameter.from(String.class, uid));
		ReflectionHelpers.setField(user, "vip", true);
		// Five monthly and five urge votes left: the vote test's cancelled vote and votes 2 to 5
		// use all five monthly ones, and its sixth tap meets the used-up answer.
		ReflectionHelpers.setField(user, "monthlyLeft", 5);
		ReflectionHelpers.setField(user, "urgeLeft", 5);
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(XListView list) {
		// All events share down time t and carry times t+y, so they increase; the 19 moves go from
		// y=60 to 600 in 30 px steps, a 550 px drag from the press at y=50, lifted at t+700.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 600; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	static XListView subTab(ComicActivity store, int sub) {
		// The store's fourth tab is opened only once; later calls find its indicator and just
		// switch sub tab, and the list returned is whatever first child the senior layout holds
		// after the click.
		if (store.findViewById(R.id.indicator_layout) == null) {
			store.findViewById(ComicActivity.tabIds[3]).performClick();
			AppRun.idle(100);
		}
		((LinearLayout) store.findViewById(R.id.indicator_layout)).getChildAt(sub).performClick();
		return (XListView) ((ViewGroup) store.findViewById(R.id.senior_list_layout)).getChildAt(0);
	}

	@Test
	public void loadMoreAppendsAndPullRefreshStartsAgain() {
		ComicActivity store = StoreTest.store();
		XListView list = subTab(store, 2);
		// One footer means more pages remain; the first page holds 12 comics, one load-more adds
		// the 13th and removes the footer, with a single request to the second page's path.
		await("the first page", () -> list.getAdapter() != null && list.getFooterViewsCount() == 1);
		assertEquals(12, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		list.setSelection(list.getCount() - 1);
		AppRun.idle(100);
		list.getChildAt(list.getChildCount() - 1).performClick();
		await("the second page", () -> list.getFooterViewsCount() == 0);
		assertEquals(13, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(1, hits("wx/men/43/12/12/"));

		list.setSelection(0);
		AppRun.idle(100);
		pull(list);
		// Waiting also for refreshing to clear; back to 12 shows the refresh replaced the rows
		// rather than adding to them.
		await("the refreshed first page", () -> list.getFooterViewsCount() == 1 && !list.refreshing);
		assertEquals(12, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void headerRowTapsOpenNothing() {
		ComicActivity store = StoreTest.store();
		XListView recommended = subTab(store, 1);
		await("the recommended comics", () -> texts(recommended).contains("星之旅人"));
		shadowOf(recommended).performItemClick(0);
		assertNull(shadowOf(store).getNextStartedActivity());

		XListView categories = subTab(store, 0);
		await("the categories", () -> texts(categories).contains("热血"));
		for (View cell : categories.getTouchables()) {
			// The trailing newline in texts' output makes this equality pick the cell holding only
			// this category name.
			if (texts(cell).equals("热血\n")) {
				cell.performClick();
			}
		}
		TypeDetailsActivity category = (TypeDetailsActivity) AppRun.follow(store);
		ListView comics = (ListView) category.findViewById(R.id.lv_comics);
		await("the category's comics", () -> texts(comics).contains("机械之心"));
		shadowOf(comics).performItemClick(0);
		assertNull(shadowOf(category).getNextStartedActivity());
	}

	@Test
	public void reversedOrderReadsTheRowTappedAndSurvivesRefresh() {
		ComicDetailActivity detail = StoreTest.openComic("101");
		XListView chapters = (XListView) detail.findViewById(R.id.comic_list);
		// download_all_btn puts the chapters in reversed order, so child 2 then shows chapter 3.
		chapters.findViewById(R.id.download_all_btn).performClick();
		AppRun.idle(100);
		View firstRow = chapters.getChildAt(2);
		assertEquals("第3话 夜航\n", texts(firstRow));
		firstRow.findViewById(R.id.row_icon_button).performClick();
		ComicSummary read = (ComicSummary) shadowOf(detail).getNextStartedActivity()
				.getSerializableExtra("comic_play_info");
		// The reader gets the tapped row's chapter, 10103, not the one that row held before the
		// order was reversed.
		assertEquals("10103", read.chapterId);

		pull(chapters);
		await("the reloaded comic", () -> !chapters.refreshing);
		AppRun.idle(100);
		// The reversed order survives the pull refresh; read_online_btn returns to ascending order
		// with chapter 1 at child 2.
		assertEquals("第3话 夜航\n", texts(chapters.getChildAt(2)));
		chapters.findViewById(R.id.read_online_btn).performClick();
		AppRun.idle(100);
		assertEquals("第1话 出发\n", texts(chapters.getChildAt(2)));
	}

	@Test
	public void searchRefusesBlankAndDotsAndKeepsEachWordOnce() {
		StoreTest.store();
		PlazaActivity plaza = (PlazaActivity) StoreTest.tab(3);
		plaza.findViewById(R.id.search_entry).performClick();
		SearchActivity search = (SearchActivity) AppRun.follow(plaza);
		EditText input = (EditText) search.findViewById(R.id.search_input);
		View button = search.findViewById(R.id.search_button);

		// A blank query is refused with a toast and the field is emptied; dots alone get another
		// toast; none of these starts a screen.
		input.setText("   ");
		button.performClick();
		assertEquals("亲，输入的全是空字符，俺是搜不到东西的哟", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		for (String dots : new String[] { ".", " .. " }) {
			input.setText(dots);
			button.performClick();
			assertEquals("亲，只输入该字符搜不到东西的哟，换一个吧", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(search).getNextStartedActivity());

		// The same word searched twice starts the result screen each time with the word as
		// searchWorld, yet the history keeps it once.
		for (int time = 0; time < 2; time++) {
			input.setText("猫");
			button.performClick();
			assertEquals("猫", shadowOf(search).getNextStartedActivity().getStringExtra("searchWorld"));
		}
		assertEquals("猫\n", texts(search.findViewById(R.id.history_items)));
		search.findViewById(R.id.history_items).findViewById(R.id.hot_word).performClick();
		SearchResultActivity result = (SearchResultActivity) AppRun.follow(search);
		ListView found = (ListView) result.findViewById(R.id.result_list);
		await("the result", () -> texts(found).contains("午后的猫"));
		shadowOf(found).performItemClick(0);
		assertNull(shadowOf(result).getNextStartedActivity());

		// An empty field, unlike a blank one, finishes the search screen instead of showing a
		// toast.
		input.setText("");
		button.performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void cancelledVoteShowsNothingAndVipTicketsRunOut() throws Exception {
		System.setProperty("weibo.uid", "1001");
		vipMember("1001");
		ComicDetailActivity detail = StoreTest.openComic("105");
		detail.findViewById(R.id.tv_monthly_ticket_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The sign-in answers first; the vote's progress dialog is cancelled as soon as it shows.
		while (!(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)) {
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		ShadowDialog.getLatestDialog().cancel();
		// The request still reaches the server once; 25 rounds of 20 ms idle and sleep give its
		// answer time to arrive, and no success toast may show.
		await("the ticket request", () -> hits("wx/add_ticket") == 1);
		for (int frame = 0; frame < 25; frame++) {
			AppRun.idle(20);
			Thread.sleep(20);
		}
		assertFalse(ShadowToast.showedToast("投票成功"));

		// Votes 2 to 5, each after pause so the click is not dropped; sent copies vote for the
		// lambda, which needs an effectively final value.
		for (int vote = 2; vote <= 5; vote++) {
			StoreTest.pause();
			detail.findViewById(R.id.tv_monthly_ticket_1).performClick();
			int sent = vote;
			await("the monthly ticket", () -> hits("wx/add_ticket") == sent);
		}
		AppRun.awaitToast("投票成功");
		StoreTest.pause();
		// The sixth tap, with the five monthly tickets spent, gets the used-up toast.
		detail.findViewById(R.id.tv_monthly_ticket_1).performClick();
		AppRun.awaitToast("您本月的月票已用完，请下月再投。");
	}
}
