/*
 * Handles clicks on the player's three menu buttons, and any open comment popup is closed first.
 * The first button acts only when the toolbar is visible and no slide animation is running. It
 * then marks playback suspended and starts a login whose result goes to a ShareResultListener. The
 * other two buttons pass the click on to the comment layout.
 */
package com.torsavel.vcomic;

import android.view.View;

import com.torsavel.vcomic.util.LoginHelper;

class ComicControlClickListener implements View.OnClickListener {
	final ComicPlayActivity activity;

	ComicControlClickListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.tucaoLayout != null) {
			activity.tucaoLayout.dismissPopup();
		}

		if (v == activity.menuFirst) {
			// 动画进行中不可点
			if (activity.isMenuShown) {
				return;
			}

			if (activity.toolbar
					.getVisibility() == View.VISIBLE) {
				// 挂起
				activity.activity.isSuspended = true;

				activity.loginHelper = new LoginHelper(
						activity.activity);
				/**
				 * 拼接描述文字
				 * */
				String defaultDesc;
				defaultDesc = activity.activity.resources
						.getString(R.string.mytuca_topic);
				// The login outcome arrives in ShareResultListener, which lifts the suspension on
				// failure or opens the comment dialog on success.
				activity.loginHelper.login(activity.activity,
						3, null, defaultDesc,
						new ShareResultListener(this));
			}
		} else if (v == activity.menuSecond) {
			if (activity.tucaoLayout != null) {
				activity.tucaoLayout.onMenuSecondClick();
			}
		} else if (v == activity.menuThird) {
			if (activity.tucaoLayout != null) {
				activity.tucaoLayout.onMenuThirdClick();
			}
		}
	}
}
