/*
 * Draws a two-layer progress bar: a background bitmap stretched into a rectangle frameWidth wide,
 * with a foreground bitmap drawn over it and clipped on the left to a width that grows with
 * progress. Callers set the bitmaps and progress through public fields, and nothing is drawn until
 * both bitmaps are set.
 */
package com.torsavel.play.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class ComicLoadingView extends View implements Runnable {

// Fields
    private int frameCount = 0;
    private int frameIndex = 0;
    public boolean running = false;
    private Paint paint;
	private final int totalDuration = 30000;
	private int frameDelay = 400; // time in milliseconds
	private int progressScale;
	public Bitmap foregroundBitmap = null;
	public Bitmap backgroundBitmap = null;
	public int progress;
	public static int frameWidth;

	public ComicLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backgroundBitmap == null || foregroundBitmap == null) {
			return;
		}

		int x = 0;
		int y = 0;
		Rect src = new Rect(x, y, x + frameWidth, backgroundBitmap.getHeight());

		// Full background, then the foreground clipped to the current progress
		canvas.drawBitmap(backgroundBitmap, null, src, paint);
		canvas.save();
		// The clip width is progress times progressScale, so progress 50 with a scale of 2 shows
		// the leftmost 100 pixels of the foreground.
		canvas.clipRect(x, y, x + progress * progressScale, foregroundBitmap.getHeight(), Region.Op.INTERSECT);
		canvas.drawBitmap(foregroundBitmap, null, src, paint);

		// Each drawn frame posts this view's run() on its message queue after frameDelay
		// milliseconds.
		postDelayed(this, frameDelay);
	}

	@Override
	public void run() {
	}

}
