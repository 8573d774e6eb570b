/*
 * Connects CommentPager events to the layout: reaching either end shows a toast. A page change
 * resets the layout's bubble counter offset to 0 and posts message 3 to the layout's handler.
 */
package com.torsavel.play.comic;

import com.torsavel.vcomic.R;
import com.torsavel.vcomic.util.ToastHelper;

class PagerListenerImpl implements PagerListener {
	
	final TucaoRelativeLayout layout;
	
	PagerListenerImpl(TucaoRelativeLayout parent) {
		layout = parent;
	}

	@Override
	public void onLastPage() {
		ToastHelper.getInstance(layout.activity).showResId(R.string.tucao_last_toast, true);
	}
	
	@Override
	public void onFirstPage() {
		ToastHelper.getInstance(layout.activity).showResId(R.string.tucao_first_toast, true);
	}
	
	@Override
	public void onPageChanged(int currentPage) {
		layout.offset = 0;
		layout.handler.sendEmptyMessage(3);
	}
}
