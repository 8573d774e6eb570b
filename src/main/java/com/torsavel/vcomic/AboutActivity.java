/*
 * Shows an about screen with the installed version name and two tappable links, styled through the
 * theme resources set up by BaseActivity. onCreate inflates the layout into rootView and then
 * looks up the views, so every view field exists before onResume calls applyTheme. onClick either
 * finishes the screen or hands an ACTION_VIEW intent for one of two fixed addresses to the system.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torsavel.vcomic.util.AppHelper;

public class AboutActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton;
	private View containerView;
	private TextView versionText;
	private TextView portalLinkText;
	private TextView socialPageLinkText;

	@Override
	void handleMessage(Message message) {
	}

	@Override
	protected void applyTheme() {
		// appliedTheme starts at -1 in BaseActivity, so resources are only reset when the current
		// mode differs from the last one applied, and the first resume normally restyles.
		if (this.appliedTheme == this.themeManager.getMode()) {
			return;
		}
		this.appliedTheme = this.themeManager.getMode();
		super.applyTheme();
		this.backButton.setImageResource(this.themeManager.appTitleBackRes);
		this.containerView
				.setBackgroundResource(this.themeManager.bgAboutLayoutContentRes);
	}

	private void initManagers() {
		this.headerView = findViewById(R.id.header_bar);
		this.titleText = (TextView) findViewById(R.id.tv_title);
		this.backButton = (ImageButton) findViewById(R.id.ib_back);
		this.versionText = (TextView) findViewById(R.id.tv_version);
		this.portalLinkText = ((TextView) findViewById(R.id.tv_portal_link));
		this.socialPageLinkText = ((TextView) findViewById(R.id.tv_social_page_link));
		this.containerView = findViewById(R.id.container);

		// A null package lookup leaves the layout's own text in place; otherwise the label is the
		// current-version string, " v " and versionName, e.g. versionName 2.1 gives "... v 2.1".
		PackageInfo pinfo = AppHelper.getPackageInfo(this);
		if (pinfo != null) {
			this.versionText.setText(this.getResources().getString(
					R.string.current_version)
					+ " v " + pinfo.versionName);
		}
		this.versionText.setTextColor(this.themeManager.titleColor);
		this.backButton.setOnClickListener(this);
		this.portalLinkText.setOnClickListener(this);
		this.socialPageLinkText.setOnClickListener(this);
	}

	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			return;
		case R.id.tv_portal_link:
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://portal.example"));
			startActivity(intent);
			return;
		case R.id.tv_social_page_link:
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://social.example/page"));
			startActivity(intent);
			return;
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Kept in rootView so BaseActivity.applyTheme can set its background.
		this.rootView = this.layoutInflater.inflate(R.layout.about, null);
		setContentView(this.rootView);
		initManagers();
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// The back key finishes directly and returns true, so the superclass never receives it;
		// other keys fall through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	protected void onResume() {
		super.onResume();
		applyTheme();
	}

}
