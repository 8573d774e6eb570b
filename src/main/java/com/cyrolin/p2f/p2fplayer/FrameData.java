/*
 * Per-frame values from the cartoon JSON: the rectangle in image pixels, the shake amounts, the
 * sound index and a generated timestamp.
 */
package com.cyrolin.p2f.p2fplayer;

public class FrameData {
	    public int index = 0;
	    // 本帧内图像抖动量，
	    public int picShake = 0;
	    // 本帧内设备抖动量
	    public int phoneShake = 0;
	    // 对应的声音索引
	    public int soundIndex = 0;
	    // 此帧图像的矩形边框
	    public PageRegion rect;
	    // timestamp
	    public String timestamp = null;
	}
