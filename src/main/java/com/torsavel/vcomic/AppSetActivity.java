/*
 * Builds a settings screen with a Wi-Fi-only download row, a book update reminder row and a cache
 * clearing row; the first two carry checkboxes that mirror static flags in AppSettings. onCreate
 * looks up the views, then binds each row's texts and checkbox, then may add a badge to the
 * reminder title; the order matters because the badge needs updateDescText, which row binding
 * sets. A tap on a row or its checkbox flips the flag, writes all three flags to the settings
 * table and refreshes the box, while cache clearing goes through a confirm dialog. The final
 * reminder flag is handed to PushRegistrar on destroy.
 */
package com.torsavel.vcomic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.config.AppSettings;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.database.DbFileNames;
import com.torsavel.vcomic.database.TableNames;
import com.torsavel.vcomic.model.BadgeAnchor;
import com.torsavel.vcomic.util.BadgeUtil;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.PushRegistrar;

public class AppSetActivity extends BaseActivity implements
		View.OnClickListener {
	private View bottomRow;
	private ImageButton backButton;
	private View clearCacheRow;
	private View firstSectionHeader;
	private CheckBox updateCheckBox;
	private View secondSectionHeader;
	private CheckBox wifiCheckBox;
	/**
	 * Read only by handleMessage, which dismisses it when it is non-null and showing.
	 */
	ProgressDialog progressDialog;

	private TextView updateDescText;
	private BadgeAnchor updateBadge;

	private View updateRemindRow;
	private View wifiOnlyRow;

	/**
	 * Compares the row by identity with fields set in initManagers, so it must run after them. The
	 * clear-cache row hides its checkbox; the other two keep theirs in a field and set it from the
	 * current AppSettings flag. Every checkbox uses this activity as its listener, and onClick
	 * routes it through its parent row.
	 */
	private void bindCheckBox(View row) {
		CheckBox checkbox = (CheckBox) row
				.findViewById(R.id.app_set_subtitle_checkbox);
		checkbox.setOnClickListener(this);

		if (row == clearCacheRow) {
			checkbox.setVisibility(View.GONE);
		} else if (row == updateRemindRow) {
			updateCheckBox = checkbox;
			setCheckState(updateCheckBox, AppSettings.receiveBookUpdate);
		} else if (row == wifiOnlyRow) {
			wifiCheckBox = checkbox;
			setCheckState(wifiCheckBox, AppSettings.onlyWifiDownload);
		}
	}

	private void bindSettingRow(View row, String title, String subtitle) {
		row.setOnClickListener(this);
		TextView titleView = (TextView) row
				.findViewById(R.id.app_set_title_text);
		titleView.setText(title);

		TextView subtitleView = (TextView) row
				.findViewById(R.id.app_set_subtitle_text);
		subtitleView.setText(subtitle);

		// The reminder row's title view becomes the anchor for the badge created in
		// syncVersionCode.
		if (row == updateRemindRow) {
			updateDescText = titleView;
		}
		bindCheckBox(row);
	}

	private void setCheckState(CheckBox checkbox, boolean checked) {
		if (checked) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void initManagers() {
		headerView = (ViewGroup) findViewById(R.id.app_set_header_bar);
		RelativeLayout closeButton = (RelativeLayout) headerView
				.findViewById(R.id.rl_left_last_layout);
		RelativeLayout rightLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_right_last_layout);
		rightLayout.setClickable(false);

		backButton = (ImageButton) headerView.findViewById(R.id.ib_header_back);
		ImageView forwardButton = (ImageView) headerView
				.findViewById(R.id.ib_go);
		forwardButton.setVisibility(View.GONE);

		titleText = (TextView) headerView.findViewById(R.id.tv_header_title);
		titleText.setText("软件设置");

		// Taps on the left header area go to AppSetCloseListener; the back image itself gets no
		// listener here.
		closeButton.setOnClickListener(new AppSetCloseListener(this));

		wifiOnlyRow = findViewById(R.id.app_set_wifi_download_row);
		updateRemindRow = findViewById(R.id.app_set_update_remind_row);
		clearCacheRow = findViewById(R.id.app_set_clear_cache_row);
		firstSectionHeader = findViewById(R.id.app_set_section_1);
		secondSectionHeader = findViewById(R.id.app_set_section_2);
		bottomRow = findViewById(R.id.app_set_about_row);
	}

	private void syncVersionCode() {
		// Show the "new" badge on the update reminder row while the flag is set
		if (PrefsUtil.getBoolean(this, "book_update")) {
			// With the preference unset, updateBadge stays null and toggleUpdateReminder skips the
			// badge step.
			updateBadge = BadgeUtil.createBadge(this, updateDescText);
		}
	}

	private void uploadOfflineHistory() {
		// Each call wires the row's click listener, title, subtitle and checkbox; the clear-cache
		// row ends up with texts but no visible checkbox.
		bindSettingRow(wifiOnlyRow, "只允许WIFI网络", "只在wifi网络下下载漫画，选中后开启");
		bindSettingRow(updateRemindRow, "书籍更新提醒", "书籍有更新可及时通知您，选中后开启");
		bindSettingRow(clearCacheRow, "清空缓存", "清空页面数据，图片，搜索记录等缓存");
	}

	private void toggleWifiOnly() {
		// The flag is flipped first so the checkbox and the saved row both use the new value.
		// saveAppSettings writes all three settings at once, so firstOpenApp is saved again
		// unchanged; the store is opened and closed on each toggle.
		AppSettings.onlyWifiDownload = !AppSettings.onlyWifiDownload;
		setCheckState(wifiCheckBox, AppSettings.onlyWifiDownload);
		BookshelfStore store = new BookshelfStore(this,
				DbFileNames.appSetDbName, TableNames.appSetTable);
		store.saveAppSettings(AppSettings.onlyWifiDownload, AppSettings.firstOpenApp,
				AppSettings.receiveBookUpdate);
		store.close();
	}

	private void toggleUpdateReminder() {
		AppSettings.receiveBookUpdate = !AppSettings.receiveBookUpdate;
		setCheckState(updateCheckBox, AppSettings.receiveBookUpdate);
		BookshelfStore store = new BookshelfStore(this,
				DbFileNames.appSetDbName, TableNames.appSetTable);
		store.saveAppSettings(AppSettings.onlyWifiDownload, AppSettings.firstOpenApp,
				AppSettings.receiveBookUpdate);
		store.close();

		// The first toggle while the badge is visible hides it and clears the preference, so
		// syncVersionCode will not create it again on a later onCreate.
		if (updateBadge != null && updateBadge.visible) {
			updateBadge.visible = false;
			PrefsUtil.putBoolean(this, "book_update", false);
			updateBadge.badge.hide();
		}
	}

	private void confirmClearCache() {
		// Nothing is deleted here; the choice made in the dialog is handled by
		// ProcessingDialogListener.
		DialogHelper.showDoubleChoiceDialog(this, "提示", "确定要删除缓存 ?", "确定", "取消",
				new ProcessingDialogListener(this));
	}

	@Override
	void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// Message 1 closes any progress dialog still showing and then shows a short toast;
			// other codes are ignored.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast("缓存已删除");
			return;
		default:
			return;
		}
	}

	@Override
	protected void applyTheme() {
		// Same guard as the other screens: the rows are only restyled when the theme mode has
		// changed since the last call.
		if (appliedTheme == this.themeManager.getMode()) {
			return;
		}
		appliedTheme = this.themeManager.getMode();
		super.applyTheme();

		backButton.setImageResource(this.themeManager.appTitleBackRes);
		wifiOnlyRow.setBackgroundResource(this.themeManager.bgBtnStyle2n6pSelectorRes);
		updateRemindRow.setBackgroundResource(this.themeManager.bgBtnStyle2n6pSelectorRes);
		clearCacheRow.setBackgroundResource(this.themeManager.bgBtnStyle2n6pSelectorRes);
		firstSectionHeader
				.setBackgroundResource(this.themeManager.icHorizontalDividingLine2Res);
		secondSectionHeader
				.setBackgroundResource(this.themeManager.icHorizontalDividingLine2Res);
		bottomRow.setBackgroundResource(this.themeManager.bgBtnStyleCnSpSelectorRes);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_set_wifi_download_row:
			toggleWifiOnly();
			break;
		case R.id.app_set_update_remind_row:
			toggleUpdateReminder();
			break;
		case R.id.app_set_clear_cache_row:
			confirmClearCache();
			break;
		// A checkbox has its own listener, so its tap is dispatched here by its parent row. This
		// relies on the checkbox being a direct child of the row; the hidden clear-cache box
		// matches neither row.
		case R.id.app_set_subtitle_checkbox:
			View parentRow = (View) v.getParent();
			if (parentRow == wifiOnlyRow) {
				toggleWifiOnly();
			} else if (parentRow == updateRemindRow) {
				toggleUpdateReminder();
			}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = layoutInflater.inflate(R.layout.app_set, null);
		setContentView(rootView);
		initManagers();
		uploadOfflineHistory();
		syncVersionCode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reminder flag reaches PushRegistrar only at teardown, so several toggles during one
		// visit produce one call carrying the final value.
		PushRegistrar.getInstance(this).setSubscribeUpdate(
				AppSettings.receiveBookUpdate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

}
