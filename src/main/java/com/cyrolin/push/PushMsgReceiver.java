/*
 * Receives push broadcasts and turns them into status bar notifications that open WelcomeActivity.
 * A payload broadcast (action 10001) is parsed by ResponseParser, which calls back onResult with
 * type 53. There the ct field decides between posting a notification at once and sending a
 * getNoticeExtra request, whose callback onFailure handles with type 51 before showing it. A
 * client id broadcast (action 10002) is uploaded when it differs from the cached device token. The
 * context saved in onReceive is shared by these later callbacks, and buildIntent maps each message
 * type to the ComicItem carried by the tap intent.
 */
package com.cyrolin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.WelcomeActivity;
import com.torsavel.vcomic.config.AppSettings;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.ExtendedConfig;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.DefaultComicItem;
import com.torsavel.vcomic.util.NumberParser;
import com.torsavel.vcomic.util.PushRegistrar;
import com.torsavel.vcomic.util.ReaderCallback;
import com.torsavel.vcomic.util.ResponseParser;

public class PushMsgReceiver extends BroadcastReceiver implements
		ApiListener, ReaderCallback {

	/**
	 * Set on every onReceive and read later by onResult and onFailure, which run after parsing or
	 * a network request and get no context of their own.
	 */
	private Context context;
	private final String defaultTitle = "Example Comics";

	/**
	 * 拼装点击通知后打开的Intent，跳转目标按消息类型写入ComicItem
	 */
	private Intent buildIntent(Context context, ExtendedConfig config) {
		// Each case stores one ComicItem under "intent_extra", and its viewType and kind carry the
		// target. For example, version 1 with extras id=7 and cn=X gives cateId 7, displayTitle X
		// and viewType 2, while a version outside 1 to 13, such as 0, falls to the default case
		// with viewType 4.
		Intent intent = new Intent("android.intent.action.PUSH");
		intent.setClass(context, WelcomeActivity.class);
		switch (config.version) {
		case 1:
			ComicItem cateItem = new ComicItem(config.version);
			cateItem.cateId = AppHelper.getMapValue(config.extras, "id");
			cateItem.displayTitle = AppHelper.getMapValue(config.extras, "cn");
			cateItem.viewType = 2;
			intent.putExtra("intent_extra", cateItem);
			break;
		case 2:
			ComicItem activityItem = new ComicItem(config.version);
			activityItem.tag = AppHelper.getMapValue(config.extras, "od");
			activityItem.comicId = AppHelper.getMapValue(config.extras, "id");
			activityItem.comicName = AppHelper.getMapValue(config.extras,
					"comic_name");
			activityItem.viewType = 2;
			intent.putExtra("intent_extra", activityItem);
			break;
		case 3:
			String comicId = AppHelper.getMapValue(config.extras, "comic_id");
			String comic_name = AppHelper.getMapValue(config.extras,
					"comic_name");
			String chapter_id = AppHelper.getMapValue(config.extras,
					"chapter_id");
			String chapter_name = AppHelper.getMapValue(config.extras,
					"chapter_name");
			String cover = AppHelper.getMapValue(config.extras, "cover");
			String sina_user_id = AppHelper.getMapValue(config.extras, "sina_user_id");
			String jsonURL = AppHelper.getMapValue(config.extras, "jsonURL");

			// Type 3 builds the item from seven extras, and the two "0" arguments are fixed.
			ComicItem comicItem = new ComicItem(comicId, comic_name,
					chapter_id, chapter_name, cover, sina_user_id, "0", "0", jsonURL);
			// This constructor takes no version, so the message type is set afterwards as
			// clickType.
			comicItem.clickType = config.version;
			comicItem.viewType = 2;
			intent.putExtra("intent_extra", comicItem);
			break;
		case 4:
			ComicItem comicItem1 = new ComicItem(config.version);
			comicItem1.subtitle = AppHelper.getMapValue(config.extras, "name");
			comicItem1.url = AppHelper.getMapValue(config.extras, "url");
			comicItem1.viewType = 2;
			intent.putExtra("intent_extra", comicItem1);
			break;
		case 5:
			ComicItem comicItem2 = new ComicItem(config.version);
			comicItem2.url = AppHelper.getMapValue(config.extras, "url");
			comicItem2.viewType = 2;
			intent.putExtra("intent_extra", comicItem2);
			break;
		case 6:
			ComicItem comicItem3 = new ComicItem(config.version);
			comicItem3.viewType = 0;
			comicItem3.kind = 0;
			intent.putExtra("intent_extra", comicItem3);
			break;
		case 7:
			ComicItem comicItem4 = new ComicItem(config.version);
			comicItem4.viewType = 1; 
			intent.putExtra("intent_extra", comicItem4);
			break;
		case 8:
			ComicItem comicItem8 = new ComicItem(config.version);
			comicItem8.viewType = 3; 
			intent.putExtra("intent_extra", comicItem8);
			break;
		case 9:
			ComicItem comicItem9 = new ComicItem(config.version);
			comicItem9.viewType = 2; 
			intent.putExtra("intent_extra", comicItem9);
			break;
			
		case 10:
			ComicItem comicItem5 = new ComicItem(config.version);
			comicItem5.viewType = 2; 
			comicItem5.kind = 0;
			intent.putExtra("intent_extra", comicItem5);
			break;
		case 11:
			ComicItem comicItem6 = new ComicItem(config.version);
			comicItem6.viewType = 2; 
			comicItem6.kind = 1;
			intent.putExtra("intent_extra", comicItem6);
			break;
		case 12:
			ComicItem comicItem7 = new ComicItem(config.version);
			comicItem7.viewType = 2; 
			comicItem7.kind = 2;
			intent.putExtra("intent_extra", comicItem7);
			break;
		case 13:
			ComicItem comicItem10 = new ComicItem(config.version);
			comicItem10.viewType = 2; 
			comicItem10.kind = 3;
			intent.putExtra("intent_extra", comicItem10);
			break;
		default: 
			ComicItem comicItem100 = new ComicItem(config.version);
			comicItem100.viewType = 4; 
			intent.putExtra("intent_extra", comicItem100);
			break;
		}
		return intent;
	}

	/**
	 * 显示通知栏
	 * 
	 * @param noClear 是否在defaults中加入FLAG_NO_CLEAR位
	 * @param sound 是否有声音
	 * @param vibrate 是否振动
	 */
	private void showNotification(Context context, ExtendedConfig config,
			boolean noClear, boolean sound, boolean vibrate) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();

		n.icon = R.drawable.app_notify;
		n.tickerText = getTicker(config);
		// Auto cancel removes the notification once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		if (noClear) {
			n.defaults |= Notification.FLAG_NO_CLEAR;
		}
		if (sound) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// The current time truncated to int is both the PendingIntent request code and the notify
		// id. Notifications posted in different milliseconds therefore keep separate intents
		// instead of overwriting one another's extras under FLAG_UPDATE_CURRENT.
		int notificationId = (int) System.currentTimeMillis();
		Intent intent = buildIntent(context, config);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, getTitle(config),
				getContent(config), pendingIntent);
		// 类型6使用固定ID，只保留最新一条，并受设置开关控制
		if (config.version == 6) {
			if (AppSettings.receiveBookUpdate) {
				nm.notify(255, n);
			}
		} else {
			nm.notify(notificationId, n);
		}
	}

	/**
	 * 提示栏初现时的文本
	 */
	public String getTicker(ExtendedConfig config) {
		// The ticker reuses the content text, so it also falls back to the default title when "m"
		// is missing.
		return getContent(config);
	}

	/**
	 * 获取通知栏标题
	 */
	public String getTitle(ExtendedConfig config) {
		String title = AppHelper.getMapValue(config.extras, "t");
		// The literal string "null" counts as missing: t="null" or an empty t both yield
		// defaultTitle.
		return (TextUtils.isEmpty(title) || "null".equals(title) ? defaultTitle : title);
	}

	/**
	 * 获取通知栏信息
	 */
	public String getContent(ExtendedConfig config) {
		// Applies the same fallback rule as getTitle, but to the "m" extra.
		StringBuffer sb = new StringBuffer();
		String m = AppHelper.getMapValue(config.extras, "m");
		if (!TextUtils.isEmpty(m) && !"null".equals(m)) {
			sb.append(m);
		} else {
			sb.append(defaultTitle);
		}
		return sb.toString();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();

		switch (bundle.getInt("action")) {
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String msg = new String(payload);
				// 53 is the type onResult checks for, so parsed results reach its branch; any
				// other type is ignored there.
				new ResponseParser(msg, 53, this).parse();
			}
			break;
		case 10002:
			String clientid = bundle.getString("clientid");
			String cachedClientid = PrefsUtil.getString(context,
					"device_token");
			// Uploads only when no token is cached or the cached one differs. A cached "a" and a
			// received "a" skip the upload.
			if (null == cachedClientid || !cachedClientid.equals(clientid)) {
				PushRegistrar registrar = PushRegistrar.getInstance(context);
				registrar.uploadDeviceToken(clientid);
			}
		// Case 10002 runs on into default, which only breaks.
		default:
			break;
		}
	}

	/**
	 * onStart, onProgress, onSuccess, onEmpty and initManagers are left empty, so only onResult
	 * and onFailure act on callbacks.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onSuccess(ApiClient api, Object data, int type) {

	}

	/**
	 * 类型2到5的消息需要调用额外接口获取详情后再显示
	 */
	@Override
	public void onResult(Object data, int type) {
		if (type == 53 && data != null
				&& data instanceof DefaultComicItem) {
			DefaultComicItem msgData = (DefaultComicItem) data;
			String ct = AppHelper.getMapValue(msgData.extras, "ct");// 消息类型
			String id = AppHelper.getMapValue(msgData.extras, "id");
			String od = AppHelper.getMapValue(msgData.extras, "od");// tag
			String t = AppHelper.getMapValue(msgData.extras, "t");// 标题
			String m = AppHelper.getMapValue(msgData.extras, "m");// 内容

			// A missing or non-numeric ct parses to 0, which lands in the default branch that
			// prefixes the "content" extra with a fixed reply greeting.
			int version = NumberParser.parseIntOrDefault(ct, 0);
			switch (version) {
			case 1:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				ExtendedConfig config1 = new ExtendedConfig();
				config1.code = 1;
				config1.name = "success";
				config1.version = version;
				config1.extras.put("id", id);
				config1.extras.put("t", t);
				config1.extras.put("m", m);
				// "cn" copies the message because buildIntent's type 1 case reads it as the
				// display title.
				config1.extras.put("cn", m);

				showNotification(context, config1, true, true, true);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// Passing this as the listener sends the request's outcome back to onFailure with
				// type 51.
				ApiClient client = new ApiClient(context, this);
				client.setUrl("http://comics.example/apis/client/getNoticeExtra");
				client.setRequestType(51);
				client.putParam("ct", ct);
				client.putParam("id", id);

				// The title, message and od ride on the client through setData. The later callback
				// receives only the api object and a config, and rebuilds these extras from
				// api.getData().
				NoticeExtra extra = new NoticeExtra(t, m);
				extra.orderId = od;
				client.setData(extra);

				client.requestDefault(true);
				break;
			default:
				ExtendedConfig config = new ExtendedConfig();
				config.code = 1;
				config.name = "success";
				config.version = version;
				String content = AppHelper.getMapValue(msgData.extras, "content");// 内容
				// Only "m" is set, so getTitle returns defaultTitle, and buildIntent takes its
				// default case because these versions match none of 1 to 13.
				config.extras.put("m", "Hi,收到客服MM的新回复了。"+"\n"+ content);
				showNotification(context, config, true, true, true);
			}
		}
	}

	@Override
	public void onFailure(ApiClient api, Object data, int type) {
		// Anything without a client, or without an ExtendedConfig as data, is ignored.
		if (null == api || null == data || !(data instanceof ExtendedConfig)) {
			return;
		}

		if (type == 51) {
			ExtendedConfig config = (ExtendedConfig) data;
			Object rawData = api.getData();
			if (rawData != null && rawData instanceof NoticeExtra) {
				NoticeExtra extra = (NoticeExtra) rawData;
				config.extras.put("t", extra.title);
				config.extras.put("m", extra.message);
				config.extras.put("od", extra.orderId);
			}
			// The version is reset from the ct sent in the request, defaulting to 0 when the
			// parameter is absent.
			String ct = api.getParam("ct", "0");
			config.version = NumberParser.parseIntOrDefault(ct, 0);

			// The notification is shown only when the config's name equals "success".
			if (config.name != null && "success".equals(config.name)) {
				showNotification(context, config, true, true, true);
			}
		}
	}

	@Override
	public void onEmpty(ApiClient api, int type) {

	}

	@Override
	public void initManagers() {

	}
}
