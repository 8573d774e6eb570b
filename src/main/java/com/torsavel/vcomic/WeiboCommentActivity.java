/*
 * Pages through a status's comments. The list asks onLoadState for a page, and requestComments
 * sends it through the Weibo SDK with this activity as the callback. The a(...) callbacks turn the
 * reply into message 44 or 1003 on the handler, so all list changes run on the UI thread.
 * handleMessage routes a page to onLoadError, which fills the list, and a failure to
 * onLoadResultWithData.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.openapi.g;
import com.sina.weibo.sdk.a.c;
import com.torsavel.common.AccountManager;
import com.torsavel.vcomic.adapter.MessageListAdapter;
import com.torsavel.vcomic.model.TimedList;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ResponseParser;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

/**
 * Comments on one Weibo status (extra "id"), opened from the timeline. They are read page by page
 * from comments/show.json, parsed as type 44 and listed with MessageListAdapter; an avatar or
 * name opens the commenter's profile. The write button opens WriteCommentActivity (type 0).
 */
public class WeiboCommentActivity extends BaseActivity implements View.OnClickListener,
		LoadHandler, g {

	private ImageView backButton;
	private XListView listView;
	private MessageListAdapter adapter;

	private String statusId;
	/**
	 * Comments per request.
	 */
	private int pageSize = 20;
	/**
	 * Page to ask for next; onLoadState sets it before each request.
	 */
	private int page = 1;

	/**
	 * Runs after a failed or empty page. A failed load-more undoes its page++, so the same page is
	 * asked for again; e.g. page 3 fails, page goes back to 2, and the next load-more asks for 3.
	 * During a refresh the adapter shows the loadMode state.
	 */
	private void refreshList(int loadMode) {
		if (listView.loading && page > 1) {
			page--;
		}
		if (listView.refreshing) {
			if (adapter == null) {
				adapter = new MessageListAdapter(this, null);
				adapter.setDisplayType(loadMode);
				listView.setAutoLoadAdapter(adapter, false);
			} else {
				// 1004 means rows are shown; an empty (1002) or error (1003) state never replaces
				// them.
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
	 * Sends statusId, pageSize and page as they stand, so page must already be set.
	 */
	private void requestComments() {
		com.sina.weibo.sdk.auth.g params = new com.sina.weibo.sdk.auth.g();
		params.a("id", statusId);
		params.a("count", pageSize);
		params.a("page", page);
		params.a("access_token", AccountManager.getInstance(this).getAccessToken());
		com.sina.weibo.openapi.a.a("https://api.weibo.com/2/comments/show.json", params, "GET",
				this);
	}

	/**
	 * 44 carries a parsed page, 1003 a failed request; both arrive from the request thread.
	 */
	@Override
	void handleMessage(Message msg) {
		switch (msg.what) {
		case 44:
			// The parsed page goes to onLoadError, which adds it to the list.
			onLoadError(null, msg.obj, 44);
			break;
		case 1003:
			// Every failure ends here: a network toast and the error state.
			onLoadResultWithData(null, null, 44);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadState(int state) {
		// Weibo counts pages from 1.
		if (state == 1001) {
			page = 1;
			requestComments();
		} else if (state == 1002) {
			page++;
			requestComments();
		}
	}

	@Override
	public void onLoadError(ApiClient client, Object result, int type) {
		// A page with no entries is handled like a failure and shows the empty state.
		if (result != null && result instanceof TimedList
				&& ((TimedList) result).entries.size() != 0) {
			TimedList comments = (TimedList) result;
			// A finished pull-to-refresh drops the old adapter, so the new first page replaces the
			// list instead of being appended.
			if (listView.postFinishRefreshIfRefreshing()) {
				adapter = null;
			}
			listView.postFinishLoadIfLoading();
			if (adapter == null) {
				adapter = new MessageListAdapter(this, comments.entries);
				adapter.setDisplayType(1004);
				listView.setAutoLoadAdapter(adapter, comments.total > adapter.getCount());
			} else {
				adapter.setDisplayType(1004);
				adapter.addMessages(comments.entries);
			}
			// The footer stays only while the server total exceeds the rows held; e.g. total 45
			// with 40 rows keeps it, and 45 rows removes it.
			listView.setFooterEnabled(comments.total > adapter.getCount());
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
		// Skipped while finishing, so no toast appears for a screen that is closing.
		if (!isFinishing()) {
			ToastHelper.getInstance(this).showResId(R.string.network_error, false);
			refreshList(1003);
		}
	}

	@Override
	public void a() {
	}

	@Override
	public void a(int status) {
		// A non-success status leaves the SDK thread as message 1003.
		handler.sendEmptyMessage(1003);
	}

	@Override
	public void a(c error) {
		// An SDK error is handled like a failed status.
		handler.sendEmptyMessage(1003);
	}

	@Override
	public void a(String response) {
		// An empty reply counts as a failure. Otherwise WeiboCommentCallback receives the parse
		// and posts 44 or 1003.
		if (response != null && response.length() != 0) {
			new ResponseParser(response, 44, new WeiboCommentCallback(this)).dispatch();
		} else {
			handler.sendEmptyMessage(1003);
		}
	}

	@Override
	public void b() {
	}

	@Override
	protected void applyTheme() {
		// appliedTheme holds the mode last drawn, so onResume repaints only after a theme change.
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			backButton.setImageResource(themeManager.appTitleBackRes);
			((TextView) findViewById(R.id.weibo_comment_write)).setTextColor(themeManager.titleColor);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			listView.refreshTheme();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_comment_back:
			finish();
			break;
		case R.id.weibo_comment_write:
			Intent intent = new Intent(this, WriteCommentActivity.class);
			intent.putExtra("id", statusId);
			intent.putExtra("type", 0);
			// onActivityResult reloads the list whatever result comes back.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = layoutInflater.inflate(R.layout.weibo_comment_activity, null);
		setContentView(rootView);
		Intent intent = getIntent();
		if (intent != null) {
			statusId = intent.getStringExtra("id");
		}
		headerView = findViewById(R.id.weibo_comment_header);
		titleText = (TextView) findViewById(R.id.weibo_comment_title);
		titleText.setText("评论");
		backButton = (ImageView) findViewById(R.id.weibo_comment_back);
		backButton.setOnClickListener(this);
		findViewById(R.id.weibo_comment_write).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.weibo_comment_list);
		// Starts the first load with this activity as its LoadHandler.
		listView.startLoadWithFlag(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

	/** Back from WriteCommentActivity, which sets no result: the list is read again. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		listView.startLoad(this);
	}
}
