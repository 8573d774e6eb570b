/*
 * Hides, queries and shows the soft keyboard through the InputMethodManager of a view's context; a
 * null view does nothing or reports false.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;

public class KeyboardUtil {

	public static void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding is attempted only while the input method reports itself active.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		}
	}

	public static boolean isKeyboardActive(View view) {
		boolean active = false;
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			active = imm.isActive();
		}

		return active;
	}

	/**
	 * Showing is deferred: a new Timer runs ToggleInputTask once after 100 ms, which toggles the
	 * keyboard rather than forcing it open.
	 */
	public static void showKeyboardDelayed(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			Timer timer = new Timer();
			timer.schedule(new ToggleInputTask(imm), 100L);
		}
	}

}
