/*
 * Drives the app from launch through the shelf, recent reads, chapter downloads, the download
 * manager, local archive import and the GIF viewer. It asserts on views, databases, saved files
 * and ComicServer hits. The helpers build on one another: openShelf launches and picks the shelf
 * tab, signIn taps the login cell and waits for the synced shelf, and openComic then opens comic
 * 101's chapter list, so tests call them in that order. Download progress is read through
 * chapterState from DownloadTaskList, and the network is switched with a shadowed
 * ConnectivityManager and a broadcast. The zip and RAR archives for the import test are written by
 * the test itself.
 */
package com.torsavel.vcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavel.vcomic.config.AppSettings;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.download.ChapterDownloadTask;
import com.torsavel.vcomic.download.DownloadFilter;
import com.torsavel.vcomic.download.DownloadQueue;
import com.torsavel.vcomic.download.DownloadTaskList;
import com.torsavel.vcomic.util.ComicFileCache;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ComicServer;

/** The shelf, recent reads, downloads, local files and the GIF viewer, each run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest {

	@Before
	public void reset() throws Exception {
		AppRun.prepare();
		AppRun.freeSpace(100);
		ComicServer.reset();
		AppRun.newProcess();
	}

	/** Launches the program and taps the shelf tab of the bottom bar. */
	static BookShelfGroup openShelf() {
		MainActivityGroup main = AppRun.launch();
		AppRun.onTop(main);
		main.findViewById(R.id.book_shelf_bottom_bar_tab_1).performClick();
		// Lets the tab switch finish before the group's current activity is read.
		AppRun.idle(500);
		return (BookShelfGroup) main.getCurrentActivity();
	}

	/** Scrolls the grid to its end and returns the shown view with the given id in a cell. */
	static View cellView(GridView grid, int id) {
		// Scrolling to the last item puts the grid's end cells, such as the login and import
		// cells, on screen. The first shown child whose view with this id is visible is returned.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		AppRun.idle(100);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i).findViewById(id);
			if (v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		throw new AssertionError("no cell shows " + id);
	}

	/** Taps the login cell of the shelf; the sign-in stand-in signs the reader in and the shelf syncs. */
	static BookShelfActivity signIn(BookShelfGroup group) {
		BookShelfActivity shelf = (BookShelfActivity) group.getCurrentActivity();
		cellView(shelf.gridView, R.id.add_btn_login).performClick();
		// At least two items means both server comics have arrived.
		AppRun.waitUntil("the synced shelf", () -> shelf.adapter.getItems().size() >= 2);
		return shelf;
	}

	@Test
	public void bookshelf() {
		BookShelfGroup group = openShelf();
		BookShelfActivity shelf = signIn(group);
		String shown = AppRun.texts(shelf.gridView);
		assertTrue(shown, shown.contains("星之旅人") && shown.contains("樱花信笺"));

		// the sync bar: its refresh icon turns while the shelf syncs, the shelf button stays still
		group.findViewById(R.id.edit_bar).performClick();
		View refresh = group.findViewById(R.id.edit_bar_refresh_button);
		// Right after the tap the refresh icon is animating; its animation being cleared later
		// marks the end of the sync.
		assertTrue(refresh.getAnimation() != null);
		assertEquals(null, group.findViewById(R.id.top_bar_shelf_button).getAnimation());
		AppRun.waitUntil("the sync done", () -> refresh.getAnimation() == null);

		// search in the shelf by pinyin, then by name
		ReaderTest.tapOn(shelf.searchInput);
		shelf.searchInput.setText("yinghua");
		AppRun.idle(100);
		assertEquals("樱花信笺\n", AppRun.texts(shelf.listView));
		shelf.searchInput.setText("星之");
		AppRun.idle(100);
		assertEquals("星之旅人\n", AppRun.texts(shelf.listView));
		// "zzz" matches no title. Tapping position 0 and then cancel must still leave the result
		// list gone.
		shelf.searchInput.setText("zzz");
		AppRun.idle(100);
		Shadows.shadowOf(shelf.listView).performItemClick(0);
		shelf.cancelButton.performClick();
		AppRun.idle(100);
		assertEquals(View.GONE, shelf.listView.getVisibility());

		// edit mode, delete a comic behind its confirm dialog
		group.findViewById(R.id.top_bar_recent_edit_button).performClick();
		AppRun.idle(100);
		shelf.gridView.setSelection(0);
		AppRun.idle(100);
		// The first cell after scrolling to the top; edit mode shows its delete button.
		View delete = shelf.gridView.getChildAt(0).findViewById(R.id.shelf_item_edit_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// The name is read before deleting so the dialog text and the grid can be checked against
		// it.
		String first = (String) shelf.adapter.getItemMap(0).get("name");
		delete.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog names the comic inside 《 》 with a space on each side.
		assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("《 " + first + " 》"));
		dialog.findViewById(R.id.first_btn).performClick();
		// The shelf drops from two items to one.
		AppRun.waitUntil("the comic gone", () -> shelf.adapter.getItems().size() == 1);
		assertFalse(AppRun.texts(shelf.gridView).contains(first));

		// switch to recent reads through the title menu
		group.findViewById(R.id.comic_top_bar_let).performClick();
		group.popupWindow.getContentView().findViewById(R.id.activity_main_recent_item).performClick();
		AppRun.idle(500);
		assertTrue(group.getCurrentActivity() instanceof RecentReadActivity);
		assertEquals("最近阅读", ((TextView) group.findViewById(R.id.top_bar_head)).getText());
	}

	/**
	 * Signed out: the title menu opens on the first tap and stays; 最近阅读 signs in and shows recent
	 * reads; a right fling shows the shelf again with its title.
	 */
	@Test
	public void titleMenuAndFlings() {
		BookShelfGroup group = openShelf();
		BookShelfActivity shelf = (BookShelfActivity) group.getCurrentActivity();
		TextView title = group.findViewById(R.id.top_bar_head);
		group.findViewById(R.id.comic_top_bar_let).performClick();
		AppRun.idle(500);
		assertTrue(group.popupWindow.isShowing());
		group.popupWindow.getContentView().findViewById(R.id.activity_main_recent_item).performClick();
		AppRun.idle(500);
		assertTrue(group.getCurrentActivity() instanceof RecentReadActivity);
		assertEquals("最近阅读", title.getText());
		assertFalse(group.popupWindow.isShowing());

		ReaderTest.swipe(group, 100, 500, 400);
		AppRun.idle(500);
		// The same shelf instance comes back, not a new one.
		assertSame(shelf, group.getCurrentActivity());
		assertEquals("我的书架", title.getText());
		// The sign-in started from 最近阅读 also syncs the shelf.
		AppRun.waitUntil("the synced shelf", () -> shelf.adapter.getItems().size() >= 2);
	}

	/** Signed out, a left fling on the shelf signs in, then shows recent reads. */
	@Test
	public void leftFlingSignsInForRecentReads() {
		BookShelfGroup group = openShelf();
		BookShelfActivity shelf = (BookShelfActivity) group.getCurrentActivity();
		ReaderTest.swipe(group, 500, 100, 400);
		AppRun.idle(500);
		assertTrue(group.getCurrentActivity() instanceof RecentReadActivity);
		assertEquals("最近阅读", ((TextView) group.findViewById(R.id.top_bar_head)).getText());
		// The left fling's sign-in syncs the shelf just as signIn does.
		AppRun.waitUntil("the synced shelf", () -> shelf.adapter.getItems().size() >= 2);
	}

	/** From the signed-in shelf, taps the first comic (星之旅人, 101) and waits for its chapter list. */
	static ComicDetailActivity openComic(BookShelfActivity shelf) {
		shelf.gridView.setSelection(0);
		AppRun.idle(100);
		// Sync order is not fixed, so this checks whether 101 is at position 0; if not, it is
		// taken to be at 1.
		int at = shelf.adapter.getItemMap(0).get("comic_id").equals("101") ? 0 : 1;
		shelf.gridView.performItemClick(shelf.gridView.getChildAt(at), at, at);
		ComicDetailActivity detail = (ComicDetailActivity) AppRun.follow(shelf);
		ListView list = detail.findViewById(R.id.comic_list);
		AppRun.idle(600);
		// Waits for more than three chapter rows, since the tests use chapters 10101 to 10103.
		AppRun.waitUntil("the chapters", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		list.setSelection(2);
		AppRun.idle(200);
		return detail;
	}

	/** The chapter row's download status icon of chapter index n on the comic page. */
	static ImageView chapterIcon(ComicDetailActivity detail, int n) {
		ListView list = detail.findViewById(R.id.comic_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View icon = list.getChildAt(i).findViewById(R.id.row_status_icon);
			// Rows carry their chapter index as an Integer tag. Only rows currently laid out are
			// searched.
			if (icon != null && Integer.valueOf(n).equals(icon.getTag())) {
				return (ImageView) icon;
			}
		}
		throw new AssertionError("no chapter row " + n);
	}

	static int chapterState(String comicId, String chapterId) {
		// Returns -1 when the comic has no queue or the chapter has no task, and task.state
		// otherwise. The tests wait on 0 as downloaded, 3 as paused and 4 as waiting for wifi.
		DownloadQueue queue = DownloadTaskList.getInstance().findTaskById(comicId);
		ChapterDownloadTask task = queue == null ? null : queue.findByName(DownloadFilter.ALL, chapterId);
		return task == null ? -1 : task.state;
	}

	/** Sets the active network (a ConnectivityManager type, or -1 for none) and broadcasts the change. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network. Any other type installs a connected
		// NetworkInfo of that type.
		Shadows.shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast makes the app's connectivity receivers react, and the idle lets them run.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle(100);
	}

	static int iconOf(ImageView view) {
		// The resource id the shown drawable was created from, compared with the theme's status
		// icon ids.
		return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static boolean pageSaved(String comicId, String chapterId, int page) {
		// A page is saved when its file, named chapterId_page (such as 10101_1) in the comic's
		// chapter dir, is non-empty.
		return new File(ComicFileCache.getComicDir(comicId, chapterId), chapterId + "_" + page).length() > 0;
	}

	@Test
	public void chapterDownloads() {
		// Starts on a mobile network so the wifi-only setting takes effect when the chapter is
		// tapped.
		network(ConnectivityManager.TYPE_MOBILE);
		BookShelfGroup group = openShelf();
		BookShelfActivity shelf = signIn(group);
		// the wifi-only setting: More > settings > wifi only
		AppRun.hintSeen("theme_change");
		MainActivityGroup main = (MainActivityGroup) group.getParent();
		main.findViewById(R.id.book_shelf_bottom_bar_tab_5).performClick();
		AppRun.idle(300);
		main.getCurrentActivity().findViewById(R.id.settings_item).performClick();
		Activity settings = AppRun.follow(main.getCurrentActivity());
		// The non-wifi dialog below relies on this tap having turned wifi-only on.
		settings.findViewById(R.id.app_set_wifi_download_row).performClick();
		settings.finish();
		main.findViewById(R.id.book_shelf_bottom_bar_tab_1).performClick();
		AppRun.idle(300);
		ComicDetailActivity detail = openComic(shelf);
		chapterIcon(detail, 0).performClick();
		AppRun.idle(300);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(ask.getWindow().getDecorView()).contains("非WIFI"));
		// Declining the mobile download leaves the chapter waiting instead of downloading.
		ask.findViewById(R.id.btn_cancel).performClick();
		// the state is set before the download thread saves it and tells the page: wait for the row
		AppRun.waitUntil("the chapter's row waiting for wifi", () -> chapterState("101", "10101") == 4
				&& iconOf(chapterIcon(detail, 0)) == detail.themeManager.downloadItemStateWaitRes);
		assertEquals(detail.themeManager.downloadItemStateWaitRes, iconOf(chapterIcon(detail, 0)));
		assertFalse(pageSaved("101", "10101", 1));

		// wifi comes: the waiting chapter downloads
		network(ConnectivityManager.TYPE_WIFI);
		// Waits for both the state and the icon, because the row is redrawn after the state
		// changes.
		AppRun.waitUntil("the chapter's row downloaded", () -> chapterState("101", "10101") == 0
				&& iconOf(chapterIcon(detail, 0)) == detail.themeManager.downloadItemStateIdleRes);
		// Page 4 saved means the chapter downloaded past its first pages.
		assertTrue(pageSaved("101", "10101", 4));
		assertEquals(detail.themeManager.downloadItemStateIdleRes, iconOf(chapterIcon(detail, 0)));
		View row = (View) chapterIcon(detail, 0).getParent();
		// Climbs from the icon through its parents until one contains the row's progress bar.
		while (row.findViewById(R.id.row_progress_bar) == null) {
			row = (View) row.getParent();
		}
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.row_progress_bar)).getProgress());

		// all chapters
		detail.findViewById(R.id.comic_rating_text).performClick();
		AppRun.waitUntil("every chapter downloaded",
				() -> chapterState("101", "10102") == 0 && chapterState("101", "10103") == 0);
		assertTrue(pageSaved("101", "10103", 1));
	}

	/** The shown child row of an expandable list with the given chapter title. */
	static View childRow(ExpandableListView list, String title) {
		// Gives the expand or collapse time to lay out the child rows before searching them.
		AppRun.idle(600);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView t = row.findViewById(R.id.listItemTitle);
			if (t != null && title.equals(t.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + title + " in " + AppRun.texts(list));
	}

	/** Taps the first group (comic) of an expandable list, which opens or closes it. */
	static void tapGroup(ExpandableListView list) {
		AppRun.idle(100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRun.idle(100);
	}

	@Test
	public void downloadManager() {
		network(ConnectivityManager.TYPE_MOBILE);
		// Sets wifi-only directly rather than through the settings screen.
		AppSettings.onlyWifiDownload = true;
		BookShelfActivity shelf = signIn(openShelf());
		ComicDetailActivity detail = openComic(shelf);
		// chapter 1 downloads on the mobile network once confirmed, chapter 2 waits for wifi
		chapterIcon(detail, 0).performClick();
		// btn_start confirms the download on the mobile network, and btn_cancel below leaves
		// chapter 2 waiting.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
		AppRun.waitUntil("chapter 1", () -> chapterState("101", "10101") == 0);
		chapterIcon(detail, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		AppRun.waitUntil("chapter 2 waiting", () -> chapterState("101", "10102") == 4);

		detail.findViewById(R.id.bottom_hint_button).performClick();
		DLManagerActivity manager = (DLManagerActivity) AppRun.follow(detail);
		AppRun.idle(600);
		ExpandableListView downloading = manager.findViewById(R.id.table_one);
		ExpandableListView downloaded = manager.findViewById(R.id.table_two);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.tab_one_container).getVisibility());
		assertTrue(AppRun.texts(downloading).contains("星之旅人"));
		tapGroup(downloading);
		childRow(downloading, "第2话 星港");

		// pause all: the waiting chapter stays paused when wifi comes
		manager.findViewById(R.id.btn_delete).performClick();
		AppRun.waitUntil("paused", () -> chapterState("101", "10102") == 3);
		network(ConnectivityManager.TYPE_WIFI);
		AppRun.idle(500);
		// After wifi arrives, the paused chapter stays at state 3 instead of resuming.
		assertEquals(3, chapterState("101", "10102"));
		tapGroup(downloading);
		assertEquals(manager.themeManager.downloadItemStatePauseRes,
				iconOf(childRow(downloading, "第2话 星港").findViewById(R.id.listItemIcon)));
		// start all: it downloads and moves to the downloaded tab
		manager.findViewById(R.id.btn_start_all).performClick();
		AppRun.waitUntil("chapter 2", () -> chapterState("101", "10102") == 0);
		manager.findViewById(R.id.tab_two).performClick();
		AppRun.idle(600);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.tab_two_container).getVisibility());
		tapGroup(downloaded);
		childRow(downloaded, "第1话 出发");

		// play a downloaded chapter with the network off
		network(-1);
		long pagesBefore = pageHits();
		downloaded.performItemClick(childRow(downloaded, "第1话 出发"),
				downloaded.getPositionForView(childRow(downloaded, "第1话 出发")), 0);
		Activity player = AppRun.follow(manager);
		assertTrue(player instanceof ComicPlayActivity);
		// Play way 1 is what opening a downloaded chapter passes; the local-book test expects 4.
		assertEquals(1, player.getIntent().getIntExtra("comic_play_way", -1));
		ComicPlayActivity play = (ComicPlayActivity) player;
		AppRun.waitUntil("the first page drawn", () -> {
			AppRun.idle(100);
			return pagePixels(play.player) > 0;
		});
		assertEquals(pagesBefore, pageHits());

		// delete mode: one chapter, then the whole comic
		manager.findViewById(R.id.btn_edit_header).performClick();
		AppRun.idle(300);
		// The row's action icon deletes one chapter, and item_action_btn below deletes the whole
		// comic, each after its dialog.
		childRow(downloaded, "第2话 星港").findViewById(R.id.listActionIcon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick();
		AppRun.waitUntil("chapter 2 deleted", () -> chapterState("101", "10102") == -1);
		assertFalse(pageSaved("101", "10102", 1));
		manager.findViewById(R.id.item_action_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick();
		AppRun.waitUntil("the comic deleted", () -> chapterState("101", "10101") == -1);
		AppRun.idle(600);
		assertFalse(pageSaved("101", "10101", 1));
		assertFalse(AppRun.texts(downloaded).contains("星之旅人"));

		// back on the comic page, which takes the downloader back before the manager is destroyed
		detail.onResume();
		manager.onDestroy();
		network(ConnectivityManager.TYPE_WIFI);
		// With wifi back, the comic page can still start a chapter download after the manager is
		// gone.
		chapterIcon(detail, 0).performClick();
		AppRun.waitUntil("the chapter's row downloaded again", () -> chapterState("101", "10101") == 0
				&& iconOf(chapterIcon(detail, 0)) == detail.themeManager.downloadItemStateIdleRes);
	}

	/** How many sampled pixels of the drawn view are neither black nor clear. */
	static int pagePixels(View view) {
		// Math.max keeps the bitmap at least 1×1, since createBitmap rejects a zero size before
		// the view is laid out.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		int n = 0;
		// Samples every eighth pixel in both directions: a 480×800 view gives 60×100 = 6000
		// samples.
		for (int y = 0; y < bitmap.getHeight(); y += 8) {
			for (int x = 0; x < bitmap.getWidth(); x += 8) {
				int c = bitmap.getPixel(x, y);
				// Counts pixels that are neither opaque black nor fully transparent.
				n += c != 0xff000000 && c != 0 ? 1 : 0;
			}
		}
		return n;
	}

	static long pageHits() {
		// Counts ComicServer requests whose path contains "/p2f/", which the tests treat as page
		// fetches.
		return ComicServer.hits().stream().filter(h -> h.contains("/p2f/")).count();
	}

	/** A small PNG page of one colour. */
	static byte[] png(int colour) {
		// A 60×80 bitmap filled with one colour. PNG is lossless, so the quality argument has no
		// effect.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A zip with three pages in a folder, a text file and a dot-led name, written with java.util.zip. */
	static void zip(File file) throws Exception {
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
			// Mixes upper-case and .jpeg extensions, a text file and a name starting with "._".
			// localFiles expects only 0.jpg, 1.png and 2.jpeg from these, so the text file and the
			// dot-led entry are dropped.
			String[] names = { "vol1/001.JPG", "vol1/002.png", "readme.txt", "vol1/._003.png", "vol1/003.jpeg" };
			for (int i = 0; i < names.length; i++) {
				out.putNextEntry(new java.util.zip.ZipEntry(names[i]));
				// Every entry, the text file included, holds PNG bytes, so any skipping is by name
				// and not content. Colours step by 0x1100 per entry.
				out.write(png(0xff3366cc + i * 0x1100));
				out.closeEntry();
			}
		}
	}

	/**
	 * A RAR 2.9 archive with stored (uncompressed) entries, written byte by byte after the format's
	 * block layout (marker, archive header, a file header with its data per entry, end block);
	 * no tool here writes RAR.
	 */
	static byte[] rar(String[] names, byte[][] data) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Writes the fixed seven-byte marker that opens the archive.
		out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 }, 0, 7);
		// Archive header block with a six-byte body of zeros.
		block(out, 0x73, 0x0000, new byte[6]);
		for (int i = 0; i < names.length; i++) {
			// Names are taken as ASCII; localFiles passes backslash separators.
			byte[] name = names[i].getBytes(java.nio.charset.StandardCharsets.US_ASCII);
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(data[i]);
			// The body is exactly 25 bytes plus the name (4+4+1+4+4+1+1+2+4), so array() returns
			// it with no spare bytes. It holds the size twice, the CRC32 of the data, and the name
			// length before the name.
			java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(25 + name.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			h.putInt(data[i].length).putInt(data[i].length).put((byte) 0).putInt((int) crc.getValue())
					.putInt(0x5a210000).put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
			block(out, 0x74, 0x8000, h.array());
			// The entry's data follows its header unchanged.
			out.write(data[i], 0, data[i].length);
		}
		// The end block has no body.
		block(out, 0x7b, 0x4000, new byte[0]);
		return out.toByteArray();
	}

	private static void block(java.io.ByteArrayOutputStream out, int type, int flags, byte[] rest) {
		// Seven header bytes followed by the body; the first two bytes stay zero until the CRC is
		// known.
		java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(7 + rest.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		// The CRC covers every byte from offset 2 to the end (type, flags, size and body), which
		// is 5 + rest.length bytes; with an empty body that is 5 bytes.
		crc.update(h.array(), 2, 5 + rest.length);
		// Only the low 16 bits of the CRC are written back at offset 0.
		h.putShort(0, (short) crc.getValue());
		out.write(h.array(), 0, h.capacity());
	}

	/** Taps the row of the file list that shows the given name, once it is listed. */
	static void tapFile(FileBrowserActivity browser, String name) {
		ListView list = browser.findViewById(R.id.file_list_view);
		// Waits until the name is listed, then clicks the visible row whose nameText equals it
		// exactly. The position adds the first visible position to the child index.
		AppRun.waitUntil(name + " listed", () -> {
			AppRun.idle(50);
			return AppRun.texts(list).contains(name);
		});
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.nameText)).getText().toString())) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
				return;
			}
		}
	}

	/**
	 * Taps the shelf's import cell, goes to SD卡 > comics and taps the archive; once the browser
	 * finishes, its result reaches the shelf group that started it.
	 */
	static FileBrowserActivity importArchive(BookShelfGroup group, String archive) {
		BookShelfActivity shelf = (BookShelfActivity) group.getCurrentActivity();
		// The import cell sits at the grid's end, which cellView scrolls to.
		cellView(shelf.gridView, R.id.add_btn_import).performClick();
		FileBrowserActivity browser = (FileBrowserActivity) AppRun.follow(shelf);
		tapFile(browser, "SD卡");
		tapFile(browser, "comics");
		tapFile(browser, archive);
		// The browser finishes once the archive is extracted.
		AppRun.waitUntil(archive + " extracted", () -> {
			AppRun.idle(50);
			return browser.isFinishing();
		});
		// Delivers the browser's result to the group by hand, with request code 200 and RESULT_OK.
		group.onActivityResult(200, Activity.RESULT_OK, null);
		AppRun.idle(100);
		return browser;
	}

	@Test
	public void localFiles() throws Exception {
		// The comics folder gets a zip, a RAR and a plain PNG; the browser lists the archives and
		// not the image.
		File folder = new File(FileBrowserActivity.externalStoragePath, "comics");
		folder.mkdirs();
		zip(new File(folder, "Moon.zip"));
		java.nio.file.Files.write(new File(folder, "Sun.RAR").toPath(),
				rar(new String[] { "SUN\\P01.JPG", "SUN\\P02.PNG", "SUN\\notes.txt" },
						new byte[][] { png(0xffcc3333), png(0xff33cc33), "hi".getBytes() }));
		java.nio.file.Files.write(new File(folder, "cover.png").toPath(), png(0xff888888));

		BookShelfGroup group = openShelf();
		BookShelfActivity shelf = (BookShelfActivity) group.getCurrentActivity();
		ListView list = importArchive(group, "Moon.zip").findViewById(R.id.file_list_view);
		assertTrue(AppRun.texts(list).contains("Sun.RAR"));
		assertFalse(AppRun.texts(list).contains("cover.png"));
		importArchive(group, "Sun.RAR");
		shelf.gridView.setSelection(0);
		AppRun.idle(100);
		String shown = AppRun.texts(shelf.gridView);
		assertTrue(shown, shown.contains("moon") && shown.contains("sun"));
		// the pages: images only, numbered in entry order
		BookshelfStore local = new BookshelfStore(shelf, "local_shelf.db", "local_book");
		android.database.Cursor c = local.queryAll("local_book");
		while (c.moveToNext()) {
			String[] pages = new File(c.getString(c.getColumnIndex("local_root_path"))).list();
			java.util.Arrays.sort(pages);
			// Moon.zip gives three pages (0.jpg, 1.png, 2.jpeg) and Sun.RAR two (0.jpg, 1.png), so
			// the page count picks which list to expect.
			assertEquals(pages.length == 3 ? "[0.jpg, 1.png, 2.jpeg]" : "[0.jpg, 1.png]", java.util.Arrays.toString(pages));
		}
		c.close();
		local.close();

		// read the local book
		int at = "moon".equals(shelf.adapter.getItemMap(0).get("local_compress_name")) ? 0 : 1;
		shelf.gridView.performItemClick(shelf.gridView.getChildAt(at), at, at);
		ComicPlayActivity play = (ComicPlayActivity) AppRun.follow(shelf);
		// Play way 4 is what opening a local book passes.
		assertEquals(4, play.getIntent().getIntExtra("comic_play_way", -1));
		AppRun.waitUntil("the first page drawn", () -> {
			AppRun.idle(100);
			return pagePixels(play.player) > 0;
		});
		// the pages in the order of their numbers
		ReaderTest.pastGuideAndMenu(play);
		ReaderTest.turnTo(play, 1);
		assertEquals("1.png", play.player.getCurrentPage().path);
		ReaderTest.turnTo(play, 2);
		assertEquals("2.jpeg", play.player.getCurrentPage().path);
	}

	@Test
	public void gifViewer() {
		// Installs a media store that records inserted rows, so the saved GIF's row can be read
		// back.
		LegacyMediaStore media = LegacyMediaStore.install();
		MainActivityGroup main = AppRun.launch();
		main.findViewById(R.id.book_shelf_bottom_bar_tab_2).performClick();
		AppRun.idle(100);
		Activity weibo = main.getCurrentActivity();
		ListView list = weibo.findViewById(R.id.weibo_listview);
		AppRun.waitUntil("the timeline", () -> {
			AppRun.idle(20);
			return list.getAdapter() != null && list.getAdapter().getCount() > 3;
		});
		View gif = null;
		// Scrolls one item at a time so each row becomes child 0, and stops at the row showing the
		// cat GIF.
		for (int pos = 0; gif == null && pos < list.getAdapter().getCount(); pos++) {
			list.setSelection(pos);
			AppRun.idle(50);
			View row = list.getChildAt(0);
			if (AppRun.texts(row).contains("午后的猫在打哈欠")) {
				gif = row.findViewById(R.id.status_thumbnail_gif_container);
			}
		}
		gif.performClick();
		GifPlayActivity player = (GifPlayActivity) AppRun.follow(weibo);
		View save = player.findViewById(R.id.icon2);
		// Save stays disabled until the GIF is loaded and playing.
		assertFalse(save.isEnabled());
		AppRun.waitUntil("the GIF playing", () -> {
			AppRun.idle(100);
			return save.isEnabled();
		});
		assertEquals(View.VISIBLE, player.findViewById(R.id.gif).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.loading_layout).getVisibility());

		save.performClick();
		String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("保存图片成功("));
		// The prefix "保存图片成功(" is seven characters; cutting it and the closing bracket leaves the
		// saved path.
		File saved = new File(toast.substring(7, toast.length() - 1));
		assertTrue(saved.getName().endsWith(".gif") && saved.length() > 0);
		// The first recorded media row points at the saved file.
		assertEquals(saved.getPath(), media.rows.get(0).getAsString(android.provider.MediaStore.Images.Media.DATA));
	}

	@Test
	public void recentReads() {
		BookShelfGroup group = openShelf();
		signIn(group);
		group.findViewById(R.id.comic_top_bar_let).performClick();
		group.popupWindow.getContentView().findViewById(R.id.activity_main_recent_item).performClick();
		AppRun.idle(500);
		RecentReadActivity recent = (RecentReadActivity) group.getCurrentActivity();
		AppRun.waitUntil("the history", () -> AppRun.texts(recent.listView).contains("樱花信笺"));
		// Rows show where the reader last stopped.
		assertTrue(AppRun.texts(recent.listView), AppRun.texts(recent.listView).contains("上次看到："));

		// continue reading opens the comic page that starts the last chapter
		View row = recent.listView.getChildAt(recent.listView.getHeaderViewsCount());
		row.findViewById(R.id.item_rr_continue_btn).performClick();
		// Reads the started intent instead of following it, to check its target and the ComicItem
		// extra.
		android.content.Intent next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getNextStartedActivity();
		assertEquals(ComicDetailActivity.class.getName(), next.getComponent().getClassName());
		com.torsavel.vcomic.model.ComicItem item = (com.torsavel.vcomic.model.ComicItem) next.getSerializableExtra("intent_extra");
		assertEquals("103", item.comicId);
		// Continue reading opens comic 103 with clickType 3.
		assertEquals(3, item.clickType);

		// delete mode: the button deletes after its confirm dialog
		group.findViewById(R.id.top_bar_recent_edit_button).performClick();
		AppRun.idle(100);
		row = recent.listView.getChildAt(recent.listView.getHeaderViewsCount());
		android.widget.Button button = row.findViewById(R.id.item_rr_continue_btn);
		// In edit mode the same button reads 删除.
		assertEquals("删除", button.getText());
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick();
		// The deletion is confirmed by its toast before the list is checked.
		AppRun.awaitToast("已从阅读历史中删除");
		AppRun.waitUntil("the emptied list", () -> !AppRun.texts(recent.listView).contains("樱花信笺"));
	}
}
