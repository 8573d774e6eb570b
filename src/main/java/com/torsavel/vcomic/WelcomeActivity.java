/*
 * Acts as the launch screen: from the launching intent it either hands an entry to
 * AppHelper.dispatchNavigation, asks the server for notice details, or opens MainActivityGroup
 * through the handler. onCreate runs four steps in order: inflate the layout, run setup that only
 * happens while no main activity exists, turn the intent into startType (and the static AppConfig
 * fields), then act on startType. startType is shared by parseIntent, syncVersionCode and the
 * server callbacks. The AppConfig values loggedIn, cookie, screenName, token and userId carry over
 * between launches, so a link repeating the previous one can simply close this screen.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.config.AppSettings;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.ExtendedConfig;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.NumberParser;
import com.torsavel.vcomic.util.PushRegistrar;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.util.UpdateChecker;
import com.torsavel.vcomic.util.UrlUtil;

public class WelcomeActivity extends BaseActivity implements ApiListener {

	/**
	 * Handler what codes; msgStartMain carries a text label naming its caller in msg.obj.
	 */
	private final int msgStartMain = 1001;
	private final int msgFinish = 1002;

	private View splashView;

	/**
	 * Decides what syncVersionCode does: NORMAL finishes this activity, ACTIVITY fetches notice
	 * details, and EDGE, PLUGIN or any other value opens the main screen after 2000 ms. It starts
	 * as EDGE, so a launch that parseIntent does not classify takes the delayed path.
	 */
	private int startType = STARTTYPE_EDGE;
	private static final int STARTTYPE_EDGE = 0;
	private static final int STARTTYPE_NORMAL = 1;
	private static final int STARTTYPE_ACTIVITY = 2;
	private static final int STARTTYPE_PLUGIN = 3;

	/**
	 * Full text of the VIEW link; query parameters such as clicktype, cataid and comicid are read
	 * from it.
	 */
	private String pluginUrl;

	/**
	 * Queues msgStartMain after delay ms, with from as the payload that handleMessage copies into
	 * the ComicItem. When the application already has a main activity, it just closes this screen
	 * instead.
	 */
	private void sendStartMessage(int delay, String from) {

		if (!((XYZApplication) this.getApplication()).hasMainActivity()) {
			Message msg = new Message();
			msg.what = msgStartMain;
			msg.obj = from;
			handler.sendMessageDelayed(msg, delay);
		} else
			finish();
	}

	/**
	 * A successful dispatch marks the launch NORMAL, so syncVersionCode finishes this screen
	 * instead of opening the main one. On failure startType keeps its earlier value.
	 */
	private void tryOpenEntry(ComicItem data) {
		if (AppHelper.dispatchNavigation(this, data)) {
			startType = STARTTYPE_NORMAL;
		}
	}

	/**
	 * Logs the intent's scheme, data and type, then every extra key with its value.
	 */
	private boolean logIntent(Intent intent) {
		if (intent != null) {
			Log.i("m8book.LifeCycle", "data.getScheme():" + intent.getScheme()
					+ ", Data:" + intent.getData() + ", Type:"
					+ intent.getType());
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					Log.i("m8book.LifeCycle",
							"key:" + key + ", value:" + extras.get(key));
				}
				return true;
			}
		}
		return true;
	}

	private void syncVersionCode() {

		switch (startType) {
		case STARTTYPE_NORMAL:
			finish();
			break;
		case STARTTYPE_ACTIVITY:
			requestNoticeExtra();
			break;
		// A link that opened nothing (an unknown clicktype) starts as a plain launch does.
		case STARTTYPE_PLUGIN:
		default:
			sendStartMessage(2000, "handleStartType");
			break;
		}
	}

	/**
	 * Runs only when the application has no main activity yet. An app that is already running
	 * therefore skips the SDK setup, push registration, device count report, title fetch, update
	 * check and subscription setting.
	 */
	private void uploadOfflineHistory() {

		if (!((XYZApplication) this.getApplication()).hasMainActivity()) {
			MobclickAgent.onError(this);
			MessageManager.getInstance().initialize(this.getApplicationContext());
			PushRegistrar.getInstance(this).addLoginCredit(this);
			PushRegistrar.getInstance(this).registerCreditAdd();
			reportDeviceCount();
			new ApiClient(this, null).fetchTitle();

			// 升级检查
			UpdateChecker.getInstance().checkUpdate(this, true);

			PushRegistrar.getInstance(this).setSubscribeUpdate(AppSettings.receiveBookUpdate);
		}
	}

	/**
	 * This activity is the listener, and onFailure acts only on replies tagged 51. The id
	 * parameter is the chapter id that parseIntent stored in AppConfig.cookie.
	 */
	private void requestNoticeExtra() {
		// 通知返回
		ApiClient client = new ApiClient(this, this);
		client.setUrl("http://comic.example/apis/client/getNoticeExtra");
		client.setRequestType(51);
		client.putParam("ct", String.valueOf(3));
		client.putParam("id", AppConfig.cookie);
		client.requestDefault(true);
	}

	private void parseIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		Log.e("TASK_ID_PRINT", "WelcomeActivity ======= @@@ =========== : action is " + action);
		Log.e("TASK_ID_PRINT", "WelcomeActivity ======= @@@ =========== : task id is " + getTaskId());
		if (Intent.ACTION_VIEW.equals(action)) {

			Uri uri = intent.getData();
			if (uri != null) {
				pluginUrl = uri.toString();
				Log.e("TASK_ID_PRINT", "android.intent.action.VIEW > pluginUrl:" + pluginUrl);
				startType = STARTTYPE_PLUGIN;
				// A clicktype that parses to a value no case handles leaves startType at PLUGIN.
				// Example: a link with clicktype=2&comicid=42 takes case 2.
				int clickType = NumberParser.parseIntOrDefault(
						UrlUtil.getQueryParam(pluginUrl, "clicktype"), 0);
				Log.e("TASK_ID_PRINT",
						"android.intent.action.VIEW > ct:" + clickType);

				ComicItem data = new ComicItem(clickType);

				switch (clickType) {

				case 1:
					String cataId = UrlUtil.getQueryParam(pluginUrl, "cataid");
					String cataName = UrlUtil.getQueryParam(pluginUrl, "clickname");
					data.cateId = cataId;
					data.displayTitle = AppHelper.decodeUrl(cataName);
					tryOpenEntry(data);
					break;
				case 3:// 章节
					// An empty chapterid becomes null, and screenName gets "-1" when unset so the
					// equals call below never runs on null. The screen just finishes only when
					// loggedIn is set and screenName equals this chapter id; otherwise ACTIVITY
					// requests notice details for it.
					AppConfig.cookie = UrlUtil.getQueryParam(pluginUrl,
							"chapterid");
					if (AppConfig.screenName == null)
						AppConfig.screenName = "-1";
					if (AppConfig.cookie != null
							&& AppConfig.cookie.length() == 0)
						AppConfig.cookie = null;

					if (AppConfig.loggedIn
							&& AppConfig.screenName.equals(AppConfig.cookie)) {
						startType = STARTTYPE_NORMAL;
					} else {
						startType = STARTTYPE_ACTIVITY;
					}
					break;
				case 2:// 漫画信息
					// If loggedIn is set and this is the same comic id as the last link, the
					// screen just finishes. Otherwise the id is kept in userId, loggedIn is set,
					// and the comic name and clickorder go into the entry. If dispatch fails,
					// startType stays PLUGIN and the main screen opens after 2000 ms.
					AppConfig.token = UrlUtil.getQueryParam(pluginUrl, "comicid");
					if (AppConfig.token != null
							&& AppConfig.token.length() == 0)
						AppConfig.token = null;

					Log.e("TASK_ID_PRINT",
							"android.intent.action.VIEW > Constant.isPluginStarted :"
									+ AppConfig.loggedIn);
					Log.e("TASK_ID_PRINT",
							"android.intent.action.VIEW > Constant.prePluginComicId :"
									+ AppConfig.userId);
					Log.e("TASK_ID_PRINT",
							"android.intent.action.VIEW > Constant.pluginComicId :"
									+ AppConfig.token);

					if (AppConfig.loggedIn && AppConfig.userId != null
							&& AppConfig.userId.equals(AppConfig.token)) {
						startType = STARTTYPE_NORMAL;
					} else {
						AppConfig.loggedIn = true;
						AppConfig.userId = AppConfig.token;
						String title = UrlUtil.getQueryParam(pluginUrl,
								"comicname");
						String update = UrlUtil.getQueryParam(pluginUrl,
								"clickorder");
						data.comicId = AppConfig.token;
						data.comicName = AppHelper.decodeUrl(title);
						data.tag = update;
						tryOpenEntry(data);
					}
					break;
				case 4:
					String name = UrlUtil.getQueryParam(pluginUrl, "clickname");
					String url = UrlUtil.getQueryParam(pluginUrl, "url");
					data.url = url;
					data.subtitle = AppHelper.decodeUrl(name);
					tryOpenEntry(data);
					break;
				case 5:
					String url2 = UrlUtil.getQueryParam(pluginUrl, "url");
					data.url = url2;
					tryOpenEntry(data);
					break;
				case 6:
					// Cases 6 to 13 only choose viewType, and sometimes kind, for the entry.
					data.viewType = 0;
					data.kind = 0;
					tryOpenEntry(data);
					break;
				case 7:
					data.viewType = 1;
					tryOpenEntry(data);
					break;
				case 8:
					data.viewType = 3;
					tryOpenEntry(data);
					break;
				case 9:
					data.viewType = 2;
					tryOpenEntry(data);
					break;
				case 10:
					data.viewType = 2;
					data.kind = 0;
					tryOpenEntry(data);
					break;
				case 11:
					data.viewType = 2;
					data.kind = 1;
					tryOpenEntry(data);
					break;
				case 12:
					data.viewType = 2;
					data.kind = 2;
					tryOpenEntry(data);
					break;
				case 13:
					data.viewType = 2;
					data.kind = 3;
					tryOpenEntry(data);
					break;
				default:
					break;
				}

			} else {
				// With no data the main screen is queued at once. startType stays EDGE, so
				// syncVersionCode queues a second start after 2000 ms; handleMessage drops it
				// because the first one already finished the activity.
				sendStartMessage(0, "action is View , but 获取不到任何有效信息");
			}
		} else if (Intent.ACTION_MAIN.equals(action)) {
			// A launcher start opens the main screen after a delay only when loggedIn is unset and
			// no main activity exists; otherwise the screen just finishes.
			if (!AppConfig.loggedIn
					&& !((XYZApplication) this.getApplication())
							.hasMainActivity())
				startType = STARTTYPE_EDGE;
			else
				startType = STARTTYPE_NORMAL;
		} else {
			// Any other action expects a ComicItem under intent_extra. If dispatch fails,
			// startType stays EDGE and the main screen opens after 2000 ms.
			tryOpenEntry((ComicItem) intent.getSerializableExtra("intent_extra"));
		}
	}

	/**
	 * Request type 43 with no listener, sent from uploadOfflineHistory.
	 */
	private void reportDeviceCount() {
		ApiClient client = new ApiClient(this, null);
		client.setRequestType(43);
		client.setUrl("http://api.comic.example/tj/api/set_phclient_amount");
		client.requestDefault(false);
	}

	@Override
	void handleMessage(Message msg) {
		switch (msg.what) {
		case msgStartMain:
			// Drops a second queued msgStartMain once the first has started the main screen and
			// called finish. The main screen receives a ComicItem with viewType 2, kind 0 and the
			// caller label as payload.
			if (!isFinishing()) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivityGroup.class);

				ComicItem data = new ComicItem();
				data.payload = msg.obj;
				data.viewType = 2;
				data.kind = 0;
				intent.putExtra("intent_extra", data);
				startActivity(intent);
				finish();
			}
			break;
		case msgFinish:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(ApiClient client, Object resObj, int requestType) {

		// Acts only on a type 51 ExtendedConfig reply whose name is "success". loggedIn is set and
		// screenName takes the requested chapter id, so a later link for the same chapter just
		// finishes in parseIntent. The extras map fills a chapter entry that is dispatched with
		// clickType 3. Any other reply opens the main screen at once.
		if (resObj != null && resObj instanceof ExtendedConfig
				&& requestType == 51) {

			ExtendedConfig config = (ExtendedConfig) resObj;
			String msg = config.name;
			if (msg != null && "success".equals(msg)) {

				AppConfig.loggedIn = true;
				AppConfig.screenName = AppConfig.cookie;
				String comicId = AppHelper.getMapValue(config.extras, "comic_id");
				String comicName = AppHelper.getMapValue(config.extras, "comic_name");
				String chapterId = AppHelper.getMapValue(config.extras, "chapter_id");
				String chapterName = AppHelper.getMapValue(config.extras, "chapter_name");
				String cover = AppHelper.getMapValue(config.extras, "cover");
				String userId = AppHelper.getMapValue(config.extras, "sina_user_id");
				String jsonUrl = AppHelper.getMapValue(config.extras, "jsonURL");

				ComicItem data = new ComicItem(comicId, comicName, chapterId,
						chapterName, cover, userId, "0", "0", jsonUrl);
				data.clickType = 3;
				tryOpenEntry(data);
			} else {
				sendStartMessage(0, "msg is not success");
			}
		} else {
			sendStartMessage(0, "result(JNoticeExtra) is error");
		}
	}

	@Override
	public void onSuccess(ApiClient client, Object resObj, int requestType) {

		// Shows the server failure text, then opens the main screen with no delay; onEmpty does
		// the same with the error text.
		ToastHelper.getInstance(this).showResId(R.string.initiating_server_failure, false);
		sendStartMessage(0, "onHttpError");
	}

	@Override
	public void onEmpty(ApiClient client, int requestType) {

		ToastHelper.getInstance(this).showResId(R.string.initiating_server_error, false);
		sendStartMessage(0, "onParserError");
	}

	public void initManagers() {
		splashView = layoutInflater.inflate(R.layout.welcome_activity, null);
		setContentView(splashView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: parseIntent sets startType and syncVersionCode reads it.
		initManagers();// GUI初始化
		uploadOfflineHistory();
		parseIntent(); // 解析参数
		syncVersionCode();// 按启动类型分发

		Log.e("TASK_ID_PRINT",
				"WelcomeActivity ======= @@@ =========== : onCreate -> startType is "
						+ startType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TASK_ID_PRINT",
				"WelcomeActivity ======= @@@ =========== : onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("TASK_ID_PRINT",
				"WelcomeActivity ======= @@@ =========== : onNewIntent");

		// The new intent is only logged, not parsed, so startType and any dispatch stay as they
		// were.
		logIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("TASK_ID_PRINT",
				"WelcomeActivity ======= @@@ =========== : onRestart");
		// Returning to this stopped screen closes it rather than showing the splash again.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("TASK_ID_PRINT",
				"WelcomeActivity ======= @@@ =========== : onResume");
	}

}
