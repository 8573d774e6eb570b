/*
 * Robolectric tests of the rules the social flows depend on. Each test starts from a setUp that
 * resets the stub server and starts a new process. Most tests reach a comic's comment list through
 * SocialTest.comments, then drive dialogs, popups and the share sheet with SocialTest's helpers.
 * Those helpers read whichever dialog or popup showed last, so each step idles or awaits before
 * reading. Results are checked against the stub server's recorded hits, toasts, the clipboard and
 * the WXAPI log lines that wechatScenes parses.
 */
package com.torsavel.vcomic;

import static com.torsavel.vcomic.AppRun.await;
import static com.torsavel.vcomic.AppRun.awaitToast;
import static com.torsavel.vcomic.SocialTest.comments;
import static com.torsavel.vcomic.SocialTest.dialog;
import static com.torsavel.vcomic.SocialTest.list;
import static com.torsavel.vcomic.SocialTest.popup;
import static com.torsavel.vcomic.SocialTest.row;
import static com.torsavel.vcomic.SocialTest.send;
import static com.torsavel.vcomic.SocialTest.shareTo;
import static com.torsavel.vcomic.SocialTest.tab;
import static com.torsavel.vcomic.SocialTest.texts;
import static com.torsavel.vcomic.SocialTest.wechatScenes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import stubserver.ComicServer;

/**
 * The rules SocialTest rests on: the sign-in state as each screen sees it, the comment editor's
 * limits and options, who may delete or reply, and where each share target sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialRulesTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ComicServer.reset();
		AppRun.newProcess();
		AppRun.hintSeen("theme_change");
		// SocialTest.comments reuses main while it is non-null and not finishing. A value left by
		// an earlier test would point it at a stale activity, so it is cleared here.
		SocialTest.main = null;
	}

	/** The start registers the install's credit once; the sign-in after it does not ask again. */
	@Test
	public void creditRegisteredOncePerVersion() {
		SocialTest.signedIn();
		// Waiting for the sign-in's credit request first means the count below also covers the
		// requests made after sign-in, so a second registration would be seen.
		await("the sign-in's credit", () -> ComicServer.hits().toString().contains("login_addcredit"));
		int asked = 0;
		// Each hit ending in registe_credit_add adds one. One registration gives 1; a repeat after
		// sign-in would give 2 and fail.
		for (String hit : ComicServer.hits()) {
			asked += hit.endsWith("registe_credit_add") ? 1 : 0;
		}
		assertEquals(1, asked);
		assertTrue(ShadowToast.showedToast("注册奖励已领取"));
	}

	/** Signed in on More, the comments open the editor at once; signed out there, they ask again. */
	@Test
	public void signInOnMoreHoldsOnOtherScreens() {
		MoreActivity more = SocialTest.signedIn();
		CommentListActivity comments = comments("102", "猫会写作业");
		// While signed in, the write button opens the editor directly, and its counter starts at
		// 0/500.
		comments.findViewById(R.id.book_detail_write_comment_button).performClick();
		AppRun.idle(300);
		assertTrue(texts(dialog()).contains("书评(0/500)"));
		dialog().dismiss();
		comments.finish();

		tab(4);
		// double_first_btn confirms the sign-out dialog, the same button signInAndOut uses.
		more.findViewById(R.id.logout).performClick();
		dialog().findViewById(R.id.double_first_btn).performClick();
		AppRun.idle(100);
		comments = comments("102", "猫会写作业");
		// The fresh list opened after sign-out must show the sign-in prompt instead of the editor.
		comments.findViewById(R.id.book_detail_write_comment_button).performClick();
		AppRun.idle(300);
		assertTrue(texts(dialog()).contains("登录微博后才能发表或删除书评"));
		// Cancelling closes the prompt without opening the editor.
		dialog().findViewById(R.id.btn_cancel).performClick();
		AppRun.idle(100);
		assertFalse(dialog().isShowing());
	}

	/** Ten comments a page, newest first; the end of the list brings the next page. */
	@Test
	public void commentsComePageByPage() {
		// Comic 106 has twelve comments. The first page holds ten, newest first, so the two oldest
		// are missing until the next page loads.
		CommentListActivity comments = comments("106", "看海留言12");
		ListView list = list(comments);
		// The newlines around the text stop a longer title, such as the one ending in 12, from
		// matching the shorter one.
		assertFalse(texts(list).contains("\n看海留言2\n"));
		// Scrolling to the last position brings the footer into the laid-out children, so find can
		// reach it and tap it.
		list.setSelection(list.getCount() - 1);
		AppRun.idle(100);
		SocialTest.find(list, com.torsavel.vcomic.view.xlview.XListViewFooter.class).performClick();
		await("the second page", () -> texts(list).contains("\n看海留言1\n"));
		// The adapter count includes header and footer views, so they are subtracted: 10 + 2
		// loaded rows give 12.
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** The counter and send button follow the 1..500 rule; blank text is refused. */
	@Test
	public void editorCountsTo500AndRefusesBlank() {
		CommentListActivity comments = comments("102", "猫会写作业");
		// The process is signed out here, so btn_confirm accepts the sign-in prompt before the
		// editor opens.
		comments.findViewById(R.id.book_detail_write_comment_button).performClick();
		dialog().findViewById(R.id.btn_confirm).performClick();
		AppRun.idle(300);
		Dialog editor = dialog();
		View sendButton = editor.findViewById(R.id.editor_send);
		// With empty input the send button starts disabled.
		assertFalse(sendButton.isEnabled());
		EditText input = (EditText) editor.findViewById(R.id.editor_input);
		// new char[500] holds 500 NUL characters, and each becomes one character, so the text is
		// exactly 500 long: the top of the allowed range.
		input.setText(new String(new char[500]).replace('\0', '字'));
		assertTrue(sendButton.isEnabled());
		// One more character makes 501: the counter reads 501/500 and sending is disabled again.
		input.append("字");
		assertTrue(texts(editor).contains("书评(501/500)"));
		assertFalse(sendButton.isEnabled());

		// Whitespace only: the send is refused with a toast, the input is cleared, and no
		// sendComment request reaches the server.
		input.setText("   ");
		sendButton.performClick();
		awaitToast("内容不能为空");
		assertEquals("", input.getText().toString());
		assertFalse(ComicServer.hits().toString().contains("sendComment"));
	}

	/** "@作者" also sends to Weibo, and the comment shows on the Weibo tab; unticking Weibo unticks "@". */
	@Test
	public void atAuthorSendsToWeibo() {
		CommentListActivity comments = comments("102", "猫会写作业");
		comments.findViewById(R.id.book_detail_write_comment_button).performClick();
		dialog().findViewById(R.id.btn_confirm).performClick();
		AppRun.idle(300);
		CheckBox weibo = (CheckBox) dialog().findViewById(R.id.editor_weibo);
		CheckBox at = (CheckBox) dialog().findViewById(R.id.editor_at);
		// The clicks end with Weibo unticked, which must untick "@"; ticking "@" afterwards must
		// tick Weibo back.
		weibo.performClick();
		at.performClick();
		weibo.performClick();
		assertFalse(at.isChecked());
		at.performClick();
		assertTrue(weibo.isChecked());
		send("作业写完了");
		awaitToast("评论成功");

		// The comment sent to Weibo shows on the timeline with the comic's title appended.
		ListView timeline = (ListView) tab(1).findViewById(R.id.weibo_listview);
		await("the comment on Weibo", () -> texts(timeline).contains("作业写完了 《午后的猫》"));
	}

	/** Another's comment offers reply and copy, no delete; a reply lands under its comment and cannot be replied to. */
	@Test
	public void othersCommentsReplyAndCopyOnly() {
		CommentListActivity comments = comments("101", "货船的设计");
		// Tapping a row while signed out asks for sign-in; confirming it opens the row's popup.
		row(list(comments), "货船的设计").performClick();
		dialog().findViewById(R.id.btn_confirm).performClick();
		AppRun.idle(300);
		View menu = popup().getContentView();
		assertFalse(menu.findViewById(R.id.comment_popup_delete_button).isShown());
		menu.findViewById(R.id.comment_popup_copy_text_button).performClick();
		ClipboardManager clipboard = (ClipboardManager) comments.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the comment's full text on the clipboard.
		assertEquals("货船的设计很有意思。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Now signed in, the second tap opens the popup without a prompt.
		row(list(comments), "货船的设计").performClick();
		AppRun.idle(100);
		popup().getContentView().findViewById(R.id.comment_popup_reply_button).performClick();
		AppRun.idle(300);
		assertTrue(texts(dialog()).contains("回复(0/500)"));
		send("我也喜欢");
		awaitToast("回复成功");
		// The reply is drawn inside its parent comment's row, so the await reads that row.
		await("the reply", () -> texts(row(list(comments), "货船的设计")).contains("我也喜欢"));

		View reply = row(list(comments), "货船的设计").findViewById(R.id.replybar);
		((android.view.ViewGroup) reply).getChildAt(0).performClick();
		AppRun.idle(100);
		assertFalse(popup().getContentView().findViewById(R.id.comment_popup_reply_button).isShown());
		assertTrue(popup().getContentView().findViewById(R.id.comment_popup_delete_button).isShown());
	}

	/** Weibo gets the comic and chapter the page names; WeChat gets a chat or the timeline as tapped. */
	@Test
	public void shareTargets() {
		CommentListActivity comments = comments("102", "猫会写作业");
		comments.findViewById(R.id.book_detail_share_button).performClick();
		AppRun.idle(100);
		// Target 0 is Weibo, and its sign-in prompt is confirmed before the share screen opens.
		shareTo(0);
		dialog().findViewById(R.id.btn_confirm).performClick();
		Activity share = AppRun.follow(comments);
		share.findViewById(R.id.btn_share).performClick();
		// Sharing with an empty text is refused with a toast.
		awaitToast("说点什么再分享吧");
		((EditText) share.findViewById(R.id.et_comment)).setText("午后好");
		share.findViewById(R.id.btn_share).performClick();
		awaitToast("分享成功, 节操+2");
		ListView timeline = (ListView) tab(1).findViewById(R.id.weibo_listview);
		// The posted share carries the typed text, the comic's title and a link ending in the
		// comic's id, 102.
		await("the share on Weibo", () -> texts(timeline).contains("午后好 《午后的猫》 http://share.example/mb/android/102/"));

		comments.findViewById(R.id.book_detail_share_button).performClick();
		AppRun.idle(100);
		// Target 2 is the WeChat timeline, which the log records as scene 1.
		shareTo(2);
		awaitToast("分享成功");
		assertEquals("1", wechatScenes());
	}

	/** The WeChat test screen: text to a chat, the page to the timeline, each answered. */
	@Test
	public void weChatTestScreen() {
		// The screen is built directly rather than reached from the app's start.
		Activity screen = Robolectric.buildActivity(ShareWXActivity.class).setup().get();
		screen.findViewById(R.id.share_wx_first).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.share_wx_fourth).performClick();
		// The first button sends to a chat (scene 0) and the fourth to the timeline (scene 1), so
		// the log reads 01.
		assertEquals("01", wechatScenes());
		// Each of the two requests is answered with its own toast.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
	}
}
