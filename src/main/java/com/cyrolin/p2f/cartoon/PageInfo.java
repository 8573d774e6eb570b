package com.cyrolin.p2f.cartoon;

import android.content.res.Configuration;

import java.util.Vector;

/**
 * One page of a cartoon. P2fPlayer fills it from the JSON "page" entry (or from a file in local
 * mode); the inner player keeps its view state in mode and regionsReady.
 */
public class PageInfo {
	public int index = 0;
	/**
	 * File name of the page image in CartoonFileStore.
	 */
	public String path = null;
	/**
	 * URL of the page image ("mobileImgUrl"), or the absolute file in local mode.
	 */
	public String altPath = null;
	/**
	 * URL of the version 1.1 page bundle ("binUrl").
	 */
	public String previewPath = null;
	public boolean loaded = false;
	/**
	 * Number of panels ("frameNum"); frames holds that many FrameData.
	 */
	public int frameCount = 0;
	public Vector frames = null;
	/**
	 * Size of the delivered image ("mobileImgWidth", "mobileImgHeight"); panel rects are in these
	 * pixels.
	 */
	public int pageWidth = 0;
	public int pageHeight = 0;
	/**
	 * Size of the original image ("imgWidth", "imgHeight"). Frame snapshots hand them on as
	 * offsetX and offsetY, and the comment layer places its points in these pixels.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Configuration.ORIENTATION_LANDSCAPE for a page wider than tall, else ORIENTATION_PORTRAIT.
	 */
	public int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Server image id ("image_id"); frame snapshots carry it as their delay.
	 */
	public int id = 0;
	public int mode = 0;
	public boolean regionsReady = false;
	public int zOrder = 0;
	public int duration = 0;
	public int frameIndex = 0;
	public int maxZ = 0;

	public PageInfo() {
	}

	public int getImageId() {
		return id;
	}
}
