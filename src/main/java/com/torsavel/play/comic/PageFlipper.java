/*
 * A full-screen overlay holding a two-page ViewFlipper, turned by taps on the screen's outer
 * thirds or by horizontal flings, with two indicator images that track the page. pageIndex records
 * the page shown, and the animating flag blocks input while the closing slide runs. A tap in the
 * middle third starts that slide, and FlipAnimationListener removes the container from the
 * activity when it ends. With playWay 4 only the first page is shown, and only the middle tap does
 * anything.
 */
package com.torsavel.play.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;

public class PageFlipper implements GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Stays at 0 or 1, because the next page is shown only from 0 and the previous page only from
	 * 1.
	 */
	private int pageIndex;
	private ViewFlipper flipper;
	private ImageView previousImage;
	private ImageView nextImage;
	private ImageView[] pageImages;
	private GestureDetector gestureDetector;
	RelativeLayout container;
	/**
	 * Set by playSlideAnimation and cleared by FlipAnimationListener; while it is true, taps and
	 * flings are consumed without any action.
	 */
	boolean animating;
	ComicPlayActivity activity;
	
	public PageFlipper(ComicPlayActivity context) {
		activity = context;
		container = new RelativeLayout(activity);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The container is clickable, so the overlay takes touches instead of letting them reach
		// the views beneath it.
		container.setClickable(true);
		initView();
	}
	
	private void initView() {
		
		container.removeAllViews();
		final View view = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.play_flipper, (ViewGroup)null);
		container.addView(view);
		container.setOnTouchListener(this);
		pageImages = new ImageView[2];
		flipper = ((ViewFlipper)container.findViewById(R.id.view_flipper));
		pageImages[0] = ((ImageView)flipper.findViewById(R.id.page_image_one));
		pageImages[0].setTag(activity.isLandscape);
		pageImages[1] = ((ImageView)flipper.findViewById(R.id.page_image_two));
		
		LinearLayout indicatorLayout = (LinearLayout)container.findViewById(R.id.layout_indicator);
		// With playWay 4, previousImage and nextImage are never looked up and stay null, which is
		// why onFling and onSingleTapUp check playWay 4 before turning pages.
		if(activity.playWay == 4){
			pageImages[1].setVisibility(View.GONE);
			indicatorLayout.setVisibility(View.GONE);
			
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
			previousImage = (ImageView)container.findViewById(R.id.image_mark_prev);
			nextImage = (ImageView)container.findViewById(R.id.image_mark_next);
		}
		
		flipper.setDisplayedChild(0);
		// onTouch feeds every touch on the container to this detector, which calls back into the
		// gesture methods below.
		gestureDetector = new GestureDetector(this);
	}
	
	/**
	 * Slides in from the left, fills and fades in the previous-page mark, empties and fades out
	 * the next-page mark, then steps pageIndex back from 1 to 0.
	 */
	private void showPreviousPage() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_out));
		Animation visibleAnim = AnimationUtils.loadAnimation(activity, R.anim.visible);
		Animation invisibleAnim = AnimationUtils.loadAnimation(activity, R.anim.invisible);
		previousImage.setBackgroundResource(R.drawable.reader_check_fill);
		previousImage.startAnimation(visibleAnim);
		nextImage.setBackgroundResource(R.drawable.reader_check_empty);
		nextImage.startAnimation(invisibleAnim);
		flipper.showPrevious();
		pageIndex--;
	}
	
	/**
	 * Mirror of showPreviousPage: slides in from the right, fills the next-page mark and steps
	 * pageIndex from 0 to 1.
	 */
	private void showNextPage() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_out));
		Animation visibleAnim = AnimationUtils.loadAnimation(activity, R.anim.visible);
		Animation invisibleAnim = AnimationUtils.loadAnimation(activity, R.anim.invisible);
		previousImage.setBackgroundResource(R.drawable.reader_check_empty);
		previousImage.startAnimation(invisibleAnim);
		nextImage.setBackgroundResource(R.drawable.reader_check_fill);
		nextImage.startAnimation(visibleAnim);
		flipper.showNext();
		pageIndex++;
	}
	
	public ViewGroup getContainer() {
		return container;
	}
	
	/**
	 * Replaces the first page's background bitmap with a freshly decoded blank page; the current
	 * background must be a BitmapDrawable or the cast fails.
	 */
	public void resetBackground(boolean loadLocal) {
		BitmapDrawable drawable = (BitmapDrawable)pageImages[0].getBackground();
		// The background is cleared and its callback detached before recycling, so the view no
		// longer refers to the bitmap being freed.
		pageImages[0].setBackgroundResource(0);
		drawable.setCallback(null);
		drawable.getBitmap().recycle();
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.reader_blank_normal, bitmapOptions);
		Drawable newDrawable = new BitmapDrawable(activity.getResources(), bitmap);
		pageImages[0].setBackgroundDrawable(newDrawable);
	}
	
	/**
	 * Starts the closing slide on the whole overlay and sets animating, so further input is
	 * ignored until the listener clears it.
	 */
	public void playSlideAnimation() {
		Animation slideAnim = AnimationUtils.loadAnimation(activity, R.anim.panel_slide_delay);
		container.startAnimation(slideAnim);
		animating = true;
		slideAnim.setAnimationListener(new FlipAnimationListener(this));
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets GestureDetector go on to report the taps and flings that
		// follow.
		return true;
	}


	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		if(animating || activity.playWay == 4) {
			return true;
		}
		// A fling counts only when horizontal travel exceeds 120 pixels; for example, start x 400
		// and end x 250 gives 150 and shows the next page if pageIndex is 0.
		if(start.getX() - end.getX() > 120) {
			if(pageIndex == 0) {
				showNextPage();
			}
		} else if(end.getX() - start.getX() > 120) {
			if(pageIndex == 1) {
				showPreviousPage();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if(animating) {
			return true;
		}
		
		int playWay = activity.playWay;
		float positionX = event.getX();
		// The screen is split into thirds: with screenWidth 720, x up to 240 goes back, x of 480
		// or more goes forward, and anything between starts the slide that closes the overlay,
		// even for playWay 4.
		if(positionX <= activity.screenWidth / 3) {
			if(activity.playWay != 4) {
				if(pageIndex == 1) {
					showPreviousPage();
				}
			}
		} else if(positionX >= (activity.screenWidth * 2 / 3)) {
			if(activity.playWay != 4) {
				if(pageIndex == 0) {
					showNextPage();
				}
			}
		} else {
			playSlideAnimation();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result as the touch-consumed flag.
		return gestureDetector.onTouchEvent(event);
	}
}
