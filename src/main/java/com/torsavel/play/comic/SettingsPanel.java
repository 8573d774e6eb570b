/*
 * A settings screen that temporarily replaces the activity's content. showPanel remembers the
 * current main view, inflates and themes the settings layout, pre-selects the tucao checkbox, page
 * mode and delay from the activity's state, then installs listeners. The radio listeners write
 * pageMode and delayMode into this object, and the back button calls applySettings. applySettings
 * restores the main view, copies the choices into the activity and player, resets the requested
 * orientation and persists the choices through PlaySettings. showPanel must run before
 * applySettings, since it sets panelView and autoPlayCheckBox.
 */
package com.torsavel.play.comic;

import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrolin.p2f.p2fplayer.P2fPlayer;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.util.PlaySettings;
import com.torsavel.vcomic.util.ThemeResources;

public class SettingsPanel {
	private ComicPlayActivity activity;
	private LinearLayout panelLayout;
	/**
	 * The content view that the panel replaces; applySettings puts it back.
	 */
	private View panelView;
	private CheckBox autoPlayCheckBox;
	/**
	 * Page mode 0, 1 or 2, set by showPanel and changed by PageModeChangeListener.
	 */
	int pageMode;
	/**
	 * Delay in milliseconds, seeded from autoTimeMs in showPanel and changed by
	 * DelayChangeListener.
	 */
	int delayMode;
	/**
	 * Orientation requested on apply when the screen is locked.
	 */
	private int orientation;
	
	public SettingsPanel(ComicPlayActivity context) {
		activity = context;
	}
	
	public void applySettings() {
		// The main view goes back on screen before the views it holds are shown or hidden below.
		activity.setContentView(panelView);
		activity.showTucao = autoPlayCheckBox.isChecked();
		if(activity.isLocal) {
			activity.bottomPanel.setVisibility(View.GONE);
		} else if(activity.showTucao) {
			activity.bottomPanel.setVisibility(View.VISIBLE);
			activity.bottomPanel.setOnClickListener(activity.panelClickListener);
			if(activity.viewMode == 5) {
				activity.toolbar.setVisibility(View.VISIBLE);
				activity.tucaoLayout.setVisibility(View.VISIBLE);
			}
		} else {
			activity.bottomPanel.setVisibility(View.GONE);
			activity.toolbar.setVisibility(View.GONE);
			activity.tucaoLayout.setVisibility(View.GONE);
			activity.viewMode = 2;
		}
		activity.player.showPage(pageMode);
		activity.isExtraPanelOpen = false;
		activity.isSuspended = false;
		// autoTimeMs gets delayMode even if no delay button was pressed, because showPanel seeded
		// delayMode from autoTimeMs.
		activity.autoTimeMs = delayMode;
		
		if(activity != null) {
			// A locked screen returns to the orientation passed to setOrientation; otherwise the
			// orientation follows the sensor again.
			if(activity.isScreenLocked) {
				activity.setRequestedOrientation(orientation);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				P2fPlayer player = activity.player;
			}
		}
		// Persists the same three values just applied, so later sessions start from them.
		PlaySettings.saveViewSettings(activity, activity.showTucao, pageMode, delayMode);
	}
	
	public void setOrientation(int orientation){
		this.orientation = orientation;
	}
	
	public void showPanel(View mainView, boolean showTucao, int requestedPageMode) {
		panelView = mainView;
		pageMode = requestedPageMode;
		panelLayout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.settings_panel, (ViewGroup)null);
		View header = panelLayout.findViewById(R.id.first_play_header);
		TextView titleView = (TextView)panelLayout.findViewById(R.id.setting_title);
		ImageView backButton = (ImageView)panelLayout.findViewById(R.id.setting_back);
		autoPlayCheckBox = (CheckBox)panelLayout.findViewById(R.id.setting_auto_cb);
		autoPlayCheckBox.setChecked(showTucao);
		// The checkbox is disabled for local playback; otherwise it is explicitly enabled only
		// when showTucao is already on.
		if(activity.isLocal) {
			autoPlayCheckBox.setEnabled(false);
		} else if(activity.showTucao) {
			autoPlayCheckBox.setEnabled(true);
		}
		View bottomPanel = panelLayout.findViewById(R.id.first_play_bottom_panel);
		ThemeResources res = activity.themeManager;
		panelLayout.setBackgroundResource(res.bgAppBgRepeatRes);
		header.setBackgroundResource(res.appTitleBgRes);
		backButton.setBackgroundResource(res.btnStyle1Res);
		backButton.setImageResource(res.appTitleBackRes);
		titleView.setTextColor(res.titleColor);
		bottomPanel.setBackgroundResource(res.bgBtnStyleCnSpSelectorRes);
		RadioGroup pageModeGroup = (RadioGroup)panelLayout.findViewById(R.id.setting_page_mode_group);
		pageModeGroup.setBackgroundResource(res.bgBtnStyleCnSpSelectorRes);
		RadioButton simpleMode = (RadioButton)pageModeGroup.findViewById(R.id.setting_mode_1);
		RadioButton normalMode = (RadioButton)pageModeGroup.findViewById(R.id.setting_mode_2);
		RadioButton noPageMode = (RadioButton)pageModeGroup.findViewById(R.id.setting_mode_0);
		// For local playback mode 1 is shown checked, while pageMode keeps the requested value,
		// which SettingClickListener already sets to 1 in that case.
		int currentMode = pageMode;
		if(activity.isLocal) 
			currentMode = 1;
		// A value outside 0 to 2 leaves all three buttons as inflated.
		if(currentMode == 0) {
			noPageMode.setChecked(true);
			simpleMode.setChecked(false);
			normalMode.setChecked(false);
		} else if(currentMode == 1) {
			noPageMode.setChecked(false);
			simpleMode.setChecked(true);
			normalMode.setChecked(false);
		} else if(currentMode == 2) {
			noPageMode.setChecked(false);
			simpleMode.setChecked(false);
			normalMode.setChecked(true);
		}
		
		// Local playback locks the page-mode choice by disabling every button.
		if(activity.isLocal) {
			simpleMode.setEnabled(false);
			noPageMode.setEnabled(false);
			normalMode.setEnabled(false);
		} else {
			simpleMode.setEnabled(true);
			noPageMode.setEnabled(true);
			normalMode.setEnabled(true);
		}
		delayMode = activity.autoTimeMs;
		RadioGroup delayGroup = (RadioGroup)panelLayout.findViewById(R.id.setting_delay_group);
		delayGroup.setBackgroundResource(res.bgBtnStyleCnSpSelectorRes);
		RadioButton normalDelay = (RadioButton)delayGroup.findViewById(R.id.setting_delay_1);
		RadioButton shortDelay = (RadioButton)delayGroup.findViewById(R.id.setting_delay_2);
		RadioButton longDelay = (RadioButton)delayGroup.findViewById(R.id.setting_delay_3);
		// An autoTimeMs other than 3000, 5000 or 8000 checks no button here, while delayMode still
		// keeps that value.
		if(activity.autoTimeMs == 3000) {
			normalDelay.setChecked(true);
			shortDelay.setChecked(false);
			longDelay.setChecked(false);
		} else if(activity.autoTimeMs == 5000) {
			normalDelay.setChecked(false);
			shortDelay.setChecked(true);
			longDelay.setChecked(false);
		} else if(activity.autoTimeMs == 8000) {
			normalDelay.setChecked(false);
			shortDelay.setChecked(false);
			longDelay.setChecked(true);
		}
		// Listeners are attached after the initial setChecked calls, so the pre-selection does not
		// run them.
		backButton.setOnClickListener(new ApplySettingsListener(this));
		pageModeGroup.setOnCheckedChangeListener(new PageModeChangeListener(this));
		delayGroup.setOnCheckedChangeListener(new DelayChangeListener(this));
		// Only now does the settings layout replace the activity content saved in panelView.
		activity.setContentView(panelLayout);
	}
}
