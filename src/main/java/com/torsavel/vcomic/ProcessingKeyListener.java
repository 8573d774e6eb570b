package com.torsavel.vcomic;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the "clearing cache" progress dialog up: back and search are swallowed until the worker
 * thread closes it.
 */
class ProcessingKeyListener implements DialogInterface.OnKeyListener {

	final ProcessingDialogListener owner;

	ProcessingKeyListener(ProcessingDialogListener owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
