/*
 * Forwards a click on the settings back button to the owning SettingsPanel's applySettings, which
 * commits the choices.
 */
package com.torsavel.play.comic;

import android.view.View;

class ApplySettingsListener implements View.OnClickListener{
	final SettingsPanel owner;
	
	ApplySettingsListener(SettingsPanel settingsPanel) {
		owner = settingsPanel;
	}

	@Override
	public void onClick(View view) {
		owner.applySettings();
	}
}
