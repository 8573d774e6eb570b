/*
 * Handles taps on the comic while viewMode is 7, the mode CommentSubmitListener sets after text is
 * entered. On release, the tap point is clamped to the visible rect and its relative position in
 * the page rect is stored. The edit view is then shown in mode 8 and the comment is posted. No
 * event is consumed, whatever the mode.
 */
package com.torsavel.vcomic;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.play.comic.TucaoPoster;

class ComicTouchListener implements android.view.View.OnTouchListener {
	final ComicPlayActivity activity;
	/**
	 * Passed to TucaoPoster with each post.
	 */
	private final String tag;

	ComicTouchListener(ComicPlayActivity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	//漫画的触屏监听 通过mode的改变来  进行 漫评不同状态的处理
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.viewMode == 7) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP: {
				float x, y;
				RectF rectF;
				float offsetX, offsetY;

				x = event.getX();
				y = event.getY();

				rectF = activity.cropRect != null ? activity.cropRect
						: activity.imageRect;
				// 漫评布局的范围
                RectF rectF2 = activity.getVisibleRect();

				// Example: with a visible rect spanning 0 to 720, a tap at x = 800 is moved to
				// 720.
				if (x < rectF2.left) {
					x = rectF2.left;
				} else if (x > rectF2.right) {
					x = rectF2.right;
				}

				if (y < rectF2.top) {
					y = rectF2.top;
				} else if (y > rectF2.bottom) {
					y = rectF2.bottom;
				}
				//显示的位置与领域的距离
				offsetX = x - rectF.left;
				offsetY = y - rectF.top;
				// 显示的缩放比
				activity.scaleX = offsetX * 1.0f / rectF.width();
				activity.scaleY = offsetY * 1.0f / rectF.height();

				if (activity.tucaoMask != null) {
					activity.tucaoMask.setVisibility(View.GONE);
				}

				// Mode 8 makes ComicPlayerViewListener rebuild the edit views on each new frame.
				activity.viewMode = 8;

				activity.showTucaoEdit((int) x, (int) y, activity.tucaoEditArea.getWidth(),
						activity.tucaoEditArea.getHeight(), false);

				MobclickAgent.onEvent(activity.activity, "TC_Send");
				//发布吐槽
				TucaoPoster poster = new TucaoPoster(activity.activity,
						activity.imageRect, tag, activity.tucaoEditText.anchorX,
						activity.tucaoEditText.anchorY);
				// The current frame's image id, which it carries as its delay, is sent with the
				// post; the page's comments are loaded under the same id.
				poster.postTucao(activity.extraText,
						String.valueOf(activity.player.getCurrentFrameInfo().getDelay()));
				break;
			}
			default:
				break;
			}
		}
		return false;
	}

}
