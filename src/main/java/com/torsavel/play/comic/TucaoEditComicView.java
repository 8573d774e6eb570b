/*
 * An ImageView that the user drags with one finger and pinch-scales with two, with its bounds kept
 * in cropRect. Every change goes through setCropBounds, which calls layout() at once and then
 * writes matching RelativeLayout params so that the next layout pass keeps the new position.
 * Because of this the parent must be a RelativeLayout. Touch mode is set on down and pointer-down
 * and cleared on up and pointer-up, and moves act only in mode 1 or 2.
 */
package com.torsavel.play.comic;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TucaoEditComicView extends ImageView {
	public int designWidth = 768;
	public int designHeight = 1336;

	public TucaoEditComicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TucaoEditComicView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	/**
	 * Bounds in parent coordinates, rewritten on every drag or pinch step.
	 */
	public Rect cropRect;
	
	private int touchMode; // 0-idle, 1-single finger, 2-multiple finger
	
	// For Pinch zoom
	private float lastSpan;
	/**
	 * Fixed at pointer-down, so the zoom stays anchored there even if the fingers drift.
	 */
	private PointF midPoint = new PointF();

	
    /**
     * Distance between the first two pointers, for example 50 for (0,0) and (30,40). It needs at
     * least two pointers down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
     }

     private void computeMidPoint(PointF point, MotionEvent event) {

        float x0 = event.getX(0);
        float y0 = event.getY(0);

        float x1 = event.getX(1);
        float y1 = event.getY(1);

        point.set((x0 + x1) / 2, (y0 + y1) / 2);

     }

	private void syncLayoutParams(View view) {

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				view.getWidth(), view.getHeight());

		rlParams.width = view.getWidth();
		rlParams.height = view.getHeight();

		// The margins take the current left and top, so the next layout pass places the view where
		// layout() just put it.
		rlParams.leftMargin = view.getLeft();
		rlParams.topMargin = view.getTop();
		rlParams.rightMargin = -view.getWidth();
		rlParams.bottomMargin = -view.getBottom();

		this.setLayoutParams(rlParams);

	}

	public void setCropBounds(int l, int t, int r, int b) {
		if (cropRect == null)
			cropRect = new Rect();
		cropRect.left = l;
		cropRect.top = t;
		cropRect.right = r;
		cropRect.bottom = b;
		this.layout(l, t, r, b);

		syncLayoutParams(TucaoEditComicView.this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int actionMask = event.getAction();
		switch (actionMask & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			lastX = event.getRawX();
			lastY = event.getRawY();
			touchMode = 1;
			break;
		}
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			lastSpan = spacing(event);
			computeMidPoint(midPoint, event);
			touchMode = 2;
			
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;

			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) { // Only respond to single finger
				float x = event.getRawX();
				float y = event.getRawY();
				// Raw screen coordinates keep the offset independent of the view moving under the
				// finger. The offset is truncated, so 107.6 minus 100 gives 7.
				int offsetX = (int) (x - lastX);
				int offsetY = (int) (y - lastY);
				
				int left = getLeft();
				int top = getTop();
				int right = getRight();
				int bottom = getBottom();
				
				this.setCropBounds(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY);

				// Updating the last position each step makes every offset incremental.
				lastX = x;
				lastY = y;
			} else if (touchMode == 2) { // Double fingers
				float currentSpan = spacing(event);
				// For a span going from 100 to 120 the ratio is 1.2. With midpoint x 200, left 150
				// and right 300, the margins of 50 and 100 grow to 60 and 120, giving left 140 and
				// right 320.
				float zoomRatio = currentSpan / lastSpan;
				
				float leftMargin = midPoint.x - cropRect.left;
				float rightMargin = cropRect.right - midPoint.x;
				
				float topMargin = midPoint.y - cropRect.top;
				float bottomMargin = cropRect.bottom - midPoint.y;

				cropRect.left = (int) (midPoint.x - leftMargin * zoomRatio);
				cropRect.right = (int) (midPoint.x + rightMargin * zoomRatio);
				cropRect.top = (int) (midPoint.y - topMargin * zoomRatio);
				cropRect.bottom = (int) (midPoint.y + bottomMargin * zoomRatio);

				this.setCropBounds(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);

				lastSpan = currentSpan;
			}
			break;
		}
		// Returns true for every event, so this view keeps the whole gesture.
		return true;
	}

	private float lastX, lastY;
}
