/*
 * Pages one category list, picked by mixId, into an XListView. The list drives loading through
 * onLoadState: state 1001 restarts from offset 0 and 1002 moves the offset forward one page, and
 * both fetch with source type 9. Data comes back through onLoadError as a SectionData, which
 * handleResult groups into rows of two or three items and either puts into a new HomeAdapter or
 * appends to the current one. Failures arrive in onLoadResult and onLoadResultWithData, which
 * toast and let onRefreshState step the offset back so the same page is asked for again.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavel.vcomic.adapter.ComicImageAdapter;
import com.torsavel.vcomic.adapter.HomeAdapter;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.model.RequestParams;
import com.torsavel.vcomic.model.SectionData;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

import java.util.HashMap;
import java.util.Vector;

public class MixInterfaceUI extends BaseActivity implements View.OnClickListener,
		LoadHandler {

	private XListView listView;

	private ImageView backButton;

	private String mixId, mixTitle;
	/**
	 * Null until the first page arrives; handleResult sets it back to null on a pull refresh, so
	 * the next result builds a new adapter instead of appending.
	 */
	private HomeAdapter adapter;

	/**
	 * Undoes a failed request of source type 9 while the list is refreshing or loading more, then
	 * marks the list with state 1003.
	 */
	private void onRefreshState(int sourceType) {
		if (sourceType == 9) {
			if (listView.refreshing || listView.loading) {
				// A failed more-load has already advanced the offset, so it is stepped back:
				// offset 24 with page size 12 becomes 12 and the retry asks for the same page. The
				// check keeps the offset from going below 0.
				if (listView.loading && pageOffset >= pageSize) {
					pageOffset -= pageSize;
				}
				updateList(listView, 1003);
			}
		}
	}

	@Override
	void handleMessage(Message msg) {

	}

	@Override
	public void onLoadResult(ApiClient client, int requestType) {
		if (!isFinishing()) {
			ToastHelper.getInstance(this).showResId(
					R.string.request_failed_hint, false);
			onRefreshState(requestType);
		}
	}

	@Override
	public void onLoadResultWithData(ApiClient client, Object requestObj,
									 int type) {
		if (!isFinishing()) {
			ToastHelper.getInstance(this).showResId(
					R.string.network_error_hint, false);
			if (null != requestObj) {
				if (requestObj instanceof RequestParams) {
					int category = ((RequestParams) requestObj).getSourceType();
					onRefreshState(category);
				} else if (requestObj instanceof HttpRequest) {
					// An HttpRequest is expected to carry a RequestParams as its tag; any other
					// tag would fail the cast.
					int category = ((RequestParams) ((HttpRequest) requestObj)
							.getTag()).getSourceType();
					onRefreshState(category);
				}

			}
		}
	}

	/**
	 * 1001 is a refresh from the top, 1002 a request for the next page; both use source type 9,
	 * which handleResult and onRefreshState check.
	 */
	@Override
	public void onLoadState(int state) {
		if (state == 1001) {
			pageOffset = 0;
			ApiClient web = new ApiClient(this, listView);
			web.fetchCategoryList(mixId, pageSize + "", pageOffset + "".toString(), 9);
		} else if (state == 1002) {
			pageOffset += pageSize;
			ApiClient w2 = new ApiClient(this, listView, 1002);
			w2.fetchCategoryList(mixId, pageSize + "", pageOffset + "", 9);
		}
	}

	private void refreshList(ListView listView2) {
		AppConfig.applyDefaultScrollbarThumb(this, listView2);
		notifyWrappedAdapter(listView2);
	}

	private void onListReady(XListView listView2) {

	}

	/**
	 * During a refresh with no adapter yet, an empty HomeAdapter with the given display type is
	 * installed so the list has something to show; otherwise the current adapter is invalidated.
	 * postRefreshCheck runs in every case where the list is not null.
	 */
	private void updateList(XListView list, int state) {
		if (list != null) {
			ComicImageAdapter adapter = this.adapter;
			HomeAdapter adapter2 = new HomeAdapter(this, null, null, null, null);
			if (list.refreshing) {
				if (adapter == null) {
					adapter2.setDisplayType(state);
					list.setAutoLoadAdapter(adapter2, false);
				} else {
					// Display type 1004, which handleResult gives to adapters holding data, is
					// kept; only 1002 or 1003 may overwrite another type.
					if (adapter.getDisplayType() != 1004
							&& (state == 1002 || state == 1003)) {
						adapter.setDisplayType(state);
					}
					adapter.notifyDataSetInvalidated();
				}
			}
			list.postRefreshCheck();
		}
	}

	/**
	 * pageOffset counts items already requested: a refresh sets it to 0 and each more-load adds
	 * pageSize, so the third page is fetched with offset 24.
	 */
	private int pageSize = 12;
	private int pageOffset = 0;

	/**
	 * Only a SectionData result is passed on to handleResult; any other object, or a finishing
	 * activity, is ignored.
	 */
	@Override
	public void onLoadError(ApiClient client, Object obj, int requestType) {
		if (!isFinishing() && obj != null && obj instanceof SectionData) {
			handleResult(obj, requestType);
		}
	}

	/**
	 * Groups homeList.headers into display rows, then builds or extends the adapter. When headers
	 * is null nothing on the list changes.
	 */
	private void handleResult(Object obj, int requestType) {
		SectionData homeList = (SectionData) obj;
		if (homeList != null) {
			boolean dualLayout = false;
			if (homeList != null) {
				// A title of "1" selects the two-column layout; anything else uses three columns.
				if ("1".equals(homeList.title)) {
					dualLayout = true;
				}
			}
			Vector banners = homeList.items != null ? homeList.items : null;
			if (homeList.headers != null) {
				// 按每行 span 个条目分组
				Vector result = new Vector();
				Vector line = new Vector();
				int count = homeList.headers.size();
				int span = dualLayout ? 2 : 3;
				if (dualLayout) {
					// Two-column grouping closes a row at each odd index and at the last item: 5
					// items give rows of 2, 2 and 1, while 1 item gives a single row of 1.
					for (int i = 0; i < count; i++) {
						line.add((HashMap) homeList.headers.elementAt(i));
						if (count % span == 0 && i != 0 && i % span == span - 1) {
							result.add(line);
							line = new Vector();
						} else if (count == 1) {
							result.add(line);
							line = new Vector();
						} else {
							if (i != 0 && i % span == span - 1) {
								result.add(line);
								line = new Vector();
							}
							if (i == count - 1) {
								result.add(line);
								line = new Vector();
							}
						}
					}
				} else {
					// Three-column grouping closes a row after every third item and at the last
					// item: 7 items give rows of 3, 3 and 1, and 2 items give one row of 2.
					for (int i = 0; i < count; i++) {
						line.add((HashMap) homeList.headers.elementAt(i));
						if (count >= span) {
							if ((i + 1) % span == 0) {
								result.add(line);
								line = new Vector();
							} else if (i == count - 1) {
								result.add(line);
								line = new Vector();
							}
						} else if (i == count - 1) {
							result.add(line);
							line = new Vector();
						}
					}
				}
				if (requestType == 9) {
					if (listView.refreshing) {
						// A pull refresh discards the old adapter so the new first page replaces
						// the list instead of being appended.
						adapter = null;
					}
					listView.finishRefresh();
					onListReady(listView);
					if (adapter == null) {
						adapter = new HomeAdapter(this, result,
								homeList.headers, mixId, listView);
						adapter.setBanners(banners);
						adapter.setDisplayType(1004);
						adapter.setDualLayout(dualLayout);
						// sectionId is compared with the number of headers: when it is larger,
						// more pages remain and the adapter is installed with its flag set to
						// true.
						if (homeList.sectionId > homeList.headers.size()) {
							listView.setAutoLoadAdapter(adapter, true);
						} else {
							listView.setAutoLoadAdapter(adapter, false);
						}
					} else {
						adapter.addChapters(result);
						adapter.addRecommendations(homeList.headers);
						adapter.notifyDataSetChanged();
					}
					int currentSize = adapter.getRecommendCount();
					// Example: with sectionId 30 and 24 recommendations held, the footer stays on;
					// once the held count reaches 30 it is turned off.
					if (homeList.sectionId > currentSize) {
						listView.setFooterEnabled(true);
					} else {
						listView.setFooterEnabled(false);
					}
				}
			}
		}
	}

	private void initManagers() {
		listView = (XListView) findViewById(R.id.list);

		headerView = findViewById(R.id.titleLayout);
		titleText = (TextView) headerView.findViewById(R.id.title);
		backButton = (ImageView) headerView.findViewById(R.id.title_back);
	}

	/**
	 * Unwraps the HeaderViewListAdapter that a list uses once it has headers or footers, and tells
	 * a wrapped ComicImageAdapter to redraw its rows.
	 */
	private void notifyWrappedAdapter(ListView listView2) {
		if (listView2 != null) {
			ListAdapter adapter = listView2.getAdapter();
			if (adapter != null
					&& adapter instanceof android.widget.HeaderViewListAdapter) {
				ListAdapter adaper = ((HeaderViewListAdapter) adapter)
						.getWrappedAdapter();
				if (adaper != null && adaper instanceof ComicImageAdapter) {
					((ComicImageAdapter) adaper).notifyDataSetChanged();
				}
			}
		}
	}

	private void readIntent(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra("mix_id")) {
				mixId = intent.getStringExtra("mix_id");
			}
			if (intent.hasExtra("mix_title")) {
				mixTitle = intent.getStringExtra("mix_title");
			}
			// A missing, empty or literal "null" extra falls back to a default title and to mixId
			// "1".
			if (mixTitle == null || mixTitle.length() == 0 || "null".equals(mixTitle)) {
				mixTitle = "漫画";
			}
			if (mixId == null || mixId.length() == 0 || "null".equals(mixId)) {
				mixId = "1";
			}
		}
	}

	private void syncVersionCode() {
		titleText.setText(mixTitle);
		// Starts the list's own loading, whose requests arrive through onLoadState.
		listView.startLoadWithFlag(this, false);
	}

	private void uploadOfflineHistory() {
		backButton.setOnClickListener(this);
	}

	@Override
	protected void applyTheme() {
		// Unlike the other screens, this override has no mode check, so it re-skins and redraws
		// the list on each call.
		super.applyTheme();
		backButton.setImageResource(themeManager.backIconRes);
		refreshList(listView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// readIntent runs before syncVersionCode, which uses mixTitle, and initManagers before
		// anything that touches listView or the header views.
		super.onCreate(savedInstanceState);
		rootView = layoutInflater.inflate(R.layout.mix_interface_fragment, null);
		setContentView(rootView);
		readIntent(getIntent());
		initManagers();
		syncVersionCode();
		uploadOfflineHistory();
		applyTheme();
	}

}
