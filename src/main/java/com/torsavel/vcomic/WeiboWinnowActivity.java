package com.torsavel.vcomic;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;
import com.torsavel.vcomic.adapter.WeiboTimelineAdapter;
import com.torsavel.vcomic.model.CategoryList;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

/**
 * The Weibo tab of MainActivityGroup: the comic Weibo timeline, read page by page
 * (get_mid_norepeat) into a pull-to-refresh list. The comment buttons of the rows sign in first;
 * the sign-in calls back here and the adapter then opens the comments.
 */
public class WeiboWinnowActivity extends BaseActivity implements LoadHandler, LoginCallback {

	private XListView listView;
	private WeiboTimelineAdapter adapter;

	private int pageSize = 10;
	private int pageOffset = 0;

	/**
	 * Acts only while a pull-to-refresh is running, like PlazaActivity; postRefreshCheck runs
	 * either way.
	 */
	private void refreshList(int loadMode) {
		if (listView.loading && pageOffset >= pageSize) {
			pageOffset -= pageSize;
		}
		if (listView.refreshing) {
			if (adapter == null) {
				adapter = new WeiboTimelineAdapter(this, null);
				adapter.setDisplayType(loadMode);
				listView.setAutoLoadAdapter(adapter, false);
			} else {
				if (adapter.getDisplayType() != 1004
						&& (loadMode == 1002 || loadMode == 1003)) {
					adapter.setDisplayType(loadMode);
				}
				adapter.notifyDataSetInvalidated();
			}
		}
		listView.postRefreshCheck();
	}

	/**
	 * Tapping the Weibo tab again reloads the timeline from its first page.
	 */
	public void reloadList() {
		listView.startLoad(this);
	}

	@Override
	void handleMessage(Message msg) {
	}

	@Override
	public void onLoadState(int state) {
		// 1001 starts again at offset 0, 1002 moves on one page.
		if (state == 1001) {
			pageOffset = 0;
			new ApiClient(this, listView).fetchMidList(pageSize, pageOffset, null);
		} else if (state == 1002) {
			pageOffset += pageSize;
			new ApiClient(this, listView, 1002).fetchMidList(pageSize, pageOffset, null);
		}
	}

	@Override
	public void onLoadError(ApiClient client, Object result, int type) {
		if (result != null && result instanceof CategoryList
				&& ((CategoryList) result).items.size() != 0) {
			CategoryList timeline = (CategoryList) result;
			// A finished refresh drops the adapter so the first page replaces the list.
			if (listView.postFinishRefreshIfRefreshing()) {
				adapter = null;
			}
			listView.postFinishLoadIfLoading();
			if (adapter == null) {
				adapter = new WeiboTimelineAdapter(this, timeline);
				adapter.setDisplayType(1004);
				listView.setAutoLoadAdapter(adapter, timeline.size > adapter.getCount());
			} else {
				adapter.setDisplayType(1004);
				adapter.addItems(timeline.items);
				adapter.notifyDataSetChanged();
			}
			listView.setFooterEnabled(timeline.size > adapter.getCount());
		} else {
			refreshList(1002);
		}
	}

	@Override
	public void onLoadResult(ApiClient client, int type) {
		refreshList(1002);
	}

	@Override
	public void onLoadResultWithData(ApiClient client, Object data, int type) {
		if (AppHelper.isMainTabActivity(this)) {
			ToastHelper.getInstance(this).showError(data, type);
		}
		refreshList(1003);
	}

	@Override
	public void onAuthResult(b authResult, c error, boolean isCancel) {
	}

	/**
	 * Signed in after a comment tap: the adapter goes on with the action it kept.
	 */
	@Override
	public void onLoginSuccess(UserAuthToken token) {
		if (adapter != null) {
			adapter.performAction();
		}
	}

	@Override
	protected void applyTheme() {
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			listView.refreshTheme();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = layoutInflater.inflate(R.layout.weibo_winnow_activity, null);
		setContentView(rootView);
		headerView = findViewById(R.id.weibo_header);
		titleText = (TextView) findViewById(R.id.weibo_title);
		titleText.setText("微博");
		listView = (XListView) findViewById(R.id.weibo_listview);
		listView.startLoadWithFlag(this, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the parent tab host, as on the other tabs.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}
}
