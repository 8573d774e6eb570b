/*
 * Maps the checked page-mode button to the owning panel's pageMode (setting_mode_1 to 1,
 * setting_mode_2 to 2, setting_mode_0 to 0), which applySettings passes to player.showPage.
 */
package com.torsavel.play.comic;

import android.widget.RadioGroup;

import com.torsavel.vcomic.R;

class PageModeChangeListener implements RadioGroup.OnCheckedChangeListener{		
	final SettingsPanel owner;
	
	PageModeChangeListener(SettingsPanel settingsPanel) {
		owner = settingsPanel;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		if (checkedId == R.id.setting_mode_1) {
			owner.pageMode = 1;
		} else if(checkedId == R.id.setting_mode_2){
			owner.pageMode = 2;
		}else if(checkedId == R.id.setting_mode_0){
			owner.pageMode = 0;
		}
	}
}
