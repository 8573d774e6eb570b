package com.cyrolin.p2f.p2fplayer;

/**
 * A plain rectangle in floats. x and y are the top-left corner. The player reads and writes the
 * fields directly and through the accessors alike.
 */
public class PageRegion {
	public float x = 0;
	public float y = 0;
	public float width = 0;
	public float height = 0;

	public PageRegion() {
	}

	public PageRegion(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
