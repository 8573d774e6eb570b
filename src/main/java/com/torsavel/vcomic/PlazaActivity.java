/*
 * Shows a list fed by ApiClient.fetchSquare, with a search entry that opens SearchActivity.
 * onCreate inflates the layout, looks up the header and list views, starts the list's load with
 * this activity as LoadHandler, and then wires the click listener. When the list reports load
 * state 1001, a fetch begins, and outcomes come back through the LoadHandler callbacks. A
 * non-empty ResultList passed to onLoadError builds or extends the shared adapter at display type
 * 1004. Other outcomes go to refreshList with type 1002 or 1003. Key presses are passed to the
 * parent activity, and onResume re-skins the views when the theme mode changes.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavel.vcomic.adapter.PlazaAdapter;
import com.torsavel.vcomic.model.ResultList;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

public class PlazaActivity extends BaseActivity
		implements View.OnClickListener, LoadHandler {

	private PlazaAdapter adapter;

	private XListView listView;
	private View searchEntry;
	private View headerDivider;

	/**
	 * Touches the adapter only while the list is refreshing. With no adapter, it creates an empty
	 * one at loadMode with auto-load off. Otherwise it keeps type 1004 fixed, switches only to
	 * 1002 or 1003, and invalidates. postRefreshCheck runs in every case.
	 */
	private void refreshList(int loadMode) {
		if (listView.refreshing) {
			if (adapter == null) {
				adapter = new PlazaAdapter(this, null);
				adapter.setDisplayType(loadMode);
				listView.setAutoLoadAdapter(adapter, false);
			} else {
				if (adapter.getDisplayType() != 1004) {
					if (loadMode == 1002
							|| loadMode == 1003) {
						adapter.setDisplayType(loadMode);
					}
				}
				adapter.notifyDataSetInvalidated();
			}
		}
		listView.postRefreshCheck();
	}

	/**
	 * Must run before the load and listener setup in onCreate, because both use listView and
	 * searchEntry, which are assigned here. headerView and titleText are inherited fields.
	 */
	private void syncVersionCode() {
		headerView = (ViewGroup) findViewById(R.id.header_view);
		((RelativeLayout) headerView
				.findViewById(R.id.left_pad_container)).setClickable(false);
		((RelativeLayout) headerView
				.findViewById(R.id.right_container)).setClickable(false);
		ImageView leftIcon = (ImageView) headerView.findViewById(R.id.left_icon);
		ImageView rightIcon = (ImageView) headerView.findViewById(R.id.right_icon);
		leftIcon.setVisibility(View.GONE);
		rightIcon.setVisibility(View.GONE);

		titleText = (TextView) headerView.findViewById(R.id.title_text);
		titleText.setText("广场");

		searchEntry = findViewById(R.id.search_entry);
		headerDivider = findViewById(R.id.header_divider);
		listView = (XListView) findViewById(R.id.square_listview);
	}

	private void uploadOfflineHistory() {
		listView.startLoadWithFlag(this, false);
	}

	private void bindListeners() {
		searchEntry.setOnClickListener(this);
	}

	@Override
	void handleMessage(Message message) {

	}

	@Override
	public void onLoadResult(ApiClient apiClient, int resId) {
		// The toast appears only when AppHelper.isMainTabActivity accepts this activity, but the
		// list is refreshed either way.
		if (AppHelper.isMainTabActivity(this)) {
			ToastHelper.getInstance(PlazaActivity.this)
					.showText(
							resources
									.getString(R.string.toast_update_reminder_latest),
							false);
		}
		refreshList(1002);
	}

	@Override
	public void onLoadResultWithData(ApiClient apiClient, Object data,
			int resId) {
		if (AppHelper.isMainTabActivity(this)) {
			ToastHelper.getInstance(PlazaActivity.this).showError(data, resId);
		}
		refreshList(1003);
	}

	public void initManagers() {
		listView.startLoad(this);
	}

	@Override
	public void onLoadState(int opId) {
		// Only op 1001 starts a fetch, and the ApiClient is given the list view as well as this
		// activity.
		if (opId == 1001) {
			ApiClient apiClient = new ApiClient(this, listView);
			apiClient.fetchSquare();
		}
	}

	@Override
	public void onLoadError(ApiClient apiClient, Object o, int opId) {
		if (o != null) {
			if (o instanceof ResultList) {
				ResultList square = (ResultList) o;
				// An empty page (total 0 or no entries) is treated like a failure and falls
				// through to refreshList(1002).
				if (square != null && square.total != 0
						&& square.entries.size() != 0) {
					// If a refresh was pending, dropping the adapter makes this page replace the
					// old list instead of being appended to it.
					if (listView.postFinishRefreshIfRefreshing()) {
						adapter = null;
					}
					listView.postFinishLoadIfLoading();
					int total = square.total;

					if (adapter == null) {
						adapter = new PlazaAdapter(this, square);
						adapter.setDisplayType(1004);
						// For example, if getRowCount(40) exceeds the 20 items on the first page,
						// auto-load is turned on so the list can request more.
						if (adapter.getRowCount(total) > adapter.getCount()) {
							listView.setAutoLoadAdapter(adapter, true);
						} else {
							listView.setAutoLoadAdapter(adapter, false);
						}
					} else {
						adapter.setDisplayType(1004);
						// On a continued load, the new page's entries are appended to those
						// already in the adapter.
						adapter.addItems(square.entries);
						adapter.notifyDataSetChanged();
					}
					// The footer stays enabled only while getRowCount(total) exceeds the items
					// already shown.
					if (adapter.getRowCount(total) > adapter.getCount()) {
						listView.setFooterEnabled(true);
					} else {
						listView.setFooterEnabled(false);
					}
				} else {
					refreshList(1002);
				}
			} else {
				refreshList(1002);
			}
		} else {
			refreshList(1002);
		}
	}

	@Override
	protected void applyTheme() {
		// Skips re-theming when the applied mode already matches, so repeated onResume calls do no
		// work.
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			searchEntry.setBackgroundResource(themeManager.icSearchViewBgRes);
			headerDivider.setBackgroundResource(themeManager.icHorizontalDividingLineRes);
			listView.refreshTheme();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_entry:
			Intent entryIntent = new Intent();
			entryIntent.setClass(this, SearchActivity.class);
			startActivity(entryIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = layoutInflater.inflate(R.layout.square_activity, null);
		setContentView(rootView);
		syncVersionCode();
		uploadOfflineHistory();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is left entirely to the hosting parent activity.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

}
