/*
 * Mutable holder for one frame's drawing state: source and destination rectangles, offset,
 * rotation, z-order, timing, frame index and bitmap. All fields are public and the setters only
 * assign them, so callers can use either. Nothing here checks values or copies the rectangles or
 * the bitmap.
 */
package com.cyrolin.p2f.p2fplayer;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class FrameInfo {
		
	    public int offsetX = 0;
	    public int offsetY = 0;
	    /**
	     * srcRect and dstRect stay null until set, so readers must allow for that.
	     */
	    public RectF srcRect = null;
	    public RectF dstRect = null;
	    public int rotation = 0;
	    public int zOrder = 0;
	    public int duration = 0;
	    public int delay = 0;
	    public int frameIndex = 0;
	    public Bitmap bitmap = null;
		
	
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		public void setSrcRect(RectF srcRect) {
			this.srcRect = srcRect;
		}
		
		public void setFrameIndex(int frameIndex) {
			this.frameIndex = frameIndex;
		}
		
		public int getDelay() {
			return delay;
		}
		
		public void setDelay(int delay) {
			this.delay = delay;
		}
		
		public void setDstRect(RectF dstRect) {
			this.dstRect = dstRect;
		}
		
		public int getOffsetX() {
			return offsetX;
		}
		
		public void setOffsetX(int offsetX) {
			this.offsetX = offsetX;
		}
		
		public int getOffsetY() {
			return offsetY;
		}
		
		public void setOffsetY(int offsetY) {
			this.offsetY = offsetY;
		}
		
		public void setZOrder(int zOrder) {
			this.zOrder = zOrder;
		}
		
		public void setDuration(int duration) {
			this.duration = duration;
		}
		
		public void setRotation(int rotation) {
			this.rotation = rotation;
		}
	}
