/*
 * A RelativeLayout that decides, from the activity's state flags, whether each touch gesture goes
 * to its children, to itself or straight to the activity's comic player. On ACTION_DOWN,
 * dispatchTouchEvent may consume the gesture and arm interceptTouches so that the next down goes
 * directly to the player. onTouchEvent forwards events to the player, tracks finger count and
 * whether a center tap stayed still, and on release posts message 1 or 2 to the handler after 300
 * ms. setActivity must run before any touch arrives, because both touch methods dereference
 * activity.
 */
package com.torsavel.play.comic;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;

public class PlayContainer extends RelativeLayout {

	public PlayContainer(Context context) {
		super(context);
		// Being clickable makes the base onTouchEvent return true, so this view keeps receiving
		// the rest of a gesture it handles.
		this.setClickable(true);
	}

	public PlayContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
	}

	public PlayContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setClickable(true);
	}

	private int touchState; // 0-idle, 1-single finger, 2-multiple finger
	/**
	 * Set by a down in the middle third across and the middle three-fifths down in view mode 2. A
	 * second finger or a drag of 10 pixels or more clears it.
	 */
	boolean centerTapped;
	/**
	 * When true, the next down is reset, forwarded straight to the player and consumed. Auto-play
	 * and view-mode-2 downs set it.
	 */
	boolean interceptTouches = false;
	
	public Handler handler = new PlayContainerHandler(PlayContainer.this);

	public ComicPlayActivity activity;

	/**
	 * Width in pixels of the left strip that, in fullscreen, swallows downs and triggers
	 * animatePlayerIn on release.
	 */
	private int edgeWidth;

	public void setActivity(ComicPlayActivity activity) {
		this.activity = activity;
		Resources r = this.getResources();
	    edgeWidth = (int)r.getDimension(R.dimen.activity_horizontal_margin);
	}
	
	/**
	 * Acts only in fullscreen and only when the resource resolves to a new width. It then passes
	 * the player a left of edgeWidth minus screenWidth and a right of edgeWidth, for example -1048
	 * and 32 on a 1080-pixel screen with a 32-pixel edge.
	 */
	public void updateEdgeWidth(boolean gestureZoom) {
		if (activity.isFullscreen) {
			int newWidth = (int) this.getResources()
					.getDimension(R.dimen.activity_horizontal_margin);
			if (newWidth != edgeWidth) {
				edgeWidth = newWidth;
				activity.player.layoutAndMatch(edgeWidth - activity.screenWidth, 0, edgeWidth,
						activity.screenHeight);
			}
		}
	}
	
	public float touchDownX, touchDownY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Masking strips the pointer index so that multi-touch actions match their constants.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getRawX();
			touchDownY = event.getRawY();
			touchState = 1;
			if (interceptTouches) {
				interceptTouches = false;

				centerTapped = false;
				if (activity.player != null)
					activity.player.comicPlayer.onTouchEvent(event);
				return true;
			} else if (activity.isAutoPlay) {
				interceptTouches = true;
				return true;
			} else if (!activity.isPanelOpen) {

				if (activity.isFullscreen) {
					edgeWidth = (int) this.getResources()
							.getDimension(R.dimen.activity_horizontal_margin);
					// In fullscreen, a down inside the left edge strip is taken here, so no child
					// sees that gesture.
					if (touchDownX < edgeWidth)
						return true;
				} else if (activity.viewMode == 2) {
					interceptTouches = true;
					// On a 1080x1920 screen the center region is x 360 to 720 and y 384 to 1536,
					// with all bounds exclusive.
					if (touchDownX > activity.screenWidth/3 && touchDownX < activity.screenWidth*2/3
							&& touchDownY > activity.screenHeight/5 && touchDownY < activity.screenHeight*4/5) {
						centerTapped = true;
					}
					if (activity.player.comicPlayer != null)
						activity.player.comicPlayer.onTouchEvent(event);
					return true;
				}

			} 

			break;
		}
		// Other actions, and downs that no branch consumed, go through normal dispatch.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (activity.player.comicPlayer != null)
				activity.player.comicPlayer.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (activity.player.comicPlayer != null)
				activity.player.comicPlayer.onTouchEvent(event);
			// A second finger in mode 2 marks the gesture as multi-finger and cancels any pending
			// center tap.
			if (!activity.isAutoPlay && !activity.isPanelOpen && activity.viewMode == 2) {
				touchState = 2;
				centerTapped = false;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (activity.isAutoPlay) {
				if (activity.player.comicPlayer != null)
					activity.player.comicPlayer.onTouchEvent(event);
			} else if (!activity.isPanelOpen) {
				if (activity.viewMode == 2) {
					if (activity.player.comicPlayer != null)
						activity.player.comicPlayer.onTouchEvent(event);

					if (touchState != 2) {
						if (touchState == 1) {
							float moveX, moveY;
							moveX = event.getRawX();
							moveY = event.getRawY();

							int offsetX = (int) (moveX - touchDownX);
							int offsetY = (int) (moveY - touchDownY);

							// A center tap survives moves that stay under 10 pixels on both axes
							// from the down. An offset of (6, -4) keeps it, while (12, 0) clears
							// it.
							if (centerTapped) {
								if (Math.abs(offsetX) < 10
										&& Math.abs(offsetY) < 10)
									break;
							}
							centerTapped = false;

						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Dropping to idle while one finger remains means later moves skip the drag check.
			touchState = 0;
			if (activity.viewMode == 2)
				if (activity.player.comicPlayer != null)
					activity.player.comicPlayer.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			touchState = 0;

			if (activity.isAutoPlay) {
				float x = event.getRawX();
				float y = event.getRawY();
				if (activity.comicMenu != null) {
					int top = activity.comicMenu.toolbarTop.getHeight();
					int bottom = activity.comicMenu.toolbarBottom.getHeight();
					// A release between the two toolbars' heights shows the panels and clears
					// isSuspended. Message 2 is posted either way.
					if (y > top && y < activity.screenHeight - bottom) {
						activity.comicMenu.setPanelsVisible(activity.showTucao);
						activity.isSuspended = false;
					}
				}
				handler.sendEmptyMessageDelayed(2, 300);
			} else if (!activity.isPanelOpen) {
				if (activity.isFullscreen) {
					if (touchDownX < edgeWidth) {
						activity.animatePlayerIn();
					}
				} else if (activity.viewMode == 2) {
					// A still center tap posts message 1 to the handler, and any other release
					// posts message 2, both after 300 ms.
					if (centerTapped) {
						centerTapped = false;
						handler.sendEmptyMessageDelayed(1, 300);
					} else
						handler.sendEmptyMessageDelayed(2, 300);

					if (activity.player.comicPlayer != null)
						activity.player.comicPlayer.onTouchEvent(event);
				}

			}
			
			break;
		}
		return super.onTouchEvent(event);
	}

}
