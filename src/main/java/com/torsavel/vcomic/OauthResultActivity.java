/*
 * Forwards each activity result, after the base handling, to an abstract hook that subclasses
 * implement with the request code, result code and intent.
 */
package com.torsavel.vcomic;

import android.content.Intent;

public abstract class OauthResultActivity extends BaseActivity {
	
	abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleActivityResult(requestCode,resultCode,data);
	}
}
