/*
 * Shows the user's recently read comics in a paged pull-to-refresh list, inside a BookShelfGroup
 * parent activity. The XListView drives loading by calling onLoadState, which asks an ApiClient
 * for a page of history at pageOffset; the client answers through onLoadError, onLoadResult or
 * onLoadResultWithData. A PageList result in onLoadError becomes row maps for a RecentReadAdapter,
 * which is rebuilt after a refresh and appended to after a load-more. The errCode 49 branch
 * removes a deleted comic's row instead. Failure and empty outcomes go to refreshAdapter, and
 * pageOffset, currentComicId and historyList carry state between these callbacks.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;
import com.torsavel.vcomic.adapter.RecentReadAdapter;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.model.ChapterStore;
import com.torsavel.vcomic.model.OptionalFlag;
import com.torsavel.vcomic.model.PageList;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentReadActivity extends BaseActivity implements LoginCallback, LoadHandler {
	/**
	 * Stays true until the first onResume, so that resume skips a second load on top of the one
	 * onCreate already started.
	 */
	private boolean firstResume = true;
	public XListView listView;
	public BookShelfGroup bookShelf;
	private RecentReadAdapter adapter;
	private ImageView firstImage, secondImage;

	/**
	 * Despite its name, this holds the total from the last non-empty PageList; it is 0 until the
	 * first page arrives and is compared with each new total to detect a changed history.
	 */
	private int currentComicId;
	private final int modeRefresh = 0x1;
	private final int modeLoadMore = 0x2;
	private final int modeInit = 0x3;
	private AlertDialog loadingDialog;
    /**
     * Comic ids from the last deletion response; a matching id drops one row from the next built
     * page and is consumed from this list.
     */
    private ArrayList historyList;
	private int pageSize = 20;
	/**
	 * Reset to 0 by a refresh and raised by pageSize for each load-more, so after two load-mores
	 * the request asks for rows 40 to 59.
	 */
	private int pageOffset = 0;
	
	@Override
	protected void applyTheme() {
		// appliedTheme caches the last mode applied, so repeated onResume calls redo the styling
		// only after the theme mode changes.
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			
			loadingDialog = null;// force to be recreated

			listView.refreshTheme();

            AppConfig.setScrollbarThumb(this, listView, themeManager.scrollbarThumb);
        }
	}
	
	/**
	 * Linear scan that removes only the first entry equal to comicId, so each stored id suppresses
	 * at most one row; returns false for a null or empty list or when nothing matches.
	 */
	private boolean removeComicById(ArrayList historyList, String comicId) {
		if (historyList == null || historyList.size() <= 0) {
			return false;
		}
		
		boolean removeSuccess = false;
		int indexToRemove = -1;
		for (int i = 0; i < historyList.size(); i++) {
		    String item = (String) historyList.get(i);
			if (item != null && item.equals(comicId)) {
				indexToRemove = i;
				break;
			}
		}
		
		if (indexToRemove >= 0) {
			historyList.remove(indexToRemove);
			removeSuccess = true;
		}
		return removeSuccess;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        rootView = layoutInflater.inflate(R.layout.activity_recentread, null);
		setContentView(rootView);

		findViews();

		// Starts the first load from here, which is why firstResume makes the following onResume
		// skip its own load.
		listView.startLoadWithFlag(this, false);

		BookShelfGroup group = getBookShelfGroup();
		// Editing stays disabled until there is content to edit.
		group.setEditButtonClickable(false, " init Recent");
	}
	@Override
	public void onAuthResult(b authResult, c error, boolean forceStart) {
		
	}

	@Override
	public void onLoginSuccess(UserAuthToken token) {
		
	}

	private void findViews() {
		listView = (XListView) findViewById(R.id.bookshelf_list);
		
		firstImage = (ImageView) findViewById(R.id.first_empty_image);
		secondImage = (ImageView) findViewById(R.id.second_empty_image);
	}
	
	@Override
	void handleMessage(Message msg) {
		// Message 2 starts a pull refresh through the list view; 27 only closes the loading
		// dialog.
		switch (msg.what) {
		case 2:
			listView.triggerRefresh();
			break;
		
		case 27: {
			dismissLoadingDialog();
		}
			break;
	
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// This activity runs as a child of a group, so the back key is handled by the parent
			// activity and its result is returned unchanged.
			Activity parent = getParent();
			return (parent).onKeyDown(keyCode, event);
		}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared end point for failed or empty loads: it undoes a failed load-more's offset step,
	 * picks the display type the adapter shows while refreshing, and always settles the list's
	 * refresh state.
	 */
	private void refreshAdapter(int actionType) {
		// A load-more raised pageOffset before requesting, so a failure rolls it back and the next
		// load-more asks for the same page again; for example 40 goes back to 20. The guard keeps
		// the offset from going below zero.
		if (listView.loading && pageOffset >= pageSize) {
			pageOffset -= pageSize;
		}
		if (listView.refreshing) {
			// With no adapter yet, an empty one is made carrying the given display type, so the
			// list still has an adapter to show that type.
			if (adapter == null) {
				adapter = new RecentReadAdapter(this, null);
				adapter.setDisplayType(actionType);
				
				listView.setAutoLoadAdapter(adapter, false);
			}
			else {
				final int prevActionType = adapter.getDisplayType();
				boolean isShelfEmpty = adapter.getCount() == 0;
				
				// The type changes when the list is empty, or when the adapter is not already
				// showing type 1004 and the new type is 1002 or 1003. Rows already shown as 1004
				// therefore survive a failed refresh.
				if (isShelfEmpty || prevActionType != 1004
						&& (actionType == 1002
						|| actionType == 1003)) {
					if (isShelfEmpty) {
					    // An empty list also puts the shelf group into mode 1003 and disables its
					    // edit button.
					    BookShelfGroup group = getBookShelfGroup();
						if (group != null) {
							group.setMode(1003);
							group.setEditButtonClickable(false, "computePullDownView");
						}
					}
					
					adapter.setDisplayType(actionType);
				}
				
				adapter.notifyDataSetInvalidated();
			}
		}
		listView.postRefreshCheck();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (adapter != null) {
			adapter.dismissDialog();
		}
		
		applyTheme();
		computeBarState();

		bookShelf = getBookShelfGroup();
		
		// With no valid login session the shelf tab is shown.
		if (LoginHelper.getValidSession((Context) this) == null) {
			bookShelf.showShelfTab();
		}
		
		bookShelf.setMode(1003);
		bookShelf.getTopBar().setVisibility(View.VISIBLE);
		
		// reset delete mode
		if (adapter != null) {
			adapter.setDeleteMode(false);
		}
		
		// Later resumes reload the history so reading done on other screens appears.
		if (!firstResume) {
			listView.startLoad(this);
		}
		
		firstResume = false;
	}
	
	public void computeBarState() {
		if (adapter != null) {
			adapter.updateShelfFooter(" Recent Activity computeBarState");
		}
	}

	@Override
	public void onLoadState(int loadState) {
        // State 1001 is a refresh from offset 0 with caching on; 1002 advances the offset first
        // and fetches without cache. That caching flag is later read back through isCacheEnabled
        // when the page is built.
        if (loadState == 1001) {
            pageOffset = 0;
            ApiClient client = new ApiClient(RecentReadActivity.this,
                    listView);
            client.setCacheEnabled(true);

            client.fetchHistory(pageSize, pageOffset);

        } else if (loadState == 1002) {
            pageOffset += pageSize;
            ApiClient client = new ApiClient(RecentReadActivity.this,
                    listView, 1002);
            client.setCacheEnabled(false);

            client.fetchHistory(pageSize, pageOffset);
        }
    }

	@Override
	public void onLoadError(ApiClient client, Object result, int errCode) {
		// errCode 49 with an OptionalFlag result marks a deletion response. The client's data
		// gives the deleted ids. When the flag is enabled, the first id is removed from the local
		// history store and the row whose comic_id equals the first entry of the response's "list"
		// array is dropped from the adapter.
		if (errCode == 49) {
			if (result != null && result instanceof OptionalFlag) {
				dismissLoadingDialog();
				historyList = (ArrayList) client.getData();
				OptionalFlag f = (OptionalFlag) result;

				if (f != null && f.enabled) {
					BookshelfStore db = new BookshelfStore(RecentReadActivity.this,
							"history.db",
							"history");
					if (client.getResponseBody() != null) {
						// The local record is removed by the first id and the client's uid, and
						// only when the client holds a response body.
						db.deleteBookshelf("history", (String) historyList.get(0), client.getUid());
					}
					db.close();
					
					ArrayList<HashMap<String, String>> items = adapter.items;
					JSONArray array = new JSONArray();

					// If parsing fails, array stays empty, each array.get(0) below throws and is
					// caught, and position stays -1, which leads to the "absence" toast.
					try {
						JSONObject comicsObject = new JSONObject(
								client.getResponseBody());
						array = (JSONArray) comicsObject.get("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					int position = -1;
					// The scan does not stop at a match, so the last matching row wins.
					for (int i = 0; i < items.size(); i++) {
						HashMap<String, String> currentItem = items.get(i);
						try {
							String comicId = currentItem.get("comic_id");
							if(comicId.equals(array.get(0).toString()))
							{
								position = i;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if(position >= 0){
						items.remove(position);
						notifyAdapterChanged();
						// Toasts appear only when the host's shelf activity, found through
						// getMainActivity, is a RecentReadActivity.
						if(getMainActivity() instanceof RecentReadActivity){
							ToastHelper.getInstance(this).showResId(R.string.history_delete_success,false);
							// After a row is removed, a new load is started through the list view.
							refreshListView();
						}
					}else{
						if(getMainActivity() instanceof RecentReadActivity){
							ToastHelper.getInstance(this).showResId(R.string.history_delete_absence,false);
							} 
					}
				}
			}
		}else{

		if (result != null && result instanceof PageList) {

			PageList comicList = (PageList) result;

			if(comicList.total != 0){

				boolean isDeleteMode = false;
	
				// If a refresh was in progress, the old adapter is dropped so this page replaces
				// all rows; its delete mode is saved first and reapplied below.
				if (listView.postFinishRefreshIfRefreshing()) {
					if (adapter != null) {
						isDeleteMode = adapter.getDeleteMode();
					}
					adapter = null;
				}

				listView.postFinishLoadIfLoading();
	
				int total = Integer.valueOf(comicList.total);
				ArrayList<HashMap<String, String>> list = new ArrayList();

				// A total that differs from the previous one means the history changed between
				// pages, so another load is started.
				if (currentComicId != 0 && total != currentComicId) {
					listView.startLoad(this);
				}

				// Rows are built for the first page, for an unchanged total, or for a cached
				// (refresh) request. Example: the previous total was 45 and an uncached load-more
				// reports 46; no rows are added, and only currentComicId is updated.
				if (currentComicId == 0 || total == currentComicId || client.isCacheEnabled()) {
	
					for (int i = 0; i < comicList.items.size(); i++) {

						String comicId = ((String) ((ChapterStore) comicList.items.get(i)).index.get("comic_id"));

						// Comics still listed in historyList are skipped, and each match is
						// consumed.
						boolean deleteExisted = removeComicById(historyList, comicId);

						if (!deleteExisted) {
							HashMap<String, String> map = new HashMap<String, String>();

							String name = (String) ((ChapterStore) comicList.items
									.get(i)).index.get("name");
							String cover = (String) ((ChapterStore) comicList.items
									.get(i)).index.get("cover");

                            String jsonUrl = (String) ((ChapterStore) comicList.items.get(i)).index.get("JsonUrl");

                            String authorId = (String) ((ChapterStore) comicList.items
                                    .get(i)).index.get("sina_user_id");

                            String chapterId = (String) ((ChapterStore) comicList.items
                                    .get(i)).index.get("history_id");
                            String chapterName = (String) ((ChapterStore) comicList.items
                                    .get(i)).index.get("history_name");
                            String insertTime = (String) ((ChapterStore) comicList.items
                                    .get(i)).index.get("history_time");

                            // Server keys are renamed to the adapter's keys: name to comic_name,
                            // cover to prev_image, history_id to chapter_id, history_name to
                            // chapter_name, sina_user_id to author_id and history_time to
                            // insertdate_time.
                            map.put("comic_id", comicId);
							map.put("comic_name",name);
							map.put("prev_image",cover);
                            map.put("chapter_id",chapterId);
                            map.put("chapter_name",chapterName);
                            map.put("JsonUrl",jsonUrl);
                            map.put("author_id",authorId);
                            map.put("insertdate_time",insertTime);

							list.add(map);
						}
					}
				}

				currentComicId = total;
	
				if (adapter == null) {
					adapter = new RecentReadAdapter(this, list);
					adapter.setDisplayType(1004);
					adapter.updateShelfFooter("init adapter");
					// Auto-load is turned on when more rows exist than this page holds; for
					// example, a total of 45 with 20 items enables it.
					if(total > comicList.items.size()){
						listView.setAutoLoadAdapter(adapter, true);
					}else{
						listView.setAutoLoadAdapter(adapter, false);
					}
				}
				else {
					isDeleteMode = adapter.getDeleteMode();
					adapter.setDisplayType(1004);
					adapter.addItems(list);
				}
				adapter.setDeleteMode(isDeleteMode);
	
				// The footer stays on while the adapter holds fewer rows than the server total.
				// Skipped deleted rows lower the count, so it can stay on.
				if (total > adapter.getCount()) {
					listView.setFooterEnabled(true);
				}
				else {
					listView.setFooterEnabled(false);
				}
			}else{
				refreshAdapter(1002);
			}
		}
		else {
			refreshAdapter(1002);
		}
		}
	}

	@Override
	public void onLoadResultWithData(ApiClient client, Object result, int actionType) {
		dismissLoadingDialog();
		
		// On this path the msg_wifi toast appears only when the bookshelf tab is current, and the
		// list then settles with display type 1003.
		if (AppHelper.isBookShelfTab(this)) {
			ToastHelper.getInstance(this).showResId(R.string.msg_wifi, false);
		}
		
		refreshAdapter(1003);
	}
	
	@Override
	public void onLoadResult(ApiClient client, int actionType) {
		dismissLoadingDialog();
		
		refreshAdapter(1002);
	}
	
	public RecentReadAdapter getAdapter() {
		return adapter;
	}
	
	public BookShelfGroup getBookShelfGroup() {
		// Returns null when the parent activity is not a BookShelfGroup.
		BookShelfGroup result = null;

		Activity parent = getParent();
		if (parent != null && parent instanceof BookShelfGroup) {
			result = (BookShelfGroup) parent;
		}
		
		return result;
	}
	

	public void showLoadingDialog() {
		// The dialog is built once, can't be cancelled by back or outside touches, and is reused
		// until applyTheme clears it.
		if (loadingDialog == null) {
			loadingDialog = DialogHelper
					.showSizedAlert(layoutInflater, getParent(), "正在处理中，请稍候...", 100);
			
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
	}
	
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public Activity getMainActivity() {
		// Goes two levels up, to the MainActivityGroup, and asks it for its shelf activity.
		return ((MainActivityGroup)getParent().getParent()).getShelfActivity();
	}

	public void notifyAdapterChanged() {
		adapter.notifyDataSetChanged();
	}

	public void refreshListView() {
		listView.startLoad(this);
	}
}
