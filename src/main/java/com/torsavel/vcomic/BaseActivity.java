/*
 * Common base for the app's screens. onCreate registers the activity with the application object
 * and prepares screen metrics, the stored version code, settings, theme resources, the inflater
 * and a MessageHandler, before a subclass inflates its layout. Subclasses fill rootView,
 * headerView and titleText and call applyTheme, which styles whichever of them are set. On each
 * resume with network kind 1, 2 or 3, locally stored reading records are packed into JSON and
 * posted to the server. The theme mode is saved in the instance state and put back into
 * ThemeResources on restore.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.config.AppSettings;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.ThemeResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {

	public ImageLoader imageLoader;
	/**
	 * -1 means no theme applied yet, so the subclasses' mode comparison lets their first
	 * applyTheme run.
	 */
	public int appliedTheme;
	public View rootView;
	public LoginHelper loginHelper;
	protected TextView titleText;
	public Handler handler;
	/**
	 * Set in onResume: true for network kinds 1, 2 and 3, false for any other value.
	 */
	public boolean networkAllowed;
	public LayoutInflater layoutInflater;
	protected View headerView;
	public Resources resources;
	public ThemeResources themeManager;

	public BaseActivity() {
		this.imageLoader = ImageLoader.getInstance();
		this.appliedTheme = -1;
	}

	private void initManagers() {
		ScreenMetrics.initMetrics(this);
		syncVersionCode();

		AppSettings.getInstance(this);
		this.themeManager = ThemeResources.getInstance(this);
		this.resources = getResources();
		this.layoutInflater = getLayoutInflater();
		this.handler = new MessageHandler(this);
	}

	private void syncVersionCode() {
		// A stored value of 0 counts as unset and is replaced by the installed versionCode; any
		// other stored value is written back unchanged.
		int currentVersion = PrefsUtil.getInt(this, "version_code");
		PackageInfo pinfo = AppHelper.getPackageInfo(this);
		if (currentVersion == 0) {
			if (pinfo != null) {
				currentVersion = pinfo.versionCode;
			}
		} else if (pinfo != null) {
			int storedVersion = pinfo.versionCode;
		}
		PrefsUtil.putInt(this, "version_code", currentVersion);
	}

	// Sends the locally stored reading history to the server
	private void uploadOfflineHistory() {
		// Converts each offline history row into a JSON object and posts the whole set in one
		// request; when the cursor has no first row, jsonPayload stays null and nothing is sent.
		BookshelfStore store = new BookshelfStore(this, "offlinehistory.db",
				"offlinehistory");
		Cursor cursor = store.queryAllReadRecord();
		String jsonPayload = null;

		if (cursor != null && cursor.moveToFirst()) {
			try {
				JSONArray jsonArray = new JSONArray();

				do {
					String sinaId = cursor.getString(cursor
							.getColumnIndex("sina_user_id"));
					String comicId = cursor.getString(cursor
							.getColumnIndex("comic_id"));
					String chapterId = cursor.getString(cursor
							.getColumnIndex("chapter_id"));
					String readCount = cursor.getString(cursor
							.getColumnIndex("readpvcount"));
					String currentPage = cursor.getString(cursor
							.getColumnIndex("current_page"));
					String createTime = cursor.getString(cursor
							.getColumnIndex("create_time"));
					String phoneMac = cursor.getString(cursor
							.getColumnIndex("phone_mark"));

					JSONObject jsonItem = new JSONObject();
					// An empty or missing user id becomes "0" so parseLong gets a number, e.g. an
					// empty sina_user_id with comic_id "12" yields
					// {"sina_user_id":0,"comic_id":12,...}.
					if (sinaId == null || sinaId.length() == 0) {
						sinaId = "0";
					}

					jsonItem.put("sina_user_id",
							Long.parseLong(sinaId));
					jsonItem.put("comic_id", Integer.parseInt(comicId));
					jsonItem.put("chapter_id", Integer.parseInt(chapterId));
					jsonItem.put("readpvcount", Integer.parseInt(readCount));
					jsonItem.put("current_page", Integer.parseInt(currentPage));
					jsonItem.put("create_time",
							Long.parseLong(createTime));
					jsonItem.put("phone_mark", phoneMac);

					jsonArray.put(jsonItem);
				} while (cursor.moveToNext());

				// The array is wrapped as {"read_datas":[...]} and then sent under a parameter of
				// the same name.
				JSONObject dataObject = new JSONObject();
				dataObject.put("read_datas", jsonArray);
				jsonPayload = dataObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cursor.close();
		store.close();

		if (jsonPayload != null) {
			ApiClient apiClient = new ApiClient(this,
					new OfflineSyncCallback(this));
			// The request is tagged with type 41 and its response goes to OfflineSyncCallback.
			apiClient.setRequestType(41);
			apiClient
					.setUrl("http://api.portal.example/tj/api/set_offline_data");
			apiClient.putParam("read_datas", jsonPayload);
			apiClient.requestDefault(true);
		}
	}

	/**
	 * Every subclass must supply this; AboutActivity and AppUpdateActivity leave it empty.
	 */
	abstract void handleMessage(Message message);

	/**
	 * Each view is checked for null, so screens without a header or title can still call this;
	 * subclasses call it after their own mode check.
	 */
	protected void applyTheme() {
		if (this.rootView != null) {
			this.rootView.setBackgroundResource(this.themeManager.bgAppBgRepeatRes);
		}
		if (this.headerView != null) {
			this.headerView
					.setBackgroundResource(this.themeManager.appTitleBgRes);
		}
		if (this.titleText != null) {
			this.titleText.setTextColor(this.themeManager.titleColor);
		}
	}

	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// A set loginHelper receives every result after the default handling.
		if (this.loginHelper != null) {
			this.loginHelper.onActivityResult(requestCode, responseCode,
					intent);
			return;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((XYZApplication) getApplication()).addActivity(this);
		// Runs after super.onCreate and registration, so themeManager and layoutInflater exist
		// before a subclass's onCreate continues and inflates its layout.
		initManagers();
	}

	protected void onDestroy() {
		super.onDestroy();
		((XYZApplication) getApplication()).removeActivity(this);
	}

	protected void onPause() {
		// Pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The "theme" key is the one written by onSaveInstanceState; the restored ordinal goes
		// back into the shared ThemeResources instance.
		if ((savedInstanceState != null)
				&& (savedInstanceState.containsKey("theme"))) {
			int mode = savedInstanceState.getInt("theme");
			ThemeResources.getInstance(this).setModeOrdinal(mode);
		}
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		int nwStatus = AppHelper.getNetworkKind(this);
		// Kinds 1, 2 and 3 all allow network use; the upload is attempted on each such resume,
		// before super.onResume.
		if (nwStatus == 1) {
			this.networkAllowed = true;
		} else if ((nwStatus == 3) || (nwStatus == 2)) {
			this.networkAllowed = true;
		} else {
			networkAllowed = false;
		}
		if (networkAllowed) {
			uploadOfflineHistory();
		}
		super.onResume();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("theme", ThemeResources.getInstance(this).getMode());
	}

}
