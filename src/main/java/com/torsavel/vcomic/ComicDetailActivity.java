/*
 * Shows one comic's detail screen: its chapter list, ticket counters, shelf state, sharing,
 * comments and downloads. The first load starts from a delayed handler message and comes back
 * through onLoadState and the ApiClient callbacks. Parsed results arrive in onLoadError, where
 * caller code 2 carries comic data and 19 carries the shelf-sync result. Actions that need a user
 * go through startLogin, which stores pendingAction and pendingChapterIndex until onLoginSuccess
 * runs them. Updates that may come from other components are posted as handler message codes, and
 * comicData, chapterAdapter and addedToShelf are the state the whole screen shares.
 */
package com.torsavel.vcomic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;
import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.download.ChapterDownloadTask;
import com.torsavel.vcomic.download.DownloadListener;
import com.torsavel.vcomic.download.DownloadManager;
import com.torsavel.vcomic.interact.PreVoteCallback;
import com.torsavel.vcomic.interact.SharePopup;
import com.torsavel.vcomic.interact.TicketVoteHandler;
import com.torsavel.vcomic.model.ChapterIndex;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.model.NamedLink;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.AnimationUtil;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.NumberParser;
import com.torsavel.vcomic.util.ResponseParser;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class ComicDetailActivity extends BaseActivity implements View.OnClickListener, PreVoteCallback, DownloadListener, LoginCallback, LoadHandler {
	private View backContainer;
	private ImageView backIcon;
	private XListView listView;
	private View listHeader;

	private View placeholderView;
	private TextView commentButton;

	private View monthlyTicketButton;
	private TextView monthlyTicketLabel;
	private TextView monthlyTicketCount;

	private View urgeTicketButton;
	private TextView urgeTicketLabel;
	private TextView urgeTicketCount;

	private View voteContainer;
	private TextView shareButton;
	public View headerBar;
	public View buttonBar;
	public View footerBar;

	/**
	 * Cleared when requestPlayUrl sends a shelf request; set back to true once an empty result, an
	 * error or a shelf response has been handled.
	 */
	public boolean isLoading = true; // 下拉刷新
	/**
	 * Sent to the server as the in-recent flag and rewritten by each shelf-sync status code 1 to
	 * 5.
	 */
	public boolean addedToShelf = false; // 是否加入书柜
	String lastChapterName;
	String jsonUrl;
	/**
	 * Copied into chapterOrder when updateChapterSelection resumes from lastChapterId.
	 */
	String defaultChapterOrder = "0";
	/**
	 * When non-null, reading, sharing and comments use this chapter instead of the list's first
	 * row, and the resume icon searches the chapter list for it.
	 */
	String lastChapterId;
	String chapterOrder = "0";
	private String chapterId;
	private String chapterName;

	public String comicId;
	private String comicName;

	ChapterIndex comicData;
	ChaptersAdapter chapterAdapter;

	public DownloadManager shareManager;
	/**
	 * onLoadError maps "2" to adapter state 2 and any other value to state 1.
	 */
	private String playOrder = "1"; // 默认ListView的排序为按章节顺序正排
	String sinaUserId;
	private String authorName;
	private String coverUrl;
	String description;

	private SharePopup shareDialog;

	/**
	 * Makes the comment-button animation run once per activity, not on every data reload.
	 */
	private boolean commentAnimationStarted = false;

	/**
	 * 上次刷新的时间
	 */
	private long lastRefreshTime;
	/**
	 * 间隔多长时间后才允许刷新
	 */
	private final long refreshDelay = 750L;

	/**
	 * Set by startChapterAction before login and read by syncVersionCode after the CHAPTER action
	 * succeeds; -1 means no row.
	 */
	private int pendingChapterIndex = -1;
	/**
	 * When true, neither a shelf response nor uploadOfflineHistory triggers loadComicInfo.
	 */
	boolean skipAutoLoad = false;
	/**
	 * Survives the login round trip so onLoginSuccess knows what the user asked for.
	 */
	private ChapterAction pendingAction = ChapterAction.NONE;

	/**
	 * Configures TextSplitter with the allowed characters before each split, joins the pieces,
	 * then keeps only ASCII letters, lowercased. Example: pieces "Ab" and "c1" join to "Abc1" and
	 * return "abc". Digits, spaces and other characters are dropped.
	 */
	private String lowerAlphaOnly(final String aStr) {
		final Set sc = getSensitiveChars();
		TextSplitter.setAllowedChars(sc);
		final String[] strArr = TextSplitter.splitPinyin(aStr);

		final StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strArr.length; i++) {
			sb.append(strArr[i]);
		}

		final char[] temp = sb.toString().toCharArray();
		final StringBuffer sb2 = new StringBuffer();
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] >= 'a' && temp[i] <= 'z') {
				sb2.append(String.valueOf(temp[i]));
			}
			if (temp[i] >= 'A' && temp[i] <= 'Z') {
				sb2.append(String.valueOf(temp[i]).toLowerCase());
			}
		}
		return sb2.toString();
	}

	/**
	 * 根据ListView数据状态，绑定刷新视图
	 * 
	 * @param stateCode
	 */
	private void refreshView(final int stateCode) {
		// Passes false, so the list adapter changes only while a pull refresh is running; the
		// refresh check is posted either way.
		refreshList(false, stateCode);
	}

	/**
	 * Copies title, author, comment and ticket fields from comicData into the header, then binds
	 * the chapter list. chapterListStyle is used only when the adapter is created; an existing
	 * adapter keeps its state, and b chooses invalidate over change.
	 */
	void attachDataToView(final int chapterListStyle, final boolean b) {
		comicName = (String) comicData.titleMap.get("name");
		titleText.setText(comicName);
		sinaUserId = (String) comicData.titleMap.get("sina_user_id");
		authorName = (String) comicData.titleMap.get("sina_nickname");
		// Concatenating with "" turns a missing count into the text "null", which is caught with
		// empty and "0" so the button shows the write prompt.
		String returnedComment_num = comicData.idMap.get("comment_num") + "";
		if (returnedComment_num == null || returnedComment_num.length() == 0 || "0".equals(returnedComment_num) || "null".equals(returnedComment_num)) {
			commentButton.setText(getText(R.string.write_comment));
		} else {
			commentButton.setText(returnedComment_num + "书评");
		}
		String comicMonthlyTicketCount = (String) comicData.ticketInfo.get("monthly_ticket");
		String comicUrgencyTicketCount = (String) comicData.ticketInfo.get("urge_ticket");
		// Missing or non-numeric counts show as 0.
		int getMonthlyTCount = NumberParser.parseIntOrDefault(comicMonthlyTicketCount, 0);
		int getUrgencyTCount = NumberParser.parseIntOrDefault(comicUrgencyTicketCount, 0);
		monthlyTicketCount.setText(String.valueOf(getMonthlyTCount));
		urgeTicketCount.setText(String.valueOf(getUrgencyTCount));
		coverUrl = comicData.titleMap.get("cover") + "";
		if (chapterAdapter == null) {
			chapterAdapter = new ChaptersAdapter(this, this, comicData, shareManager);
			chapterAdapter.setState(chapterListStyle);
			chapterAdapter.setDisplayType(1004);
			listView.setAutoLoadAdapter(chapterAdapter, false);
		} else {
			chapterAdapter.setDisplayType(1004);
			chapterAdapter.setData(comicData);
			if(b) {
				chapterAdapter.notifyInvalidated("attachDataToView");
			}else {
				chapterAdapter.notifyChanged("attachDataToView");
			}
		}
		// Message 33 later reaches handleMessage, which shakes the comment button into place.
		if (!commentAnimationStarted) {
			commentAnimationStarted = true;
			AnimationUtil.showViewMessage(handler, commentButton, 33);
		}
	}

	/**
	 * When launched with a ComicItem extra, opens the reader at once with request code 1001 while
	 * this screen still builds itself. The item also seeds playOrder, comicId and comicName, which
	 * readIntentExtras may then overwrite.
	 */
	private void startPlayFromIntent(final Intent intent) {
		if (intent != null) {
			if (intent.hasExtra("intent_extra")) {
				final Serializable obj = intent.getSerializableExtra("intent_extra");
				if (obj != null && obj instanceof ComicItem) {
					final ComicItem item = (ComicItem) obj;
					playOrder = item.tag;
					comicId = item.comicId;
					comicName = item.comicName;
					Intent intent2 = new Intent();
					final ComicSummary comicSummary = new ComicSummary(item);
					intent2.setClass(ComicDetailActivity.this, ComicPlayActivity.class);
					intent2.putExtra("comic_play_info", comicSummary);
					intent2.putExtra("comic_play_way", item.kind);
					intent2.putExtra("isRecentRead", item.selected);
					startActivityForResult(intent2, 1001);
				}
			}
		}
	}

	/**
	 * Creates the LoginHelper lazily. The action is stored before login is called so that
	 * onLoginSuccess can act on it.
	 */
	private void startLogin(final ChapterAction action) {
		if (loginHelper == null) {
			loginHelper = new LoginHelper(this);
		}
		pendingAction = action;
		loginHelper.login(this, 2, null, null, this);
	}

	/**
	 * Shelf requests send b false, so the current shelf state decides the flag, and b1 true, so
	 * codes 3 to 5 are toasted. The chapter path sends b true and b1 false, then opens the stored
	 * row. Download-all needs no request, and a null or NONE action does nothing.
	 */
	private void handleChapterAction(ChapterAction action, final UserAuthToken authToken) {
		if (action == null)
			return;
		if (action == ChapterAction.ADD_REMOVE_SHELF) {
			requestPlayUrl(authToken.getUid(), false, true);
		} else if (action == ChapterAction.CHAPTER) {
			requestPlayUrl(authToken.getUid(), true, false);
			syncVersionCode();
		} else if (action == ChapterAction.DOWNLOAD_ALL) {
			downloadAll();
		}
	}

	/**
	 * The newest chapter id is read from the last entry of comicData.list. An empty list stores
	 * an empty chapter id.
	 */
	private void addToShelf(final String name, final String id, final boolean startPlay, final String cover, final int sortIndex, final String userSession, final int shelfState) {
		// Opens the shelf database for this one write and closes it. Name and author are stored
		// with lowercase and uppercase letter-only spellings for searching.
		final BookshelfStore bookshelfStore = new BookshelfStore(this, "shelf.db", "shelf");
		final String keywordSpell = lowerAlphaOnly(name);
		final String authorSpell = lowerAlphaOnly(authorName);
		final String keywordUpperSpell = upperAlphaOnly(name);
		final String authorUpperSpell = upperAlphaOnly(authorName);
		final String lastItemId = comicData.list.isEmpty() ? "" : (String) ((HashMap) comicData.list.get(comicData.list.size() - 1)).get("chapter_id");
		bookshelfStore.saveShelf(name, id, startPlay, cover, sortIndex, userSession, keywordSpell, keywordUpperSpell, authorName, authorSpell, authorUpperSpell, lastItemId, false, shelfState);
		bookshelfStore.close();
	}

	/**
	 * inRecent is 1 only when b is false and the comic is already on the shelf. The chapter path
	 * always sends 0. b1 is stored as the show-dialog flag, and case 19 of onLoadError reads it back
	 * to decide whether to toast codes 3 to 5.
	 */
	void requestPlayUrl(final String jsonUrl1, final boolean b, final boolean b1) {
		isLoading = false;
		final ApiClient apiClient = new ApiClient(this, listView);
		apiClient.setPending(b1);
		final int inRecent = (!b && this.addedToShelf) ? 1 : 0;
		apiClient.bookshelfAction(jsonUrl1, comicId, inRecent);
	}

	/**
	 * Called with false in initViews and with true once comic data arrives, so votes cannot be
	 * cast before comicData exists.
	 */
	private void setControlsEnabled(final boolean b) {
		monthlyTicketButton.setEnabled(b);
		urgeTicketButton.setEnabled(b);
		voteContainer.setEnabled(b);
	}

	/**
	 * Changes the adapter only when forced or while the list is pull-refreshing. A list already
	 * showing data (1004) keeps that type unless the new state is 1002 or the change is forced.
	 * Example: last 1004 and new 1003 stay 1004; new 1002 replaces it.
	 */
	private void refreshList(final boolean retryViewEnabled, final int stateCode) {
		if (retryViewEnabled || listView.refreshing) {
			if (chapterAdapter == null) {
				chapterAdapter = new ChaptersAdapter(this, this, null, shareManager);
				chapterAdapter.setDisplayType(stateCode);
				listView.setAutoLoadAdapter(chapterAdapter, false);
			} else {
				int lastStateCode = chapterAdapter.getDisplayType();
				if (retryViewEnabled || lastStateCode != 1004 || stateCode == 1002) {
					chapterAdapter.setDisplayType(stateCode);
				}
				chapterAdapter.notifyInvalidated("computeRefreshView");
			}
		}
		// Runs whether or not the adapter changed.
		listView.postRefreshCheck();
	}

	/**
	 * Does nothing until the first adapter exists.
	 */
	private void updateAdapterView(final boolean b, final String tag) {
		if (chapterAdapter != null) {
			if (b) {
				chapterAdapter.notifyInvalidated(tag);
			} else {
				chapterAdapter.notifyChanged(tag);
			}
		}
	}

	/**
	 * Same steps as lowerAlphaOnly but uppercases: pieces "Ab" and "c1" give "ABC".
	 */
	private String upperAlphaOnly(final String aStr) {
		final Set set = getSensitiveChars();
		TextSplitter.setAllowedChars(set);
		final String[] strArr = TextSplitter.splitPinyin(aStr);

		final StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strArr.length; i++) {
			sb.append(strArr[i]);
		}

		final char[] temp = sb.toString().toCharArray();
		final StringBuffer sb2 = new StringBuffer();
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] >= 'a' && temp[i] <= 'z') {
				sb2.append(String.valueOf(temp[i]).toUpperCase());
			}
			if (temp[i] >= 'A' && temp[i] <= 'Z') {
				sb2.append(String.valueOf(temp[i]));
			}
		}
		return sb2.toString();
	}

	/**
	 * Extras here override what startPlayFromIntent set. The title is shown at once, before any
	 * data loads.
	 */
	private void readIntentExtras(final Intent intent) {
		if (intent != null) {
			if (intent.hasExtra("od")) {
				playOrder = intent.getStringExtra("od");
			}
			if (intent.hasExtra("comicId")) {
				comicId = intent.getStringExtra("comicId");
			}
			if (intent.hasExtra("comicName")) {
				comicName = intent.getStringExtra("comicName");
			}
		}
		if (comicName != null) {
			titleText.setText(comicName);
		}
		(new Thread(new ComicDetailReloader(this))).start();
	}

	/**
	 * headerView and titleText are inherited fields. The vote controls start disabled until
	 * onLoadError delivers comic data.
	 */
	private void initViews() {
		headerView = findViewById(R.id.header_bar_container);
		backContainer = headerView.findViewById(R.id.header_bar_back_container);
		backIcon = (ImageView) backContainer.findViewById(R.id.header_bar_back);
		titleText = (TextView) headerView.findViewById(R.id.header_bar_title);
		placeholderView = headerView.findViewById(R.id.header_bar_view);
		placeholderView.setEnabled(false);
		commentButton = (TextView) headerView.findViewById(R.id.header_bar_text);

		listView = (XListView) findViewById(R.id.comic_list);
		headerBar = findViewById(R.id.xxxxxx);
		listHeader = findViewById(R.id.cp_dialog);

		monthlyTicketButton = findViewById(R.id.tv_monthly_ticket_1);
		monthlyTicketLabel = (TextView) findViewById(R.id.tv_monthly_ticket_2);
		monthlyTicketCount = (TextView) findViewById(R.id.tv_monthly_ticket_count);
		urgeTicketButton = findViewById(R.id.tv_urgency_ticket);
		urgeTicketLabel = (TextView) findViewById(R.id.tv_urgency_ticket_1);
		urgeTicketCount = (TextView) findViewById(R.id.tv_urgency_count);
		voteContainer = findViewById(R.id.ll_comic_vote);
		shareButton = (TextView) findViewById(R.id.tv_shared);
		buttonBar = findViewById(R.id.ll_btn);
		footerBar = findViewById(R.id.ll_ticket_btn);
		setControlsEnabled(false);
	}

	/**
	 * Message 43, delayed 500 ms, asks the list to start a load with code 1000, the same code
	 * onLoadState treats as the first load.
	 */
	private void initManager() {
		shareManager = DownloadManager.getInstance(this, this);
		shareManager.setListener((DownloadListener) this);
		shareManager.setContext(this);
		handler.sendEmptyMessageDelayed(43, 500L);
	}

	/**
	 * Only these five views are registered here. The other ids handled in onClick act only if some
	 * other view registers this activity as its listener.
	 */
	private void bindClickListeners() {
		backContainer.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		monthlyTicketButton.setOnClickListener(this);
		urgeTicketButton.setOnClickListener(this);
	}

	/**
	 * Message codes let callbacks change views through the handler. Codes 211 and 212 raise the
	 * red and black counts stored in ticketInfo and redraw the list. Codes 213 and 214 trim, raise
	 * and store the monthly and urge counts and also set the header counters: " 41 " becomes 42.
	 */
	@Override
	void handleMessage(final Message message) {
		switch (message.what) {
		default:
			break;
		case 14: { // 提示消息
			if (message.obj != null && (message.obj instanceof String)) {
				Toast.makeText(ComicDetailActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 211: { // 红票，在显示的值上加1
			String voteRedCount = (String) comicData.ticketInfo.get("ticket_red_num");
			int voteRedNum = 0;
			if (voteRedCount != null && voteRedCount.length() != 0) {
				voteRedNum = Integer.parseInt(voteRedCount);
			}
			comicData.ticketInfo.put("ticket_red_num", String.valueOf(voteRedNum + 1));
			if (chapterAdapter != null) {
				chapterAdapter.notifyChanged("VOTE_RED");
			}
			break;
		}
		case 212: { // 黑票，在显示的值上加1
			String voteBlackCount = (String) comicData.ticketInfo.get("ticket_black_num");
			int voteBlackNum = 0;
			if (voteBlackCount != null && voteBlackCount.length() != 0) {
				voteBlackNum = Integer.parseInt(voteBlackCount);
			}
			comicData.ticketInfo.put("ticket_black_num", String.valueOf(voteBlackNum + 1));
			if (chapterAdapter != null) {
				chapterAdapter.notifyChanged("VOTE_BLACK");
			}
			break;
		}
		case 213: { // 月票，在显示的值上加1
			String comicMonthlyTicket = (String) comicData.ticketInfo.get("monthly_ticket");
			if (comicMonthlyTicket != null) {
				comicMonthlyTicket = comicMonthlyTicket.trim();
			}
			int monthlyTicketNum = 0;
			if (comicMonthlyTicket != null && comicMonthlyTicket.length() != 0) {
				monthlyTicketNum = Integer.parseInt(comicMonthlyTicket);
			}
			comicData.ticketInfo.put("monthly_ticket", String.valueOf(monthlyTicketNum + 1));
			monthlyTicketCount.setText(String.valueOf(monthlyTicketNum + 1));
			break;
		}
		case 214: { // 催更，在显示的值上加1
			String comicUrgeTicket = (String) comicData.ticketInfo.get("urge_ticket");
			if (comicUrgeTicket != null) {
				comicUrgeTicket = comicUrgeTicket.trim();
			}
			int urgeTicketNum = 0;
			if (comicUrgeTicket != null && comicUrgeTicket.length() != 0) {
				urgeTicketNum = Integer.parseInt(comicUrgeTicket);
			}
			comicData.ticketInfo.put("urge_ticket", String.valueOf(urgeTicketNum + 1));
			urgeTicketCount.setText(String.valueOf(urgeTicketNum + 1));
			break;
		}
		case 8: {
			handler.sendEmptyMessage(3);
			handler.sendEmptyMessage(5);
			handler.sendEmptyMessage(6);
			break;
		}
		case 33: {
			AnimationUtil.shakeIntoPlace(commentButton);
			break;
		}
		case 34: {
			AnimationUtil.slideInFromOffset(listHeader, listHeader.getMeasuredHeight());
			break;
		}
		case 43:
			listView.startLoadWithEvent(this, 1000, false);
			break;
		case 12: {
			if (chapterAdapter != null) {
				chapterAdapter.notifyChanged("立即刷新");
			}
			break;
		}
		// Throttled refresh: after a redraw at 1000 ms, a message at 1500 ms is skipped (500 <
		// 750) and one at 1800 ms redraws.
		case 13: {
			long currentTime = System.currentTimeMillis();
			if (chapterAdapter != null && currentTime - lastRefreshTime >= refreshDelay) {
				chapterAdapter.notifyChanged("延迟刷新");
				lastRefreshTime = System.currentTimeMillis();
			}
			break;
		}
		}
	}

	@Override
	public void onAuthResult(b msg, c msg1, boolean success) {
	}

	/**
	 * Entry point for chapter rows: the index is stored first, then login runs and onLoginSuccess
	 * uses both.
	 */
	public void startChapterAction(final ChapterAction action, final int chapterIndex) {
		pendingChapterIndex = chapterIndex;
		startLogin(action);
	}

	/**
	 * 登录后执行待处理的操作
	 */
	@Override
	public void onLoginSuccess(final UserAuthToken authToken) {
		handleChapterAction(pendingAction, authToken);
	}

	@Override
	public void onLoadResult(final ApiClient apiClient, final int callerCode) {
		if (!isFinishing()) {
			ToastHelper.getInstance(this).showText(resources.getString(R.string.comicdetail_empty), false);
			isLoading = true;
			updateAdapterView(false, "onParserError");
			refreshView(1002);
		}
	}

	@Override
	public void onLoadResultWithData(final ApiClient apiClient, final Object output, final int callerCode) {
		if (!isFinishing()) {
			final String comicStatus = apiClient.getPageName();
			if ("ComicInit".equals(comicStatus) || "ComicPlay".equals(comicStatus)) {
				byte[] cachedBytes = ComicFileCache.readCacheBytes("comic" + comicId, true);
				if (cachedBytes != null) {
					try {
						(new ResponseParser(cachedBytes, 2, new ComicDetailResultCallback(this))).dispatch();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
			ToastHelper.getInstance(this).showError(output, callerCode);
			isLoading = true;
			updateAdapterView(false, "onHttpError");
			refreshView(1003);
		}
	}

	/**
	 * 向阅读界面传入漫画信息，开始阅读章节
	 * 
	 * @param chapterId1
	 * @param chapterName1
	 * @param jsonUrl1
	 * @param chapterOrder1
	 * @param playWay
	 * @param isFromListCatalog
	 */
	public void startPlayActivity(final String chapterId1, final String chapterName1, final String jsonUrl1, final String chapterOrder1, final int playWay,
			final boolean isFromListCatalog) {
		// Only the list-catalog path keeps its chapter order; every other path starts at "0". The
		// whole chapter list goes to the reader. Request 1001 makes onActivityResult reload the
		// comic on return.
		String order = chapterOrder1;
		if (!isFromListCatalog) {
			order = "0";
		}
		final String mCommentCount = comicData.idMap.get("comment_num") + "";
		final ComicSummary comicSummary = new ComicSummary(this.comicId, this.comicName, chapterId1, chapterName1, coverUrl, sinaUserId, order, mCommentCount, jsonUrl1);
		comicSummary.setItems(comicData.list);
		Intent intent = new Intent();
		intent.setClass(this, ComicPlayActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("comic_play_info", comicSummary);
		intent.putExtra("comic_play_way", playWay);
		intent.putExtra("isRecentRead", isFromListCatalog);
		intent.putExtra("description", description);
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onBookStatusChanged(final String status, final boolean silence) {
		if (status != null && !silence) {
			final Message message = new Message();
			message.what = 14;
			message.obj = status;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onChapterChanged(final ChapterDownloadTask task) {
		handler.sendEmptyMessage(12);
	}

	/**
	 * Returns the description field, which is also passed to the reader and comment screens.
	 */
	public String initManagers() {
		return description;
	}

	/**
	 * 1001 is a pull refresh and 1000 the first load. Both hit the same URL and cache key and
	 * differ only in the request name that onLoadResultWithData checks.
	 */
	@Override
	public void onLoadState(int state) {
		if (state == 1001) {
			final ApiClient apikit2 = new ApiClient(this, listView);
			apikit2.setPageName("ComicRefresh");
			apikit2.putParam("id", comicId);
			apikit2.setRequestType(2);
			apikit2.setUrl("http://api.example/wx/comic");
			apikit2.requestData(true, "comic" + comicId);
		} else if (state == 1000) {
			final ApiClient apiClient1 = new ApiClient(this, listView);
			apiClient1.setPageName("ComicInit");
			apiClient1.putParam("id", comicId);
			apiClient1.setRequestType(2);
			apiClient1.setUrl("http://api.example/wx/comic");
			apiClient1.requestData(true, "comic" + comicId);
		}
	}

	@Override
	public void onLoadError(final ApiClient apiClient, final Object output, final int callerCode) {
		if (isFinishing()) {
			return;
		}
		switch (callerCode) {
		case 2: { // 获取漫画信息
			if (output == null || !(output instanceof ChapterIndex)) {
				refreshView(1002);
				return;
			}
			comicData = (ChapterIndex) output;
			// On a pull refresh the current adapter state is kept and the adapter is dropped, so
			// attachDataToView rebuilds it with that state. Example: the user switched to state 2
			// and pulls, so the new adapter starts in state 2.
			int order = playOrder != null && "2".equals(playOrder) ? 2 : 1;
			if (listView.refreshing) {
				if (chapterAdapter != null) {
					order = chapterAdapter.getState();
				}
				chapterAdapter = null;
			}
			listView.postFinishRefreshIfRefreshing();
			attachDataToView(order, false);
			setControlsEnabled(true);
			break;
		}
		case 19: { // 书架同步
			// isPending returns the flag requestPlayUrl set from b1, so codes 3 to 5 are toasted
			// only for shelf-button requests.
			final boolean success = apiClient.isPending();
			if (output == null || !(output instanceof NamedLink)) {
				ToastHelper.getInstance(this).showText(resources.getString(R.string.comicdetail_empty), false);
				isLoading = true;
			} else {
				final NamedLink bookShelfItem = (NamedLink) output;
				if (bookShelfItem != null) {
					switch (bookShelfItem.status) {
					case 1: // 加入收藏
					{
						// The new entry's sort index is the current row count plus one: three
						// stored rows give index 4. The server's newTime is parsed into the shelf
						// state.
						final int recordCount = getShelfComicIds().size();
						final UserAuthToken authToken = LoginHelper.getValidSession((Context) this);
						final String userSession = authToken.getUid();
						addToShelf(comicName, comicId, false, coverUrl, recordCount + 1, userSession, NumberParser.parseInt(bookShelfItem.newTime));
						addedToShelf = true;
						ToastHelper.getInstance(this).showText(bookShelfItem.message, true);
					}
						break;
					case 2: // 取消收藏
					{
						// Removes only this comic's row for the current user's uid.
						final BookshelfStore bookshelfStore = new BookshelfStore(this, "shelf.db", "shelf");
						final UserAuthToken authToken1 = LoginHelper.getValidSession((Context) this);
						final String userSession = authToken1.getUid();
						bookshelfStore.deleteBookshelf("shelf", comicId, userSession);
						bookshelfStore.close();
						addedToShelf = false;
						ToastHelper.getInstance(this).showOnActivity(this, bookShelfItem.message, false);
						break;
					}
					case 3:
						addedToShelf = false;
						if (success) {
							Toast.makeText(this, bookShelfItem.message, Toast.LENGTH_SHORT).show();
						}
						break;
					case 4:
						addedToShelf = true;
						if (success) {
							Toast.makeText(this, bookShelfItem.message, Toast.LENGTH_SHORT).show();
						}
						break;
					case 5: {
						addedToShelf = false;
						if (success) {
							Toast.makeText(this, bookShelfItem.message, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					}
					// Runs for any parsed status, including codes outside 1 to 5, which change
					// nothing else.
					isLoading = true;
					((XYZApplication) getApplication()).updateBookShelfIfNeeded(true);
				}
			}
			// The reload runs after every shelf response, success or not, unless skipAutoLoad is
			// set.
			updateAdapterView(false, "ADD_SHELF");
			if(!skipAutoLoad) {
				loadComicInfo();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 将待处理的章节位置交给列表
	 */
	public void syncVersionCode() {
		if (chapterAdapter != null)
			chapterAdapter.openChapter(pendingChapterIndex);
	}

	@Override
	protected void applyTheme() {
		if (appliedTheme != themeManager.getThemeId()) {
			appliedTheme = themeManager.getThemeId();
			super.applyTheme();
			backContainer.setBackgroundResource(themeManager.backButtonBackground);
			headerBar.setBackgroundResource(themeManager.headerBackground);
			backIcon.setImageResource(themeManager.backIcon);
			commentButton.setBackgroundResource(themeManager.commentButtonBackground);
			shareButton.setCompoundDrawablesWithIntrinsicBounds(themeManager.shareIcon, null, null, null);
			monthlyTicketLabel.setCompoundDrawablesWithIntrinsicBounds(themeManager.monthlyTicketIcon, null, null, null);
			urgeTicketLabel.setCompoundDrawablesWithIntrinsicBounds(themeManager.urgeTicketIcon, null, null, null);
			buttonBar.setBackgroundResource(themeManager.buttonBarBackground);
			footerBar.setBackgroundResource(themeManager.buttonBarBackground);
			AppConfig.setScrollbarThumb(this, listView, themeManager.scrollbarThumb);
			shareButton.setTextColor(themeManager.textColor);
			monthlyTicketLabel.setTextColor(themeManager.textColor);
			urgeTicketLabel.setTextColor(themeManager.textColor);
			monthlyTicketCount.setBackgroundResource(themeManager.ticketCountBackground);
			urgeTicketCount.setBackgroundResource(themeManager.ticketCountBackground);
		}
	}

	@Override
	public void uploadOfflineHistory() {
		if(!skipAutoLoad) {
			loadComicInfo();
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadComicInfo();
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		switch (id) {
		default:
			break;
		case R.id.tv_monthly_ticket_1: // 月票
		{
			if (!AppHelper.isRapidClick()) {
				MobclickAgent.onEvent(this, "Sum_Monthly_Ticket");
				final TicketVoteHandler ticket1 = new TicketVoteHandler(this, false, comicId, "1");
				ticket1.startVote(this);
			}
			break;
		}
		case R.id.tv_urgency_ticket: // 催更
		{
			if (!AppHelper.isRapidClick()) {
				MobclickAgent.onEvent(this, "Sum_Urgency");
				final TicketVoteHandler ticketHandler2 = new TicketVoteHandler(this, false, comicId, "2");
				ticketHandler2.startVote(this);
			}
			break;
		}
		case R.id.red_ticket_text: // 投票
		{
			if (!AppHelper.isRapidClick()) {
				MobclickAgent.onEvent(this, "Sum_Red_Black");
				final TicketVoteHandler ticketHandler3 = new TicketVoteHandler(this, true, comicId, "red");
				ticketHandler3.startVote(this);
			}
			break;
		}
		case R.id.black_ticket_text: {
			if (!AppHelper.isRapidClick()) {
				MobclickAgent.onEvent(this, "Sum_Red_Black");
				final TicketVoteHandler ticketHandler4 = new TicketVoteHandler(this, true, comicId, "black");
				ticketHandler4.startVote(this);
			}
			break;
		}
		case R.id.download_all_btn: { // 排序
			if (chapterAdapter != null) {
				chapterAdapter.setState(2);
			}
			break;
		}
		case R.id.read_online_btn: {
			if (chapterAdapter != null) {
				chapterAdapter.setState(1);
			}
			break;
		}
		case R.id.header_bar_text:
			MobclickAgent.onEvent(this, "Sum_RComment");
			openComments();
			break;
		case R.id.tv_shared: // 分享
		// updateChapterSelection runs first, so the share popup gets the resume chapter or the
		// first row.
		case R.id.ticket_action: {
			if (!AppHelper.isRapidClick()) {
				MobclickAgent.onEvent(this, "Sum_Shared");
				updateChapterSelection();
				shareDialog = new SharePopup(this, comicId, comicName, chapterId, sinaUserId, coverUrl, "comic");
				shareDialog.show();
			}
			break;
		}
		case R.id.shelf_action: { // 开始阅读
			MobclickAgent.onEvent(this, "Sum_Read");
			updateChapterSelection();
			startPlayActivity(chapterId, chapterName, jsonUrl, chapterOrder, 0, true);
			break;
		}
		case R.id.add_book: { // 收藏
			MobclickAgent.onEvent(this, "Sum_Bookshelf");
			onShelfClicked();
			break;
		}
		case R.id.comic_desc_text: { // 漫画书简介
			// Flips the description view's tag between expand and unexpand, then redraws the list.
			final String tag = (String) view.getTag();
			if ("expand".equals(tag)) {
				view.setTag("unexpand");
			} else if ("unexpand".equals(tag)) {
				view.setTag("expand");
			}
			updateAdapterView(false, "简介");
			break;
		}
		case R.id.bottom_hint_button: { // 下载管理
			final Intent dl = new Intent();
			dl.setClass(this, DLManagerActivity.class);
			dl.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(dl, 1003);
			break;
		}
		case R.id.comic_rating_text: { // 下载全部
			MobclickAgent.onEvent(this, "Sum_Download_All");
			startLogin(ChapterAction.DOWNLOAD_ALL);
			break;
		}
		case R.id.header_bar_back_container: { // 返回
			// -1 is Activity.RESULT_OK.
			setResult(-1);
			finish();
			break;
		}
		case R.id.row_status_icon: { // 继续阅读上次的章节
			// Searches the loaded chapter list for lastChapterId; nothing happens if the data is
			// not loaded or no row matches.
			int index = -1;
			if (comicData != null) {
				Vector chapterList = comicData.list;
				for (int i = 0; i < chapterList.size(); i++) {
					final HashMap item = (HashMap) chapterList.get(i);
					if (item != null) {
						final String itemId = (String) item.get("chapter_id");
						if (itemId != null && lastChapterId != null && itemId.equals(lastChapterId)) {
							index = i;
							break;
						}
					}
				}
			}
			if (index != -1) {
				startChapterAction(ChapterAction.CHAPTER, index);
			}
			break;
		}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startPlayFromIntent(getIntent());
		rootView = (ViewGroup) layoutInflater.inflate(R.layout.comic_detail, null);
		setContentView(rootView);
		initViews();
		readIntentExtras(getIntent());
		initManager();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		// AppConfig.resetSession runs after the base class's own teardown.
		super.onDestroy();
		AppConfig.resetSession();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
		{
			shareManager = DownloadManager.getInstance(this, this);
			shareManager.setListener((DownloadListener) this);
			shareManager.setContext(this);
			updateAdapterView(false, "onResume");
		}
	}

	/**
	 * 更新有关立即阅读的章节信息
	 */
	private void updateChapterSelection() {
		if (lastChapterId != null) {
			chapterId = lastChapterId;
			chapterName = lastChapterName;
			chapterOrder = defaultChapterOrder;
		} else if (chapterAdapter != null) {
			if (chapterAdapter.getCount() > 0) {
				final Object object = chapterAdapter.getItem(0);
				if (object != null) {
					final HashMap hashMap = (HashMap) object;
					if (hashMap != null) {
						if (hashMap.containsKey("chapter_id")) {
							chapterId = hashMap.get("chapter_id") + "";
							chapterName = hashMap.get("chapter_name_q") + "";
							chapterOrder = "0";
							jsonUrl = hashMap.get("JsonUrl") + "";
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the first character of each string in the resource array; duplicates collapse in the
	 * set.
	 */
	private Set getSensitiveChars() {
		final Set sc = new HashSet();
		final String[] sensitiveChars = getResources().getStringArray(R.array.vailable_charset);
		for (String item : sensitiveChars) {
			sc.add(item.charAt(0));
		}
		return sc;
	}

	/**
	 * 向服务器请求漫画内容
	 */
	private void loadComicInfo() {
		if (!listView.refreshing) {
			final ApiClient apiClient = new ApiClient(this, new ComicDetailItemCallback(this));
			apiClient.putParam("id", comicId);
			apiClient.setRequestType(2);
			apiClient.setUrl("http://api.example/wx/comic");
			apiClient.requestData(true, "comic" + comicId);
		}
	}

	/**
	 * 发起收藏或删除收藏
	 */
	private void onShelfClicked() {
		startLogin(ChapterAction.ADD_REMOVE_SHELF);
	}

	/**
	 * 打开书评列表
	 */
	private void openComments() {
		updateChapterSelection();
		final Intent intent = new Intent();
		intent.setClass(this, CommentListActivity.class);
		intent.putExtra("comicId", comicId);
		intent.putExtra("comicName", comicName);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("authorId", sinaUserId);
		intent.putExtra("coverUrl", coverUrl);
		intent.putExtra("description", description);
		if (getText(R.string.write_comment).equals(commentButton.getText())) {
			intent.putExtra("immediatelyShowWriteEditView", true);
		}
		startActivityForResult(intent, 1002);
	}

	/**
	 * 下载全部章节，没有章节时给出提示
	 */
	private void downloadAll() {
		if (comicData != null) {
			if (comicData.getChapterCount() != 0) {
				shareManager.addChapters(comicData, new ComicDetailLoadListener(this));
			} else {
				ToastHelper.getInstance(this).showText("无可下载的章节信息", false);
			}
		}
	}

	/**
	 * Reads comic_id from every shelf row, whatever the user. The only caller here uses just the
	 * count.
	 */
	private ArrayList getShelfComicIds() {
		final ArrayList list = new ArrayList();
		final BookshelfStore bookshelfStore = new BookshelfStore(this, "shelf.db", "shelf");
		final Cursor cursor = bookshelfStore.queryTable("shelf");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("comic_id")));
			}
			cursor.close();
		}
		bookshelfStore.close();
		return list;
	}
}
