/*
 * Applies brightness seek bar drags to the screen as the thumb moves, and on release logs an
 * analytics event and persists the value through ComicPlayPanel.saveBrightness.
 */
package com.torsavel.play.comic;

import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.util.AppHelper;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ComicPlayPanel owner;
	
	BrightnessSeekListener(ComicPlayPanel outer) {
		this.owner = outer;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		MobclickAgent.onEvent(owner.activity, "Comic_Light");
		owner.saveBrightness(owner.brightness);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// The offset of 5 undoes the setProgress(brightness - 5) in initViews, so progress 100
			// gives brightness 105.
			owner.brightness = 5 + progress;
			AppHelper.setScreenBrightness(owner.activity, owner.brightness);
		}
	}	
}
