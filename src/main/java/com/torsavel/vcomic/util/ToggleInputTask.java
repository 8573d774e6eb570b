/*
 * Timer task that toggles the soft input window once when run; KeyboardUtil schedules it 100 ms
 * ahead to show the keyboard.
 */
package com.torsavel.vcomic.util;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ToggleInputTask extends TimerTask {

	private final InputMethodManager inputManager;

	ToggleInputTask(InputMethodManager inputManager) {
		this.inputManager = inputManager;
	}

	@Override
	public void run() {
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
