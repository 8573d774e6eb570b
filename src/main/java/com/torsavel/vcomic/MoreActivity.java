/*
 * Builds the "More" tab shown inside MainActivityGroup: a list of menu rows for Weibo login or
 * personal center, theme switching, feedback, downloads, settings, update check, rating and about.
 * setupItem fills in each row and records which text views anchor the theme and update badges,
 * which syncVersionCode then shows when the theme_change or book_update preference flags are set.
 * Login state comes from the stored auth token, both on resume and after onLoginSuccess, and
 * switches the first row's label and the logout button; logout reverses that and clears
 * account-related state. Many actions also reach the parent group, which is cast to
 * MainActivityGroup, to update its badge, theme and config syncer.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.torsavel.common.AccountManager;
import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.download.DownloadManager;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.RequestManager;
import com.torsavel.vcomic.model.BadgeAnchor;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.BadgeUtil;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.LoginManager;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.util.UpdateChecker;

public class MoreActivity extends BaseActivity implements View.OnClickListener,
		LoginCallback {

	private View firstSection, secondSection, thirdSection, fourthSection,
			fifthSection, sixthSection, seventhSection, eighthSection;

	private ScrollView scrollView;

	private TextView personalCenterText;

	private View weiboItem, skinItem, feedbackItem, downloadItem, settingsItem,
			updateItem, rateItem, aboutItem;

	private View themeBadge;
	/**
	 * Cleared once the user taps the theme row and the theme badge is dismissed.
	 */
	boolean showThemeBadge = true;

	private TextView logoutText;
	/**
	 * Mirrored into weiboItem's tag whenever it changes, and decides what a tap on the first row
	 * does.
	 */
	private boolean loggedIn;

	private BadgeAnchor themeTip;

	private TextView updateText;
	private BadgeAnchor updateTip;

	/**
	 * Shows the badge and plays a bounce: 400 ms moving 10 px up, then, from 400 ms on, 400 ms
	 * moving 10 px down. The two translations add up, so the badge ends where it started, and
	 * setFillAfter keeps that end state.
	 */
	void showItemAnimation(View badge) {
		badge.setVisibility(View.VISIBLE);
		AnimationSet rootSet = new AnimationSet(true);
		TranslateAnimation upAnimation = new TranslateAnimation(0.0f, 0.0f,
				0.0f, -10.0f);
		upAnimation.setDuration(400);
		rootSet.addAnimation(upAnimation);
		TranslateAnimation downAnimation = new TranslateAnimation(0.0f, 0.0f,
				0.0f, 10.0f);
		downAnimation.setDuration(400);
		downAnimation.setStartOffset(400);
		rootSet.addAnimation(downAnimation);
		rootSet.setInterpolator(new LinearInterpolator());
		rootSet.setFillAfter(true);
		badge.startAnimation(rootSet);
		rootSet.setAnimationListener(new MoreAnimationListener(this, badge));
	}

	/**
	 * Registers the row for clicks and sets its label. The skin row's text view becomes
	 * personalCenterText, the anchor for the theme badge and the skin icon; the settings row's
	 * text view becomes updateText, the anchor for the update badge. Passing true for loginFlag
	 * checks the saved login, which may call this again for the first row with false, so the
	 * nesting stops there.
	 */
	private void setupItem(View item, String text, boolean loginFlag) {
		item.setOnClickListener(this);
		TextView textView = (TextView) item.findViewById(R.id.text);
		View arrow = item.findViewById(R.id.arrow);
		textView.setText(text);
		if (item == skinItem) {
			personalCenterText = textView;
			personalCenterText.setPadding(personalCenterText.getPaddingLeft(),
					personalCenterText.getPaddingTop(), 5,
					personalCenterText.getPaddingBottom());
			themeBadge = item.findViewById(R.id.alert_badge1);
			themeBadge.setBackgroundResource(themeManager.badgeBackgroundRes);
			arrow.setVisibility(View.INVISIBLE);
		} else {
			if (item == updateItem) {
				arrow.setVisibility(View.INVISIBLE);
			}
			textView.setCompoundDrawables(null, null, null, null);
			if (item == settingsItem) {
				updateText = textView;
			}
		}
		// Only the first row is set up with true, in uploadOfflineHistory.
		if (loginFlag)
			refreshLoginState();
	}

	private void initManagers() {
		scrollView = (ScrollView) findViewById(R.id.scroll);
		ViewGroup tab = (ViewGroup) findViewById(R.id.tab_group);

		RelativeLayout r1 = (RelativeLayout) tab
				.findViewById(R.id.rl_bookshelf);
		RelativeLayout r2 = (RelativeLayout) tab
				.findViewById(R.id.rl_actionbar);
		r1.setClickable(false);
		r2.setClickable(false);
		ImageView arrowLeft1 = (ImageView) tab
				.findViewById(R.id.arrow_left1);
		ImageView arrowLeft2 = (ImageView) tab
				.findViewById(R.id.arrow_left2);
		arrowLeft1.setVisibility(View.GONE);
		arrowLeft2.setVisibility(View.GONE);

		titleText = (TextView) tab.findViewById(R.id.tab_text);
		titleText.setText("更多");

		weiboItem = findViewById(R.id.weibo_item);
		skinItem = findViewById(R.id.skin_item);
		downloadItem = findViewById(R.id.down_item);
		updateItem = findViewById(R.id.update_item);
		settingsItem = findViewById(R.id.settings_item);
		feedbackItem = findViewById(R.id.feedback_item);
		rateItem = findViewById(R.id.rate_item);
		aboutItem = findViewById(R.id.about_item);
		logoutText = (TextView) findViewById(R.id.logout);

		headerView = findViewById(R.id.tab_group);
		titleText = (TextView) headerView.findViewById(R.id.tab_text);

		firstSection = findViewById(R.id.section1);
		secondSection = findViewById(R.id.section2);
		thirdSection = findViewById(R.id.section3);
		fourthSection = findViewById(R.id.section4);
		fifthSection = findViewById(R.id.section5);
		sixthSection = findViewById(R.id.section6);
		seventhSection = findViewById(R.id.section7);
		eighthSection = findViewById(R.id.section8);
	}

	/**
	 * Needs personalCenterText, themeBadge and updateText, which only exist after
	 * uploadOfflineHistory has run setupItem, so onCreate calls this last.
	 */
	private void syncVersionCode() {
		if (PrefsUtil.getFlag(this, "theme_change")) {
			themeTip = BadgeUtil.createBadgeWithBackground(this,
					personalCenterText, R.drawable.badge);
			showItemAnimation(themeBadge);
		}
		if (PrefsUtil.getFlag(this, "book_update")) {
			updateTip = BadgeUtil.createBadge(this, updateText);
		}
	}

	/**
	 * Labels the first row for a logged-out user; the setupItem call with true then switches it to
	 * the personal center if a valid token is stored.
	 */
	private void uploadOfflineHistory() {
		weiboItem.setTag(loggedIn);
		logoutText.setVisibility(View.GONE);
		setupItem(weiboItem, "微博登录", true);
		setupItem(skinItem, "我要变身", false);
		setupItem(feedbackItem, "反馈建议", false);
		setupItem(downloadItem, "下载管理", false);
		setupItem(settingsItem, "软件设置", false);
		setupItem(updateItem, "检查新版本", false);
		setupItem(rateItem, "给我评分", false);
		setupItem(aboutItem, "关于", false);
	}

	@Override
	void handleMessage(Message msg) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = layoutInflater.inflate(R.layout.activity_more, null);
		setContentView(rootView);
		initManagers();
		uploadOfflineHistory();
		// The download row already has its listener from setupItem; the logout text only gets one
		// here.
		bindClicks();
		syncVersionCode();
	}

	private void bindClicks() {
		downloadItem.setOnClickListener(this);
		logoutText.setOnClickListener(this);
	}

	/**
	 * Only moves to the logged-in state: an expired or missing token leaves the labels as they
	 * are.
	 */
	private void refreshLoginState() {
		UserAuthToken token = AccountManager.getAuthToken(this);
		if (token != null && token.isSessionValid()) {
			setLoggedIn();
		}
	}

	private void setLoggedIn() {
		loggedIn = true;
		weiboItem.setTag(loggedIn);
		setupItem(weiboItem, "个人中心", false);
		logoutText.setVisibility(View.VISIBLE);
	}

	// 登出
	final void logout() {
		((MainActivityGroup) getParent()).hideBadge();
		XYZApplication context = (XYZApplication) getApplication();
		context.setUpdating(false);
		context.sendToBookShelf(this, AccountManager.getUserId(this), null, -1,
				true);
		Activity g = context.getBookShelfGroup();
		if (g != null) {
			BookShelfGroup bsg = (BookShelfGroup) g;
			bsg.removeExtraTab();
			bsg.showShelfTab();
		}
		loggedIn = false;
		weiboItem.setTag(loggedIn);
		setupItem(weiboItem, "微博登录", false);
		logoutText.setVisibility(View.GONE);
		LoginManager.getInstance(this).logout();
		// CookieSyncManager is created before CookieManager is used for clearing cookies.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		DownloadManager.getInstance(this, null).stopAll();
	}

	private void refreshParent() {
		((MainActivityGroup) getParent()).updateConfigSyncer();
	}

	@Override
	public void onLoginSuccess(UserAuthToken token) {
		setLoggedIn();
	}

	@Override
	protected void applyTheme() {
		// Re-skins only when the theme mode has changed since the last call, then asks the parent
		// group to re-skin too.
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			AppConfig.applyDefaultScrollbarThumb(this, scrollView);
			weiboItem.setBackgroundResource(themeManager.itemBackgroundRes);
			skinItem.setBackgroundResource(themeManager.itemBackgroundRes);
			feedbackItem.setBackgroundResource(themeManager.itemBackgroundRes);
			downloadItem.setBackgroundResource(themeManager.itemBackgroundRes);
			settingsItem.setBackgroundResource(themeManager.itemBackgroundRes);
			updateItem.setBackgroundResource(themeManager.itemBackgroundRes);
			rateItem.setBackgroundResource(themeManager.itemBackgroundRes);
			aboutItem.setBackgroundResource(themeManager.itemBackgroundRes);
			logoutText.setTextColor(themeManager.logoutTextColor);
			logoutText.setBackgroundResource(themeManager.logoutBackgroundRes);
			// The first four section views get line dividers and the last four get group dividers.
			firstSection.setBackgroundResource(themeManager.lineDividerRes);
			secondSection.setBackgroundResource(themeManager.lineDividerRes);
			thirdSection.setBackgroundResource(themeManager.lineDividerRes);
			fourthSection.setBackgroundResource(themeManager.lineDividerRes);
			fifthSection.setBackgroundResource(themeManager.groupDividerRes);
			sixthSection.setBackgroundResource(themeManager.groupDividerRes);
			seventhSection.setBackgroundResource(themeManager.groupDividerRes);
			eighthSection.setBackgroundResource(themeManager.groupDividerRes);
			personalCenterText.setCompoundDrawablesWithIntrinsicBounds(
					themeManager.skinIconDrawable, null, null, null);
			((MainActivityGroup) getParent()).applyTheme();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.weibo_item:
			// A logged-in user gets the personal center page in WebActivity, with a URL built from
			// the stored token's uid and token; getAuthToken is expected to return a token here.
			if (loggedIn) {
				UserAuthToken token = AccountManager.getAuthToken(this);
				intent.setClass(this, WebActivity.class);
				intent.putExtra(
						"web_url",
						"https://manhua.weibo.cn/u/" + token.getUid() + "?token="
								+ token.getToken());
				intent.putExtra("web_title", "个人中心");
				startActivity(intent);
			} else {
				// Without a network only a toast is shown; otherwise a LoginHelper is created on
				// first use and reused after that.
				if (RequestManager.getNetworkType(this) == HttpRequest.MODE_DEFAULT) {
					ToastHelper.getInstance(this).showResId(
							R.string.network_error_hint, false);
				} else {
					if (loginHelper == null) {
						loginHelper = new LoginHelper(this);
					}
					loginHelper.login(MoreActivity.this, 2, null,
							null, this);
				}
			}
			break;
		case R.id.skin_item:
			// toggleMode changes the mode, so the following applyTheme always passes its check.
			themeManager.toggleMode();
			applyTheme();
			// The first tap after the theme_change flag was set dismisses the badge for good: the
			// flag is cleared, the animation stopped and the parent refreshed.
			if (themeTip != null && themeTip.visible) {
				themeTip.visible = false;
				PrefsUtil.setFlag(this, "theme_change", false);
				themeTip.badge.hide();
				showThemeBadge = false;
				themeBadge.clearAnimation();
				themeBadge.setVisibility(View.GONE);
				refreshParent();
			}
			break;
		case R.id.feedback_item:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.down_item:
			intent.setClass(this, DLManagerActivity.class);
			// REORDER_TO_FRONT brings an existing download manager screen forward instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.settings_item:
			intent.setClass(this, AppSetActivity.class);
			startActivity(intent);
			break;
		case R.id.update_item:
			UpdateChecker.getInstance().checkUpdate(this, false);
			break;
		case R.id.about_item:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rate_item:
			Intent message = new Intent(Intent.ACTION_VIEW);
			message.setData(Uri.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(message);
			} catch (ActivityNotFoundException e) {
				// No app store is installed to handle the rating link.
			}
			break;
		case R.id.logout:
			// The actual logout runs only if the user confirms in this dialog.
			DialogHelper.showDoubleChoiceDialog(this, "提示", "确认注销登录 ?",
					"确定", "取消", new MoreDialogListener(this));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the parent group, which decides how this tab handles them.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a login made elsewhere since this tab was last shown.
		refreshLoginState();
		applyTheme();
		// Hides the update badge once the book_update flag has been cleared elsewhere.
		if (!PrefsUtil.getFlag(this, "book_update")
				&& (updateTip != null && updateTip.visible)) {
			updateTip.visible = false;
			updateTip.badge.hide();
		}
		refreshParent();
	}

	@Override
	public void onAuthResult(com.sina.weibo.sdk.a.b result,
			com.sina.weibo.sdk.a.c error, boolean logoutFirst) {

	}

}
