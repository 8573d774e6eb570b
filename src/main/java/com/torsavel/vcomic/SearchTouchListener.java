package com.torsavel.vcomic;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch listener of the search box: lifting the finger on the clear drawable at the right end
 * (shown by SearchTextWatcher while there is text) empties the box. Other touches go on to the
 * box as usual.
 */
class SearchTouchListener implements View.OnTouchListener {

	private final EditText input;

	SearchTouchListener(SearchActivity activity) {
		this.input = activity.searchInput;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Drawable clear = input.getCompoundDrawables()[2];
		if (v == input && clear != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > input.getWidth() - input.getPaddingRight()
						- clear.getIntrinsicWidth()) {
			input.setText("");
			return true;
		}
		return false;
	}
}
