/*
 * Shows the paged comments of one comic in an XListView, with a header, write and share buttons,
 * and a popup menu to reply to, delete or copy a comment. readExtras takes the comic ids from the
 * launching intent, and onCreate starts the first load. The list then calls onLoadState: 1001
 * fetches page 1, and 1002 fetches the page stored in the list's extra tag. Results arriving in
 * onLoadError with code 22 go to handleCommentResult, which builds or extends the adapter and
 * advances that page tag. Failures switch the adapter to an empty or error display. Tapping a
 * comment runs through a login, and onLoginSuccess decides which popup buttons to show.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;
import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.adapter.CommentListAdapter;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.interact.CommentDialog;
import com.torsavel.vcomic.interact.SharePopup;
import com.torsavel.vcomic.model.Catalog;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

import java.util.HashMap;

public class CommentListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoginCallback, LoadHandler {
	private String currentUserId;
	/**
	 * Screen rectangle of the comment that showMenu received. showCommentMenu places the popup
	 * against it.
	 */
	private Rect anchorRect;
	public ImageView avatarView;
	public View footerView;
	private PopupWindow commentPopup;
	private View subjectView;
	private View popupView;
	/**
	 * Rows per request. It is reset to 10 on each refresh.
	 */
	private int pageSize = 10;
	private CommentListAdapter adapter;
	/**
	 * The comment map given to showMenu. The keys read are comment_id, parent_id, content,
	 * sina_user_id and noreply.
	 */
	private HashMap commentData;
	private boolean isAuthor = false;
	private XListView listView;
	private TextView writeButton;
	private TextView shareButton;
	private String description;
	private String comicId;
	private String comicName;
	private String chapterId;
	private boolean showWriteView;
	private String authorId;
	private String coverUrl;
	/**
	 * Set from the "total" value of a result. The footer stays enabled while it exceeds the
	 * adapter's row count.
	 */
	private long totalCount;
	/**
	 * Set from "total_all" and handed back to the caller by finishWithResult.
	 */
	private long totalAllCount;

	/**
	 * Ignores which row was tapped. Any tap starts the login flow once data exists, and
	 * onLoginSuccess shows a menu only if commentData was set earlier.
	 */
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		if (adapter.getData() == null) {
			return;
		}
		showConfirmDialog();
	}

	/**
	 * Changes the adapter only while the list is refreshing. It builds an empty adapter or updates
	 * the existing one's display type. The types used here are 1002 for no or unusable data, 1003
	 * after an error with data, and 1004 for a loaded list. postRefreshCheck runs in every case.
	 */
	private void refreshAdapter(int mode) {
		if (listView.refreshing) {
			if (adapter == null) {
				adapter = new CommentListAdapter(this, null);
				adapter.setDisplayType(mode);
				listView.setAutoLoadAdapter(adapter, false);
			} else {
				adapter.setDisplayType(mode);
				adapter.notifyDataSetInvalidated();
			}
		}
		listView.postRefreshCheck();
	}

	/**
	 * Does nothing unless the intent has "comicId". titleText must already exist, so initViews has
	 * to run first. When "immediatelyShowWriteEditView" is true, the write dialog opens at once.
	 */
	private void readExtras(Intent intent) {
		if (intent != null && intent.hasExtra("comicId")) {
			comicId = intent.getStringExtra("comicId");
			comicName = intent.getStringExtra("comicName");
			chapterId = intent.getStringExtra("chapterId");
			authorId = intent.getStringExtra("authorId");
			coverUrl = intent.getStringExtra("coverUrl");
			description = intent.getStringExtra("description");
			if (comicName != null) {
				titleText.setText(comicName);
			}
			showWriteView = intent.getBooleanExtra("immediatelyShowWriteEditView", false);
			if (showWriteView) {
				openWriteComment();
			}
		}
	}

	private void initViews(View view) {
		headerView = findViewById(R.id.comment_list_header);
		titleText = (TextView) headerView.findViewById(R.id.book_detail_top_bar_information_views);
		subjectView = findViewById(R.id.book_detail_subject_description);
		avatarView = (ImageView) subjectView.findViewById(R.id.book_detail_subject_description_bookstore_icon_image);
		View descriptionTextView = findViewById(R.id.book_detail_subject_description_bookstory_message);
		descriptionTextView.setClickable(false);
		ImageView updateArrow = (ImageView) descriptionTextView.findViewById(R.id.book_detail_subject_description_bookstory_message_title_left_arrow);
		updateArrow.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.comment_list_activity);
		// The extra tag holds the next page number, so the first load-more after page 1 asks for
		// page 2.
		listView.setExtraTag(1);
		footerView = findViewById(R.id.book_detail_share_bottom_bar);
		writeButton = (TextView) findViewById(R.id.book_detail_write_comment_button);
		shareButton = (TextView) findViewById(R.id.book_detail_share_button);
	}

	/**
	 * A null result or anything that is not a Catalog shows the empty state (1002). An empty list
	 * also zeroes both counters, unless it is a load-more page, which only ends the load.
	 */
	private void handleCommentResult(Object data) {
		if (data != null && data instanceof Catalog) {
			Catalog catalog = (Catalog) data;
			if (catalog == null || catalog.list.size() == 0) {
				// A load-more page that came back empty only ends the load and hides the footer,
				// and the counts and rows already loaded are kept.
				if (!listView.refreshing && adapter != null) {
					listView.postFinishLoadIfLoading();
					listView.setFooterEnabled(false);
					return;
				}
				totalAllCount = 0;
				totalCount = 0;
				// 没有评论，显示空页面
				refreshAdapter(1002);
				return;
			}
			// A finished refresh drops the old adapter and resets the page to 1, so the new rows
			// replace the list instead of being appended.
			if (listView.postFinishRefreshIfRefreshing()) {
				adapter = null;
				listView.setExtraTag(1);
			}
			// 如果原来处于load状态，恢复load状态
			listView.postFinishLoadIfLoading();
			// Advances the page tag, for example from 1 to 2 after a refresh, so the next
			// load-more asks for page 2.
			int page = (Integer) listView.getExtraTag();
			listView.setExtraTag(page + 1);
			Object total_all = catalog.byId.get("total_all");
			Object total = catalog.byName.get("total");
			// The totals may be boxed as Integer or Long. "total" is cast to the same type as
			// "total_all". Any other type leaves both counts unchanged.
			if (total_all instanceof Integer) {
				totalAllCount = (Integer) total_all;
				totalCount = (Integer) total;
			} else if (total_all instanceof Long) {
				totalAllCount = (Long) total_all;
				totalCount = (Long) total;
			}
			if (adapter == null) {
				adapter = new CommentListAdapter(this, catalog);
				adapter.setDisplayType(1004);
				// Auto-load is enabled only when more comments exist than the first page holds,
				// for example a total of 25 against 10 rows.
				if (totalCount > catalog.list.size()) {
					listView.setAutoLoadAdapter(adapter, true);
				} else {
					listView.setAutoLoadAdapter(adapter, false);
				}
			} else {
				adapter.setDisplayType(1004);
				adapter.addComments(catalog.list);
				adapter.notifyDataSetChanged();
			}
			int adapterCount = adapter.getCount();
			// With a total of 25, the footer stays on at 20 rows and turns off at 25.
			if (totalCount > adapterCount) {
				listView.setFooterEnabled(true);
			} else {
				listView.setFooterEnabled(false);
			}
		} else {
			// 数据无效
			refreshAdapter(1002);
		}
	}

	/**
	 * Only wires the subject header and the write and share buttons to onClick.
	 */
	private void uploadOfflineHistory() {
		subjectView.setOnClickListener(this);
		writeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
	 * Writes total_all into the launching intent as a String, for example "37", or "0" if nothing
	 * has loaded, and returns RESULT_OK.
	 */
	private void finishWithResult() {
		Intent intent = getIntent();
		intent.putExtra("total_all", String.valueOf(totalAllCount));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Back is always consumed and finishes with the count. Other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}
		return result;
	}

	/**
	 * Creates the LoginHelper lazily and reuses it afterwards. It passes this activity as the
	 * LoginCallback together with the confirm message.
	 */
	private void showConfirmDialog() {
		if (loginHelper == null) {
			loginHelper = new LoginHelper(this);
		}
		String message = resources.getString(R.string.confirm_write_comment);
		loginHelper.login(this, 3, null, message, CommentListActivity.this);
	}

	@Override
	void handleMessage(Message msg) {
		switch (msg.what) {
		}
	}

	/**
	 * The layout is inflated and the views found before readExtras, which writes titleText. This
	 * activity is the LoadHandler for the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = layoutInflater.inflate(R.layout.comment_list_activity, null);
		setContentView(rootView);
		initViews(rootView);
		readExtras(getIntent());
		uploadOfflineHistory();
		listView.startLoadWithFlag(this, false);
	}

	/**
	 * Builds a type-1 CommentDialog with no callback and calls requestDelete on it. Reply uses
	 * type 2 and delete uses type 3 in the same way.
	 */
	private void openWriteComment() {
		MobclickAgent.onEvent(this, "Com_WComment");
		new CommentDialog(this, rootView, comicId, chapterId, 1, true, null).requestDelete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

	@Override
	protected void applyTheme() {
		// Restyles the views only when the theme mode differs from the last one applied.
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			avatarView.setImageResource(themeManager.backIcon);
			subjectView.setBackgroundResource(themeManager.barButtonBg);
			AppConfig.setScrollbarThumb(this, listView, themeManager.scrollbarThumb);
			footerView.setBackgroundResource(themeManager.barBg);
			shareButton.setBackgroundResource(themeManager.shareButtonBg);
			writeButton.setBackgroundResource(themeManager.writeButtonBg);
		}
	}

	@Override
	public void onClick(View view) {
		// Any click first closes the comment popup, so its own buttons close it before they act.
		if (commentPopup != null && commentPopup.isShowing()) {
			commentPopup.dismiss();
		}
		switch (view.getId()) {
		case R.id.book_detail_write_comment_button:
			openWriteComment();
			break;
		case R.id.book_detail_share_button:
			MobclickAgent.onEvent(this, "Com_Shared");
			new SharePopup(this, comicId, comicName, chapterId, authorId, coverUrl, "comic").show();
			break;
		case R.id.book_detail_subject_description:
			finishWithResult();
			break;
		case R.id.comment_popup_reply_button:
			MobclickAgent.onEvent(this, "Click_Reply");
			String cmmId = (String) commentData.get("comment_id");
			String cmmParentId = (String) commentData.get("parent_id");
			// A null or "0" parent id is treated as having no parent, so the reply attaches to the
			// comment itself, for example comment_id "88" with parent_id "0" gives parent "88".
			if (cmmParentId == null || cmmParentId.equals("0")) {
				cmmParentId = cmmId;
			}
			// 显示回复对话框
			CommentDialog commentDialog = new CommentDialog(this, rootView, comicId, chapterId, 2, true,
					new CommentListCallback(this));
			commentDialog.setParentId(cmmParentId);
			commentDialog.setShareInfo(comicName, authorId, coverUrl);
			commentDialog.requestDelete();
			break;
		case R.id.comment_popup_delete_button:
			cmmId = (String) commentData.get("comment_id");
			CommentDialog dialog = new CommentDialog(this, rootView, comicId, chapterId, 3, true, null);
			dialog.setParentId(cmmId);
			dialog.requestDelete();
			break;
		case R.id.comment_popup_copy_text_button:
			String commentContent = (String) commentData.get("content");
			ClipboardManager clipboardManager = (ClipboardManager) CommentListActivity.this.getSystemService(CLIPBOARD_SERVICE);
			clipboardManager.setText(commentContent);
			break;
		default:
			break;
		}
	}

	/**
	 * The popup goes below the anchor, using the bottom-pointing background at bottom minus 20,
	 * when the space above (top minus padding) is smaller than the popup height. Otherwise it sits
	 * above at top minus padding. For example, top 150, padding 40 and height 120 give 110 < 120,
	 * so it goes below. The view and the popup are created once and reused, and the listeners are
	 * set again on each call.
	 */
	public void showCommentMenu(View targetView, HashMap comment, boolean isAuthor) {
		if (popupView == null) {
			popupView = layoutInflater.inflate(R.layout.comment_popup_button_group, null);
		}
		int[] location = new int[2];
		float popHeight = getResources().getDimension(R.dimen.comment_popup_wrap_height);
		float popPadding = getResources().getDimension(R.dimen.comment_popup_height_offset);
		if (anchorRect.top - popPadding < popHeight) {
			popupView.setBackgroundResource(R.drawable.comment_pop_up_bottom);
			location[1] = anchorRect.bottom - 20;
		} else {
			popupView.setBackgroundResource(R.drawable.comment_pop_up_top);
			location[1] = (int) (anchorRect.top - popPadding);
		}
		TextView replyButton = (TextView) popupView.findViewById(R.id.comment_popup_reply_button);
		TextView deleteButton = (TextView) popupView.findViewById(R.id.comment_popup_delete_button);
		TextView copyTextButton = (TextView) popupView.findViewById(R.id.comment_popup_copy_text_button);
		View replyDevider = popupView.findViewById(R.id.comment_popup_reply_devider);
		View deleteDevider = popupView.findViewById(R.id.comment_popup_delete_devider);
		replyButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		copyTextButton.setOnClickListener(this);
		float itemWidth = getResources().getDimension(R.dimen.comment_popup_width);
		float popWidth;
		// The width is the item width times the visible buttons. The comment's author gets 3, or 2
		// without reply, and other users get 2, or 1 without reply.
		if (isAuthor) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteDevider.setVisibility(View.VISIBLE);
			popWidth = itemWidth * 3;
			String canReply = (String) comment.get("noreply");
			// Only the exact value "yes" hides reply. A missing key or any other value shows it.
			if (canReply == null || !"yes".equals(canReply)) {
				replyButton.setVisibility(View.VISIBLE);
				replyDevider.setVisibility(View.VISIBLE);
			} else {
				replyButton.setVisibility(View.GONE);
				replyDevider.setVisibility(View.GONE);
				popWidth = itemWidth * 2;
			}
		} else {
			deleteButton.setVisibility(View.GONE);
			deleteDevider.setVisibility(View.GONE);
			popWidth = itemWidth * 2;
			String canReply = (String) comment.get("noreply");
			if (canReply == null || !"yes".equals(canReply)) {
				replyButton.setVisibility(View.VISIBLE);
				replyDevider.setVisibility(View.VISIBLE);
			} else {
				replyButton.setVisibility(View.GONE);
				replyDevider.setVisibility(View.GONE);
				popWidth = 1.0F * itemWidth;
			}
		}
		DisplayMetrics dm = resources.getDisplayMetrics();
		// A popup wider than the anchor is pinned to the screen's right edge. Otherwise it is
		// centred, for example left 0, width 600 and popWidth 300 give x = 150.
		if (popWidth > anchorRect.width())
			location[0] = (int) (dm.widthPixels - popWidth);
		else
			location[0] = (int) (anchorRect.left + (anchorRect.width() - popWidth) / 2);
		if (commentPopup == null) {
			commentPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			commentPopup.setBackgroundDrawable(new BitmapDrawable());
			commentPopup.setAnimationStyle(R.style.AnimationPopup);
		}
		commentPopup.showAtLocation(targetView, Gravity.LEFT | Gravity.TOP, 
				location[0], 
				location[1]);
	}

	/**
	 * Shows the verification-failed toast for every outcome, whatever the arguments are.
	 */
	@Override
	public void onAuthResult(b result, c error, boolean isLogin) {
		ToastHelper.getInstance(this).showResId(R.string.message_verified_failed, true);
	}

	/**
	 * Carries the loaded data despite its name. A non-null result with code 22 is handled unless
	 * the activity is finishing, and other codes are ignored.
	 */
	@Override
	public void onLoadError(ApiClient httpClient, Object result, int msg) {
		if (result == null) {
			return;
		}
		switch (msg) {
		case 22:
			if (!isFinishing()) {
				handleCommentResult(result);
			}
			break;
		}
	}

	/**
	 * 1001 is a refresh and always asks for page 1. 1002 is a load-more that asks for the page in
	 * the extra tag. Other values are ignored.
	 */
	@Override
	public void onLoadState(int msg) {
		if (msg == 1001) {
			pageSize = 10;
			ApiClient httpClient = new ApiClient(this, listView);
			httpClient.fetchComments(comicId, 1, pageSize);
		} else if (msg == 1002) {
			int page = (Integer) listView.getExtraTag();
			ApiClient httpClient = new ApiClient(this, listView, 1002);
			httpClient.fetchComments(comicId, page, pageSize);
		}
	}

	/**
	 * A failed connection shows a toast and, if a refresh is running, the empty display.
	 */
	@Override
	public void onLoadResult(ApiClient listView, int errorCode) {
		if (!isFinishing()) {
			ToastHelper.getInstance(this).showText(resources.getString(R.string.message_connectfailed_try_later), false);
			refreshAdapter(1002);
		}
	}

	/**
	 * A server error shows its message and, if a refresh is running, display type 1003.
	 */
	@Override
	public void onLoadResultWithData(ApiClient view, Object data, int errorCode) {
		if (!isFinishing()) {
			ToastHelper.getInstance(this).showError(data, errorCode);
			refreshAdapter(1003);
		}
	}

	/**
	 * isAuthor is true only when the comment's sina_user_id equals the logged-in uid. The popup is
	 * anchored to rootView, and nothing is shown while commentData is null.
	 */
	@Override
	public void onLoginSuccess(UserAuthToken userToken) {
		currentUserId = userToken.getUid();
		if (commentData != null) {
			String userId = (String) commentData.get("sina_user_id");
			if (userId == null || !userId.equals(currentUserId)) {
				isAuthor = false;
			} else {
				isAuthor = true;
			}
			showCommentMenu(rootView, commentData, isAuthor);
		}
	}

	/**
	 * Keeps the comment and its rectangle for showCommentMenu, then goes through the login before
	 * the menu appears.
	 */
	public void showMenu(HashMap comment, Rect location) {
		commentData = comment;
		anchorRect = location;
		showConfirmDialog();
	}

	public String initManagers() {
		return description;
	}

	public void syncVersionCode() {
		listView.startLoad(this);
	}

	/**
	 * A touch anywhere closes the comment popup before normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (commentPopup != null && commentPopup.isShowing()) {
			commentPopup.dismiss();
		}
		return super.dispatchTouchEvent(ev);
	}
}
