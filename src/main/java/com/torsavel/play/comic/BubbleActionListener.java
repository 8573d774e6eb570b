/*
 * Turns bubble action codes into network tasks on the layout's selected bubble: code 4 deletes it
 * and code 5 shares it, using the user id and key stored at login.
 */
package com.torsavel.play.comic;

class BubbleActionListener implements BubbleListener {
	
	final TucaoRelativeLayout layout;
	
	BubbleActionListener(TucaoRelativeLayout parent) {
		layout = parent;
	}
	
	@Override
	public void onTouchMove(float xRatio, float yRatio, int width, int height) {
	}

	@Override
	public void onAction(int actionType) {
		if (actionType == 4) {
			new CommentDeleter(layout.activity, layout.selectedView)
				.deleteComment(layout.userId);
		} else if (actionType == 5) {
			new TucaoShareTask(layout.activity, layout.selectedView)
				.shareTucao(layout.userId, layout.lastKey);
		}
	}
}
