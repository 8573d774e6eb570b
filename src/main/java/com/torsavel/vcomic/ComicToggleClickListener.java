/*
 * Toggles the comment toolbar with a 400 ms slide to or from the right screen edge. Hiding sets
 * viewMode 2 and stops and clears the comment layout. Showing sets viewMode 5, then clears and
 * refreshes the layout. Both paths restyle the bottom panel, save the choice with
 * PlaySettings.setTucaoControl and bracket a timed analytics event.
 */
package com.torsavel.vcomic;

import android.graphics.Color;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.util.PlaySettings;

class ComicToggleClickListener implements View.OnClickListener {
	final ComicPlayActivity activity;

	ComicToggleClickListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 动画进行中不允许点击
		if (activity.isMenuShown) {
			return;
		}
		//漫评toolbar
		if (activity.toolbar.getVisibility() == View.VISIBLE) {
			// 本来是可见的, 要变成不可见.
			MobclickAgent.onEventEnd(activity.activity,
					"Comic_Read_TC_Time");

			// ComicPlayerViewListener checks for mode 2 to skip comment refreshes while the
			// toolbar is hidden.
			activity.viewMode = 2;
			if (activity.tucaoLayout != null) {
				activity.tucaoLayout.dismissPopup();
			}

			//toggle_hide 动画效果
			TranslateAnimation anim = new TranslateAnimation(0,
					activity.screenWidth, 0, 0);
			anim.setDuration(400);
			anim.setRepeatCount(0);
			anim.setRepeatMode(0);
			// The toolbar is set GONE only when the animation ends, so it stays visible while
			// sliding out.
			anim.setAnimationListener(
					new ToggleHideAnimationListener(this));

			activity.bottomPanel
					.setBackgroundResource(R.drawable.discovery_title_selector);
			TextView discoveryText = (TextView) activity.activity.bottomPanel
					.findViewById(R.id.view_discovery_select);
			discoveryText.setTextColor(activity.activity.resources.getColorStateList(R.drawable.discovery_text_selector));

			activity.toolbar.startAnimation(anim);
			activity.tucaoLayout.setVisibility(View.GONE);
			activity.tucaoLayout.stopRefresh();

			if (activity.tucaoLayout != null) {
				activity.tucaoLayout.offset = 0;
				activity.tucaoLayout.removeAllViews();
			}

			PlaySettings.setTucaoControl(activity, false);
		} else {
			// 本来不可见的, 要变成可见.
			MobclickAgent.onEvent(activity.activity, "TC_Clicked");
			// onEventBegin here pairs with onEventEnd in the hide branch, timing how long the
			// toolbar stays open.
			MobclickAgent.onEventBegin(activity.activity,
					"Comic_Read_TC_Time");

			// Mode 5 is the one ToolbarAnimationListener checks before showing the toolbar and
			// comment layout again.
			activity.viewMode = 5;
			if (activity.tucaoLayout != null) {
				activity.tucaoLayout.offset = 0;
				activity.tucaoLayout.removeAllViews();
			}
			activity.tucaoLayout.refresh();
			activity.tucaoLayout.setVisibility(View.VISIBLE);

			//toggle_show 动画效果
			TranslateAnimation anim = new TranslateAnimation(activity.screenWidth,
					0, 0, 0);
			anim.setDuration(400);
			anim.setRepeatCount(0);
			anim.setRepeatMode(0);
			anim.setAnimationListener(new ToggleShowAnimationListener(this));

			TextView discoveryText = (TextView) activity.activity.bottomPanel
					.findViewById(R.id.view_discovery_select);
			discoveryText.setTextColor(Color
					.parseColor("#ffbc100b"));
			activity.bottomPanel
					.setBackgroundResource(R.drawable.transparent_title_selector);

			// The toolbar must be VISIBLE before the slide-in starts, or the animation would not
			// be seen.
			activity.toolbar.setVisibility(View.VISIBLE);
			activity.toolbar.startAnimation(anim);
			PlaySettings.setTucaoControl(activity, true);
		}
	}
}
