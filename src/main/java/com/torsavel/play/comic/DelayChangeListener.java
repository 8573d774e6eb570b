/*
 * Maps the checked delay radio button to the owning panel's delayMode in milliseconds (3000, 5000
 * or 8000), which applySettings later copies into the activity's autoTimeMs.
 */
package com.torsavel.play.comic;

import android.widget.RadioGroup;

import com.torsavel.vcomic.R;

class DelayChangeListener implements RadioGroup.OnCheckedChangeListener{	
	final SettingsPanel owner;
	
	DelayChangeListener(SettingsPanel settingsPanel) {
		owner = settingsPanel;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		if (checkedId == R.id.setting_delay_1) {
			owner.delayMode = 3000;
		} else if(checkedId == R.id.setting_delay_2){
			owner.delayMode = 5000;
		}else if(checkedId == R.id.setting_delay_3){
			// Any other checked id leaves delayMode unchanged.
			owner.delayMode = 8000;
		}
	}
}
