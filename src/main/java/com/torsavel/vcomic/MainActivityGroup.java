/*
 * Hosts the app's five-tab main screen (bookshelf, weibo picks, bookstore, plaza, settings) and
 * routes launch intents to other screens. onCreate builds the views and tab contents, applies any
 * jump extra from the launch intent, and then themes the tab bar; later tab changes go through
 * switchToTab or focusTab, then setTab, to setCurrentTab, which restyles all five labels and tells
 * the server which tab is showing. The shelf helpers read saved shelf rows into lists of maps and
 * rewrite a row when a fetched comic's new id differs, showing the bookshelf badge for such
 * updates. currentTab is the shared selection state, and it is also saved and restored with the
 * instance state.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.model.BadgeAnchor;
import com.torsavel.vcomic.model.ChapterStore;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.PageList;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.ThemeResources;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.BadgeUtil;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.FeedbackNotifier;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.NumberParser;
import com.torsavel.vcomic.util.SettingsMenuHelper;
import com.torsavel.vcomic.view.AnimationTabHost;
import com.torsavel.vcomic.view.BottomBarView;
import com.torsavel.vcomic.view.OnTabClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivityGroup extends BaseTabActivity
		implements OnTabClickListener, ApiListener {
	/**
	 * Number of shelf rows rewritten by the last updateShelf call; reset to 0 at the start of each
	 * call, so it is 0 or 1 afterwards.
	 */
	public int updateCount;
	private TextView shelfTabText;
	private View badgeView;
	private TextView weiboTabText;
	private TextView storeTabText;
	private TextView plazaTabText;
	private TextView settingTabText;
	private View rootView;
	private View tabBarBackground;
	private ImageView bottomImage;
	private AnimationTabHost tabHost;
	private BottomBarView bottomBar;
	/**
	 * Badge on the settings tab, created lazily by updateConfigSyncer while either the
	 * theme-change flag or the book-update flag is set.
	 */
	private BadgeAnchor configSyncer;
	/**
	 * Index of the selected tab, 0 to 4 in the order the tabs are added; stays -1 until a
	 * selection happens, and is saved under "main_tab_ui_index".
	 */
	private int currentTab = -1;
	/**
	 * User id written into shelf rows by saveComicForUser.
	 */
	String currentUserId;
	/**
	 * Tab index taken from a launch jump extra's viewType in handleLaunchIntent.
	 */
	private int pendingTab = 2;

	/**
	 * Reads every row of the "shelf_noenter" table into maps keyed comic_id, bookshelf_newid and
	 * bookshelf_position, which is the same shape updateNoEnterShelf expects; the caller keeps
	 * ownership of store, which is not closed here.
	 */
	ArrayList loadNoEnterComics(BookshelfStore store) {
		ArrayList results = new ArrayList();
		Cursor data = store.queryTable("shelf_noenter");
		while (data != null && data.moveToNext()) {
			String id1 = data
					.getString(data.getColumnIndex("comic_id"));
			String id2 = data.getString(data
					.getColumnIndex("bookshelf_newid"));
			int position = data.getInt(data
					.getColumnIndex("bookshelf_position"));
			HashMap map = new HashMap();
			map.put("comic_id", id1);
			map.put("bookshelf_newid", id2);
			map.put("bookshelf_position", position);
			results.add(map);
		}
		data.close();
		return results;
	}

	/**
	 * Sends the user to another screen when the intent carries a ComicItem under "intent_extra";
	 * runs from onCreate and again from onNewIntent, so a running group can still route new jumps.
	 */
	private void handleIntent(Intent intent) {
		ComicItem jumpExtra;
		if (intent == null)
			return;
		if (intent.hasExtra("intent_extra")) {
			jumpExtra = (ComicItem) intent
					.getSerializableExtra("intent_extra");
			Intent showIntent;
			// An item flagged visible is not routed anywhere.
			if (jumpExtra.visible) {
				return;
			}
			// clickType picks the target: 1 mix page, 2 and 3 comic detail, 4 in-app web page, 5
			// an external ACTION_VIEW on the url; 0 and any other value open the feedback screen.
			switch (jumpExtra.clickType) {
			case 1: // '\001'
				showIntent = new Intent();
				showIntent.setClass(this, MixInterfaceUI.class);
				showIntent.putExtra("mix_id", jumpExtra.cateId);
				showIntent.putExtra("mix_title",jumpExtra.displayTitle);
				startActivity(showIntent);
				break;
			case 2: // '\002'
				// Existing comic detail screens are finished first so that only the newly opened
				// one stays on the back stack.
				XYZApplication app = (XYZApplication) getApplication();
				app.finishComicDetailActivities();
				Intent intent1 = new Intent();
				intent1.setClass(this, ComicDetailActivity.class);
				intent1.putExtra("od", jumpExtra.tag);
				intent1.putExtra("comicId", jumpExtra.comicId);
				intent1.putExtra("comicName", jumpExtra.comicName);
				startActivity(intent1);
				break;
			case 4: // '\004'
				showIntent = new Intent();
				showIntent.setClass(this, WebActivity.class);
				showIntent.putExtra("web_title", jumpExtra.subtitle);
				showIntent.putExtra("web_url", jumpExtra.url);
				startActivity(showIntent);
				break;
			case 5: // '\005'
				showIntent = new Intent();
				showIntent.setData(Uri.parse(jumpExtra.url));
				showIntent.setAction(Intent.ACTION_VIEW);
				startActivity(showIntent);
				break;
			case 3: // '\003'
				showIntent = new Intent();
				showIntent.setClass(this, ComicDetailActivity.class);
				showIntent.putExtra("intent_extra", jumpExtra);
				startActivity(showIntent);
				break;
			default:
				FeedbackAgent agent = new FeedbackAgent(this);
				agent.startFeedbackActivity();
				break;
			}
		}
	}

	// Rewrites the not-entered shelf record of the comic at index when its
	// stored new id differs from the fetched one; true if the comic is shelved.
	boolean updateNoEnterShelf(PageList pl, ArrayList shelfList, int index) {
		// Entry index of the fetched comic; its comic_id and new_id are compared against the saved
		// not-entered shelf rows.
		HashMap info = ((ChapterStore) pl.items.get(index)).index;
		String comicId = (String) info.get("comic_id");
		String newId = (String) info.get("new_id");
		BookshelfStore store = new BookshelfStore(this, "shelf_noenter.db",
				"shelf_noenter");
		// Linear scan; only the first row whose comic_id matches is handled, and the method
		// returns true for it whether or not it was rewritten.
		for (int i = 0; i < shelfList.size(); i++) {
			HashMap entry = (HashMap) shelfList.get(i);
			String shelfComicId = (String) entry.get("comic_id");
			// A fetched item without a comic_id never matches, so the method falls through to
			// false.
			if (comicId == null || !comicId.equals(shelfComicId))
				continue;
			String shelfNewId = (String) entry.get("bookshelf_newid");
			int position = (Integer) entry.get("bookshelf_position");
			// Equal new ids mean the shelf row is current and nothing is written. Different ids
			// rebuild the row from the fetched fields, with letter-only spellings of the name and
			// the author.
			if (!shelfNewId.equals(newId)) {
				try {
					String name = (String) info.get("name");
					String cover = (String) info.get("cover");
					// The author comes from the first element of the item's pending list, so an
					// empty or incomplete item fails here or in the conversions below.
					String author = (String) ((HashMap) ((ChapterStore) pl.items
							.get(index)).pending.get(0)).get("sina_nickname");
					String newTime = (String) info.get("new_time");
					String namePinyin = toLowerLetters(name);
					String authorPinyin = toLowerLetters(author);
					saveComic(store, name, namePinyin, toUpperLetters(name),
							comicId, false, cover, position, author,
							authorPinyin, toUpperLetters(author), newId, true,
							NumberParser.parseInt(newTime));
				} catch (NullPointerException e) {
					// A missing fetched field ends in a NullPointerException; the store is closed
					// and the method still reports the comic as shelved.
					store.close();
				}
			}
			store.close();
			return true;
		}
		store.close();
		return false;
	}

	/**
	 * Plain scan of the page's items by comic_id; comicId must be non-null because equals is
	 * called on it. A page with no items gives false.
	 */
	boolean containsComic(String comicId, PageList pl) {
		boolean exists = false;
		for (int i = 0; i < pl.items.size(); i++) {
			ChapterStore item = (ChapterStore) pl.items
					.get(i);
			if (comicId.equals((String) item.index
					.get("comic_id"))) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Collects only the comic_id column of the given user's rows in shelf.db, in cursor order, and
	 * closes both the cursor and the store.
	 */
	ArrayList loadShelfComicIds(String userId) {
		ArrayList ids = new ArrayList();
		BookshelfStore shelfStore = new BookshelfStore(this, "shelf.db",
				"shelf");
		Cursor data = shelfStore.queryShelfbyuserid("shelf", userId);
		while (data != null && data.moveToNext())
			ids.add(data.getString(data.getColumnIndex("comic_id")));
		data.close();
		shelfStore.close();
		return ids;
	}

	/**
	 * Applies the tab requested by a launch jump extra; it needs the tabs from initTabs to exist
	 * already.
	 */
	private void handleLaunchIntent(Intent intent) {
		if (intent != null) {
			ComicItem item = getJumpExtra(intent);
			if (item != null) {
				pendingTab = item.viewType;
				// A nonzero viewType takes a normal switch and also moves the bottom bar
				// indicator. Zero forces tab 0 to restyle even if it is already selected, and
				// leaves the indicator where it is.
				if (pendingTab != 0) {
					setTab(pendingTab);
					bottomBar.setIndicatorIndex(pendingTab);
				} else {
					setCurrentTab(true, pendingTab);
				}
			}
		}
	}

	// Rewrites the shelf record of the comic at index when its stored new id
	// differs from the fetched one and updates the badge with the count.
	boolean updateShelf(PageList pl, ArrayList shelfList, int index) {
		// Counterpart of updateNoEnterShelf for the user's shelf.db, with the same matching,
		// return value and NullPointerException handling; it also counts the rewrite so the
		// bookshelf badge can be raised.
		updateCount = 0;
		HashMap info = ((ChapterStore) pl.items.get(index)).index;
		String comicId = (String) info.get("comic_id");
		String newId = (String) info.get("new_id");
		BookshelfStore store = new BookshelfStore(this, "shelf.db", "shelf");
		for (int i = 0; i < shelfList.size(); i++) {
			HashMap entry = (HashMap) shelfList.get(i);
			String shelfComicId = (String) entry.get("comic_id");
			if (comicId == null || !comicId.equals(shelfComicId))
				continue;
			String shelfNewId = (String) entry.get("bookshelf_newid");
			int position = (Integer) entry.get("bookshelf_position");
			if (!shelfNewId.equals(newId)) {
				try {
					String name = (String) info.get("name");
					String cover = (String) info.get("cover");
					String author = (String) ((HashMap) ((ChapterStore) pl.items
							.get(index)).pending.get(0)).get("sina_nickname");
					String newTime = (String) info.get("new_time");
					String namePinyin = toLowerLetters(name);
					String authorPinyin = toLowerLetters(author);
					saveComicForUser(store, name, namePinyin,
							toUpperLetters(name), comicId, false, cover,
							position, author, authorPinyin,
							toUpperLetters(author), newId, true,
							NumberParser.parseInt(newTime));
					updateCount++;
				} catch (NullPointerException e) {
					store.close();
				}
			}
			// The badge is updated only after a real rewrite; updateBadge shows it only while the
			// bookshelf tab is not selected.
			if (updateCount != 0) {
				updateBadge(String.valueOf(updateCount));
			}
			store.close();
			return true;
		}
		store.close();
		return false;
	}

	/**
	 * Returns the ComicItem stored under "intent_extra", or null when the extra is absent or holds
	 * some other type; unlike handleIntent, it never casts blindly.
	 */
	private ComicItem getJumpExtra(Intent intent) {
		if (intent.hasExtra("intent_extra")) {
			Serializable extra = intent.getSerializableExtra("intent_extra");
			if (extra != null && extra instanceof ComicItem)
				return (ComicItem) extra;
		}
		return null;
	}

	/**
	 * Same row-to-map conversion as loadNoEnterComics, but for the given user's rows in shelf.db;
	 * it closes the cursor and the store it opened.
	 */
	ArrayList loadShelfComics(String userId) {
		Cursor cursor;
		ArrayList shelf = new ArrayList();
		BookshelfStore shelfDb = new BookshelfStore(this, "shelf.db",
				"shelf");
		for (cursor = shelfDb.queryShelfbyuserid("shelf", userId); cursor != null
				&& cursor.moveToNext();) {
			String id = cursor
					.getString(cursor.getColumnIndex("comic_id"));
			String etag = cursor.getString(cursor
					.getColumnIndex("bookshelf_newid"));
			int position = cursor.getInt(cursor
					.getColumnIndex("bookshelf_position"));
			HashMap entry = new HashMap();
			entry.put("comic_id", id);
			entry.put("bookshelf_newid", etag);
			entry.put("bookshelf_position", position);
			shelf.add(entry);
		}
		cursor.close();
		shelfDb.close();
		return shelf;
	}

	/**
	 * Builds an uppercase letters-only key: TextSplitter splits the text into pinyin pieces,
	 * limited to the name-character set, and the pieces are joined; ASCII letters are kept
	 * uppercased and every other character is dropped. For example, the pieces "zhang" and "san3"
	 * give "ZHANGSAN".
	 */
	final String toUpperLetters(String targets) {
		TextSplitter.setAllowedChars(getNameCharSet());
		String pin_yin[] = TextSplitter.splitPinyin(targets);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pin_yin.length; i++)
			sb.append(pin_yin[i]);

		// The second pass keeps only a-z and A-Z, so digits, spaces and any unconverted characters
		// disappear from the key.
		char target_array[] = sb.toString().toCharArray();
		sb = new StringBuffer();
		for (int i = 0; i < target_array.length; i++) {
			if (target_array[i] >= 'a' && target_array[i] <= 'z')
				sb.append(String.valueOf(target_array[i]).toUpperCase());
			if (target_array[i] >= 'A' && target_array[i] <= 'Z')
				sb.append(String.valueOf(target_array[i]));
		}

		return sb.toString();
	}

	/**
	 * Mirror of toUpperLetters that lowercases instead; the pieces "Li" and "Si" give "lisi". Each
	 * call rebuilds the character set from resources.
	 */
	final String toLowerLetters(String targets) {
		TextSplitter.setAllowedChars(getNameCharSet());
		String pin_yin[] = TextSplitter.splitPinyin(targets);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pin_yin.length; i++)
			sb.append(pin_yin[i]);

		char target_array[] = sb.toString().toCharArray();
		sb = new StringBuffer();
		for (int i = 0; i < target_array.length; i++) {
			if (target_array[i] >= 'a' && target_array[i] <= 'z')
				sb.append(String.valueOf(target_array[i]));
			if (target_array[i] >= 'A' && target_array[i] <= 'Z')
				sb.append(String.valueOf(target_array[i]).toLowerCase());
		}

		return sb.toString();
	}

	/**
	 * Sets the analytics report policy, refreshes the analytics online config, and syncs the
	 * default feedback conversation with a notifier that reports replies.
	 */
	private void initAnalytics() {
		MobclickAgent.setDefaultReportPolicy(this, 1);
		MobclickAgent.updateOnlineConfig(this);
		FeedbackAgent agent = new FeedbackAgent(this);
		Conversation conversation = agent.getDefaultConversation();
		conversation.sync(FeedbackNotifier.getInstance(this));
	}

	/**
	 * Inflates the tab container and caches every view that later code touches; it must run before
	 * updateConfigSyncer, initTabs and applyTheme, which all use these fields.
	 */
	private void initViews() {
		rootView = getLayoutInflater().inflate(R.layout.tab_group_container,
				null);
		setContentView(rootView);
		bottomBar = (BottomBarView) findViewById(R.id.bottombar_indicator);
		// The bottom bar binds to the whole root view and reports clicks to onTabSelected.
		bottomBar.bindViews(rootView);
		bottomBar.setOnTabClickListener(this);
		shelfTabText = (TextView) findViewById(R.id.bookshelf_big_text);
		badgeView = findViewById(R.id.bookshelf_badge);
		weiboTabText = (TextView) findViewById(R.id.winnow_big_text);
		storeTabText = (TextView) findViewById(R.id.bookstore_big_text);
		plazaTabText = (TextView) findViewById(R.id.plaza_big_text);
		settingTabText = (TextView) findViewById(R.id.setting_big_text);
		tabBarBackground = findViewById(R.id.bottom_tabbar_icon_bg);
		bottomImage = (ImageView) findViewById(R.id.bottom_image);
		tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
	}

	private void initPlaceholder() {
	}

	private void initTabs() {
		// Only the bookshelf and bookstore tabs receive the launch jump extra; the other three
		// start with plain intents.
		ComicItem item = getJumpExtra(getIntent());
		Intent bookshelfIntent = new Intent(this, BookShelfGroup.class);
		bookshelfIntent.putExtra("intent_extra", item);
		// Tags "tab1" to "tab5" match indices 0 to 4; switchToTab finds the bookstore activity
		// again by the tag "tab3".
		TabHost.TabSpec bookshelfSpec = tabHost.newTabSpec("tab1")
				.setIndicator("1").setContent(bookshelfIntent);
		tabHost.addTab(bookshelfSpec);
		Intent winnowIntent = new Intent(this, WeiboWinnowActivity.class);
		TabHost.TabSpec winnowSpec = tabHost.newTabSpec("tab2").setIndicator("2")
				.setContent(winnowIntent);
		tabHost.addTab(winnowSpec);
		Intent bookstoreIntent = new Intent(this, ComicActivity.class);
		bookstoreIntent.putExtra("intent_extra", item);
		TabHost.TabSpec bookstoreSpec = tabHost.newTabSpec("tab3")
				.setIndicator("3").setContent(bookstoreIntent);
		tabHost.addTab(bookstoreSpec);
		Intent plazaIntent = new Intent(this, PlazaActivity.class);
		TabHost.TabSpec plazaSpec = tabHost.newTabSpec("tab4").setIndicator("4")
				.setContent(plazaIntent);
		tabHost.addTab(plazaSpec);
		Intent settingIntent = new Intent(this, MoreActivity.class);
		TabHost.TabSpec settingSpec = tabHost.newTabSpec("tab5").setIndicator("5")
				.setContent(settingIntent);
		tabHost.addTab(settingSpec);
		tabHost.setAnimationEnabled(true);
	}

	/**
	 * A bookshelf fetch starts only when a tab other than the bookshelf is showing; the results go
	 * to ShelfSyncListener.
	 */
	private void requestShelfSync() {
		int currentTab = tabHost.getCurrentTab();
		if (currentTab != 0) {
			ApiClient client = new ApiClient(this, new ShelfSyncListener(this));
			client.fetchBookshelf();
		}
	}

	/**
	 * Set of the first characters of each entry in the name string array, used to restrict pinyin
	 * splitting; duplicate initials collapse into one element, and every entry must be non-empty
	 * for charAt(0).
	 */
	private Set getNameCharSet() {
		Set nameCharSet = new HashSet();
		String names[] = getResources()
				.getStringArray(R.array.first_name_last_1000);
		for (int i = 0; i < names.length; i++)
			nameCharSet.add(Character.valueOf(names[i].charAt(0)));

		return nameCharSet;
	}

	@Override
	protected void applyTheme() {
		// Work happens only when the current theme id differs from the last one applied, so
		// repeated calls are cheap.
		if (appliedTheme != ThemeResources.currentThemeId()) {
			appliedTheme = ThemeResources.currentThemeId();
			super.applyTheme();
			tabBarBackground
					.setBackgroundResource(ThemeResources.bottomBarBackground);
			bottomImage.setBackgroundResource(ThemeResources.bottomImageBackground);
			tabHost.setBackgroundResource(ThemeResources.tabHostBackground);
			// A forced reselection of the current tab redraws the labels with the new theme's
			// icons, backgrounds and colours; with currentTab still -1, no label case runs.
			setCurrentTab(true, currentTab);
		}
	}

	/**
	 * Tab switch with no extra and without moving the bottom bar; used when the bar itself
	 * reported the click.
	 */
	public void selectTab(int tabIndex) {
		switchToTab(false, tabIndex, null);
	}

	/**
	 * Tab switch that also hands extra to the bookstore tab and moves the bottom bar selection.
	 */
	public void selectTabWithExtra(int tabIndex, ComicItem extra) {
		focusTab(false, tabIndex, extra);
	}

	/**
	 * Asks for confirmation before leaving; AppExitListener handles the chosen button.
	 */
	public void confirmExit(Activity activity) {
		DialogHelper.showDoubleChoiceDialog(this, "退出确认",
				"确定退出星光阅读?\nstarlight.example", "确定", "取消",
				new AppExitListener(this));
	}

	@Override
	public void onTabSelected(View currentView, View lastView, int position) {
		selectTab(position);
	}

	/**
	 * Forwards the arguments in order to saveShelfNoEnter and then closes the store, so the
	 * caller's store cannot be used for further writes.
	 */
	public void saveComic(BookshelfStore store, String id, String title,
			String coverUrl, String url, boolean updated, String latest,
			int chapterCount, String author1, String firstChar,
			String initial, String logo, boolean finished,
			int order) {
		store.saveShelfNoEnter(id, url, updated, latest, chapterCount,
				title, coverUrl, author1, firstChar, initial, logo, finished,
				order);
		store.close();
	}

	@Override
	public void onEmpty(ApiClient client, int eventType) {
	}

	@Override
	public void onSuccess(ApiClient client, Object result, int eventType) {
	}

	/**
	 * The count text is not used; the badge shows whenever the bookshelf tab is not the current
	 * one, and is hidden otherwise.
	 */
	public void updateBadge(String data) {
		if (currentTab != 0) {
			showBadge();
		} else {
			hideBadge();
		}
	}

	/**
	 * Selects newTab. When force is set or the tab changes, the chosen label gets the selected
	 * background, icon and text colour and the other four get normal ones. Re-tapping the current
	 * tab instead reloads that tab's content; the settings tab has no reload. Indices outside 0 to
	 * 4 match no case but are still stored.
	 */
	public void setCurrentTab(boolean force, int newTab) {
		int oldTab = currentTab;
		switch (newTab) {
		case 0:
			if (force || oldTab != newTab) {
				shelfTabText.setBackgroundResource(ThemeResources.tabSelectedBackground);
				weiboTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				storeTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				plazaTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				settingTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				shelfTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.shelfIconSelected, null, null);
				weiboTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.weiboIcon, null, null);
				storeTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.storeIcon, null, null);
				plazaTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.plazaIcon, null, null);
				settingTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.settingIcon, null, null);
				shelfTabText.setTextColor(ThemeResources.tabSelectedTextColor);
				weiboTabText.setTextColor(ThemeResources.tabNormalTextColor);
				storeTabText.setTextColor(ThemeResources.tabNormalTextColor);
				plazaTabText.setTextColor(ThemeResources.tabNormalTextColor);
				settingTabText.setTextColor(ThemeResources.tabNormalTextColor);
				tabHost.setCurrentTab(newTab);
				// A visible badge means shelf updates are waiting, so entering the bookshelf asks
				// the application to refresh it; switchToTab hides the badge only after this
				// check.
				if (badgeView.getVisibility() == View.VISIBLE ) {
					((XYZApplication)getApplication()).updateBookShelfIfNeeded(true);
				}
			} else {
				Activity currentActivity = this.getCurrentActivity();
				if (currentActivity != null && (currentActivity instanceof  BookShelfGroup)) {
					((BookShelfGroup) currentActivity).reloadCurrentPage();
				}
			}
			break;
		case 1:
			if (force || oldTab != newTab) {
				shelfTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				weiboTabText.setBackgroundResource(ThemeResources.tabSelectedBackground);
				storeTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				plazaTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				settingTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				shelfTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.shelfIcon, null, null);
				weiboTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.weiboIconSelected, null, null);
				storeTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.storeIcon, null, null);
				plazaTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.plazaIcon, null, null);
				settingTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.settingIcon, null, null);
				shelfTabText.setTextColor(ThemeResources.tabNormalTextColor);
				weiboTabText.setTextColor(ThemeResources.tabSelectedTextColor);
				storeTabText.setTextColor(ThemeResources.tabNormalTextColor);
				plazaTabText.setTextColor(ThemeResources.tabNormalTextColor);
				settingTabText.setTextColor(ThemeResources.tabNormalTextColor);
				tabHost.setCurrentTab(newTab);
			} else {
				Activity currentActivity = this.getCurrentActivity();
				if (currentActivity != null && (currentActivity instanceof  WeiboWinnowActivity)) {
					((WeiboWinnowActivity) currentActivity).reloadList();
				}
			}
			break;
		case 2:
			if (force || oldTab != newTab) {
				shelfTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				weiboTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				storeTabText.setBackgroundResource(ThemeResources.tabSelectedBackground);
				plazaTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				settingTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				shelfTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.shelfIcon, null, null);
				weiboTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.weiboIcon, null, null);
				storeTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.storeIconSelected, null, null);
				plazaTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.plazaIcon, null, null);
				settingTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.settingIcon, null, null);
				shelfTabText.setTextColor(ThemeResources.tabNormalTextColor);
				weiboTabText.setTextColor(ThemeResources.tabNormalTextColor);
				storeTabText.setTextColor(ThemeResources.tabSelectedTextColor);
				plazaTabText.setTextColor(ThemeResources.tabNormalTextColor);
				settingTabText.setTextColor(ThemeResources.tabNormalTextColor);
				tabHost.setCurrentTab(newTab);
			} else {
				Activity currentActivity = this.getCurrentActivity();
				if (currentActivity != null && (currentActivity instanceof  ComicActivity)) {
					((ComicActivity) currentActivity).loadCurrentList();
				}
			}
			break;
		case 3:
			if (force || oldTab != newTab) {
				shelfTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				weiboTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				storeTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				plazaTabText.setBackgroundResource(ThemeResources.tabSelectedBackground);
				settingTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				shelfTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.shelfIcon, null, null);
				weiboTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.weiboIcon, null, null);
				storeTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.storeIcon, null, null);
				plazaTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.plazaIconSelected, null, null);
				settingTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.settingIcon, null, null);
				shelfTabText.setTextColor(ThemeResources.tabNormalTextColor);
				weiboTabText.setTextColor(ThemeResources.tabNormalTextColor);
				storeTabText.setTextColor(ThemeResources.tabNormalTextColor);
				plazaTabText.setTextColor(ThemeResources.tabSelectedTextColor);
				settingTabText.setTextColor(ThemeResources.tabNormalTextColor);
				tabHost.setCurrentTab(newTab);
			} else {
				Activity currentActivity = this.getCurrentActivity();
				if (currentActivity != null && (currentActivity instanceof  PlazaActivity)) {
					((PlazaActivity) currentActivity).initManagers();
				}
			}
			break;
		case 4:
			if (force || oldTab != newTab) {
				shelfTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				weiboTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				storeTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				plazaTabText.setBackgroundResource(ThemeResources.tabNormalBackground);
				settingTabText.setBackgroundResource(ThemeResources.tabSelectedBackground);
				shelfTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.shelfIcon, null, null);
				weiboTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.weiboIcon, null, null);
				storeTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.storeIcon, null, null);
				plazaTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.plazaIcon, null, null);
				settingTabText.setCompoundDrawablesWithIntrinsicBounds(null,
						ThemeResources.settingIconSelected, null, null);
				shelfTabText.setTextColor(ThemeResources.tabNormalTextColor);
				weiboTabText.setTextColor(ThemeResources.tabNormalTextColor);
				storeTabText.setTextColor(ThemeResources.tabNormalTextColor);
				plazaTabText.setTextColor(ThemeResources.tabNormalTextColor);
				settingTabText.setTextColor(ThemeResources.tabSelectedTextColor);
				tabHost.setCurrentTab(newTab);
			}
			break;
		}
		// Every call, including re-taps and forced redraws, reports the tab to the hot URL as
		// request type 40 with tags set to index plus one (bookstore index 2 sends "3"). The user
		// id is null when no valid session exists.
		currentTab = newTab;
		UserAuthToken session = LoginHelper.getValidSession(this);
		String userId = null;
		if (session != null) {
			userId = session.getUid();
		}
		ApiClient client = new ApiClient(this, this);
		client.setRequestType(40);
		client.setUrl(AppConfig.hotUrl);
		client.putParam("sina_user_id", userId);
		client.putParam("tags", String.valueOf(currentTab + 1));
		client.requestDefault(true);
	}

	/**
	 * Records an analytics event for the tab, then does a normal switch; the force flag is not
	 * passed along.
	 */
	public void switchToTab(boolean force, int tabIndex, ComicItem data) {
		Activity storeActivity;
		switch (tabIndex) {
		case 0:
			MobclickAgent.onEvent(this, "Nav_Bookshelf");
			setTab(0);
			hideBadge();
			break;
		case 1:
			MobclickAgent.onEvent(this, "Nav_Weibo");
			setTab(1);
			break;
		case 2:
			// The extra goes into the bookstore activity's existing intent before the switch, so
			// that activity can read it when it shows; if the tab's activity has not been created
			// yet, nothing is stored.
			storeActivity = getLocalActivityManager().getActivity("tab3");
			if (storeActivity != null)
				storeActivity.getIntent().putExtra(
						"intent_extra", data);
			MobclickAgent.onEvent(this, "Nav_Bookstore");
			setTab(2);
			break;
		case 3:
			MobclickAgent.onEvent(this, "Nav_Plaza");
			setTab(3);
			break;
		case 4:
			MobclickAgent.onEvent(this, "Nav_Setting");
			setTab(4);
			break;
		}
	}

	/**
	 * Non-forced selection, so choosing the current tab again triggers its reload path instead of
	 * a restyle.
	 */
	public void setTab(int tabIndex) {
		setCurrentTab(false, tabIndex);
	}

	/**
	 * Same positional arguments as saveComic, plus currentUserId, written to the user's shelf
	 * table; the store is left open for the caller to close.
	 */
	public void saveComicForUser(BookshelfStore store, String id, String title,
			String coverUrl, String url, boolean updated, String latest,
			int chapterCount, String author1, String firstChar,
			String initial, String logo, boolean finished,
			int order) {
		store
				.saveShelf(id, url, updated, latest,
						chapterCount, currentUserId, title, coverUrl, author1,
						firstChar, initial, logo, finished, order);
	}

	@Override
	public void onFailure(ApiClient client, Object result, int eventType) {
	}

	/**
	 * Switches the content and then moves the bottom bar selection to match; the string argument
	 * is a label passed to the bar.
	 */
	public void focusTab(boolean force, int tabIndex, ComicItem data) {
		switchToTab(force, tabIndex, data);
		bottomBar.selectTab(tabIndex, "Main Tab UI setFocusTab " + tabIndex);
	}

	/**
	 * True only when this app's task has this group on top, the group shows the bookshelf group,
	 * and that group's current child is the bookshelf list. Any other state gives false.
	 */
	public boolean isShelfTopActivity() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List runningTasks = manager.getRunningTasks(1);
		if (runningTasks != null) {
			ComponentName cn = ((ActivityManager.RunningTaskInfo) runningTasks
					.get(0)).topActivity;
			String packageName = cn.getPackageName();
			String className = cn.getClassName();
			boolean packageMatch = false;
			boolean classMatch = false;
			if (packageName != null && "com.torsavel.vcomic".equals(packageName)) {
				packageMatch = true;
			}
			// Matches by simple-name suffix, so any top class whose name ends with this class's
			// simple name passes this check.
			if (className != null
					&& className.endsWith((new StringBuilder()).append(
							getClass().getSimpleName()).toString())) {
				classMatch = true;
			}
			if (packageMatch
					&& classMatch) {
				Activity mainGroupActivity = this.getCurrentActivity();
				if (mainGroupActivity != null && (mainGroupActivity instanceof BookShelfGroup)) {
					Activity bookShelfActivity = ((BookShelfGroup) mainGroupActivity).getCurrentActivity();
					if (bookShelfActivity != null && (bookShelfActivity instanceof BookShelfActivity))
						return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Shows a settings-tab badge while the theme-change or book-update preference flag is set, and
	 * hides an existing, visible badge once both flags are cleared.
	 */
	public void updateConfigSyncer() {
		boolean themeChanged = PrefsUtil.getBoolean(this, "theme_change");
		boolean bookUpdated = PrefsUtil.getBoolean(this, "book_update");
		if (themeChanged || bookUpdated) {
			if (configSyncer == null) {
				configSyncer = BadgeUtil.createBadge(this, settingTabText);
			}
		} else if (!themeChanged && !bookUpdated && configSyncer != null && configSyncer.visible) {
			configSyncer.visible = false;
			configSyncer.badge.hide();
		}
	}

	/**
	 * Like selectTabWithExtra with no extra: it switches and moves the bottom bar.
	 */
	public void setTabWithoutExtra(int tabIndex) {
		focusTab(false, tabIndex, null);
	}

	/**
	 * Returns the child shown inside the bookshelf group when that group is the current tab,
	 * otherwise null.
	 */
	public Activity getShelfActivity() {
		Activity shelfGroupActivity = this.getCurrentActivity();
		if (shelfGroupActivity instanceof BookShelfGroup )
			return ((BookShelfGroup) shelfGroupActivity)
					.getCurrentActivity();
		else return null;
	}

	public void showBadge() {
		badgeView.setVisibility(View.VISIBLE);
	}

	public void hideBadge() {
		// INVISIBLE keeps the badge's layout space, so the tab bar does not shift when the badge
		// toggles.
		badgeView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views before the settings badge and tabs, tabs before the launch tab, and
		// the launch tab before the shelf sync and theme, which read the selected tab.
		super.onCreate(savedInstanceState);
		int taskId = this.getTaskId();
		Log.e("TASK_ID_PRINT", "MainActivityGroup ===================== @@@ ================= onCreate : task id is " + taskId );
		Intent intent = getIntent();
		initAnalytics();
		handleIntent(intent);
		initViews();
		initPlaceholder();
		updateConfigSyncer();
		initTabs();
		handleLaunchIntent(intent);
		requestShelfSync();
		applyTheme();
		Handler cacheCheckerH = new CacheCheckHandler(this);
		// Posts message 46 to CacheCheckHandler after 120000 ms, that is two minutes after
		// creation.
		cacheCheckerH.sendEmptyMessageDelayed(46, 120000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TASK_ID_PRINT", "MainActivityGroup ===================== @@@ ================= onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean cnsmd;
		// Key code 4 is KEYCODE_BACK, so Back always opens the exit dialog and is consumed instead
		// of closing the group.
		switch (event.getKeyCode()) {
		case 4:
			confirmExit(this);
			cnsmd = true;
			break;
		default:
			cnsmd =  super.onKeyDown(keyCode, event);
			break;
		}
		return cnsmd;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("TASK_ID_PRINT", "MainActivityGroup ===================== @@@ ================= onNewIntent");
		// Only the routing to other screens runs here; the launch-tab selection in
		// handleLaunchIntent happens in onCreate alone.
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu clicks go to the shared settings menu helper before the default handling.
		SettingsMenuHelper menuHelper = SettingsMenuHelper.getInstance(this);
		menuHelper.onMenuItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SettingsMenuHelper menuHelper = SettingsMenuHelper.getInstance(this);
		// The menu is rebuilt on every prepare, with -1 passed as the helper's second argument.
		menuHelper.buildMenu(menu, -1);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("TASK_ID_PRINT", "MainActivityGroup ===================== @@@ ================= onRestart");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the tab saved in onSaveInstanceState through a normal, non-forced switch.
		setTab(savedInstanceState.getInt("main_tab_ui_index"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("TASK_ID_PRINT", "MainActivityGroup ===================== @@@ ================= onResume");
		// Each time the group returns to the foreground, the registered bookshelf screen, if any,
		// rechecks its update badge.
		Activity bookShelfActivity = ((XYZApplication) this.getApplication()).getBookShelfActivity();
		if (bookShelfActivity != null)
			((BookShelfActivity)bookShelfActivity).checkUpdateBadge();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves currentTab, which may still be -1 if no tab was ever selected.
		outState.putInt("main_tab_ui_index", currentTab);
	}

}
