package com.torsavel.vcomic;

import android.graphics.RectF;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.play.comic.BubbleListener;
import com.torsavel.play.comic.TucaoEditTextView;
import com.torsavel.play.comic.TucaoPoster;

/**
 * Moves the tucao bubble while it is dragged. The edit text and stamps A, B and C all move by one
 * clamped offset, so the bubble stays on screen and its anchor stays inside the visible image.
 */
class ComicTucaoListener implements BubbleListener {

	final ComicPlayActivity activity;

	ComicTucaoListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchMove(float dx, float dy, int touchRegion,
			int tucaoLocation) {
		// Only drags in touch region 1 move the bubble. Any other region leaves everything in
		// place.
		if (touchRegion == 1) {

			RectF visibleRect = activity.getVisibleRect();
			if (dx < 0)// movement include leftward
			{
				// The left edge tested is whichever of the edit text and stamp A reaches further
				// left. That piece hits the screen edge first.
				int selfLeft = activity.tucaoEditText.getLeft();// anchor point
																// may be out of
																// view, using
																// rect point
				int targetLeft = activity.tucaoStampA.getLeft();
				if (selfLeft < targetLeft)
					targetLeft = selfLeft;

				// The anchor clamp runs before the screen clamp, so the screen edge wins when both
				// apply. It is skipped when the visible rect starts at or left of 0.
				if (visibleRect.left > 0
						&& activity.tucaoEditText.anchorX + dx < visibleRect.left)// if
																				// anchor
																				// point
																				// won't
																				// be
																				// visible
																				// when
																				// move
																				// left
				{
					dx = visibleRect.left - activity.tucaoEditText.anchorX;// left
																			// at
																			// side
				}

				// For example, targetLeft 10 and dx -25 give dx -10, which puts the leftmost piece
				// exactly at 0.
				if (targetLeft < -dx)// if bubble move left out of boundary
				{
					dx = -targetLeft;// left at side
				}
			} else// movement include rightward
			{
				// This mirrors the leftward case. The right edge used is whichever of the edit
				// text and stamp B reaches further right.
				int selfRight = activity.tucaoEditText.getRight();
				int targetRight = activity.tucaoStampB.getRight();
				if (selfRight > targetRight)
					targetRight = selfRight;

				if (visibleRect.right < activity.screenWidth
						&& activity.tucaoEditText.anchorX + dx > visibleRect.right)// if
																			// anchor
																			// point
																			// won't
																			// be
																			// visible
																			// when
																			// move
																			// right
				{
					dx = visibleRect.right - activity.tucaoEditText.anchorX;// right
																			// at
																			// side
				}

				// For example, screenWidth 720, targetRight 700 and dx 30 give dx 20.
				if (targetRight + dx > activity.screenWidth)// overflow when
												// rightward
				{
					dx = activity.screenWidth - targetRight;// keep in screen and
												// right at side
				}
			}

			if (dy < 0)// movement include upward
			{
				// For locations 1 and 3, upward moves are limited by the anchor and the edit text
				// top. Other locations use stamp A's top and the edit text bottom instead.
				if (tucaoLocation == 1
						|| tucaoLocation == 3) {
					int selfTop = activity.tucaoEditText.getTop();
					if (visibleRect.top > 0
							&& activity.tucaoEditText.anchorY + dy < visibleRect.top)// if
																				// anchor
																				// point
																				// won't
																				// be
																				// visible
																				// when
																				// move
																				// up
					{
						dy = visibleRect.top - activity.tucaoEditText.anchorY;// top
																		// at
																		// side
					}

					if (selfTop + dy < 0) {
						dy = -selfTop;
					}

				} else {
					int targetTop = activity.tucaoStampA.getTop();
					int selfBottom = activity.tucaoEditText.getBottom();
					// if bubble reach the top edge
					if (targetTop + dy <= 0) {
						dy = -targetTop;// up at edge
					}// if bubble reach the won't visable part,aligned to image
					else if (selfBottom + dy < visibleRect.top)// if text rect won't be visible
													// when move up
					{
						dy = visibleRect.top - selfBottom;// bottom at side
					}

				}
			} else// movement include downward
			{
				// Stamp A's bottom is clamped to the screen first, then the anchor to the visible
				// bottom. The later anchor clamp decides when both apply.
				if (tucaoLocation == 1
						|| tucaoLocation == 3) {
					int targetBottom = activity.tucaoStampA.getBottom();
					// if bubble overflow
					if (targetBottom + dy > activity.screenHeight) {
						dy = activity.screenHeight - targetBottom;// down at edge
					}// if bubble reach the won't visable part,aligned to image

					if (visibleRect.bottom < activity.screenHeight
							&& activity.tucaoEditText.anchorY + dy > visibleRect.bottom)// if
																				// anchor
																				// point
																				// won't
																				// be
																				// visible
																				// when
																				// move
																				// down
					{
						dy = visibleRect.bottom - activity.tucaoEditText.anchorY;// bottom
																			// at
																			// side
					}
				} else {

					int selfBottom = activity.tucaoEditText.getBottom();
					// When the image ends above the screen bottom, the text bottom is held to the
					// image. Otherwise it is held to the screen bottom.
					if (visibleRect.bottom < activity.screenHeight) {
						if (activity.tucaoEditText.getBottom() + dy > visibleRect.bottom)// if
																								// text
																								// rect
																								// reach
																								// the
																								// bottom
																								// boundary
																								// when
																								// move
																								// down
						{
							dy = visibleRect.bottom - activity.tucaoEditText.getBottom();// top
																					// at
																					// side
						}
					} else {
						if (selfBottom + dy > activity.screenHeight)// if bubble
															// overflow
						{
							dy = activity.screenHeight - selfBottom;// down at
																// edge
						}
					}
				}
			}

			TucaoEditTextView editText = activity.tucaoEditText;
			// The anchor takes the full float step, while the bounds below use (int) casts. For
			// example, dx 2.7 moves the anchor 2.7 but the views 2, so the two can drift apart
			// over many moves.
			editText.anchorX += dx;
			TucaoEditTextView editText1 = activity.tucaoEditText;
			editText1.anchorY += dy;
			activity.tucaoEditText.setBounds(activity.tucaoEditText.getLeft() + (int) dx,
					activity.tucaoEditText.getTop() + (int) dy, activity.tucaoEditText.getRight()
							+ (int) dx, activity.tucaoEditText.getBottom()
							+ (int) dy);
			// All four pieces shift by the same integer offset, which keeps their layout relative
			// to each other.
			activity.tucaoStampA.setPosition(activity.tucaoStampA.getLeft() + (int) dx,
					activity.tucaoStampA.getTop() + (int) dy, activity.tucaoStampA.getRight()
							+ (int) dx, activity.tucaoStampA.getBottom()
							+ (int) dy);
			activity.tucaoStampB.setPosition(activity.tucaoStampB.getLeft() + (int) dx,
					activity.tucaoStampB.getTop() + (int) dy, activity.tucaoStampB.getRight()
							+ (int) dx, activity.tucaoStampB.getBottom()
							+ (int) dy);
			activity.tucaoStampC.setPosition(activity.tucaoStampC.getLeft() + (int) dx,
					activity.tucaoStampC.getTop() + (int) dy, activity.tucaoStampC.getRight()
							+ (int) dx, activity.tucaoStampC.getBottom()
							+ (int) dy);
		}
	}

	@Override
	public void onAction(int action) {
		// Action 2 posts the text at the current anchor with the current page id. Action 3 removes
		// the bubble views and clears isSuspended. Any other action does nothing.
		if (action == 2) // send button clicked
		{
			MobclickAgent.onEvent(activity.activity, "TC_Send");
			TucaoPoster tres = new TucaoPoster(activity.activity, activity.imageRect,
					activity.tucaoContent, activity.tucaoEditText.anchorX,
					activity.tucaoEditText.anchorY);
			tres.postTucao(activity.extraText,
					String.valueOf(activity.player.getCurrentPage().id));
		} else if (action == 3) // quit button clicked
		{
			MobclickAgent.onEvent(activity.activity, "TC_GiveUp");
			activity.removeTucaoViews();
			activity.activity.isSuspended = false;
		}
	}
}
