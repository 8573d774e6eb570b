/*
 * Shows comic lists in four tabs, one of which (seniorTab) switches between sub-lists, and fills
 * them from responses that ApiClient delivers back to this activity. A request's int[] tag travels
 * with it: [0] is the tab, [1] the sub-tab, [2] the paging offset and [3] the page size. Responses
 * come back through onLoadError, which caches them under "tab_sub" keys and passes them to
 * populateSection or populateList to build or extend adapters. onLoadState issues refresh and
 * load-more requests. The failure callbacks and updateListState reset the list state. Theme
 * changes are applied in applyTheme on every resume.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.callback.ImageCallback;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.adapter.ComicImageAdapter;
import com.torsavel.vcomic.adapter.ComicListAdapter;
import com.torsavel.vcomic.adapter.HomeAdapter;
import com.torsavel.vcomic.image.DisplayOptions;
import com.torsavel.vcomic.image.DisplayTarget;
import com.torsavel.vcomic.image.ImageLoader;
import com.torsavel.vcomic.model.ChapterStore;
import com.torsavel.vcomic.model.ComicDetail;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.IndexedList;
import com.torsavel.vcomic.model.ListPair;
import com.torsavel.vcomic.model.SectionData;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.AssetReader;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.ResponseParser;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.StateListener;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class ComicActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ImageCallback, StateListener, LoadHandler {
	/**
	 * Background is reset from the theme in applyTheme.
	 */
	private View headerLayout;
	/**
	 * Divider views, one per headerIds entry; applyTheme gives each one the count background.
	 */
	private View[] countViews = new View[headerIds.length];
	/**
	 * Each button's tag holds its own index, set in initViews; onClick reads it to pick the tab.
	 */
	private View[] tabButtons = new View[tabIds.length];
	/**
	 * Holds indicator_layout, whose children's top positions set where the indicator slides to.
	 */
	RelativeLayout tabBar;
	ImageView indicator;
	/**
	 * Y offset the indicator was last animated to, used as the start of the next slide.
	 */
	int indicatorTop;
	/**
	 * Last non-null section.items; each new HomeAdapter receives it as its banners.
	 */
	private Vector banners;
	/**
	 * Created lazily in setLabelPair; refreshColorViews recolors every entry when the theme
	 * changes.
	 */
	private Vector colorViews;
	private ViewGroup contentContainer;
	/**
	 * One view per tab. For seniorTab this is the view placed in the container, while its lists
	 * live in subLists, so applyTheme refreshes subLists for that index instead.
	 */
	View[] tabLists = new View[tabIds.length];
	/**
	 * ComicDetail per tab index; its id names the category to fetch, and for seniorTab its tags
	 * list gives one ComicDetail per sub-tab.
	 */
	ArrayList details;
	public static final int[] tabIds = { R.id.comic_tab_1, R.id.comic_tab_2, R.id.comic_tab_3,
			R.id.comic_tab_4 };
	public static final int[] headerIds = { R.id.comic_tab_1_divider, R.id.comic_tab_2_divider,
			R.id.comic_tab_3_divider };

	/**
	 * Regular tabs use the adapter for tag[0]; seniorTab uses the sub-tab adapter for tag[1].
	 * Returns null when none has been built yet.
	 */
	private ComicImageAdapter resolveAdapter(int[] tag) {
		return tag[0] != this.seniorTab ? this.tabAdapters[tag[0]]
				: this.subAdapters[tag[1]];
	}

	/**
	 * colorViews is created first because trackColorView dereferences it. Registering both views
	 * lets refreshColorViews recolor them after a theme change.
	 */
	final void setLabelPair(int firstId, int secondId, String firstLabel,
			String secondLabel) {
		if (this.colorViews == null) {
			this.colorViews = new Vector();
		}
		TextView firstView = (TextView) findViewById(firstId);
		TextView secondView = (TextView) findViewById(secondId);
		trackColorView(firstView);
		trackColorView(secondView);
		firstView.setTextColor(themeManager.textColor);
		secondView.setTextColor(themeManager.textColor);
		firstView.setText(firstLabel);
		secondView.setText(secondLabel);
	}

	/**
	 * Runs on every resume. A ComicItem's clickType above 0, other than 9, is mapped through
	 * tabIndexMap. SparseIntArray.get returns 0 for an unknown key, so an unmapped type selects
	 * tab 0. Without the extra, the method returns before calling onClick.
	 */
	private void selectTabFromIntent(Intent intent) {
		if (intent == null || !intent.hasExtra("intent_extra")) {
			return;
		}
		ComicItem item = (ComicItem) intent.getSerializableExtra("intent_extra");
		if (item != null) {
			int clickType = item.clickType;
			if (clickType > 0 && clickType != 9) {
				this.currentTab = this.tabIndexMap.get(clickType);
			}
		}
		onClick(this.tabButtons[this.currentTab]);
	}

	// Groups the section entries into rows of two or three for the grid adapter.
	@SuppressWarnings("unchecked")
	private void populateSection(SectionData section, int[] tags) {
		// A null section leaves adapters and the list state untouched.
		if (section == null) {
			return;
		}
		// A title of "1" selects the two-column layout.
		boolean isDouble = false;
		if (section != null && "1".equals(section.title)) {
			isDouble = true;
		}
		// When items is null, banners keeps the value from an earlier section.
		if (section.items != null) {
			this.banners = section.items;
		}
		if (section.headers != null) {
			Vector rows = new Vector();
			Vector currentRow = new Vector();
			int headerCount = section.headers.size();
			int columns = isDouble ? 2 : 3;
			// For example, 4 headers close rows at index 1 and 3, giving [0,1],[2,3]. 5 headers
			// take the last branch, so rows close at 1, 3 and at the last index 4, giving
			// [0,1],[2,3],[4]. 1 header gives [0].
			if (isDouble) {
				for (int index = 0; index < headerCount; index++) {
					currentRow.add(section.headers.elementAt(index));
					if (headerCount % columns == 0 && index != 0 && index % columns == 1) {
						rows.add(currentRow);
						currentRow = new Vector();
					} else if (headerCount == 1) {
						rows.add(currentRow);
						currentRow = new Vector();
					} else {
						if (index != 0 && index % 2 == 1) {
							rows.add(currentRow);
							currentRow = new Vector();
						}
						if (index == headerCount - 1) {
							rows.add(currentRow);
							currentRow = new Vector();
						}
					}
				}
			} else {
				// A row closes after every third entry or at the last entry. For example, 7
				// headers give [0,1,2],[3,4,5],[6], and 2 headers give [0,1].
				for (int index = 0; index < headerCount; index++) {
					currentRow.add(section.headers.elementAt(index));
					int rowCount = headerCount / columns;
					if (headerCount >= columns) {
						if ((index + 1) % columns == 0) {
							rows.add(currentRow);
							currentRow = new Vector();
						} else if (index == headerCount - 1) {
							rows.add(currentRow);
							currentRow = new Vector();
						}
					} else if (index == headerCount - 1) {
						rows.add(currentRow);
						currentRow = new Vector();
					}
				}
			}
			// The tags are stored on the list so onLoadState and updateListView can read them back
			// with getExtraTag.
			XListView listView = (XListView) this.tabLists[tags[0]];
			listView.setExtraTag(tags);
			// If a pull-to-refresh was running, dropping the adapter makes this response build a
			// new one instead of appending to stale rows.
			if (listView.postFinishRefreshIfRefreshing()) {
				this.tabAdapters[tags[0]] = null;
			}
			listView.postFinishLoadIfLoading();
			String detailId = ((ComicDetail) this.details.get(tags[0])).id;
			HomeAdapter adapter;
			if (this.tabAdapters[tags[0]] == null) {
				adapter = new HomeAdapter(this, rows, section.headers,
						detailId, listView);
				adapter.setBanners(this.banners);
				adapter.setDisplayType(1004);
				adapter.setDualLayout(isDouble);
				// sectionId is compared as a total: auto-load is enabled only when it exceeds the
				// headers already received.
				if (section.sectionId > section.headers.size()) {
					listView.setAutoLoadAdapter(adapter, true);
				} else {
					listView.setAutoLoadAdapter(adapter, false);
				}
				this.tabAdapters[tags[0]] = adapter;
			} else {
				adapter = (HomeAdapter) this.tabAdapters[tags[0]];
				adapter.addChapters(rows);
				adapter.addRecommendations(section.headers);
				adapter.notifyDataSetChanged();
			}
			// The footer stays enabled while the adapter holds fewer recommendations than
			// sectionId.
			int count = adapter.getRecommendCount();
			if (section.sectionId > count) {
				listView.setFooterEnabled(true);
			} else {
				listView.setFooterEnabled(false);
			}
		}
	}

	/**
	 * Reapplies the scrollbar thumb and the list's own theme, then redraws its wrapped adapter.
	 */
	private void refreshListTheme(XListView listView) {
		if (listView != null) {
			AppConfig.applyDefaultScrollbarThumb(this, listView);
			listView.refreshTheme();
			notifyAdapterChanged((ListView) listView);
		}
	}

	/**
	 * Called only while the list is refreshing or loading. With no adapter yet, an empty adapter
	 * of the right kind is installed, carrying the given state. An existing adapter left at 1004
	 * keeps that display type; others switch only to 1002 or 1003. Either way the adapter is
	 * invalidated, and postRefreshCheck runs last.
	 */
	private void updateListState(XListView listView, int state) {
		if (listView != null) {
			int[] tag = (int[]) listView.getExtraTag();
			ComicImageAdapter current = resolveAdapter(tag);
			ComicImageAdapter created = createAdapter(tag);
			if (current == null) {
				created.setDisplayType(state);
				listView.setAutoLoadAdapter(created, false);
			} else {
				if (current.getDisplayType() != 1004) {
					if (state == 1002 || state == 1003) {
						current.setDisplayType(state);
					}
				}
				current.notifyDataSetInvalidated();
			}
			listView.postRefreshCheck();
		}
	}

	/**
	 * Chooses by sub-tab index tags[1] and the response shape each sub-tab returns: case 0
	 * IndexedList, case 1 ListPair, cases 2 and 3 SectionData footers.
	 */
	@SuppressWarnings("unchecked")
	private void populateList(Object data, int[] tags) {
		int index = tags[1];
		switch (index) {
		// A new adapter uses type byte 0, and later pages append footers to it.
		case 2:
			XListView juniorListView = (XListView) this.subLists[index];
			juniorListView.setExtraTag(tags);
			if (juniorListView.postFinishRefreshIfRefreshing()) {
				this.subAdapters[index] = null;
			}
			juniorListView.postFinishLoadIfLoading();
			SectionData section = (SectionData) data;
			Vector items = section.footers;
			ComicListAdapter adapter;
			if (this.subAdapters[index] == null) {
				adapter = new ComicListAdapter(this, items, (byte) 0);
				adapter.setDisplayType(1004);
				// Auto-load is enabled only when sectionId exceeds the number of footers in this
				// first page.
				if (section.sectionId > section.footers.size()) {
					((XListView) this.subLists[index]).setAutoLoadAdapter(
							adapter, true);
				} else {
					((XListView) this.subLists[index]).setAutoLoadAdapter(
							adapter, false);
				}
				this.subAdapters[index] = adapter;
			} else {
				adapter = (ComicListAdapter) this.subAdapters[index];
				adapter.addItems(items);
				adapter.notifyDataSetChanged();
			}
			// For example, sectionId 50, adapter count 40 and 20 new items keep the footer. An
			// empty page disables it even when sectionId is larger, so paging stops.
			if (section.sectionId > adapter.getCount() && items.size() > 0) {
				((XListView) this.subLists[index]).setFooterEnabled(true);
			} else {
				((XListView) this.subLists[index]).setFooterEnabled(false);
			}
			break;

		// A new adapter replaces the old one on every response, with auto-load off and the footer
		// left unchanged, so this sub-tab never appends pages.
		case 1:
			XListView listView = (XListView) this.subLists[index];
			listView.setExtraTag(tags);
			if (listView.postFinishRefreshIfRefreshing()) {
				this.subAdapters[index] = null;
			}
			listView.postFinishLoadIfLoading();
			Vector firstList = ((ListPair) data).first;
			ComicListAdapter recommendAdapter = new ComicListAdapter(this, firstList);
			recommendAdapter.setDisplayType(1004);
			listView.setAutoLoadAdapter(recommendAdapter, false);
			this.subAdapters[index] = recommendAdapter;
			break;

		// Same paging rules as case 2, but new adapters use type byte 5.
		case 3:
			XListView hotListView = (XListView) this.subLists[index];
			hotListView.setExtraTag(tags);
			if (hotListView.postFinishRefreshIfRefreshing()) {
				this.subAdapters[index] = null;
			}
			hotListView.postFinishLoadIfLoading();
			SectionData hotSection = (SectionData) data;
			Vector hotItems = hotSection.footers;
			ComicListAdapter hotAdapter;
			if (this.subAdapters[index] == null) {
				hotAdapter = new ComicListAdapter(this, hotItems, (byte) 5);
				hotAdapter.setDisplayType(1004);
				if (hotSection.sectionId > hotSection.footers.size()) {
					hotListView.setAutoLoadAdapter(hotAdapter, true);
				} else {
					hotListView.setAutoLoadAdapter(hotAdapter, false);
				}
				this.subAdapters[index] = hotAdapter;
			} else {
				hotAdapter = (ComicListAdapter) this.subAdapters[index];
				hotAdapter.addItems(hotItems);
				hotAdapter.notifyDataSetChanged();
			}
			if (hotSection.sectionId > hotAdapter.getCount() && hotItems.size() > 0) {
				hotListView.setFooterEnabled(true);
			} else {
				hotListView.setFooterEnabled(false);
			}
			break;

		// Items are grouped into rows of three. For example, 8 items give [0,1,2],[3,4,5],[6,7]; 2
		// items give [0,1].
		case 0:
			IndexedList indexedList = (IndexedList) data;
			int total = indexedList.total;
			Vector newItems = indexedList.items;
			int itemCount = newItems.size();
			Vector newRows = new Vector();
			Vector nextRow = new Vector();
			for (int index2 = 0; index2 < itemCount; index2++) {
				nextRow.add(newItems.elementAt(index2));
				int rowCount = itemCount / 3;
				if (itemCount >= 3) {
					if ((index2 + 1) % 3 == 0 || index2 == itemCount - 1) {
						newRows.add(nextRow);
						nextRow = new Vector();
					}
				} else if (index2 == itemCount - 1) {
					newRows.add(nextRow);
					nextRow = new Vector();
				}
			}
			XListView firstListView = (XListView) this.subLists[index];
			firstListView.setExtraTag(tags);
			if (firstListView.postFinishRefreshIfRefreshing()) {
				this.subAdapters[index] = null;
			}
			firstListView.postFinishLoadIfLoading();
			ComicListAdapter firstAdapter;
			if (this.subAdapters[index] == null) {
				firstAdapter = new ComicListAdapter(this, newRows, newItems,
						(byte) 2);
				firstAdapter.setDisplayType(1004);
				// total is the server's count; auto-load starts only when more items exist than
				// this page holds.
				if (total > itemCount) {
					firstListView.setAutoLoadAdapter(firstAdapter, true);
				} else {
					firstListView.setAutoLoadAdapter(firstAdapter, false);
				}
				this.subAdapters[index] = firstAdapter;
			} else {
				firstAdapter = (ComicListAdapter) this.subAdapters[index];
				// Both the rows and the flat item list grow on each page so they stay in step.
				firstAdapter.addItems(newRows);
				firstAdapter.addSecondaryItems(newItems);
				firstAdapter.notifyDataSetChanged();
			}
			// The footer is judged against getSecondaryCount, the count paired with
			// addSecondaryItems, not against the row count.
			if (total > firstAdapter.getSecondaryCount()) {
				firstListView.setFooterEnabled(true);
			} else {
				firstListView.setFooterEnabled(false);
			}
			break;
		}
	}

	// Tries the downloaded title file, then the internal copy, then the bundled asset.
	private void loadTitleData(boolean forceRefresh) {
		// fromCache is set by parseTitles when parsing throws, so a source that fails to parse
		// makes the next source be tried.
		boolean shouldFetch = false;
		byte[] data = ComicFileCache.readFile(ComicFileCache.getRootDir()
				+ "splash" + "/" + "gettitle.json");
		if (data != null) {
			parseTitles(data);
			if (this.fromCache) {
				shouldFetch = true;
			}
		} else {
			shouldFetch = true;
		}
		if (shouldFetch) {
			data = ComicFileCache.readInternalFile(this, "gettitle.json");
			if (data != null) {
				parseTitles(data);
				if (this.fromCache) {
					shouldFetch = true;
				} else {
					shouldFetch = false;
				}
			}
		}
		if (shouldFetch) {
			data = AssetReader.readAsset(this, "gettitle.json");
			parseTitles(data);
		}
		// fetchTitle is issued in every case, whichever local source was parsed.
		ApiClient client = new ApiClient(this, null);
		client.fetchTitle();
	}

	/**
	 * Type 8 tells ResponseParser which response this is, and ComicDataListener receives the
	 * result. On any exception the stack trace is printed and fromCache is set.
	 */
	private void parseTitles(byte[] data) {
		try {
			ResponseParser parser = new ResponseParser(data, 8,
					new ComicDataListener(this));
			parser.dispatch();
		} catch (Exception e) {
			e.printStackTrace();
			this.fromCache = true;
		}
	}

	/**
	 * Null tags are ignored. The list is chosen the same way as in resolveAdapter, and its state
	 * is changed only while a refresh or load is in progress.
	 */
	private void updateListView(int[] tags, int state) {
		if (tags == null)
			return;
		XListView listView;
		if (tags[0] != this.seniorTab) {
			listView = (XListView) this.tabLists[tags[0]];
		} else {
			listView = (XListView) this.subLists[tags[1]];
		}
		if (listView.refreshing || listView.loading) {
			updateListState(listView, state);
		}
	}

	/**
	 * Builds an empty adapter matching the tab kind: HomeAdapter for regular tabs,
	 * ComicListAdapter for seniorTab.
	 */
	private ComicImageAdapter createAdapter(int[] tags) {
		return tags[0] != this.seniorTab ? new HomeAdapter(this, null, null, null,
				null) : new ComicListAdapter(this, new Vector(), (byte) 0);
	}

	/**
	 * ListView.getAdapter returns a HeaderViewListAdapter once headers or footers are added, so
	 * the wrapped adapter is unwrapped before it is notified.
	 */
	private void notifyAdapterChanged(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null && adapter instanceof HeaderViewListAdapter) {
			ListAdapter wrapped = ((HeaderViewListAdapter) adapter)
					.getWrappedAdapter();
			if (wrapped != null && wrapped instanceof ComicImageAdapter) {
				((ComicImageAdapter) wrapped).notifyDataSetChanged();
			}
		}
	}

	private void trackColorView(TextView view) {
		if (!this.colorViews.contains(view)) {
			this.colorViews.add(view);
		}
	}

	@Override
	public void onStateChanged(int state) {
	}

	/**
	 * With async set, the drawable, view and options go to the handler as message 1, and
	 * handleMessage applies them. Otherwise they are applied at once.
	 */
	@Override
	public void onImageLoaded(Drawable drawable, ImageView imageView,
			String url, boolean async, DisplayOptions options) {
		if (async) {
			Message message = new Message();
			message.what = 1;
			message.obj = new Object[] { imageView, drawable, options };
			this.handler.sendMessage(message);
		} else {
			ImageLoader.applyDrawable(imageView, drawable, options);
		}
	}

	/**
	 * Message 1 applies a loaded drawable, and message 26 applies a resource id. Other codes are
	 * ignored.
	 */
	@Override
	void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Object[] imageArgs = (Object[]) msg.obj;
			ImageLoader.applyDrawable((ImageView) imageArgs[0],
					(Drawable) imageArgs[1], (DisplayOptions) imageArgs[2]);
			break;

		case 26:
			Object[] resourceArgs = (Object[]) msg.obj;
			ImageView imageView = (ImageView) resourceArgs[0];
			int resourceId = (Integer) resourceArgs[1];
			DisplayOptions options = (DisplayOptions) resourceArgs[2];
			// A target that is neither SRC nor BACKGROUND leaves the view unchanged.
			if (options.target == DisplayTarget.SRC) {
				imageView.setImageResource(resourceId);
			} else if (options.target == DisplayTarget.BACKGROUND) {
				imageView.setBackgroundResource(resourceId);
			}
			break;
		}
	}

	/**
	 * The view must be an ImageView, since handleMessage casts it when it handles message 26.
	 */
	@Override
	public void onViewLoaded(View view, int resourceId, DisplayOptions options) {
		Message message = new Message();
		message.what = 26;
		message.obj = new Object[] { view, resourceId, options };
		this.handler.sendMessage(message);
	}

	@Override
	public void onGifLoaded(GifView gifView, String url, byte[] data) {
	}

	/**
	 * The toast appears only when isMainTabActivity is true, but the list state is set to 1003 in
	 * every case.
	 */
	@Override
	public void onLoadResult(ApiClient client, int httpStatus) {
		if (AppHelper.isMainTabActivity(this)) {
			ToastHelper.getInstance(this).showResId(R.string.network_error,
					false);
		}
		updateListView((int[]) client.getData(), 1003);
	}

	/**
	 * Same handling as onLoadResult, with the empty-network message.
	 */
	@Override
	public void onLoadResultWithData(ApiClient client, Object data, int httpStatus) {
		if (AppHelper.isMainTabActivity(this)) {
			ToastHelper.getInstance(this).showResId(R.string.network_empty,
					false);
		}
		updateListView((int[]) client.getData(), 1003);
	}

	/**
	 * Starts loading whichever list is visible: the tab's list, or the current sub-list for
	 * seniorTab.
	 */
	public void loadCurrentList() {
		if (this.currentTab != this.seniorTab) {
			((XListView) this.tabLists[this.currentTab]).startLoad(this);
		} else {
			((XListView) this.subLists[this.currentSubTab]).startLoad(this);
		}
	}

	/**
	 * State 1001 repeats the request from offset 0. Any other state moves the offset forward by
	 * the page size; for example, tags [t,s,20,10] request offset "30" with size "10". Load-more
	 * clients are built with 1002 as an extra argument.
	 */
	@Override
	public void onLoadState(int state) {
		if (this.currentTab != this.seniorTab) {
			XListView listView = (XListView) this.tabLists[this.currentTab];
			int[] currentTags = (int[]) listView.getExtraTag();
			if (state == 1001) {
				int[] retryTags = new int[currentTags.length];
				retryTags[0] = currentTags[0];
				retryTags[1] = currentTags[1];
				retryTags[2] = 0;
				retryTags[3] = currentTags[3];
				ApiClient client = new ApiClient(this, listView);
				client.setData(retryTags);
				client.fetchCategoryList(
						((ComicDetail) this.details.get(this.currentTab)).id,
						String.valueOf(retryTags[3]),
						String.valueOf(retryTags[2]), 9);
			} else {
				int[] nextTags = new int[currentTags.length];
				nextTags[0] = currentTags[0];
				nextTags[1] = currentTags[1];
				nextTags[2] = currentTags[2] + currentTags[3];
				nextTags[3] = currentTags[3];
				ApiClient client = new ApiClient(this, listView, 1002);
				client.setData(nextTags);
				client.fetchCategoryList(
						((ComicDetail) this.details.get(currentTags[0])).id,
						String.valueOf(nextTags[3]),
						String.valueOf(nextTags[2]), 9);
			}
		} else {
			XListView seniorListView = (XListView) this.subLists[this.currentSubTab];
			int[] currentTags = (int[]) seniorListView.getExtraTag();
			if (state == 1001) {
				int[] retryTags = new int[currentTags.length];
				retryTags[0] = currentTags[0];
				retryTags[1] = currentTags[1];
				retryTags[2] = 0;
				retryTags[3] = currentTags[3];
				ApiClient client = new ApiClient(this, seniorListView);
				client.setData(retryTags);
				// On refresh, sub-tab 0 fetches all categories and sub-tab 1 fetches
				// recommendations. Other sub-tabs fetch the category whose id comes from the
				// current tab's tags list.
				if (this.currentSubTab == 0) {
					client.fetchAllCategories(retryTags[3],
							String.valueOf(retryTags[2]));
				} else if (this.currentSubTab == 1) {
					client.fetchRecommend();
				} else {
					String categoryId = ((ComicDetail) ((ComicDetail) this.details
							.get(this.currentTab)).tags.get(this.currentSubTab)).id;
					client.fetchCategoryList(categoryId,
							String.valueOf(retryTags[3]),
							String.valueOf(retryTags[2]), 9);
				}
			} else {
				int[] nextTags = new int[currentTags.length];
				nextTags[0] = currentTags[0];
				nextTags[1] = currentTags[1];
				nextTags[2] = currentTags[2] + currentTags[3];
				nextTags[3] = currentTags[3];
				ApiClient client = new ApiClient(this, seniorListView, 1002);
				client.setData(nextTags);
				// Load-more has no recommend branch, so sub-tab 1 would request a category list;
				// populateList builds that sub-tab with auto-load off.
				if (currentTags[1] == 0) {
					client.fetchAllCategories(nextTags[3],
							String.valueOf(nextTags[2]));
				} else {
					String categoryId = ((ComicDetail) ((ComicDetail) this.details
							.get(currentTags[0])).tags.get(currentTags[1])).id;
					client.fetchCategoryList(categoryId,
							String.valueOf(nextTags[3]),
							String.valueOf(nextTags[2]), 9);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadError(ApiClient client, Object data, int httpStatus) {
		int[] tags = (int[]) client.getData();
		if (tags == null) {
			return;
		}
		String cacheKey;
		if (tags[0] == this.seniorTab) {
			cacheKey = String.valueOf(tags[0]) + "_" + tags[1];
		} else {
			cacheKey = String.valueOf(tags[0]) + "_" + "0";
		}
		this.cache.put(cacheKey, data);
		// With no data, the list is set to state 1002.
		if (data == null) {
			if (tags[0] == this.seniorTab) {
				updateListView(tags, 1002);
			} else {
				updateListView(tags, 1002);
			}
		} else if (data != null && data instanceof SectionData) {
			if (tags[0] != this.seniorTab) {
				populateSection((SectionData) data, tags);
			} else if (tags[1] == 2) {
				populateList(data, tags);
			} else {
				populateList(data, tags);
			}
		} else if (data != null && data instanceof IndexedList) {
			populateList(data, tags);
		} else if (data != null && data instanceof ListPair) {
			populateList(data, tags);
		} else {
			ToastHelper.getInstance(this).showResId(R.string.network_error,
					false);
			updateListView(tags, 1003);
		}
	}

	/**
	 * Recolors every TextView registered through setLabelPair with the current text color.
	 */
	private void refreshColorViews() {
		if (this.colorViews != null) {
			Enumeration enumeration = this.colorViews.elements();
			while (enumeration.hasMoreElements()) {
				((TextView) enumeration.nextElement())
						.setTextColor(themeManager.textColor);
			}
		}
	}

	/**
	 * Returns early when the mode already applied matches, so repeated resumes do no work. Every
	 * button gets the unselected background first, then the current tab is set to selected.
	 */
	@Override
	protected void applyTheme() {
		if (this.appliedTheme == themeManager.getMode()) {
			return;
		} else {
			this.appliedTheme = themeManager.getMode();
			super.applyTheme();
			refreshColorViews();
			this.headerLayout.setBackgroundResource(themeManager.headerBackground);
			for (int index = 0; index < this.countViews.length; index++) {
				this.countViews[index]
						.setBackgroundResource(themeManager.countBackground);
			}
			for (int index = 0; index < this.tabButtons.length; index++) {
				this.tabButtons[index]
						.setBackgroundResource(themeManager.unselectedTabBackground);
			}
			// The seniorTab slot refreshes each sub-list rather than tabLists at that index.
			for (int index = 0; index < this.tabLists.length; index++) {
				if (index == this.seniorTab) {
					for (int subIndex = 0; subIndex < this.subLists.length; subIndex++) {
						refreshListTheme((XListView) this.subLists[subIndex]);
					}
				} else {
					refreshListTheme((XListView) this.tabLists[index]);
				}
			}
			this.tabButtons[this.currentTab]
					.setBackgroundResource(themeManager.selectedTabBackground);
			this.indicator.setImageResource(themeManager.indicatorImage);
			this.tabBar.setBackgroundResource(themeManager.tabBarBackground);
			return;
		}
	}

	/**
	 * The view's tag must be an Integer tab index. The container is emptied before the chosen
	 * tab's view is added, so only one tab view is shown at a time.
	 */
	@Override
	public void onClick(View v) {
		int tabIndex = (Integer) v.getTag();
		for (int index = 0; index < this.tabButtons.length; index++) {
			if (index == tabIndex) {
				this.tabButtons[index]
						.setBackgroundResource(themeManager.selectedTabBackground);
			} else {
				this.tabButtons[index]
						.setBackgroundResource(themeManager.unselectedTabBackground);
			}
		}
		this.contentContainer.removeAllViews();
		this.contentContainer.addView(this.tabLists[tabIndex]);
		this.currentTab = tabIndex;
		if (tabIndex != this.seniorTab) {
			String statId;
			// Reverse lookup of tabIndexMap: the first clickType mapped to this tab picks the stat
			// id. For example, with 11 mapped to tab 2, clicking tab 2 logs "Click_Junior". A tab
			// with no mapping logs "Click_Today".
			int mappedIndex = this.tabIndexMap.indexOfValue(tabIndex);
			int mappedTab = mappedIndex >= 0 ? this.tabIndexMap.keyAt(mappedIndex) : -1;
			if (mappedTab >= 0) {
				switch (mappedTab) {
				case 13:
					statId = "Click_Senior";
					break;
				case 10:
					statId = "Click_Primary";
					break;
				case 11:
					statId = "Click_Junior";
					break;
				case 12:
					statId = "Click_Today";
					break;
				default:
					statId = "Click_Today";
					break;
				}
			} else {
				statId = "Click_Today";
			}
			MobclickAgent.onEvent(this, statId);
			// A load starts only when no response is cached for this tab.
			String cacheKey = String.valueOf(this.currentTab) + "_" + "0";
			if (this.cache.get(cacheKey) == null) {
				((XListView) this.tabLists[tabIndex]).startLoadWithFlag(this,
						false);
			}
		} else {
			MobclickAgent.onEvent(this, "Click_Senior");
			String cacheKey = String.valueOf(this.currentTab) + "_" + this.currentSubTab;
			// In seniorTab only sub-tab 0 starts a load here.
			if (this.currentSubTab == 0 && this.cache.get(String.valueOf(cacheKey)) == null) {
				((XListView) this.subLists[this.currentSubTab]).startLoadWithFlag(this,
						false);
			}
			// The indicator slides from indicatorTop to the top of the current sub-tab's child.
			// For example, 0 to 120 over 100 ms, and setFillAfter keeps it there.
			LinearLayout layout = (LinearLayout) this.tabBar
					.findViewById(R.id.indicator_layout);
			int newTop = layout.getChildAt(this.currentSubTab).getTop();
			TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F,
					this.indicatorTop, newTop);
			this.indicatorTop = newTop;
			animation.setDuration(100L);
			animation.setFillAfter(true);
			this.indicator.startAnimation(animation);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must exist before loadTitleData starts requests that write into them.
		super.onCreate(savedInstanceState);
		this.rootView = this.layoutInflater.inflate(R.layout.comicactivity, null);
		setContentView(this.rootView);
		initViews();
		initTabClickListener();
		loadTitleData(false);
	}

	private void initViews() {
		// The response cache is created here, before any tab click or response can read it.
		this.cache = new HashMap();
		this.headerLayout = findViewById(R.id.comic_header_layout);
		for (int index = 0; index < headerIds.length; index++) {
			this.countViews[index] = findViewById(headerIds[index]);
		}
		for (int index = 0; index < tabIds.length; index++) {
			this.tabButtons[index] = (LinearLayout) findViewById(tabIds[index]);
			this.tabButtons[index].setTag(Integer.valueOf(index));
			this.tabButtons[index].setOnClickListener(this);
		}
		this.contentContainer = (ViewGroup) findViewById(R.id.content_layout);
	}

	private void initTabClickListener() {
		this.tabClickListener = new TabClickListener(this);
	}

	/**
	 * Title and subtitle view ids, one per tab, index-aligned with tabIds.
	 */
	public static final int[] firstIds = { R.id.comic_tab_1_title, R.id.comic_tab_2_title, R.id.comic_tab_3_title,
			R.id.comic_tab_4_title };
	public static final int[] secondIds = { R.id.comic_tab_1_subtitle, R.id.comic_tab_2_subtitle,
			R.id.comic_tab_3_subtitle, R.id.comic_tab_4_subtitle };
	/**
	 * Sub-tab lists of seniorTab, indexed by tags[1] and currentSubTab.
	 */
	View[] subLists;
	ComicImageAdapter[] subAdapters;
	/**
	 * One adapter per regular tab. It is set to null when a refresh finishes so the next response
	 * builds a new one.
	 */
	private ComicImageAdapter[] tabAdapters = new ComicImageAdapter[tabIds.length];
	int currentTab;
	int currentSubTab;
	/**
	 * Index of the tab whose content is split into sub-lists.
	 */
	int seniorTab;
	/**
	 * Maps "tab_sub" keys to the last response received for that list; onClick checks it to decide
	 * whether to load.
	 */
	HashMap cache;

	/**
	 * Only seniorTab sub-tabs 1, 2 and 3 open a detail screen. Other tabs only clear clickLocked.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (this.currentTab == this.seniorTab) {
			if (this.currentSubTab == 1) {
				ComicListAdapter adapter = (ComicListAdapter) this.subAdapters[this.currentSubTab];
				// clickLocked blocks a second handler from opening a detail screen during the same
				// click. It is always cleared at the end of the method. The pull header has id -1.
				if (adapter != null && !this.clickLocked && id >= 0) {
					this.clickLocked = true;
					// The row id is used as the index into the category items. The ChapterStore
					// index map supplies "comic_id" and "name".
					ChapterStore chapterStore = (ChapterStore) adapter.getCategoryItems().elementAt((int) id);
					HashMap item = chapterStore.index;
					String comicId = (String) item.get("comic_id");
					String comicName = (String) item.get("name");
					MobclickAgent.onEvent(this, "Click_SummaryView");
					((XYZApplication) getApplication()).finishComicDetailActivities();
					Intent intent = new Intent(this, ComicDetailActivity.class);
					intent.putExtra("comicId", comicId);
					intent.putExtra("comicName", comicName);
					startActivity(intent);
				}
			} else if (this.currentSubTab == 2) {
				ComicListAdapter adapter = (ComicListAdapter) this.subAdapters[this.currentSubTab];
				if (adapter != null && !this.clickLocked) {
					this.clickLocked = true;
					// Position 0 is the pull header, so position 3 maps to item 2. The item is
					// checked to be a HashMap before it is read from getItems at the same index.
					int recommendIndex = position - 1;
					Vector categoryItems = adapter.getItems();
					Object item = adapter.getItem(recommendIndex);
					if (item != null && item instanceof HashMap) {
						HashMap recommendItem = (HashMap) categoryItems.elementAt(recommendIndex);
						String comicId = (String) recommendItem.get("id");
						String comicName = (String) recommendItem.get("name");
						MobclickAgent.onEvent(this, "Click_SummaryView");
						((XYZApplication) getApplication()).finishComicDetailActivities();
						Intent intent = new Intent(this, ComicDetailActivity.class);
						intent.putExtra("comicId", comicId);
						intent.putExtra("comicName", comicName);
						startActivity(intent);
					}
				}
			} else if (this.currentSubTab == 3) {
				ComicListAdapter adapter = (ComicListAdapter) this.subAdapters[this.currentSubTab];
				if (adapter != null && !this.clickLocked) {
					this.clickLocked = true;
					int recommendIndex = position - 1;
					Vector categoryItems = adapter.getItems();
					Object item = adapter.getItem(recommendIndex);
					if (item != null && item instanceof HashMap) {
						HashMap recommendItem = (HashMap) categoryItems.elementAt(recommendIndex);
						String comicId = (String) recommendItem.get("id");
						String comicName = (String) recommendItem.get("name");
						MobclickAgent.onEvent(this, "Click_SummaryView");
						((XYZApplication) getApplication()).finishComicDetailActivities();
						Intent intent = new Intent(this, ComicDetailActivity.class);
						intent.putExtra("comicId", comicId);
						intent.putExtra("comicName", comicName);
						startActivity(intent);
					}
				}
			}
		}
		this.clickLocked = false;
	}

	private boolean clickLocked;
	/**
	 * Maps an item's clickType to a tab index; selectTabFromIntent reads it forward and onClick
	 * reads it in reverse.
	 */
	SparseIntArray tabIndexMap = new SparseIntArray();
	/**
	 * Set to true when a title source fails to parse; loadTitleData reads it to try the next
	 * source.
	 */
	boolean fromCache;
	TabClickListener tabClickListener;

	/**
	 * Key events go to the parent activity, so this activity must be hosted inside one;
	 * getParent() returns null otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Reselects the tab from the intent on every resume, then applies any theme change made
		// while the activity was paused.
		super.onResume();
		selectTabFromIntent(getIntent());
		applyTheme();
	}
}
