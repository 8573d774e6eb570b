/*
 * Checks how a shelf sync rewrites shelf.db and shelf_noenter.db, how the shelf search matches
 * pinyin and local file names, that a long press lifted early ends the drag, that deleting a
 * recent read removes its history.db row, and that importing one archive twice yields one local
 * book. Before every test, reset prepares the app, sets free space, clears ComicServer and starts
 * a new process. The helpers rows and names read the databases directly through BookshelfStore, so
 * assertions check storage and not only the screen. cell finds grid cells by their shown title.
 */
package com.torsavel.vcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.util.DeviceInfo;
import com.torsavel.vcomic.view.VerticalDragView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ComicServer;

/** The rules ShelfTest rests on: the merge of a sync, the shelf search, history and archive imports. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {
	/**
	 * User id put in the userid columns of the rows these tests seed into shelf.db and history.db.
	 */
	static final String READER = "1000000001";

	/**
	 * JUnit runs this before every test. The new process is started last, so it starts against the
	 * already reset ComicServer.
	 */
	@Before
	public void reset() throws Exception {
		AppRun.prepare();
		AppRun.freeSpace(100);
		ComicServer.reset();
		AppRun.newProcess();
	}

	/**
	 * Returns every row of the table as "comic_id:value" for the given column, for example
	 * "101:true", in cursor order. Tests compare the list's toString, so that order matters to
	 * them. It opens its own store and closes both cursor and store before returning.
	 */
	static List<String> rows(String db, String table, String column) {
		BookshelfStore store = new BookshelfStore(RuntimeEnvironment.getApplication(), db, table);
		Cursor c = store.queryAll(table);
		List<String> values = new ArrayList<>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex("comic_id")) + ":" + c.getString(c.getColumnIndex(column)));
		}
		c.close();
		store.close();
		return values;
	}

	/** The cell of the shelf grid that shows the given title. */
	static View cell(BookShelfActivity shelf, String title) {
		// Scrolling to the top lays out the first cells. Only children currently shown are
		// searched, so a title further down ends in the AssertionError.
		shelf.gridView.setSelection(0);
		AppRun.idle(100);
		for (int i = 0; i < shelf.gridView.getChildCount(); i++) {
			View cell = shelf.gridView.getChildAt(i);
			if (title.equals(((TextView) cell.findViewById(R.id.shelf_book_title)).getText().toString())) {
				return cell;
			}
		}
		throw new AssertionError("no cell " + title);
	}

	@Test
	public void signedInSyncMergesTheServerShelfIntoShelfDb() {
		BookShelfGroup group = ShelfTest.openShelf();
		// what this device kept from an earlier sync: 101 at an older chapter, 105 since removed
		BookshelfStore store = new BookshelfStore(group, "shelf.db", "shelf");
		// Seeds two rows as a device would keep them from an earlier sync: 101 at chapter 10101
		// and 105 at position 2.
		store.saveShelf("星之旅人", "101", false, "c", 1, READER, "xingzhilvren", "XINGZHILVREN", "阿青", "aqing", "AQING",
				"10101", false, 1);
		store.saveShelf("怪谈研究社", "105", false, "c", 2, READER, "guaitan", "GUAITAN", "夜行社", "yexingshe", "YEXINGSHE",
				"10501", false, 2);
		store.close();

		BookShelfActivity shelf = ShelfTest.signIn(group);
		// After the sync, 101 keeps its row with the update flag set, 105 is gone and 103 arrives
		// unflagged. Positions come out as 1 and 2.
		assertEquals("[101:true, 103:false]", rows("shelf.db", "shelf", "bookshelf_isupdater").toString());
		assertEquals("[101:1, 103:2]", rows("shelf.db", "shelf", "bookshelf_position").toString());
		assertFalse(AppRun.texts(shelf.gridView).contains("怪谈研究社"));
		// The update flag shows as the shelf_book_new badge, which is visible for flagged comics
		// and invisible otherwise.
		assertEquals(View.VISIBLE, cell(shelf, "星之旅人").findViewById(R.id.shelf_book_new).getVisibility());
		assertEquals(View.INVISIBLE, cell(shelf, "樱花信笺").findViewById(R.id.shelf_book_new).getVisibility());

		// opening the updated comic clears its flag; the comic page does so from a worker thread
		shelf.gridView.performItemClick(cell(shelf, "星之旅人"), 0, 0);
		AppRun.follow(shelf);
		// Polls the database rather than the view because the flag is cleared off the main thread;
		// the idle afterwards lets the grid redraw.
		AppRun.waitUntil("the flag cleared", () -> rows("shelf.db", "shelf", "bookshelf_isupdater").contains("101:false"));
		AppRun.idle(100);
		assertEquals(View.INVISIBLE, cell(shelf, "星之旅人").findViewById(R.id.shelf_book_new).getVisibility());
	}

	/** Puts a comic on this device's shelf on the server, as the app does before signing in. */
	static void onDeviceShelf(String comicId) throws Exception {
		// The comic id goes in the path and the device id in the phone-mark header, the same id
		// the app sends. The stream is closed after the 200 check.
		HttpURLConnection c = (HttpURLConnection) new URL("http://comics.example/wx/bookshelf_action/0/" + comicId
				+ "/0/android/x").openConnection();
		c.setRequestProperty("phone-mark", DeviceInfo.getInstance(RuntimeEnvironment.getApplication()).getDeviceId());
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	@Test
	public void signedOutSyncKeepsEveryComicOfTheDeviceShelfInShelfNoenterDb() throws Exception {
		// Three comics are put on the device shelf before launch, so the first signed-out sync
		// finds them.
		onDeviceShelf("102");
		onDeviceShelf("104");
		onDeviceShelf("106");
		AppRun.launch();
		// Idles inside the poll so the sync's main-thread work keeps running while it waits.
		AppRun.waitUntil("the sync", () -> {
			AppRun.idle(20);
			return rows("shelf_noenter.db", "shelf_noenter", "comic_name").size() == 3;
		});
		// every comic is kept for the shelf page (it shows them at the next start), numbered in the
		// server's order from 0
		List<String> positions = new ArrayList<>();
		for (String row : rows("shelf_noenter.db", "shelf_noenter", "bookshelf_position")) {
			// Drops the three-digit id and its colon: "104:1" becomes "1".
			positions.add(row.substring(4));
		}
		// Sorting makes the check independent of row order; it only requires that 0, 1 and 2 each
		// appear once.
		positions.sort(null);
		assertEquals("[0, 1, 2]", positions.toString());
	}

	@Test
	public void shelfSearchFindsAuthorsByPinyinAndLocalBooksByFileName() {
		BookshelfStore local = new BookshelfStore(RuntimeEnvironment.getApplication(), "local_shelf.db", "local_book");
		// Seeds a local book named moon, archived as Moon.zip. Neither string contains "MOO" as
		// written, so that query only passes if matching ignores case.
		local.updateLocalBook("/sdcard/vreadDec/1", "/sdcard/vreadDec/1/0.jpg", "moon", "/sdcard/Moon.zip", 0, 2, null);
		local.close();
		BookShelfActivity shelf = ShelfTest.signIn(ShelfTest.openShelf());
		ReaderTest.tapOn(shelf.searchInput);
		// Each pair is a query and the only title expected in the result list. The query is the
		// assertion message, so a failure names it.
		String[][] cases = { { "aqing", "星之旅人" }, { "XIAOLIN", "樱花信笺" }, { "MOO", "moon" } };
		for (String[] c : cases) {
			shelf.searchInput.setText(c[0]);
			AppRun.idle(100);
			assertEquals(c[0], c[1] + "\n", AppRun.texts(shelf.listView));
		}
		shelf.searchInput.setText("夜行");
		AppRun.idle(100);
		// With no match, the hint text reports zero comics found.
		assertEquals("书架中找到0本漫画", shelf.hintText.getText().toString());
	}

	/** A finger lifted after the long press but before the drag starts leaves no drag going. */
	@Test
	public void aLongPressLiftedBeforeTheDragStartsEndsTheDrag() {
		BookShelfActivity shelf = ShelfTest.signIn(ShelfTest.openShelf());
		View book = cell(shelf, "星之旅人");
		int[] at = new int[2];
		book.getLocationInWindow(at);
		// Centre of the cell in window coordinates, because the events are dispatched to the root
		// view.
		float x = at[0] + book.getWidth() / 2f, y = at[1] + book.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		book.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waits past the tap and long-press timeouts plus 50 ms while the finger stays down, so
		// the long press fires and the container starts dragging.
		AppRun.idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
		VerticalDragView container = shelf.findViewById(R.id.yidu_main_layout);
		assertTrue(container.dragging);
		// The UP event keeps the same down time and point, so the finger lifts with no move in
		// between.
		book.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle(300);
		assertFalse(container.dragging);
	}

	@Test
	public void deletingAReadDropsItsLocalHistoryRow() {
		BookShelfGroup group = ShelfTest.openShelf();
		ShelfTest.signIn(group);
		// Inserts a history row for comic 103 and READER directly, bypassing the app, so the test
		// has a known local row to delete.
		android.database.sqlite.SQLiteDatabase db = new com.torsavel.vcomic.database.DatabaseHelper(group, "history.db",
				"history").getWritableDatabase();
		db.execSQL("insert into history (comic_id, comic_name, chapter_id, chapter_name, prev_image, userid_single)"
				+ " values (?, ?, ?, ?, ?, ?)", new Object[] { "103", "樱花信笺", "10302", "第2话", "c", READER });
		db.close();

		group.findViewById(R.id.comic_top_bar_let).performClick();
		group.popupWindow.getContentView().findViewById(R.id.activity_main_recent_item).performClick();
		AppRun.idle(500);
		RecentReadActivity recent = (RecentReadActivity) group.getCurrentActivity();
		AppRun.waitUntil("the history", () -> AppRun.texts(recent.listView).contains("樱花信笺"));
		// In edit mode the row's continue button becomes a delete button.
		group.findViewById(R.id.top_bar_recent_edit_button).performClick();
		AppRun.idle(100);
		// Takes the first data row, below any header views.
		recent.listView.getChildAt(recent.listView.getHeaderViewsCount()).findViewById(R.id.item_rr_continue_btn)
				.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick();
		// Passes only once no history row is left, that is, once the seeded row is gone.
		AppRun.waitUntil("the local row gone", () -> {
			AppRun.idle(20);
			return rows("history.db", "history", "userid_single").isEmpty();
		});
	}

	@Test
	public void anArchiveOnTheShelfIsNotAddedAgain() throws Exception {
		File zip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Moon.zip");
		ShelfTest.zip(zip);
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		// An AsyncTask can run only once, so each round builds a new FileScanTask. The browser's
		// archive fields are set again before each scan of the same zip.
		for (int i = 0; i < 2; i++) {
			browser.archiveSelected = true;
			browser.isZipFile = true;
			browser.decompressDirPath = zip.getParent();
			FileScanTask task = new FileScanTask(browser, browser);
			task.execute(new File[] { zip });
			AppRun.waitUntil("the import", () -> {
				AppRun.idle(20);
				return task.getStatus() == android.os.AsyncTask.Status.FINISHED;
			});
		}
		// Two imports of Moon.zip leave a single local book.
		assertEquals("[moon]", names());
	}

	/**
	 * Lists local_compress_name of every local_book row as a string such as "[moon]".
	 */
	static String names() {
		BookshelfStore local = new BookshelfStore(RuntimeEnvironment.getApplication(), "local_shelf.db", "local_book");
		Cursor c = local.queryAll("local_book");
		List<String> names = new ArrayList<>();
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex("local_compress_name")));
		}
		c.close();
		local.close();
		return names.toString();
	}
}
