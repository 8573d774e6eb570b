/*
 * Shows the search hint on an empty search bar only while it lacks focus, and blanks the hint
 * while the bar is focused.
 */
package com.torsavel.play.comic;

import android.view.View;
import android.widget.EditText;

import com.torsavel.vcomic.R;

class SearchFocusListener implements View.OnFocusChangeListener {
	final RecommandLayout layout;
	
	SearchFocusListener(final RecommandLayout recommandLayout) {
	    layout = recommandLayout;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The view is cast, so this listener must be attached to an EditText.
		EditText searchBar = (EditText)v;
		if(!hasFocus) {
			String searchText = searchBar.getEditableText().toString();
			if(searchText == null || searchText.length() == 0) {
				searchBar.setHint(layout.activity.getString(R.string.search_hint));
			}
		} else {
			searchBar.setHint("");
		}
	}
}
