/*
 * Switches the search button between two labels as the input empties or fills, and shows a clear
 * icon at the input's right end only while it holds text. cancelShown records the current state,
 * so the views change only when emptiness flips.
 */
package com.torsavel.vcomic;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;
    private boolean cancelShown;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
        // Starts true to match an empty input, so the first typed character switches the views.
        this.cancelShown = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (TextUtils.isEmpty(s)) {

            if (!this.cancelShown) {
                this.cancelShown = true;
                this.activity.searchButton.setText("取消");
                this.activity.searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            }
        } else if (this.cancelShown) {
            this.cancelShown = false;
            this.activity.searchButton.setText("搜索");
            this.activity.searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, this.activity.getResources().getDrawable(R.drawable.bg_search_clear), null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
