// Stand-in for the GifView library (com.ant.liao), which no registry serves: a view that plays a GIF
// given as bytes, decoding it with android.graphics.Movie and redrawing it every 100 ms; where
// Movie cannot decode, it shows the first frame as a still bitmap.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View implements Runnable {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile Movie movie;
	private volatile Bitmap still;
	private long movieStart;
	private volatile boolean resized;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the GIF and starts playing it; may be called from any thread. */
	public void a(byte[] gif) {
		b();
		if (gif == null) {
			return;
		}
		Movie decoded = Movie.decodeByteArray(gif, 0, gif.length);
		if (decoded != null && decoded.width() > 0) {
			movie = decoded;
		} else {
			still = BitmapFactory.decodeByteArray(gif, 0, gif.length);
		}
		movieStart = 0;
		resized = true;
		handler.post(this);
	}

	/** Stops playing and lets the GIF go. */
	public void b() {
		handler.removeCallbacks(this);
		movie = null;
		if (still != null) {
			still.recycle();
			still = null;
		}
		postInvalidate();
	}

	public void run() {
		if (resized) {
			resized = false;
			requestLayout();
		}
		invalidate();
		if (movie != null) {
			handler.postDelayed(this, 100);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = movie != null ? movie.width() : still != null ? still.getWidth() : 0;
		int height = movie != null ? movie.height() : still != null ? still.getHeight() : 0;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Movie current = movie;
		Bitmap frame = still;
		int width = current != null ? current.width() : frame != null ? frame.getWidth() : 0;
		int height = current != null ? current.height() : frame != null ? frame.getHeight() : 0;
		if (width <= 0 || height <= 0) {
			return;
		}
		// Scaled to fit inside the view, centred.
		float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
		canvas.save();
		canvas.translate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
		canvas.scale(scale, scale);
		if (current != null) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			int duration = current.duration() > 0 ? current.duration() : 1000;
			current.setTime((int) ((now - movieStart) % duration));
			current.draw(canvas, 0, 0);
		} else {
			canvas.drawBitmap(frame, 0, 0, null);
		}
		canvas.restore();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(this);
	}
}
