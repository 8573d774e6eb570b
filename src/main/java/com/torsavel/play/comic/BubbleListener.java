package com.torsavel.play.comic;

public interface BubbleListener {

	abstract void onTouchMove(float ratioX, float ratioY, int width, int height);
	
	abstract void onAction(int actionType);
	
}
