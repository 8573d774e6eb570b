/*
 * Lets the user comment on or repost a Weibo status named by the id extra, with type 0 for a
 * comment and 1 for a repost. onCreate reads the extras, finds the views, sets labels and optional
 * prefilled text by type, then attaches listeners; updateCount keeps a remaining-character counter
 * against maxLength. Send builds a request to the Weibo comments or repost endpoint with the
 * account's access token and this activity as listener. A non-empty reply text goes to
 * ResponseParser with code 45, whose ReadingSession result is posted to rootView; the error and
 * empty paths call showResult(null).
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.openapi.g;
import com.sina.weibo.sdk.a.c;
import com.torsavel.common.AccountManager;
import com.torsavel.vcomic.model.ReadingSession;
import com.torsavel.vcomic.util.ReaderCallback;
import com.torsavel.vcomic.util.ResponseParser;
import com.torsavel.vcomic.util.ToastHelper;

public class WriteCommentActivity extends BaseActivity implements View.OnClickListener,
		g, ReaderCallback {

	/**
	 * Intent extra type: 0 comment, 1 repost. Other values leave the labels unset and make send do
	 * nothing.
	 */
	int type;
	private String commentId;
	private String userName;
	private String text;
	private String actionName;

	private boolean hasInitialText = false;

	private ImageView backButton;
	private ImageView sendButton;

	private View panelView;
	private CheckBox repostCheck;
	private TextView countText;

	private EditText commentInput;
	// 输入框
	private TextWatcher textWatcher = new CommentTextWatcher(this);

	/**
	 * Character limit for updateCount; the signature appended on send is not counted.
	 */
	private int maxLength = 90;

	/**
	 * Appended to every sent message, including the fixed repost text used for empty input.
	 */
	private final String signature = " -- 来自 [Comic Reader for Android] http://comic.example/d";

	/**
	 * The access token is read from AccountManager at each call. This activity is passed as the g
	 * listener, so the a methods below handle the reply.
	 */
	private void sendComment(String id, String msg, int comment) {

		com.sina.weibo.sdk.auth.g mAccessToken = new com.sina.weibo.sdk.auth.g();
		mAccessToken.a("id", id);
		mAccessToken.a("comment", msg);
		mAccessToken.a("comment_ori", comment);
		String access_token = AccountManager.getInstance(this)
				.getAccessToken();
		mAccessToken.a("access_token", access_token);

		String url = "https://api.weibo.com/2/comments/create.json";
		com.sina.weibo.openapi.a.a(url, mAccessToken, "POST", this);
	}

	/**
	 * Same as sendComment but for statuses/repost.json, with the text sent as status and
	 * is_comment set to 1 or 0.
	 */
	private void sendRepost(String id, String msg, int comment) {

		com.sina.weibo.sdk.auth.g mAccessToken = new com.sina.weibo.sdk.auth.g();
		mAccessToken.a("id", id);
		mAccessToken.a("status", msg);
		mAccessToken.a("is_comment", comment);
		String access_token = AccountManager.getInstance(this)
				.getAccessToken();
		mAccessToken.a("access_token", access_token);

		String url = "https://api.weibo.com/2/statuses/repost.json";
		com.sina.weibo.openapi.a.a(url, mAccessToken, "POST", this);
	}

	/**
	 * Reads the launch extras; a null intent leaves type 0 and hasInitialText false.
	 */
	private void syncVersionCode() {

		final Intent intent = getIntent();
		if (intent != null) {
			commentId = intent.getStringExtra("id");
			userName = intent.getStringExtra("name");
			text = intent.getStringExtra("text");
			type = intent.getIntExtra("type", 0);
			hasInitialText = intent.getBooleanExtra("eta_text", false);
		}
	}

	/**
	 * 更新字数
	 */
	final void updateCount(String s) {

		// Example with maxLength 90: 95 characters shows "-5" in red and disables send, while 90
		// shows "0" and enables it. A null string changes nothing.
		if (s != null) {
			int count = s.length();
			String num = String.valueOf(maxLength - count);
			if (count > maxLength) {
				sendButton.setEnabled(false);
				countText.setTextColor(0xFFFF0000);
			} else {
				sendButton.setEnabled(true);
				countText.setTextColor(themeManager.textColor);
			}
			countText.setText(num);
		}
	}

	/**
	 * Must run after setContentView in onCreate, since every lookup searches the inflated
	 * write_comment_activity layout.
	 */
	private void uploadOfflineHistory() {

		headerView = findViewById(R.id.header);
		backButton = (ImageView) findViewById(R.id.header_back);
		sendButton = (ImageView) findViewById(R.id.header_send);
		titleText = (TextView) findViewById(R.id.header_titile);
		commentInput = (EditText) findViewById(R.id.write_input);
		panelView = findViewById(R.id.write_panel);
		repostCheck = (CheckBox) findViewById(R.id.comment_check);
		countText = (TextView) findViewById(R.id.input_count);
	}

	private void applyType() {

		switch (type) {
		case 0:// 评论
			actionName = "评论";
			titleText.setText("发评论");
			repostCheck.setText("同时转发到我的微博");
			break;
		case 1:// 转发
			actionName = "转发";
			titleText.setText("转发微博");
			repostCheck.setText("同时评论给" + userName);
			if (hasInitialText) {
				// A null text becomes an empty string, giving "@name:".
				String ds = "@" + userName + ":"
						+ (text == null ? "" : text);
				commentInput.setText(ds);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化头部各元素监听
	 */
	private void bindListeners() {

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		commentInput.addTextChangedListener(textWatcher);
		// The text prefilled in applyType was set before the watcher was attached, so the counter
		// is filled here by hand for reposts.
		if (type == 1) {
			String msg = commentInput.getText().toString();
			updateCount(msg);
		}
	}

	@Override
	public void a() {
	}

	@Override
	public void a(int i) {
		showResult(null);
	}

	@Override
	void handleMessage(Message msg) {
	}

	@Override
	public void a(c e) {
		Log.e("m8book.VComic", "微博发评论  >>  onError >> WeiboException e:" + e);
		showResult(null);
	}

	@Override
	public void onResult(Object data, int requestCode) {
		// A parsed ReadingSession goes to PostResultRunnable on rootView's queue; anything else is
		// reported through showResult(null).
		if (data != null && data instanceof ReadingSession) {
			rootView.post(new PostResultRunnable(this, data));
		} else {
			showResult(null);
		}
	}

	@Override
	public void a(String obj) {
		Log.e("m8book.VComic", "微博发评论  >>  WriteCommentActivity >> onComplete obj:" + obj);

		// A null or empty reply skips parsing; otherwise the reply, request code 45 and this
		// callback go to ResponseParser.
		if (obj != null && obj.length() != 0) {
			new ResponseParser(obj, 45, this)
					.dispatch();
		} else {
			showResult(null);
		}
	}

	@Override
	public void b() {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void initManagers() {
	}

	/**
	 * ResponseParser reports a reply it could not parse here.
	 */
	@Override
	public void onProgress(int progress) {
		showResult(null);
	}

	public void showResult(String msg) {

		// Does nothing once the activity is finishing; otherwise ShowResultRunnable runs on the UI
		// thread with msg.
		if (!isFinishing()) {
			runOnUiThread(new ShowResultRunnable(this, msg));
		}
	}

	@Override
	protected void applyTheme() {

		// onResume calls this on every resume; comparing with appliedTheme re-applies icons,
		// backgrounds and colours only after the mode has changed.
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();

			backButton.setImageResource(themeManager.backIcon);
			sendButton.setImageResource(themeManager.sendIcon);

			panelView.setBackgroundResource(themeManager.bgWriteCommentRes);

			repostCheck.setButtonDrawable(themeManager.checkboxStyle1SelectorRes);
			repostCheck.setTextColor(themeManager.textColor);

			countText.setTextColor(themeManager.textColor);
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		switch (viewId) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_send:
			// The text is trimmed, so input of only spaces counts as empty.
			String msg = commentInput.getText().toString().trim(); // 获取内容
			boolean hasCommentOri = repostCheck.isChecked();
			if (!TextUtils.isEmpty(msg)) {
				switch (type) {
				case 0:// 评论
					String newMsg = msg + signature;
					// With the box checked, a comment is sent as a repost with is_comment 1;
					// unchecked, it goes to comments/create with comment_ori 1.
					if (hasCommentOri) {
						sendRepost(commentId, newMsg, 1);
					} else {
						sendComment(commentId, newMsg, 1);
					}
					break;
				case 1:// 转发
					String newMsg2 = msg + signature;
					if (hasCommentOri) {
						sendRepost(commentId, newMsg2, 1);
					} else {
						sendRepost(commentId, newMsg2, 0);
					}
					break;
				default:
					break;
				}
			} else {
				// Empty text: a comment is refused with a toast, while a repost still goes out
				// with the fixed text "转发微博" plus the signature.
				if (type == 0) {
					ToastHelper.getInstance(this).showText("写点东西吧，" + actionName
							+ "内容不能为空哦。", false);
				} else if (type == 1) {
					String newMsg = "转发微博" + signature;
					if (hasCommentOri) {
						sendRepost(commentId, newMsg, 1);
					} else {
						sendRepost(commentId, newMsg, 0);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// rootView is inflated here and later used by onResult to post results.
		rootView = layoutInflater.inflate(R.layout.write_comment_activity, null);
		setContentView(rootView);

		syncVersionCode();// 读取启动参数
		uploadOfflineHistory();// 初始化控件
		applyType(); // 类型切换设置
		bindListeners();// 头部各元素监听
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The theme is checked on each resume, so a changed mode is picked up whenever the screen
		// returns.
		applyTheme();// 应用布局组件颜色及图片
	}
}
