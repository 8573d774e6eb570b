/*
 * An ImageView used as a handle on an editing overlay. It reports taps, and in drag mode 1
 * incremental finger movement, to a BubbleListener, together with the index given to setTarget.
 * The view itself moves only through setPosition, which lays it out at once and copies its
 * position into RelativeLayout params so that the next layout pass keeps it.
 */
package com.torsavel.play.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TucaoEditImageView extends ImageView {

	public TucaoEditImageView(Context context) {
		super(context);
	}

	public TucaoEditImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TucaoEditImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void syncLayoutParams(View view) {

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				view.getWidth(), view.getHeight());

		rlParams.width = view.getWidth();
		rlParams.height = view.getHeight();

		rlParams.leftMargin = view.getLeft();
		rlParams.topMargin = view.getTop();
		rlParams.rightMargin = -view.getWidth();
		rlParams.bottomMargin = -view.getBottom();

		this.setLayoutParams(rlParams);

	}

	public void setPosition(int l, int t, int r, int b) {
		this.layout(l, t, r, b);

		syncLayoutParams(this);
	}
	
	/**
	 * Until this runs the listener is null, so taps and moves are not reported.
	 */
	public void setTarget(int dragIndex, int index,
			BubbleListener listener) {
		this.dragMode = dragIndex;
		this.index = index;
		this.listener = listener;
	}
	
	private BubbleListener listener;
	
	private int dragMode;
	private int index;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The action is not masked, so multi-touch pointer actions match no case.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();

			break;
		case MotionEvent.ACTION_UP:
			// Shifts the touch point into parent coordinates. The release counts as a tap only
			// strictly inside the bounds: with left 100 and right 200, a local x of 50 gives 150,
			// which is inside.
			float x = event.getX() + this.getLeft();
			float y = event.getY() + this.getTop();
			if(x > this.getLeft() && x < this.getRight() 
					&& y > this.getTop() && y < this.getBottom()) {
				if (listener != null)
					listener.onAction(dragMode);
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getRawX();
			float moveY = event.getRawY();

			// Raw offsets since the previous move. lastX and lastY advance only in mode 1, so in
			// other modes they keep the down position.
			int offsetX = (int) (moveX - lastX);
			int offsetY = (int) (moveY - lastY);

			if (dragMode == 1) { // Only mode 1 can be dragged
				if (listener != null)
					listener.onTouchMove(offsetX, offsetY, dragMode, index);
				lastX = moveX;
				lastY = moveY;
			}

			break;

		}
		// Returns the base ImageView result, which decides whether the later moves and the up
		// still arrive.
		return super.onTouchEvent(event);

	}

	private float lastX, lastY;

}
