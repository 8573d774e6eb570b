/*
 * Helpers that show a view through a Handler message or animate it with TranslateAnimations. The
 * animations are a vertical slide, or a slide-in followed by a small left-right shake. Each is
 * started on the view with fill-after, so the view stays where the animation ends.
 */
package com.torsavel.vcomic.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.torsavel.vcomic.config.ScreenMetrics;

public class AnimationUtil {
	
	public static void showViewMessage(Handler handler,View view,int what){
		showViewMessage(handler, view, what,0);
	}

	/**
	 * The view becomes visible at once, before the delay runs out; the handler gets the view as
	 * obj and decides what happens next. A null handler or view does nothing.
	 */
	public static void showViewMessage(Handler handler, View commentView, int what,long delay) {
		if( handler == null || commentView == null )return;
        commentView.setVisibility(View.VISIBLE);
        Message message = new Message();
        message.obj = commentView;
        message.what = what;
        handler.sendMessageDelayed(message, delay);
    }
	
	public static void shakeIntoPlace(View commentView) {
		if (commentView != null) {
        	int width = commentView.getMeasuredWidth();
        	// Starts one measured width to the right with no vertical offset; a view not yet
        	// measured has width 0, so only the shake is seen.
        	shakeInFrom(commentView,width,0);
        }
	}
	
	public static void slideInFromOffset(View commentView,float yOffset) {
		if (commentView != null) {
		    TranslateAnimation slideIn = new TranslateAnimation(0, 0, yOffset, 0);
		    slideIn.setDuration(600);
		    slideIn.setFillAfter(true);    	
		    commentView.startAnimation(slideIn);
        }
	}
	
	/**
	 * Despite its name, yOffset is the horizontal start and tmpoffset the vertical start.
	 * Timeline: 0-300 ms slide into place, 300-600 ms move left 15*density px, 600-900 ms move
	 * right by the same amount, ending where it began.
	 */
	public static void shakeInFrom(View commentView,float yOffset,float tmpoffset) {
		if (commentView != null) {
	    	AnimationSet animationset = new AnimationSet(true);
	    	TranslateAnimation slideIn = new TranslateAnimation(yOffset, 0, tmpoffset, 0);
		    slideIn.setDuration(300);
		   
		    TranslateAnimation slide1 = new TranslateAnimation(0, -15*ScreenMetrics.density, 0, 0);
		    slide1.setDuration(300); 
		    slide1.setStartOffset(300); 
		    
		    TranslateAnimation slide2 = new TranslateAnimation(0, 15*ScreenMetrics.density, 0, 0);
		    slide2.setDuration(300); 
		    slide2.setStartOffset(600); 

		    animationset.addAnimation(slideIn);
		    animationset.addAnimation(slide1);
		    animationset.addAnimation(slide2);
		    animationset.setFillAfter(true);    	
	    	commentView.startAnimation(animationset);
        }
	}
}
