/*
 * Shows paged search results for the keyword given in the "searchWorld" extra. The XListView calls
 * onLoadState, which sends searchComics with the URL-encoded keyword, 20 results per page and an
 * offset kept in the list's extra tag. The ApiClient answers through the three result callbacks: a
 * ComicSection in onLoadError creates or extends a ComicListAdapter, and other outcomes go to
 * refreshAdapter. Tapping a row opens ComicDetailActivity for that comic.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.adapter.ComicListAdapter;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.model.ComicSection;
import com.torsavel.vcomic.model.ComicVolume;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadHandler {
	
	private ImageView coverImage;
	private XListView resultList;
	
	/**
	 * Sent unchanged with every request; paging uses the offset kept in the list's extra tag.
	 */
	private String pageIndex = "0";
	private String keyword;
	private ComicListAdapter resultAdapter;
	
	/**
	 * A null key falls back to a fixed default keyword, and the text is URL-encoded as UTF-8; if
	 * encoding throws, null is returned.
	 */
	private String encodeKeyword(String key) {
		String keyword = "漫画";

		if (key != null) {
			keyword = key;
		}

		String encodedKeyword = null;
		try {
			encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedKeyword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        rootView = layoutInflater.inflate(R.layout.activity_search_result, null);
		setContentView(rootView);
		
		initViews();
		initData();
		setListeners();

		// Must follow initViews, because reading the intent starts a load on resultList.
		readIntent(getIntent());

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new SearchResultLayoutListener(this));
	}
	
	private void readIntent(Intent intent) {
		if (intent != null) {
			keyword = intent.getStringExtra("searchWorld");
			
	        startLoading();
		}
	}
	
	private void startLoading() {
		resultList.startLoadWithFlag(this, false);
	}
	
	private void initViews() {
		coverImage = (ImageView) findViewById(R.id.btn_cover);

		headerView = findViewById(R.id.header_title);
		titleText = (TextView) headerView.findViewById(R.id.header_title_text);

        resultList = (XListView) findViewById(R.id.result_list);
        // The extra tag holds the offset for the next load-more, starting at 0.
        resultList.setExtraTag(Integer.valueOf(0));
	}
	
	private void initData() {
	}

	private void setListeners() {
		coverImage.setOnClickListener(this);
		resultList.setOnItemClickListener(this);
	}

	@Override
	void handleMessage(Message msg) {
		switch (msg.what) {
		}
	}
	
	
	@Override
	public void onLoadResult(ApiClient client, int actionType) {
		// Results that arrive after the activity has begun finishing are dropped.
		if (isFinishing()) {
			return;
		}
		
		ToastHelper.getInstance(this).showResId(R.string.msg_request_failed, false);
		refreshAdapter(1002);
	}

	@Override
	public void onLoadResultWithData(ApiClient client, Object result, int actionType) {
		if (isFinishing()) {
			return;
		}

		final int networkMode = AppHelper.getNetworkKind(this);
		// Network kinds 4 and 0 show msg_wifi and settle with type 1003; every other kind shows
		// msg_via_mobile and uses 1002.
		if (networkMode == 4 || networkMode == 0) {
			ToastHelper.getInstance(this).showResId(R.string.msg_wifi, false);
			refreshAdapter(1003);
		} else {
			ToastHelper.getInstance(this).showResId(R.string.msg_via_mobile, false);
			refreshAdapter(1002);
		}
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public void onLoadError(ApiClient client, Object result, int errCode) {
		if (isFinishing()) {
			return;
		}
		
		if (result != null && result instanceof ComicSection) {
			ComicSection section = (ComicSection) result;
			if (section != null && section.sections != null) {
				// A finished refresh resets the offset to 0 and drops the adapter, so this section
				// replaces the old results.
				final boolean shouldReset = resultList.postFinishRefreshIfRefreshing();
				if (shouldReset) {
                    resultList.setExtraTag(Integer.valueOf(0));
					resultAdapter = null;
				}
				
				resultList.postFinishLoadIfLoading();
				
				// The offset grows by 20 per received page, whatever the page holds, for example
				// 0, 20, 40.
				int totalComic = (Integer) resultList.getExtraTag();
                resultList.setExtraTag(Integer.valueOf(totalComic + 20));
	
				int total = section.count;
				
				// The section's array entries are appended to its items list, which the adapter
				// displays or appends.
				for (int i = 0; i < section.sections.length; i++) {
					section.items.add(section.sections[i]);
				}
	
				if (resultAdapter == null) {
					resultAdapter = new ComicListAdapter(this, section, (byte) 4);
					resultAdapter.setDisplayType(1004);

					// Auto-load is enabled only when the server total exceeds the items in this
					// first page.
					if (total > section.items.size()) {
						resultList.setAutoLoadAdapter(resultAdapter, true);
					} else {
						resultList.setAutoLoadAdapter(resultAdapter, false);
					}
				} else {
					resultAdapter.setDisplayType(1004);
					resultAdapter.addSearchItems(section.items);
					resultAdapter.notifyDataSetChanged();
				}

				// The footer stays on while the adapter holds fewer entries than the server total.
				if (total > resultAdapter.getCount()) {
					resultList.setFooterEnabled(true);
				} else {
					resultList.setFooterEnabled(false);
				}
			} else {
				refreshAdapter(1002);
			}
		} else {
			refreshAdapter(1002);
		}
	}
	
	/**
	 * Only changes the adapter while a refresh is running: it makes an empty adapter of the given
	 * type, or switches the type unless results are already shown as 1004. postRefreshCheck always
	 * runs afterwards.
	 */
	private void refreshAdapter(int actionType) {
		if (resultList.refreshing) {
			if (resultAdapter == null) {
				resultAdapter = new ComicListAdapter(this, new ComicSection(), (byte) 4);
				resultAdapter.setDisplayType(actionType);
				
				resultList.setAutoLoadAdapter(resultAdapter, false);
			} else {
				final int prevActionType = resultAdapter.getDisplayType();
				if (prevActionType != 1004
						&& (actionType == 1002
								|| actionType == 1003)) {
					resultAdapter.setDisplayType(actionType);
				}
				resultAdapter.notifyDataSetInvalidated();
			}
		}
		resultList.postRefreshCheck();
	}
	

	@Override
	public void onLoadState(int loadstate) {
		if (keyword == null) {
			keyword = "漫画";
		}
		
		// State 1001 loads from offset 0; 1002 loads from the offset in the extra tag, which
		// onLoadError advances after each page.
		if (loadstate == 1001) {
			new ApiClient(this, resultList).searchComics(
					encodeKeyword(keyword), pageIndex, 20, 0);
		} else if (loadstate == 1002) {
            int totalComic = (Integer) resultList.getExtraTag();

			new ApiClient(this, resultList,
					1002).searchComics(
					encodeKeyword(keyword), pageIndex, 20,
					totalComic);
		}
	}

	@Override
	protected void applyTheme() {
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			
			coverImage.setImageResource(themeManager.backIcon);
			resultList.refreshTheme();
			
			AppConfig.setScrollbarThumb(this, resultList, themeManager.scrollbarThumb);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_cover:
			finish();
			break;
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter indexes, so the pull header (row 0) maps to index
		// -1, for which getItem gives null.
		position = position - 1;
		if (resultAdapter != null && resultAdapter.getItem(position) != null) {
			ComicVolume entry = (ComicVolume) resultAdapter.getItem(position);
			if (entry != null) {
				HashMap<String, Object> attrs = entry.attributes;
				
				String comicNameToBeShown = (String) attrs.get("name");
				// The comic id is stored as an Integer and turned into a String for the extra.
				String comicId = "" + (Integer) attrs.get("comic_id");
				
				// Records an analytics event, then the application finishes any open comic detail
				// screens before this one starts a new detail screen.
				MobclickAgent.onEvent(this, "Click_SummaryView");

				((XYZApplication) getApplication()).finishComicDetailActivities();
				Intent intent = new Intent();
				intent.setClass(this, ComicDetailActivity.class);
                intent.putExtra("comicId",comicId);
                intent.putExtra("comicName",comicNameToBeShown);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		applyTheme();
	}
	
}
