/*
 * Hosts two tab pages, a bookshelf activity at index 0 and a recent-read activity at index 1,
 * inside an animated tab host, under a shared top bar, a popup menu that switches pages and an
 * edit bar. onCreate must run initViews, then setupTabs, then handleIntent, because handleIntent
 * switches tabs through titleView and tabHost. Actions are forwarded to whichever child
 * getCurrentActivity returns, chosen by instanceof checks. deleteMode holds one of four mode
 * constants, and setMode uses it to restyle the edit button and edit bar. Public methods such as
 * setMode, setEditBarVisibility and animateRefreshButton let other code drive these bars.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.adapter.BookShelfItemAdapter;
import com.torsavel.vcomic.adapter.RecentReadAdapter;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.view.BookShelfAniTabHost;

import java.io.Serializable;

/**
 * 书架页的Tab容器，包含“我的书架”和“最近阅读”两个页面
 */
public class BookShelfGroup extends BaseTabActivity implements android.view.View.OnClickListener {
	// 标题
	private TextView titleView;
	// 管理书架按钮
	private ImageButton refreshButton;
	// 书架按钮
	private ImageButton shelfButton;
	// 编辑书架按钮
	private ImageButton editButton;
	// TabActivity对象
	BookShelfAniTabHost tabHost;

	// 当前焦点在第一的tab上
	private int startTab;

	/**
	 * Index of the page shown: 0 is the shelf and 1 is recent. applyTheme reapplies the popup
	 * highlight from it.
	 */
	private int currentTab = 0;
	private LayoutInflater inflater;

	/**
	 * Shown by a click on the bottomBar and dismissed whenever applyTabSelection runs.
	 */
	public PopupWindow popupWindow;

	/**
	 * Set to true only in onClick, when the recent item is chosen while the shelf page's
	 * syncVersionCode() returns null and a login is requested instead of a tab switch.
	 */
	public boolean pendingRecent = false;
	int startX = 0;
	int startY = 0;
	// 控件
	private RelativeLayout topBar;
	private View popupView;

	private TextView shelfItem;
	private TextView recentItem;
	private LinearLayout bottomBar;
	// 根控件TabActivity
	private View rootView;
	// 修改删除模式
	private int deleteMode = MODE_SHELF_NORMAL;
	/**
	 * The four modes are 1001 to 1004. isNotInDeleteMode compares only with MODE_SHELF_DELETE, so
	 * MODE_RECENT_DELETE counts as not deleting there.
	 */
	private static final int MODE_SHELF_NORMAL = 1001;
	private static final int MODE_SHELF_DELETE = MODE_SHELF_NORMAL + 1;
	private static final int MODE_RECENT_NORMAL = MODE_SHELF_NORMAL + 2;
	private static final int MODE_RECENT_DELETE = MODE_SHELF_NORMAL + 3;
	GestureDetector gestureDetector;
	ImageView tipIcon;
	private RelativeLayout editBar;

	
	/**
	 * Only an "intent_extra" holding a non-null ComicItem whose kind is 1 opens the recent tab. A
	 * null intent, a missing extra, a null value or any other kind shows the shelf tab. A
	 * Serializable of another type makes the cast throw ClassCastException.
	 */
	private void handleIntent(Intent data) {
		if (data != null) {
			if (data.hasExtra("intent_extra")) {
				Serializable serializable = data.getSerializableExtra("intent_extra");
				if (serializable != null) {
					ComicItem item = (ComicItem) serializable;
					switch (item.kind) {
					case 1:
						showRecentTab();
						break;
					default:
						showShelfTab();
						break;
					}
				} else {
					showShelfTab();
				}
			} else {
				showShelfTab();
			}
		} else {
			showShelfTab();
		}
	}

	/**
	 * Index 0 highlights the shelf item, and any other index highlights the recent item. Both
	 * branches dismiss the popup, so it needs initViews to have run first.
	 */
	final void applyTabSelection(int index) {
		if (index == 0) {
			shelfItem.setBackgroundResource(themeManager.selectedItemBg);
			recentItem.setBackgroundResource(themeManager.normalItemBg);
			shelfItem.setTextColor(themeManager.selectedItemTextColor);
			recentItem.setTextColor(themeManager.normalItemTextColor);
			popupWindow.dismiss();
		} else {
			recentItem.setBackgroundResource(themeManager.selectedItemBg);
			shelfItem.setBackgroundResource(themeManager.normalItemBg);
			recentItem.setTextColor(themeManager.selectedItemTextColor);
			shelfItem.setTextColor(themeManager.normalItemTextColor);
			popupWindow.dismiss();
		}
	}

	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.group_top_bar_layout);
		tabHost = (BookShelfAniTabHost) findViewById(android.R.id.tabhost);
		bottomBar = (LinearLayout) findViewById(R.id.comic_top_bar_let);
		bottomBar.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.top_bar_head);
		tipIcon = (ImageView) findViewById(R.id.img_tip);
		shelfButton = (ImageButton) findViewById(R.id.top_bar_shelf_button);
		// 编辑书架
		editButton = (ImageButton) findViewById(R.id.top_bar_recent_edit_button);
		editButton.setOnClickListener(this);
		// 管理书架按钮
		refreshButton = (ImageButton) findViewById(R.id.edit_bar_refresh_button);

		editBar = (RelativeLayout) findViewById(R.id.edit_bar);
		editBar.setOnClickListener(this);

		// 切换书架的popup
		popupView = getLayoutInflater().inflate(R.layout.activity_main_popmenu, null);
		shelfItem = (TextView) popupView.findViewById(R.id.activity_main_shelf_item);
		shelfItem.setOnClickListener(this);
		recentItem = (Button) popupView.findViewById(R.id.activity_main_recent_item);
		recentItem.setOnClickListener(this);
		// The width is 180 dp in pixels, for example 360 at density 2.0. The final true makes the
		// popup focusable.
		popupWindow = new PopupWindow(popupView, (int) (180 * ScreenMetrics.density),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// An empty BitmapDrawable background lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setOnDismissListener(new ShelfDismissListener(this));
	}

	/**
	 * Copies the group's "intent_extra" onto the bookshelf intent so that page receives the same
	 * item. Tabs are added shelf first, then recent, which matches the currentTab indices.
	 * startTab is never assigned in this class, so it keeps its default 0.
	 */
	private void setupTabs() {
		Intent bookShelfIntent = new Intent(this, BookShelfActivity.class);
		// 接收从界面发过来的意图，并放到子activity中
		Intent groupIntent = getIntent();
		if (groupIntent != null) {
			bookShelfIntent.putExtra("intent_extra", groupIntent.getSerializableExtra("intent_extra"));
		}
		TabHost.TabSpec bookTab = tabHost.newTabSpec("tab1").setIndicator("1").setContent(bookShelfIntent);
		tabHost.addTab(bookTab);
		Intent startRecentTabIntent = new Intent(this, RecentReadActivity.class);
		TabHost.TabSpec recentReadTab = tabHost.newTabSpec("tab2").setIndicator("2").setContent(startRecentTabIntent);
		tabHost.addTab(recentReadTab);

		tabHost.setAnimationEnabled(true);
		tabHost.setCurrentTab(startTab);
	}

	/**
	 * Builds the same "tab2" spec as setupTabs. removeExtraTab uses it to add the recent page
	 * again.
	 */
	private void addRecentTab() {
		Intent startRecentTabIntent = new Intent(this, RecentReadActivity.class);
		TabHost.TabSpec recentReadTab = tabHost.newTabSpec("tab2").setIndicator("2").setContent(startRecentTabIntent);
		tabHost.addTab(recentReadTab);
	}

	/**
	 * Asks the current page to recompute its bar state. onClick calls this after leaving either
	 * delete mode.
	 */
	private void refreshCurrentActivity() {
		Activity activity = getCurrentActivity();
		if (activity instanceof BookShelfActivity) {
			BookShelfActivity bookShelfActivity = (BookShelfActivity) activity;
			bookShelfActivity.computeBarState();
		} else if (activity instanceof RecentReadActivity) {
			RecentReadActivity recentReadActivity = (RecentReadActivity) activity;
			recentReadActivity.computeBarState();
		}
	}

	@Override
	protected void applyTheme() {
		// appliedTheme holds the theme id last applied. onResume calls this on
		// every resume, and the views are restyled only when the theme has changed since then.
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			titleView.setTextColor(themeManager.titleTextColor);
			topBar.setBackgroundResource(themeManager.barBg);
			tabHost.setBackgroundResource(themeManager.pageBg);
			popupView.setBackgroundResource(themeManager.popupBg);
			shelfButton.setImageResource(themeManager.shelfButtonIcon);
			editButton.setImageResource(themeManager.editIcon);
			// Resets the tip icon to its collapsed look. A click on the bottom bar switches it to
			// the expanded one.
			tipIcon.setBackgroundResource(themeManager.tipCollapsedBg);
			// 更新切换菜单的主题
			applyTabSelection(currentTab);
		}
	}

	public void setEditBarVisibility(int visibility) {
		editBar.setVisibility(visibility);
	}

	public void animateRefreshButton(Animation animation) {
		refreshButton.startAnimation(animation);
	}

	public void setEditButtonClickable(boolean clickable, String caller) {
		editButton.setClickable(clickable);
	}

	/**
	 * Acts only when the tab content frame has two or more children. It removes the child at index
	 * 1 and adds the recent tab spec again. With zero or one child nothing changes.
	 */
	public void removeExtraTab() {
		FrameLayout fl = tabHost.getTabContentView();
		if (fl != null && fl.getChildCount() > 1) {
			fl.removeViewAt(1);
			addRecentTab();
		}
	}
  
	/**
	 * Stores the mode before touching views so getDeleteMode sees it at once. Shelf modes show the
	 * edit bar, and MODE_SHELF_NORMAL does so only while the shelf page is current. Recent modes
	 * make the bar INVISIBLE, which keeps its layout space. A value outside the four constants is
	 * stored but changes no view.
	 */
	public void setMode(int mode) {
		this.deleteMode = mode;
		switch (deleteMode) {
		case MODE_SHELF_NORMAL:
			editButton.setVisibility(View.VISIBLE);
			if (getCurrentActivity() instanceof BookShelfActivity) {
				editBar.setVisibility(View.VISIBLE);
			}
			editButton.setImageResource(themeManager.editIcon);
			editButton.setBackgroundResource(themeManager.barButtonBg);
			break;
		case MODE_SHELF_DELETE:
			// 更改图标，和监听事件
			editButton.setVisibility(View.VISIBLE);
			editBar.setVisibility(View.VISIBLE);
			editButton.setImageResource(themeManager.editDoneIcon);
			editButton.setBackgroundResource(themeManager.barButtonActiveBg);
			setEditButtonClickable(true, "SHELF_DELETE_MODE");
			break;
		case MODE_RECENT_NORMAL:
			editButton.setVisibility(View.VISIBLE);
			editBar.setVisibility(View.INVISIBLE);
			editButton.setImageResource(themeManager.editIcon);
			editButton.setBackgroundResource(themeManager.barButtonBg);
			break;
		case MODE_RECENT_DELETE:
			editButton.setVisibility(View.VISIBLE);
			editBar.setVisibility(View.INVISIBLE);
			editButton.setImageResource(themeManager.editDoneIcon);
			editButton.setBackgroundResource(themeManager.barButtonActiveBg);
			setEditButtonClickable(true, "RECENT_DELETE_MODE");
			break;
		}
	}

	public void setEditBarClickable(boolean clickable, String caller) {
		editBar.setClickable(clickable);
	}

	/**
	 * Posts ShelfTabSwitchTask after 10 ms on every call. The tab switch and the title change
	 * happen only when the recent tab is not already current.
	 */
	public void showRecentTab() {
		titleView.postDelayed(new ShelfTabSwitchTask(this), 10);
		if (currentTab != 1) {
			currentTab = 1;
			tabHost.setCurrentTab(1);
			titleView.setText("最近阅读");
		}
	}

	/**
	 * Logs the analytics event and posts ShelfShowTask on every call. Unlike showRecentTab, it
	 * never calls tabHost.setCurrentTab itself. When the index changes, it posts ShelfHideTask
	 * after 50 ms instead.
	 */
	public void showShelfTab() {
		MobclickAgent.onEvent(this, "Click_MyBookshelf");
		titleView.postDelayed(new ShelfShowTask(this), 10);
		if (currentTab != 0) {
			currentTab = 0;
			titleView.postDelayed(new ShelfHideTask(this), 50);
			titleView.setText("我的书架");
		}
	}

	// 分发触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			// 手势被识别后，把本次事件改为cancel事件
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		// The event still reaches super, so once a gesture is recognised child views receive
		// ACTION_CANCEL in place of the original action.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Starts a shelf load only in MODE_SHELF_NORMAL with the shelf page current. In any other mode
	 * an edit-bar click does nothing.
	 */
	public void refreshShelf() {
		if (deleteMode == MODE_SHELF_NORMAL) {
			Activity activity = getCurrentActivity();
			if (activity instanceof BookShelfActivity) {
				BookShelfActivity bookShelfActivity = (BookShelfActivity) activity;
				bookShelfActivity.startAsyncLoad();
			}
		}
	}

	/**
	 * The shelf page reloads its shelf and the recent page refreshes its list. A null current
	 * activity does nothing.
	 */
	public void reloadCurrentPage() {
		Activity activity = getCurrentActivity();
		if (activity != null) {
			if (activity instanceof BookShelfActivity) {
				BookShelfActivity bookShelfActivity = (BookShelfActivity) activity;
				bookShelfActivity.reloadShelf();
			} else if (activity instanceof RecentReadActivity) {
				RecentReadActivity recentReadActivity = (RecentReadActivity) activity;
				recentReadActivity.refreshListView();
			}
		}
	}
	public RelativeLayout getTopBar() {
		return topBar;
	}

	public void clearEditAnimation() {
		refreshButton.clearAnimation();
	}

	public int getDeleteMode() {
		return deleteMode;
	}

	public boolean isNotInDeleteMode() {
		return deleteMode != MODE_SHELF_DELETE;
	}

	public void disableEditBar() {
		setEditBarClickable(false, "computeBarSweepStateOnDeleteMode");
	}

	/**
	 * Forwards results only to the shelf page. super is not called, and other pages get nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getCurrentActivity();
		if (activity != null && activity instanceof BookShelfActivity) {
			BookShelfActivity bookShelfActivity = (BookShelfActivity) activity;
			bookShelfActivity.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comic_top_bar_let:
			// The popup is centred below the top edge, 65 dp down, for example (int) 97.5 = 97 px
			// at density 1.5.
			popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) (65 * ScreenMetrics.density));
			tipIcon.setBackgroundResource(themeManager.tipExpandedBg);
			break;
		case R.id.activity_main_shelf_item:
			showShelfTab();
			break;
		case R.id.activity_main_recent_item:
			MobclickAgent.onEvent(this, "Click_RecentlyRead");
			// Leaves early without posting RecentShowTask when there is no current page. From a
			// shelf page, a null syncVersionCode() requests a login instead of switching tabs.
			Activity activity = getCurrentActivity();
			if (activity == null) {
				return;
			}
			if (activity instanceof BookShelfActivity) {
				BookShelfActivity bookShelfActivity = (BookShelfActivity) activity;
				if (bookShelfActivity.syncVersionCode() == null) {
					bookShelfActivity.requestLogin();
					pendingRecent = true;
				} else {
					showRecentTab();
				}
			}
			// Posted after 100 ms whenever a current page exists, even when a login was requested
			// instead of a switch.
			titleView.postDelayed(new RecentShowTask(this), 100);
			break;
		case R.id.top_bar_recent_edit_button:
			// Toggles the current page's edit state. Leaving it restores the normal mode and
			// recomputes the bars. Entering it switches to the delete mode and makes the edit bar
			// unclickable.
			activity = getCurrentActivity();
			if (activity instanceof BookShelfActivity) {
				BookShelfActivity bookShelfActivity = (BookShelfActivity) activity;
				BookShelfItemAdapter adapter = bookShelfActivity.getAdapter();
				boolean editMode = adapter.isEditMode();
				if (editMode) {
					adapter.setEditMode(false);
					setMode(MODE_SHELF_NORMAL);
					refreshCurrentActivity();
				} else {
					adapter.setEditMode(true);
					// 改变了模式，bar显示
					setMode(MODE_SHELF_DELETE);
					disableEditBar();
				}
			} else {
				// Any page that is not a BookShelfActivity is cast to RecentReadActivity. A null
				// adapter leaves the mode unchanged.
				RecentReadAdapter adapter = ((RecentReadActivity)activity).getAdapter();
				if (adapter != null) {
					boolean deleteMode = adapter.getDeleteMode();
					if (deleteMode) {
						adapter.setDeleteMode(false);
						setMode(MODE_RECENT_NORMAL);
						refreshCurrentActivity();
					} else {
						adapter.setDeleteMode(true);
						setMode(MODE_RECENT_DELETE);
						disableEditBar();
					}
				}
			}
			break;

		case R.id.edit_bar:
			MobclickAgent.onEvent(this, "Click_SynBookshelf");
			refreshShelf();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.activity_main_group, null);
		setContentView(rootView);
		// The detector must exist before the first touch, because dispatchTouchEvent uses it
		// unconditionally.
		gestureDetector = new GestureDetector(new ShelfGestureListener(this));
		// The handler is built with this group and not kept, so any effect it has comes from its
		// construction.
		new ShelfTouchHandler(this);
		initViews();
		setupTabs();
		handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every key goes to the parent activity and its return value is used as is. super.onKeyDown is
	 * not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按键交给父Activity处理
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restyles the views only if the theme changed while this group was paused.
		applyTheme();
	}
}
