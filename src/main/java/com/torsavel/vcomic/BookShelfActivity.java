/*
 * Shows the user's comic bookshelf as a grid and keeps it in step with a fetched shelf list.
 * shelfOwnerId, loaded from the login session, picks the store: the per-user "shelf" table in
 * shelf.db when set, or the "shelf_noenter" table in shelf_noenter.db when null. While an owner is
 * set, handler message 35 calls comicLoader.fetchBookshelf and re-posts itself every 600000 ms
 * until a caller removes it. The fetched PageList arrives in onFailure with status 3, where local
 * rows are deleted, rewritten or appended and the adapter is rebuilt. updateComicFlags clears
 * "isupdate" flags both in adapter items and in the matching table.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavel.vcomic.adapter.BookShelfItemAdapter;
import com.torsavel.vcomic.adapter.ShelfSummaryAdapter;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.model.ChapterStore;
import com.torsavel.vcomic.model.NamedLink;
import com.torsavel.vcomic.model.PageList;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.FeedbackNotifier;
import com.torsavel.vcomic.util.KeyboardUtil;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.NumberParser;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.BookGridView;
import com.torsavel.vcomic.view.VerticalDragView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BookShelfActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, LoginCallback, ApiListener
{
	/**
	 * Built in initAdapter with this activity for both constructor arguments; the activity
	 * implements ApiListener, so fetch results come back to onSuccess, onFailure and onEmpty
	 * below.
	 */
	public ApiClient comicLoader;
	public LinearLayout topLayout;
	/**
	 * Replaced by a new instance each time refreshAdapter runs with loadData true, so callers
	 * should fetch it through getAdapter instead of keeping an old reference.
	 */
	public BookShelfItemAdapter adapter;
	public ListView listView;
	public Button actionButton;
	private ImageView leftIcon;
	private ImageView centerIcon;
	private ImageView rightIcon;
	public BookGridView gridView;
	/**
	 * Cover width of 80 dp converted to pixels; for example, a density of 1.5 gives (int) 120.0 =
	 * 120.
	 */
	public int coverWidth;
	private RelativeLayout toolbarLayout;
	LinearLayout searchLayout;
	public VerticalDragView dragView;
	EditText searchInput;
	Button cancelButton;
	ArrayList pendingList;
	public ShelfSummaryAdapter shelfListAdapter;
	/**
	 * Comic id that onFailure case 19 deletes from the "shelf" table when the returned NamedLink
	 * has status 2 or 5; it is public and is assigned by other classes.
	 */
	public String pendingComicId;
	TextView hintText;
	private ImageView emptyIcon;
	/**
	 * Null means no valid session, which routes reads, writes and refreshes to the shelf_noenter
	 * store and stops the periodic fetch.
	 */
	private String shelfOwnerId = null;
	/**
	 * Shared buffer that loadShelfComicIds clears and fills again, so every call returns this same
	 * list object.
	 */
	ArrayList comicIds = new ArrayList();
	/**
	 * Set by startAsyncLoad and cleared only in finishLoading, so a second fetch cannot start
	 * while one is still running.
	 */
	private boolean loadingMore = false;
	Animation slideAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf_grid);
		// The owner must be loaded before refreshAfterAction reads it, and bindViews must come
		// before initAdapter, because initAdapter attaches the adapter to gridView.
		loadShelfOwner();
		bindViews();
		initAdapter();
		refreshAfterAction("onCreate");
	}

	/**
	 * 加载书架所属用户ID，若有效 Session 存在则设为当前用户，否则设为 null
	 */
	private void loadShelfOwner()
	{
		UserAuthToken session = LoginHelper.getValidSession(this);
		if (session != null)
		{
			setShelfOwner(session.getUid());
		}
		else
		{
			setShelfOwner((String) null);
		}
	}

	/**
	 * 恢复为普通模式，若适配器处于编辑模式则取消编辑
	 */
	private void resetLoadingState()
	{
		// Puts the host group back into mode 1001 first, then turns off adapter edit mode if it is
		// on.
		getShelfGroup().setMode(1001);
		
		if (adapter != null && adapter.isEditMode())
		{
			adapter.setEditMode(false);
		}
	}

	/**
	 * 绑定布局中的各个视图组件引用，包括拖拽视图、工具栏、网格视图、列表视图及搜索相关视图
	 */
	private void bindViews()
	{
		dragView = (VerticalDragView) findViewById(R.id.yidu_main_layout);
		dragView.dragEnabled = true;
		gridView = (BookGridView) findViewById(R.id.grid_view);
		toolbarLayout = (RelativeLayout) findViewById(R.id.bookshelf_toolbar);
		actionButton = (Button) findViewById(R.id.bookshelf_update_btn_selector);
		leftIcon = (ImageView) findViewById(R.id.update_img1);
		centerIcon = (ImageView) findViewById(R.id.update_img2);
		rightIcon = (ImageView) findViewById(R.id.update_img3);
		actionButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.queliao_queyeshu_listview);
		hintText = (TextView) findViewById(R.id.attention_listview_header_text);
		searchLayout = (LinearLayout) findViewById(R.id.bookshelf_queryLayout);
		topLayout = (LinearLayout) findViewById(R.id.shelf_search_layout);
		searchInput = (EditText) findViewById(R.id.bookshelf_queryText);
		// Must follow the lookups of searchInput and searchLayout, because bindSearchListeners
		// attaches listeners to both.
		bindSearchListeners();
		cancelButton = (Button) findViewById(R.id.shelf_cancel);
		cancelButton.setOnClickListener(this);
		emptyIcon = (ImageView) findViewById(R.id.queliao_img);
	}

	/**
	 * 初始化适配器：加载滑动动画、创建数据加载器、适配器、关联网格视图，并计算封面宽度
	 */
	private void initAdapter()
	{
		slideAnimation = AnimationUtils.loadAnimation(this, R.anim.news_item_slide);
		comicLoader = new ApiClient(this, this);
		// The first adapter uses the single-argument constructor; later rebuilds in refreshAdapter
		// also pass a source label.
		adapter = new BookShelfItemAdapter(this);
		gridView.setAdapter(adapter);
		coverWidth = (int) (80.0F * ScreenMetrics.density);
		pendingList = new ArrayList();
	}

	/**
	 * 把一条漫画写入未登录书架表
	 *
	 * @param store        书架存储
	 * @param name         漫画名称
	 * @param nameEn       漫画名称的小写字母形式
	 * @param nameEn2      漫画名称的大写字母形式
	 * @param comicId      漫画ID
	 * @param isNew        是否为新增
	 * @param cover        封面URL
	 * @param position     排序位置
	 * @param author       作者昵称
	 * @param authorEn     作者昵称的小写字母形式
	 * @param authorEn2    作者昵称的大写字母形式
	 * @param newId        漫画最后一话ID
	 * @param isReadChange 漫画内容是否发生改变
	 * @param changedTime  漫画改动时间
	 */
	public void saveEntry(BookshelfStore store, String name, String nameEn, String nameEn2, String comicId, boolean isNew, String cover, int position, String author, String authorEn, String authorEn2, String newId, boolean isReadChange, int changedTime)
	{
		// The store call takes its arguments in a different order from this method: name, comicId,
		// isNew, cover and position come first, then the letter forms, author fields, newId,
		// isReadChange and changedTime.
		store.saveShelfNoEnter(name, comicId, isNew, cover, position, nameEn, nameEn2, author, authorEn, authorEn2, newId, isReadChange, changedTime);
	}

	/**
	 * 加载当前用户书架中的漫画ID列表
	 *
	 * @param store 存储对象
	 * @return 漫画ID列表
	 */
	private ArrayList loadShelfComicIds(BookshelfStore store)
	{
		if (comicIds == null)
		{
			comicIds = new ArrayList();
		}
		// Clearing first keeps ids from earlier calls from building up in the shared list.
		comicIds.clear();
		// Only rows whose user id matches the current shelfOwnerId are returned.
		Cursor cursor = store.queryShelfbyuserid("shelf", shelfOwnerId);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String id = cursor.getString(cursor.getColumnIndex("comic_id"));
				comicIds.add(id);
			}
		}
		
		cursor.close();
		return comicIds;
	}

	/**
	 * 检查 PageList 中是否包含指定 ID 的漫画
	 *
	 * @param id         漫画 ID
	 * @param pageList 数据列表
	 * @return 是否包含
	 */
	private boolean containsComic(String id, PageList pageList)
	{
		// Linear scan comparing id to each item's "comic_id"; onFailure calls it once per local
		// id, so the work grows with local count times fetched count.
		for (int i = 0; i < pageList.items.size(); i++)
		{
			String itemId = (String) ((ChapterStore) pageList.items.get(i)).index.get("comic_id");
			if (id.equals(itemId))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 从 shelf_noenter 表读取书架条目
	 *
	 * @param store 书架存储
	 * @return 条目列表
	 */
	private ArrayList loadNoEnterShelf(BookshelfStore store)
	{
		ArrayList list = new ArrayList();
		// Reads every row of shelf_noenter through queryTimeList, with no filter on user; each row
		// becomes a map shaped like the rows from loadShelfRows.
		Cursor cursor = store.queryTimeList("shelf_noenter");
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String cid = cursor.getString(cursor.getColumnIndex("comic_id"));
				String nid = cursor.getString(cursor.getColumnIndex("bookshelf_newid"));
				int pos = cursor.getInt(cursor.getColumnIndex("bookshelf_position"));
				HashMap map = new HashMap();
				map.put("comic_id", cid);
				map.put("bookshelf_newid", nid);
				// The position is stored boxed as an Integer, which the sync methods later unbox
				// with intValue.
				map.put("bookshelf_position", pos);
				list.add(map);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 从本地数据库读取书架数据列表
	 *
	 * @return 数据列表
	 */
	private ArrayList loadShelfRows()
	{
		ArrayList list = new ArrayList();
		// Opens and closes its own store on shelf.db, separate from any store the caller already
		// holds.
		BookshelfStore store = new BookshelfStore(this, "shelf.db", "shelf");
		Cursor cursor = store.queryShelfbyuserid("shelf", shelfOwnerId);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String cid = cursor.getString(cursor.getColumnIndex("comic_id"));
				String nid = cursor.getString(cursor.getColumnIndex("bookshelf_newid"));
				int pos = cursor.getInt(cursor.getColumnIndex("bookshelf_position"));
				HashMap map = new HashMap();
				map.put("comic_id", cid);
				map.put("bookshelf_newid", nid);
				map.put("bookshelf_position", pos);
				list.add(map);
			}
		}
		cursor.close();
		store.close();
		return list;
	}

	/**
	 * 同步单个书架条目（有用户登录状态时）
	 *
	 * @return true 表示本地已有该条目，false 表示未找到
	 */
	private boolean syncShelfItem(BookshelfStore store, PageList allComicData, ArrayList localRows, int index)
	{
		// Looks for the first local row with the same comic_id. When its stored bookshelf_newid
		// equals the fetched new_id, nothing is written but true is still returned. Otherwise the
		// row is rewritten at its old position with isReadChange true.
		HashMap comicMap = ((ChapterStore) allComicData.items.get(index)).index;
		String comicId = (String) comicMap.get("comic_id");
		String newId = (String) comicMap.get("new_id");
		boolean foundAndUpdated = false;
		int updateBadgeCount = 0;
		
		for (int i = 0; i < localRows.size(); i++)
		{
			String cid = (String) ((HashMap) localRows.get(i)).get("comic_id");
			if (!comicId.equals(cid))
			{
				continue;
			}
			foundAndUpdated = true;
			String oldNewId = (String) ((HashMap) localRows.get(i)).get("bookshelf_newid");
			int pos = ((Integer) ((HashMap) localRows.get(i)).get("bookshelf_position")).intValue();
			// Same latest-chapter id means nothing changed, so the loop stops without writing and
			// the badge stays untouched.
			if (oldNewId.equals(newId))
			{
				break;
			}
			String name = (String) comicMap.get("name");
			String cover = (String) comicMap.get("cover");
			// The author name is read from the "sina_nickname" key of the first entry in the
			// item's pending list.
			String author = (String) ((HashMap) ((ChapterStore) allComicData.items.get(index)).pending.get(0)).get("sina_nickname");
			String newChapter = (String) comicMap.get("new_time");
			String nameEn = extractLowerLetters(name);
			String authorEn = extractLowerLetters(author);
			String nameEn2 = extractUpperLetters(name);
			String authorEn2 = extractUpperLetters(author);
			// Keeps the row's existing position pos and passes new_time, parsed with
			// NumberParser.parseInt, as changedTime.
			saveShelfEntry(store, name, nameEn, nameEn2, comicId, false, cover, pos, author, authorEn, authorEn2, newId, true, NumberParser.parseInt(newChapter));
			// The loop breaks straight after this, so the count can only reach 1, and the badge
			// text is always "1" when it is shown.
			updateBadgeCount++;
			break;
		}
		
		if (updateBadgeCount != 0)
		{
			((MainActivityGroup) getShelfGroup().getParent()).updateBadge(String.valueOf(updateBadgeCount));
		}
		return foundAndUpdated;
	}

	/**
	 * 同步单个无进入模式的书架条目
	 *
	 * @return true 表示条目已处理，false 表示未找到
	 */
	private boolean syncNoEnterItem(PageList allComicData, ArrayList localRows, int index)
	{
		HashMap comicMap = ((ChapterStore) allComicData.items.get(index)).index;
		String comicId = (String) comicMap.get("comic_id");
		String newId = (String) comicMap.get("new_id");
		// Each call opens and closes its own shelf_noenter store, so onFailure opens one store per
		// fetched item on this path.
		BookshelfStore store = new BookshelfStore(this, "shelf_noenter.db", "shelf_noenter");
		boolean foundAndUpdated = false;
		
		for (int i = 0; i < localRows.size(); i++)
		{
			String cid = (String) ((HashMap) localRows.get(i)).get("comic_id");
			// A fetched item with no comic_id never matches, so the method returns false for it
			// and the caller appends it as a new row.
			if (comicId == null || !comicId.equals(cid))
			{
				continue;
			}
			foundAndUpdated = true;
			String oldNewId = (String) ((HashMap) localRows.get(i)).get("bookshelf_newid");
			int pos = ((Integer) ((HashMap) localRows.get(i)).get("bookshelf_position")).intValue();
			if (oldNewId.equals(newId))
			{
				break;
			}
			String name = (String) ((ChapterStore) allComicData.items.get(index)).index.get("name");
			String cover = (String) ((ChapterStore) allComicData.items.get(index)).index.get("cover");
			String author = (String) ((HashMap) ((ChapterStore) allComicData.items.get(index)).pending.get(0)).get("sina_nickname");
			String newChapter = (String) ((ChapterStore) allComicData.items.get(index)).index.get("new_time");
			String nameEn = extractLowerLetters(name);
			String authorEn = extractLowerLetters(author);
			String nameEn2 = extractUpperLetters(name);
			String authorEn2 = extractUpperLetters(author);
			// Same rewrite as in syncShelfItem, but through saveEntry, with no owner id and no
			// badge update.
			saveEntry(store, name, nameEn, nameEn2, comicId, false, cover, pos, author, authorEn, authorEn2, newId, true, NumberParser.parseInt(newChapter));
			break;
		}
		
		store.close();
		return foundAndUpdated;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 35:
				// Fetches the shelf, then re-posts itself 600000 ms (10 minutes) later, so the
				// fetch repeats until handler.removeMessages(35) is called.
				comicLoader.fetchBookshelf();
				handler.sendEmptyMessageDelayed(35, 600000L);
				break;
			case 36:
				refreshNoEnterData();
				break;
			case 37:
				// Invalidation is posted here so it runs on the handler's thread instead of the
				// caller's thread.
				nullAdapter();
				break;
			case 38:
				// The empty-shelf icon is only ever shown here, and only when the adapter has no
				// items.
				if (adapter.items.size() == 0)
				{
					emptyIcon.setVisibility(View.VISIBLE);
				}
				break;
			case 39:
				refreshAdapter(true, "handleComicMessage SHELF_LOADDATA");
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bookshelf_update_btn_selector:
				((MainActivityGroup) getShelfGroup().getParent()).focusTab(true, 2, null);
				break;

			case R.id.shelf_cancel:
				// The keyboard is hidden before resetSearchBar hides the search layout that holds
				// the input.
				KeyboardUtil.hideKeyboard(v);
				resetSearchBar();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		KeyboardUtil.hideKeyboard(v);
		// Returning false marks the action as not consumed, so the editor's default handling still
		// runs after the keyboard is hidden.
		return false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public String syncVersionCode()
	{
		// Returns the current shelf owner id, which is null when there is no valid session.
		return shelfOwnerId;
	}

	/**
	 * 恢复普通模式，停止定时同步并刷新未登录书架
	 */
	public void uploadOfflineHistory()
	{
		// Reloads the owner, leaves edit mode and cancels any pending or scheduled fetch. It then
		// refreshes the no-login shelf whatever owner was just loaded.
		loadShelfOwner();
		getShelfGroup().setMode(1001);
		
		if (adapter.isEditMode())
		{
			adapter.setEditMode(false);
		}
		
		handler.removeMessages(35);
		refreshNoEnterData();
	}

	public void checkUpdateBadge()
	{
		if (adapter != null)
		{
			ArrayList items = adapter.getItems();
			int size = items.size();
			boolean noUpdates = true;
			
			for (int i = 0; i < size; i++)
			{
				HashMap item = (HashMap) items.get(i);
				if (item != null && item.containsKey("isupdate"))
				{
					// Boolean.parseBoolean accepts only "true" (in any case), so a null value or
					// any other string counts as not updated.
					boolean isUpdate = Boolean.parseBoolean((String) item.get("isupdate"));
					if (isUpdate)
					{
						noUpdates = false;
						break;
					}
				}
			}
			
			// The badge is hidden only when no item reports an update; for example, items holding
			// "false" or no "isupdate" key at all lead here.
			if (noUpdates)
			{
				((MainActivityGroup) getShelfGroup().getParent()).hideBadge();
			}
		}
	}

	/**
	 * 设置书架拥有者
	 */
	public void setShelfOwner(String uid)
	{
		shelfOwnerId = uid;
	}

	public void setToolbarVisibility(int visibility)
	{
		toolbarLayout.setVisibility(visibility);
		// Every visibility change also reapplies the current theme's button background and the
		// three icon images.
		actionButton.setBackgroundResource(themeManager.updateButtonBackground);
		leftIcon.setImageResource(themeManager.updateImage1);
		centerIcon.setImageResource(themeManager.updateImage2);
		rightIcon.setImageResource(themeManager.updateImage3);
	}

	public BookShelfGroup getShelfGroup()
	{
		// The cast requires this activity to be hosted inside a BookShelfGroup; any other parent
		// would throw ClassCastException.
		return (BookShelfGroup) getParent();
	}

	public void refreshAfterAction(String source)
	{
		loadShelfOwner();
		getShelfGroup().setMode(1001);
		
		if (getShelfGroup().popupWindow.isShowing())
		{
			getShelfGroup().popupWindow.dismiss();
		}
		
		if (shelfOwnerId != null)
		{
			int count = adapter.getItems().size();
			
			// With no fetch pending, one is posted at once. With a fetch pending but an empty
			// grid, the delayed message is replaced so the fetch runs now instead of up to 10
			// minutes later. Otherwise the existing schedule is kept.
			if (!handler.hasMessages(35))
			{
				handler.sendEmptyMessage(35);
			}
			else if (count == 0)
			{
				handler.removeMessages(35);
				handler.sendEmptyMessage(35);
			}
			
			refreshAdapter(true, "sendRequestOrRefreshCurr " + source);
		}
		else
		{
			handler.removeMessages(35);
			refreshNoEnterData();
		}
		
		// Runs after the possible rebuild, so edit mode is turned off on whichever adapter is
		// current.
		adapter.setEditMode(false);
	}

	public BookGridView initManagers()
	{
		return gridView;
	}

	public void resetSearchBar()
	{
		// Clears the query, hides the search layout, cancel button and result list, and shows the
		// group's top bar again.
		searchInput.setText("");
		searchLayout.setVisibility(View.GONE);
		getShelfGroup().getTopBar().setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 重建或刷新书架适配器
	 */
	private void refreshAdapter(boolean loadData, String source)
	{
		// True builds a new adapter, which loads its own data, attaches it and resets the mode.
		// False reloads the existing adapter in place and tells the grid to redraw.
		if (loadData)
		{
			if (adapter != null)
			{
				adapter = null;
			}
			adapter = new BookShelfItemAdapter(this, source);
			gridView.setAdapter(adapter);
			resetLoadingState();
		}
		else
		{
			adapter.loadShelfData("BookShelfActivity getNewData");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 通知适配器数据已失效
	 */
	public void nullAdapter()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * 刷新书架
	 */
	public void refreshShelf(boolean loadData)
	{
		if (shelfOwnerId != null)
		{
			refreshAdapter(loadData, "refreshBookShelf 2");
		}
		else
		{
			refreshNoEnterData();
		}
	}

	/**
	 * 加载未进入模式的数据
	 */
	private void refreshNoEnterData()
	{
		if (adapter != null)
		{
			// Reloads from the no-login store, then always invalidates the grid, even when there
			// is no adapter to reload.
			adapter.loadNoEnterShelf("BookShelfActivity getNoEnterNewData");
		}
		nullAdapter();
	}

	public void refreshShelfData()
	{
		if (shelfOwnerId != null)
		{
			// Differs from refreshShelf only in always rebuilding the adapter, where refreshShelf
			// lets the caller choose an in-place reload.
			refreshAdapter(true, "refreshBookShelf 1");
		}
		else
		{
			refreshNoEnterData();
		}
	}

	@Override
	public void onAuthResult(com.sina.weibo.sdk.a.b authResult, com.sina.weibo.sdk.a.c authError, boolean needRefresh)
	{
		finishLoading();
		if (getShelfGroup().pendingRecent)
		{
			// The pending-recent request is dropped here without showing the recent tab, unlike in
			// onLoginSuccess.
			getShelfGroup().pendingRecent = false;
		}
	}

	@Override
	public void onLoginSuccess(UserAuthToken authToken)
	{
		if (getShelfGroup().pendingRecent)
		{
			// When a recent-tab request is pending, login only shows that tab and skips the shelf
			// reload below.
			getShelfGroup().showRecentTab();
			getShelfGroup().pendingRecent = false;
		}
		else
		{
			finishLoading();
			UserAuthToken token = LoginHelper.getValidSession(this);
			if (token != null)
			{
				// The owner is updated only when a valid session exists; otherwise the previous
				// value stays.
				shelfOwnerId = token.getUid();
			}
			// Posts message 39 so the adapter is rebuilt through the handler, and starts
			// ShelfLoadTask on a separate thread.
			handler.sendEmptyMessage(39);
			new Thread(new ShelfLoadTask(this)).start();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (adapter != null)
		{
			// Closes any dialog the adapter still has open before the screen is refreshed.
			adapter.dismissDialog();
		}
		applyTheme();
		loadShelfOwner();
		resetSearchBar();
		// The owner is reloaded before resetLoadingState and computeBarState, so the bar state
		// reflects the current session.
		resetLoadingState();
		computeBarState();
		
		// The edit bar is shown only when the group's delete mode is 1001.
		if (getShelfGroup().getDeleteMode() == 1001)
		{
			getShelfGroup().setEditBarVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back in edit mode only leaves edit mode and consumes the key; otherwise the key goes
			// to the parent activity.
			if (adapter.isEditMode())
			{
				adapter.setEditMode(false);
				BookShelfGroup group = getShelfGroup();
				if (group != null)
				{
					group.setMode(1001);
				}
				return true;
			}
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isLoadingMore()
	{
		return loadingMore;
	}

	public BookShelfItemAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * 结束加载状态并刷新底栏状态
	 */
	public void finishLoading()
	{
		// Every ApiListener callback below calls this first, so the loading flag and refresh
		// animation are cleared whatever the outcome.
		loadingMore = false;
		if (getShelfGroup() != null)
		{
			getShelfGroup().clearEditAnimation();
		}
		computeBarState();
	}

	public void reloadShelf()
	{
		startAsyncLoad();
	}

	/**
	 * 发起登录，登录结果回调到本页面
	 */
	public void requestLogin()
	{
		// Repeated taps reported by AppHelper.isRapidClick are ignored; the LoginHelper is created
		// on first use and reused after that.
		if (!AppHelper.isRapidClick())
		{
			if (loginHelper == null)
			{
				loginHelper = new LoginHelper(this);
			}
			Activity parent = getParent();
			// Passes the parent activity as the host and this activity as the callback, so results
			// come back to onAuthResult and onLoginSuccess.
			loginHelper.login(2, parent, 2, null, null, this);
		}
	}

	/**
	 * 发送异步请求加载书架数据
	 */
	public void startAsyncLoad()
	{
		// Fetches only with a logged-in owner, no fetch already running, and the group not in
		// delete mode.
		if (shelfOwnerId != null && !loadingMore && getShelfGroup().isNotInDeleteMode())
		{
			getShelfGroup().setEditButtonClickable(false, "async shelf data");
			loadingMore = true;
			Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotation_loop_anim);
			// A LinearInterpolator keeps the looping rotation at constant speed, with no easing at
			// the start or end of each turn.
			rotate.setInterpolator(new LinearInterpolator());
			getShelfGroup().animateRefreshButton(rotate);
			comicLoader.fetchBookshelf();
		}
	}

	public void computeBarState()
	{
		if (adapter != null)
		{
			adapter.updateShelfState(" Shlef Activity computeBarState");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The search bar is reset after every returned activity, before the request code is
		// checked.
		resetSearchBar();
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode -1 is Activity.RESULT_OK; request 200 rebuilds the adapter, while 65281
		// reloads the existing one in place.
		if (requestCode == 200 && resultCode == -1)
		{
			refreshShelfData();
		}
		if (requestCode == 65281 && resultCode == -1)
		{
			refreshShelf(false);
		}
	}

	@Override
	public void onFailure(ApiClient loader, Object error, int statusCode)
	{
		finishLoading();
		
		switch (statusCode)
		{
			case 3:
				if ((error instanceof PageList))
				{
					PageList pageList = (PageList) error;
					
					// Runs only with an owner set and isAutoRetry true; the no-owner branch below
					// needs isAutoRetry false, so the two mixed cases do nothing.
					if (shelfOwnerId != null && loader.isAutoRetry())
					{
						BookshelfStore store = new BookshelfStore(this, "shelf.db", "shelf");
						ArrayList ids = loadShelfComicIds(store);
						int idCount = ids.size();
						
						if (idCount > 0)
						{
							// First removes local rows whose comic id is absent from the fetched
							// list, so comics dropped from the fetched shelf also leave the local
							// table.
							for (int i = 0; i < idCount; i++)
							{
								String id = (String) ids.get(i);
								if (!containsComic(id, pageList))
								{
									store.deleteBookshelf("shelf", id, shelfOwnerId);
								}
							}
						}
						
						// Rows are read again after the deletions, so the sync and the next
						// position both use only the rows that remain.
						ArrayList localRows = loadShelfRows();
						int localSize = localRows.size();
						
						if (pageList != null && pageList.items.size() > 0)
						{
							// Walks the fetched list from last to first; items already stored are
							// updated by syncShelfItem, and the others are appended.
							for (int i = pageList.items.size() - 1; i > -1; i--)
							{
								boolean synced = syncShelfItem(store, pageList, localRows, i);
								if (!synced)
								{
									HashMap comicMap = ((ChapterStore) pageList.items.get(i)).index;
									String comicId = (String) comicMap.get("comic_id");
									String newId = (String) comicMap.get("new_id");
									String name = (String) comicMap.get("name");
									String cover = (String) comicMap.get("cover");
									String author = (String) ((HashMap) ((ChapterStore) pageList.items.get(i)).pending.get(0)).get("sina_nickname");
									String newChapter = (String) comicMap.get("new_time");
									String nameEn = extractLowerLetters(name);
									String authorEn = extractLowerLetters(author);
									String nameEn2 = extractUpperLetters(name);
									String authorEn2 = extractUpperLetters(author);
									// Position is incremented before saving: with 4 local rows,
									// new items get positions 5, 6 and so on.
									localSize++;
									saveShelfEntry(store, name, nameEn, nameEn2, comicId, false, cover, localSize, author, authorEn, authorEn2, newId, false, NumberParser.parseInt(newChapter));
								}
							}
						}
						
						store.close();
						refreshAdapter(true, "JMyBookshelf onSuccess");
						
						// The sync notification is shown only when the top group's current
						// activity is a BookShelfGroup whose parent MainActivityGroup reports the
						// shelf on top.
						Activity currentActivity = ((MainActivityGroup) getParent().getParent()).getCurrentActivity();
						if (currentActivity instanceof BookShelfGroup)
						{
							Activity parent = currentActivity.getParent();
							if (parent != null && (parent instanceof MainActivityGroup))
							{
								MainActivityGroup group = (MainActivityGroup) parent;
								if (group.isShelfTopActivity())
								{
									FeedbackNotifier.showSyncNotification(getApplicationContext(), R.drawable.loading_titlebar_icon_hl, R.string.message);
								}
							}
						}
					}
					else
					{
						if (shelfOwnerId == null && !loader.isAutoRetry())
						{
							BookshelfStore store = new BookshelfStore(this, "shelf_noenter.db", "shelf_noenter");
							ArrayList localRows = loadNoEnterShelf(store);
							int localSize = localRows.size();
							
							if (pageList != null && pageList.items.size() > 0)
							{
								// No deletions happen on this path, and the fetched list is walked
								// from first to last.
								for (int i = 0; i < pageList.items.size(); i++)
								{
									boolean synced = syncNoEnterItem(pageList, localRows, i);
									if (!synced)
									{
										HashMap comicMap = ((ChapterStore) pageList.items.get(i)).index;
										String comicId = (String) comicMap.get("comic_id");
										String newId = (String) comicMap.get("new_id");
										String name = (String) comicMap.get("name");
										String cover = (String) comicMap.get("cover");
										String author = (String) ((HashMap) ((ChapterStore) pageList.items.get(i)).pending.get(0)).get("sina_nickname");
										String newChapter = (String) comicMap.get("new_time");
										String nameEn = extractLowerLetters(name);
										String authorEn = extractLowerLetters(author);
										String nameEn2 = extractUpperLetters(name);
										String authorEn2 = extractUpperLetters(author);
										saveEntry(store, name, nameEn, nameEn2, comicId, false, cover, localSize, author, authorEn, authorEn2, newId, false, NumberParser.parseInt(newChapter));
										// Position is incremented after saving: with 4 local rows,
										// new items get positions 4, 5 and so on, unlike the
										// logged-in path.
										localSize++;
									}
								}
							}
							
							store.close();
							// The grid is refreshed through message 36, which reloads the no-login
							// shelf.
							handler.sendEmptyMessage(36);
						}
					}
				}
				break;

			case 19:
				if ((error instanceof NamedLink))
				{
					NamedLink link = (NamedLink) error;
					// Only statuses 2 and 5 remove pendingComicId from the owner's shelf and
					// reload the adapter in place.
					if (link != null && ((link.status == 2) || (link.status == 5)))
					{
						BookshelfStore store = new BookshelfStore(this, "shelf.db", "shelf");
						if (pendingComicId != null)
						{
							store.deleteBookshelf("shelf", pendingComicId, shelfOwnerId);
						}
						store.close();
						refreshAdapter(false, "JAddShelf onSuccess");
					}
				}
				break;
		}
	}

	@Override
	public void onSuccess(ApiClient loader, Object error, int statusCode)
	{
		finishLoading();
		// The success toast appears only when the shelf is the top activity of MainActivityGroup.
		if (((MainActivityGroup) getShelfGroup().getParent()).isShelfTopActivity())
		{
			ToastHelper.getInstance(this).showResId(R.string.sync_success, false);
		}
	}

	@Override
	public void onEmpty(ApiClient loader, int statusCode)
	{
		finishLoading();
		if (((MainActivityGroup) getShelfGroup().getParent()).isShelfTopActivity())
		{
			ToastHelper.getInstance(this).showResId(R.string.no_data, false);
		}
	}

	public void updateComicFlags(Context context, String userId, String currentComicId, int position, boolean updateAll)
	{
		if (adapter == null)
		{
			return;
		}
		
		ArrayList items = adapter.getItems();
		BookshelfStore store = null;
		
		// Three modes: updateAll clears every set flag; a position other than -1 clears one item;
		// otherwise the first item matching currentComicId is cleared. The table used follows
		// userId: shelf.db with a user, shelf_noenter.db without one.
		if (updateAll)
		{
			try
			{
				int size = items.size();
				if (userId != null)
				{
					store = new BookshelfStore(context, "shelf.db", "shelf");
				}
				else
				{
					store = new BookshelfStore(context, "shelf_noenter.db", "shelf_noenter");
				}
				
				for (int i = 0; i < size; i++)
				{
					HashMap item = (HashMap) items.get(i);
					String cid = (String) item.get("comic_id");
					
					if (item != null && item.containsKey("isupdate"))
					{
						boolean isUpdate = Boolean.parseBoolean((String) item.get("isupdate"));
						if (isUpdate)
						{
							item.put("isupdate", "false");
							clearUpdateFlag(context, store, cid, userId);
						}
					}
				}
				
				adapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				// Any exception ends the call silently; the finally block still closes the store.
				return;
			}
			finally
			{
				if (store != null)
				{
					store.close();
				}
			}
		}
		else if (position != -1)
		{
			try
			{
				if (userId != null)
				{
					store = new BookshelfStore(context, "shelf.db", "shelf");
				}
				else
				{
					store = new BookshelfStore(context, "shelf_noenter.db", "shelf_noenter");
				}
				
				HashMap item = (HashMap) items.get(position);
				if (item != null)
				{
					// Only an item whose flag parses as true is changed and written back to the
					// store.
					boolean isUpdate = Boolean.parseBoolean((String) item.get("isupdate"));
					if (isUpdate)
					{
						item.put("isupdate", "false");
						items.set(position, item);
						clearUpdateFlag(context, store, currentComicId, userId);
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch (Exception e)
			{
				return;
			}
			finally
			{
				if (store != null)
				{
					store.close();
				}
			}
		}
		else if (currentComicId != null && currentComicId.length() != 0)
		{
			try
			{
				int size = items.size();
				
				for (int i = 0; i < size; i++)
				{
					HashMap item = (HashMap) items.get(i);
					
					if (item != null && item.containsKey("comic_id"))
					{
						String cid = (String) item.get("comic_id");
						
						if (cid != null && cid.equals(currentComicId))
						{
							boolean isUpdate = Boolean.parseBoolean((String) item.get("isupdate"));
							if (isUpdate)
							{
								item.put("isupdate", "false");
								
								// 更新数据库
								if (userId != null)
								{
									// In this mode the store is opened only after a match is
									// found, so finally may see null and skip the close.
									store = new BookshelfStore(context, "shelf.db", "shelf");
								}
								else
								{
									store = new BookshelfStore(context, "shelf_noenter.db", "shelf_noenter");
								}
								
								clearUpdateFlag(context, store, currentComicId, userId);
								// The comic page calls this from a worker thread, so the grid is
								// redrawn through the handler on the UI thread.
								handler.sendEmptyMessage(37);
								break;
							}
						}
					}
				}
				
			}
			catch (Exception e)
			{
				return;
			}
			finally
			{
				if (store != null)
				{
					store.close();
				}
			}
		}
	}

	private void clearUpdateFlag(Context context, BookshelfStore store, String comicId, String userId)
	{
		// A null comicId changes nothing. With a user, the per-user flag is cleared. Without one,
		// the no-login flag is cleared, but only if isInShelf confirms the row exists.
		if (comicId != null && userId != null)
		{
			if (store.isInShelf(comicId, userId))
			{
				store.updateShelfUpdater(comicId, userId, false);
			}
		}
		else if (comicId != null && userId == null)
		{
			if (store.isInShelf(comicId, userId))
			{
				store.updateShelfNoEnterUpdater(comicId, false);
			}
		}
	}

	/**
	 * 把一条漫画写入当前用户的书架表
	 *
	 * @param db           数据库管理对象
	 * @param comicName    漫画资源名称
	 * @param comicName2   漫画名称的小写字母形式
	 * @param comicName3   漫画名称的大写字母形式
	 * @param comicId      漫画ID
	 * @param isNew        是否置为更新标签
	 * @param cover        封面
	 * @param insertLoc    显示位置
	 * @param nickname     作者名
	 * @param nickname2    作者名的小写字母形式
	 * @param nickname3    作者名的大写字母形式
	 * @param lastChapter  最后一话的ID
	 * @param isReadChange 漫画内容是否发生改变
	 * @param changedTime  漫画改动时间
	 */
	private void saveShelfEntry(BookshelfStore db, String comicName, String comicName2, String comicName3, String comicId, boolean isNew, String cover, int insertLoc, String nickname, String nickname2, String nickname3, String lastChapter, boolean isReadChange, int changedTime)
	{
		// Inserts shelfOwnerId as the sixth argument, so every row written here belongs to the
		// current owner, with the same reordering as saveEntry.
		db.saveShelf(comicName, comicId, isNew, cover, insertLoc, shelfOwnerId, comicName2, comicName3, nickname, nickname2, nickname3, lastChapter, isReadChange, changedTime);
	}

	/**
	 * 把文本转成拼音后只保留字母，并统一为小写
	 *
	 * @param input 要处理的文本
	 * @return 处理后的字母文字
	 */
	final String extractLowerLetters(String input)
	{
		// The allowed set is rebuilt from resources and set on TextSplitter on every call. The
		// split pieces are joined and only ASCII letters are kept, lowercased; for example, a
		// joined "Ab1-c" gives "abc".
		TextSplitter.setAllowedChars(loadSpecialChars());
		String[] array2 = TextSplitter.splitPinyin(input);
		
		StringBuffer stringA = new StringBuffer();
		for (int k = 0; k < array2.length; k++)
		{
			stringA.append(array2[k]);
		}
		
		char[] arrB = stringA.toString().toCharArray();
		StringBuffer stringB = new StringBuffer();
		for (int j = 0; j < arrB.length; j++)
		{
			if (arrB[j] >= 'a' && arrB[j] <= 'z')
			{
				stringB.append(String.valueOf(arrB[j]));
			}
			if (arrB[j] >= 'A' && arrB[j] <= 'Z')
			{
				stringB.append(String.valueOf(arrB[j]).toLowerCase());
			}
		}
		return stringB.toString();
	}

	/**
	 * 把文本转成拼音后只保留字母，并统一为大写
	 *
	 * @param input 要处理的文本
	 * @return 处理后的字母文字
	 */
	final String extractUpperLetters(String input)
	{
		// Same steps as extractLowerLetters but uppercased, so the joined text "Ab1-c" gives
		// "ABC".
		TextSplitter.setAllowedChars(loadSpecialChars());
		String[] array2 = TextSplitter.splitPinyin(input);
		StringBuffer stringA = new StringBuffer();
		for (int k = 0; k < array2.length; k++)
		{
			stringA.append(array2[k]);
		}
		char[] arrB = stringA.toString().toCharArray();
		StringBuffer stringB = new StringBuffer();
		for (int j = 0; j < arrB.length; j++)
		{
			if (arrB[j] >= 'a' && arrB[j] <= 'z')
			{
				stringB.append(String.valueOf(arrB[j]).toUpperCase());
			}
			if (arrB[j] >= 'A' && arrB[j] <= 'Z')
			{
				stringB.append(String.valueOf(arrB[j]));
			}
		}
		return stringB.toString();
	}

	/**
	 * 从资源中读取字符数组，取每项的首个字符组成集合
	 *
	 * @return 特殊字符集合
	 */
	private Set loadSpecialChars()
	{
		Set charSet = new HashSet();
		String[] specialChars = getResources().getStringArray(R.array.vailable_charset);
		for (String special : specialChars)
		{
			// Only the first character of each array entry is used, and repeated characters
			// collapse into one set member.
			charSet.add(special.charAt(0));
		}
		return charSet;
	}

	/**
	 * 主题变化时重新设置各控件的样式
	 */
	@Override
	protected void applyTheme()
	{
		// Work runs only when the theme mode differs from appliedTheme, so the repeated calls from
		// onResume cost nothing until the theme changes.
		if (appliedTheme != themeManager.getMode())
		{
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			topLayout.setBackgroundResource(themeManager.searchLayoutBackground);
			searchInput.setBackgroundResource(themeManager.searchInputBackground);
			cancelButton.setTextColor(themeManager.cancelButtonTextColor);
			cancelButton.setBackgroundResource(themeManager.cancelButtonBackground);
			actionButton.setTextColor(themeManager.updateButtonTextColor);
			actionButton.setCompoundDrawablesWithIntrinsicBounds(null, themeManager.updateButtonTopDrawable, null, null);
			AppConfig.setScrollbarThumb(this, gridView, themeManager.scrollbarThumb);
			AppConfig.setScrollbarThumb(this, listView, themeManager.scrollbarThumb);
			
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 搜索栏的输入框设置事件监听器
	 */
	private void bindSearchListeners()
	{
		searchInput.setOnEditorActionListener(this);
		// The text watcher and both touch listeners each receive this activity.
		searchInput.addTextChangedListener(new ShelfSearchWatcher(this));
		ShelfInputTouchListener listener = new ShelfInputTouchListener(this);
		searchInput.setOnTouchListener(listener);
		searchLayout.setOnTouchListener(new ShelfSearchTouchListener(this));
	}
}
