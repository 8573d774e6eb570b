/*
 * Callbacks a bubble view raises for drag movement and for action codes.
 */
package com.torsavel.play.comic;

public interface BubbleListener {

	void onTouchMove(float ratioX, float ratioY, int width, int height);
	
	void onAction(int actionType);
	
}
