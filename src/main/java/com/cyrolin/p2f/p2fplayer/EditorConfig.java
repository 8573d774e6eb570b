package com.cyrolin.p2f.p2fplayer;

/**
 * The "editorCfg" block of the cartoon JSON header, one field per key; displayStyle comes from the
 * key "disPlayStyle". The comment layer places points with no needle offset when displayStyle is
 * 0, and reads pageStart as the side of page 0: 0 puts even pages on the left.
 */
public class EditorConfig {
	public int displayStyle = 0;
	public int imgQuality = 0;
	public int isWaterPrint = 0;
	public int pageFrom = 0;
	public int pageStart = 0;
	public int paketType = 0;

	public EditorConfig() {
	}
}
