package com.torsavel.vcomic;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes every key while a JavaScript alert is shown, so only its button closes it.
 */
class JsAlertKeyListener implements DialogInterface.OnKeyListener {

	final WebActivity.MyWebChromeClient client;

	JsAlertKeyListener(WebActivity.MyWebChromeClient client) {
		this.client = client;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
