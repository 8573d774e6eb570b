/*
 * Robolectric tests of comments, sharing, sign-in, the Weibo and More tabs, settings, about,
 * update check and feedback, plus the static helpers that SocialRulesTest imports. The static main
 * holds the running MainActivityGroup. more() always relaunches it, comments() launches it only
 * when it is null or finishing, and tab() taps its bottom bar, so main must be set before tab is
 * called. Screens opened by a tap are taken with AppRun.follow. dialog() and popup() return the
 * most recent one shown, so callers read them right after the tap that shows them.
 */
package com.torsavel.vcomic;

import static com.torsavel.vcomic.AppRun.await;
import static com.torsavel.vcomic.AppRun.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.torsavel.common.AccountManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import stubserver.ComicServer;

/**
 * Comments, sharing, sign-in, the Weibo tab, the More tab, settings, about, update check and
 * feedback, each from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {

	/**
	 * Shared with SocialRulesTest and cleared in each setUp, so that each test launches its own
	 * screens.
	 */
	static MainActivityGroup main;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
		AppRun.hintSeen("theme_change");
		main = null;
	}

	@After
	public void tearDown() {
		// The newer version is set through a static call in updateNoneThenNewer. Clearing it after
		// every test keeps it from reaching the tests that run later.
		UmengUpdateAgent.setNewerVersion(null, null);
	}

	static String texts(View view) {
		// A null view reads as empty text, so an await can keep polling before findViewById finds
		// the view instead of throwing.
		return view == null ? "" : AppRun.texts(view);
	}

	static String texts(Dialog dialog) {
		// The decor view covers the whole window, so titles and buttons count as well as the
		// content.
		return texts(dialog.getWindow().getDecorView());
	}

	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Taps a tab of the bottom bar (0 shelf ... 4 more) and gives its screen. */
	static Activity tab(int index) {
		// Needs main to be set, and returns whatever screen the tap shows.
		return StartNavigationTest.tap(main, index);
	}

	static MoreActivity more() {
		// Always starts a new launch, unlike comments, which reuses a running main.
		main = AppRun.launch();
		return (MoreActivity) tab(4);
	}

	/** Signs in on the More tab's first row, as the user does. */
	static MoreActivity signedIn() {
		MoreActivity more = more();
		more.findViewById(R.id.weibo_item).performClick();
		// The logout row becoming visible is the sign that sign-in finished.
		await("the sign-in", () -> more.findViewById(R.id.logout).isShown());
		return more;
	}

	/** The list row whose texts hold the given text. */
	static View row(ListView list, String text) {
		// Only laid-out children are scanned, so a row scrolled off screen is not found. The first
		// match wins, so the text must be unique among visible rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The list's texts go into the message to show what was on screen instead.
		throw new AssertionError("no row with " + text + " in " + texts(list));
	}

	/** The comments of the timeline's 第3话上线 post, opened from its row. */
	static Activity postComments(Activity weibo, ListView list) {
		((View) row(list, "第3话上线").findViewById(R.id.weibo_comment).getParent()).performClick();
		Activity talk = AppRun.follow(weibo);
		await("the post's comments", () -> texts(talk).contains("已追！"));
		return talk;
	}

	/** From the start: the store's cover of the comic, its page, then its comments. */
	static CommentListActivity comments(String comicId, String shown) {
		// Reusing a live main lets one test open comments several times without relaunching.
		if (main == null || main.isFinishing()) {
			main = AppRun.launch();
		}
		ComicActivity store = (ComicActivity) tab(2);
		// The store's list is the first child of content_layout.
		ListView list = (ListView) ((ViewGroup) store.findViewById(R.id.content_layout)).getChildAt(0);
		// Waits for a known store row before looking up the comic's cover.
		await("the store's rows", () -> texts(list).contains("星之旅人"));
		StoreTest.coverOf(list, comicId).performClick();
		ComicDetailActivity detail = (ComicDetailActivity) AppRun.follow(store);
		await("the comic's page", () -> texts(detail.findViewById(R.id.comic_list)).contains("第1话"));
		// Tapping the header bar's text opens the comments screen.
		detail.findViewById(R.id.header_bar_text).performClick();
		CommentListActivity comments = (CommentListActivity) AppRun.follow(detail);
		// The caller names a comment known to be on the first page, so the wait proves that page
		// loaded.
		await("the comments", () -> texts(list(comments)).contains(shown));
		return comments;
	}

	static ListView list(CommentListActivity comments) {
		return (ListView) comments.findViewById(R.id.comment_list_activity);
	}

	static PopupWindow popup() {
		// Returns the latest popup, even one shown by an earlier tap, so callers must tap first.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Dialog dialog() {
		// The latest dialog may already be dismissed, which is why tests check isShowing where it
		// matters.
		return ShadowDialog.getLatestDialog();
	}

	/** Writes in the comment editor and sends. */
	static void send(String text) {
		// The editor must be the last dialog shown for the input and send lookups to find it.
		Dialog editor = dialog();
		((EditText) editor.findViewById(R.id.editor_input)).setText(text);
		editor.findViewById(R.id.editor_send).performClick();
	}

	/** Taps a target of the share sheet: 0 Weibo, 1 a WeChat chat, 2 the WeChat timeline. */
	static void shareTo(int target) {
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.share_dialog_grid);
		// Idling first lets the grid lay out its children; otherwise getChildAt would return null.
		AppRun.idle(50);
		// The position and id passed are both the target index.
		grid.performItemClick(grid.getChildAt(target), target, target);
		AppRun.idle(100);
	}

	/** The scenes of the requests WeChat took (0 a chat, 1 the timeline). */
	static String wechatScenes() {
		StringBuilder scenes = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			// Each WXAPI message adds the text after "scene " (6 characters). Messages ending in
			// scene 0 and then scene 1 give 01.
			scenes.append(item.msg.substring(item.msg.indexOf("scene ") + 6));
		}
		return scenes.toString();
	}

	static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		// All notifications posted through the NotificationManager, in the order the shadow keeps
		// them.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void commentListWriteAndDeleteOwn() {
		CommentListActivity comments = comments("101", "星图那一页太美了");
		assertTrue(texts(list(comments)).contains("谢谢喜欢，下一话更精彩。"));
		// Signed out, so the sign-in prompt is confirmed before the editor opens.
		comments.findViewById(R.id.book_detail_write_comment_button).performClick();
		dialog().findViewById(R.id.btn_confirm).performClick();
		AppRun.idle(300);
		assertTrue(texts(dialog()).contains("书评(0/500)"));
		send("好看！");
		awaitToast("评论成功");
		await("the new comment", () -> texts(list(comments)).contains("好看！"));

		row(list(comments), "好看！").performClick();
		AppRun.idle(100);
		// The comment is the user's own, so its popup offers delete.
		popup().getContentView().findViewById(R.id.comment_popup_delete_button).performClick();
		awaitToast("删除成功");
		await("the list without it", () -> !texts(list(comments)).contains("好看！"));
	}

	@Test
	public void shareToWeiboAndWeChat() {
		CommentListActivity comments = comments("101", "星图那一页太美了");
		comments.findViewById(R.id.book_detail_share_button).performClick();
		AppRun.idle(100);
		// The share sheet offers the WeChat timeline among its targets.
		assertTrue(texts(popup().getContentView()).contains("微信朋友圈"));
		shareTo(0);
		dialog().findViewById(R.id.btn_confirm).performClick();
		Activity share = AppRun.follow(comments);
		((EditText) share.findViewById(R.id.et_comment)).setText("推荐");
		// The share screen shows 78 once the text is set.
		assertTrue(texts(share).contains("78"));
		share.findViewById(R.id.btn_share).performClick();
		awaitToast("分享成功, 节操+2");
		// A successful share closes the share screen.
		assertTrue(share.isFinishing());

		comments.findViewById(R.id.book_detail_share_button).performClick();
		AppRun.idle(100);
		shareTo(1);
		awaitToast("分享成功");
		// Target 1 sends to a chat, scene 0.
		assertEquals("0", wechatScenes());
	}

	@Test
	public void signInAndOut() {
		MoreActivity more = signedIn();
		assertTrue(texts(more).contains("个人中心"));
		// The stub signs in as user 1000000001.
		assertEquals("1000000001", AccountManager.getUserId(more));
		awaitToast("欢迎登录示例应用，节操+5");

		more.findViewById(R.id.logout).performClick();
		assertTrue(texts(dialog()).contains("确认注销登录"));
		dialog().findViewById(R.id.double_first_btn).performClick();
		AppRun.idle(100);
		assertTrue(texts(more).contains("微博登录"));
		assertFalse(more.findViewById(R.id.logout).isShown());
		// Signing out removes the stored auth token.
		assertNull(AccountManager.getAuthToken(more));
	}

	@Test
	public void weiboTab() {
		main = AppRun.launch();
		WeiboWinnowActivity weibo = (WeiboWinnowActivity) tab(1);
		ListView list = (ListView) weibo.findViewById(R.id.weibo_listview);
		await("the timeline", () -> texts(list).contains("午后的猫在打哈欠"));

		// The GIF thumbnail starts GifPlayActivity; getNextStartedActivity consumes each intent,
		// so the next check sees only the image tap.
		row(list, "午后的猫").findViewById(R.id.status_thumbnail_gif_container).performClick();
		assertEquals(GifPlayActivity.class.getName(), shadowOf(weibo).getNextStartedActivity().getComponent().getClassName());
		row(list, "第3话上线").findViewById(R.id.status_thumbnail_image).performClick();
		Intent image = shadowOf(weibo).getNextStartedActivity();
		// The image thumbnail passes play mode 3 and a non-empty image byte array.
		assertEquals(3, image.getIntExtra("comic_play_way", 0));
		assertTrue(image.getByteArrayExtra("comic_play_imgdata").length > 0);

		Activity talk = postComments(weibo, list);
		talk.finish();

		((View) row(list, "第3话上线").findViewById(R.id.weibo_repost).getParent()).performClick();
		AppRun.idle(100);
		shareTo(1);
		// Target 1 sends the post's link to WeChat, carrying weiboid and deviceid query
		// parameters.
		await("the post's link sent to WeChat", () -> ShadowLog.getLogsForTag("WXAPI").stream()
				.anyMatch(item -> item.msg.matches(".*wxShare\\?weiboid=[^?&]+&deviceid=.*")));

		((View) row(list, "第3话上线").findViewById(R.id.weibo_repost).getParent()).performClick();
		AppRun.idle(100);
		// Target 0 opens the repost writer instead.
		shareTo(0);
		Activity write = AppRun.follow(weibo);
		assertTrue(texts(write).contains("同时评论给漫画君"));
		((EditText) write.findViewById(R.id.write_input)).setText("一起看");
		((android.widget.CheckBox) write.findViewById(R.id.comment_check)).setChecked(true);
		write.findViewById(R.id.header_send).performClick();
		awaitToast("转发成功");
		// Returning to the Weibo tab lets the timeline show the repost at the top.
		tab(1);
		await("the repost on top", () -> texts(list).contains("一起看 -- 来自"));
		// The reposted post's row must show three comments.
		assertTrue(texts(row(list, "漫画君\n来自")).contains("评论 3"));
	}

	@Test
	public void writeWeiboComment() {
		main = AppRun.launch();
		WeiboWinnowActivity weibo = (WeiboWinnowActivity) tab(1);
		ListView list = (ListView) weibo.findViewById(R.id.weibo_listview);
		await("the timeline", () -> texts(list).contains("第3话上线"));
		Activity talk = postComments(weibo, list);
		talk.findViewById(R.id.weibo_comment_write).performClick();
		Activity write = AppRun.follow(talk);
		assertTrue(texts(write).contains("发评论"));
		((EditText) write.findViewById(R.id.write_input)).setText("画得真好");
		write.findViewById(R.id.header_send).performClick();
		awaitToast("评论成功");
		assertTrue(write.isFinishing());
		// Robolectric does not pass a finished activity's result back by itself, so the result is
		// handed to talk by hand, and its reload is awaited next.
		shadowOf(talk).receiveResult(new Intent(talk, WriteCommentActivity.class), Activity.RESULT_CANCELED, null);
		await("the new comment", () -> texts(talk).contains("画得真好 -- 来自"));
	}

	@Test
	public void moreRows() {
		MoreActivity more = more();
		// The skin row flips the theme mode, and the second tap flips it back so the other rows
		// run in the first mode.
		int mode = more.themeManager.getMode();
		more.findViewById(R.id.skin_item).performClick();
		assertTrue(mode != more.themeManager.getMode());
		more.findViewById(R.id.skin_item).performClick();
		int[] rows = { R.id.down_item, R.id.settings_item, R.id.about_item, R.id.rate_item };
		String[] opens = { DLManagerActivity.class.getName(), AppSetActivity.class.getName(),
				AboutActivity.class.getName(), "market://details?id=com.torsavel.vcomic" };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			Intent opened = shadowOf(more).getNextStartedActivity();
			// Screen intents are checked by class name; the rating intent has no component, so its
			// data URI is compared instead.
			assertEquals(opens[i], opened.getComponent() != null ? opened.getComponent().getClassName()
					: opened.getDataString());
		}
		// With activity checking on, starting an intent that nothing resolves throws. The rate
		// row's tap must survive that, and checking is turned off again right after.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		more.findViewById(R.id.rate_item).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		more.findViewById(R.id.feedback_item).performClick();
		assertTrue(texts(dialog()).contains("意见反馈"));
		more.findViewById(R.id.weibo_item).performClick();
		await("the sign-in", () -> more.findViewById(R.id.logout).isShown());
		// Once signed in, the same row opens the personal centre. Its URL holds the user id
		// followed by a token that starts with that id.
		more.findViewById(R.id.weibo_item).performClick();
		Intent center = shadowOf(more).getNextStartedActivity();
		assertEquals("个人中心", center.getStringExtra("web_title"));
		assertTrue(center.getStringExtra("web_url").startsWith("https://manhua.weibo.cn/u/1000000001?token=1000000001."));
	}

	@Test
	public void settingsKept() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.settings_item).performClick();
		AppSetActivity settings = (AppSetActivity) AppRun.follow(more);
		settings.findViewById(R.id.app_set_wifi_download_row).performClick();
		settings.findViewById(R.id.app_set_update_remind_row).performClick();
		settings.findViewById(R.id.app_set_clear_cache_row).performClick();
		// Right after confirming, the dialog stays up; it closes only when the cache-cleared toast
		// shows.
		dialog().findViewById(R.id.double_first_btn).performClick();
		assertTrue(dialog().isShowing());
		awaitToast("缓存已删除");
		assertFalse(dialog().isShowing());
		settings.finish();

		// After a new process the two toggled rows must keep their changed states.
		AppRun.newProcess();
		more.findViewById(R.id.settings_item).performClick();
		settings = (AppSetActivity) AppRun.follow(more);
		assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.app_set_wifi_download_row)
				.findViewById(R.id.app_set_subtitle_checkbox)).isChecked());
		assertFalse(((android.widget.CheckBox) settings.findViewById(R.id.app_set_update_remind_row)
				.findViewById(R.id.app_set_subtitle_checkbox)).isChecked());
	}

	@Test
	public void aboutScreen() {
		MoreActivity more = more();
		more.findViewById(R.id.about_item).performClick();
		Activity about = AppRun.follow(more);
		assertTrue(texts(about).contains("当前版本 v 1.0"));
		about.findViewById(R.id.tv_social_page_link).performClick();
		// The social page link opens its URL as the intent's data.
		assertEquals("http://social.example/page", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.ib_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void updateNoneThenNewer() {
		MoreActivity more = more();
		more.findViewById(R.id.update_item).performClick();
		// With no newer version set, the check reports none and posts no notification.
		awaitToast("没有发现新版本");
		assertTrue(notifications().isEmpty());

		UmengUpdateAgent.setNewerVersion("9.9", "修好了很多问题");
		more.findViewById(R.id.update_item).performClick();
		// A newer version posts exactly one notification, whose text carries the release note.
		assertEquals(1, notifications().size());
		Notification notice = notifications().get(0);
		assertEquals("发现新版本了，修好了很多问题", shadowOf(notice).getContentText().toString());
		// Opening the notification's saved intent in AppUpdateActivity removes the notification
		// and shows a dialog naming version 9.9.
		Activity update = org.robolectric.Robolectric.buildActivity(AppUpdateActivity.class,
				shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
		assertTrue(notifications().isEmpty());
		assertTrue(texts(dialog()).contains("版本:9.9"));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		// Confirming the update dialog finishes the update screen.
		assertTrue(update.isFinishing());
	}

	@Test
	public void feedbackAndReplyNotice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The developer reply is added before launch, so the start of the app must post a notice
		// for it.
		new FeedbackAgent(app).getDefaultConversation().addDevReply("已经有了，在更多里切换");
		MoreActivity more = more();
		await("the reply's notice", () -> !notifications().isEmpty());
		assertEquals("Hi,收到客服MM的新回复了。\n已经有了，在更多里切换",
				shadowOf(notifications().get(0)).getContentText().toString());

		more.findViewById(R.id.feedback_item).performClick();
		AlertDialog feedback = (AlertDialog) dialog();
		// The feedback dialog lists the conversation, with the developer's reply first.
		assertTrue(texts(feedback).contains("开发者: 已经有了，在更多里切换"));
		((EditText) find(feedback.getWindow().getDecorView(), EditText.class)).setText("希望能调字体");
		// The positive button sends the typed text, which the reopened dialog then lists as the
		// user's line.
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		more.findViewById(R.id.feedback_item).performClick();
		assertTrue(texts(dialog()).contains("我: 希望能调字体"));
	}

	static View find(View view, Class<?> type) {
		// Depth-first in child order: the view itself is returned first if it matches, then the
		// first match in its subtrees, or null if nothing matches.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
