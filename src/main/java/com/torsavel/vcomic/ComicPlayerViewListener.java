/*
 * Receives page events from the player and keeps the comment overlay in step with the frame on
 * screen. onFrameLoaded stores the frame's rectangles and rotation in the activity. When the
 * source rect or the chapter changes, it repositions the overlay. A new chapter resets the page
 * count, records the chapter as read and loads its comments, while the same chapter only refreshes
 * them. onPageChanged moves the page seek bar.
 */
package com.torsavel.vcomic;

import com.cyrolin.p2f.p2fplayer.FrameInfo;
import com.cyrolin.p2f.p2fplayer.PageListener;

class ComicPlayerViewListener implements PageListener {
	final ComicPlayActivity activity;

	ComicPlayerViewListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFrameLoaded(FrameInfo fullRect, int chapterNo) {
		// Nothing runs until the comment layout exists, so hideLoading also waits for it.
		if (activity.tucaoLayout == null) {
			return;
		}

		// 隐藏开始状态
		activity.hideLoading();

		// For an unchanged frame (same source rect and same chapter), only the fields are
		// rewritten and the overlay is left where it is.
		if (fullRect.srcRect.left == activity.imageRect.left
				&& fullRect.srcRect.right == activity.imageRect.right
				&& fullRect.srcRect.top == activity.imageRect.top
				&& fullRect.srcRect.bottom == activity.imageRect.bottom
				&& chapterNo == activity.chapterNo) {
			activity.pageMode = fullRect.rotation;
			activity.imageRect = fullRect.srcRect;
			activity.cropRect = fullRect.dstRect;
		} else {
			// 重设
			activity.pageMode = fullRect.rotation;
			activity.imageRect = fullRect.srcRect;
			activity.cropRect = fullRect.dstRect;

			activity.tucaoLayout.setContentRects(
					fullRect.srcRect, fullRect.dstRect);
			activity.tucaoLayout.setOrigin(fullRect.offsetX,
					fullRect.offsetY);

			int pageCount;
			// On a chapter change, the page count text is cleared and pageCount is set to 0 before
			// that chapter's comments are loaded.
			if (chapterNo != activity.chapterNo) {
				activity.setPageCountText(null);

				//章节号
				activity.chapterNo = chapterNo;
				activity.pageCount = 0;

				//记录阅读页面
				activity.readPages.put(String.valueOf(activity.chapterNo),
						"true");

				// The layout is loaded with the frame's getDelay() as a string, the same value
				// ComicTouchListener sends with a new post.
				activity.tucaoLayout.load(
						String.valueOf(fullRect.getDelay()), chapterNo,
						fullRect.offsetX, fullRect.offsetY);

				if (activity.comicMenu != null) {
					activity.comicMenu.onChapterChanged();
				}
			} else {
				//获取页号
				if (activity.viewMode != 2) {
					if (activity.activity.player != null
							&& activity.activity.player.comicPlayer != null) {
						pageCount = activity.activity.player.getCurrentFrameIndex();
						// offset resets only when the frame index actually changes, so reloading
						// the same frame keeps the layout's offset.
						if(pageCount != activity.pageCount){
							activity.pageCount = pageCount;
							activity.tucaoLayout.offset = 0;
						}
					}
					activity.tucaoLayout.refresh();
				}
			}

			// In mode 8 the edit views are removed, then showTucaoEdit is called at 0,0 with the
			// area's full size and true. ComicTouchListener passes the tap point and false
			// instead.
			if (activity.viewMode == 8) {
				// 重新初始化编辑界面.
				activity.tucaoEditArea
						.removeView(activity.tucaoEditText);
				activity.tucaoEditArea
						.removeView(activity.tucaoStampA);
				activity.tucaoEditArea
						.removeView(activity.tucaoStampB);
				activity.tucaoEditArea
						.removeView(activity.tucaoStampC);

				activity.showTucaoEdit(0, 0,
						activity.tucaoEditArea.getWidth(),
						activity.tucaoEditArea.getHeight(),
						true);
			}
		}
	}
	
	//页面改变
	@Override
	public void onPageChanged(int index, int count) {
		//更新seekbar
		if (activity.comicMenu != null && activity.activity.playWay == 0) {
            // The seek bar is updated only in playWay 0. Example: index 5 of count 20 gives max 19
            // and secondary progress 4, and indexes 0 to 2 all give 1.
            int p = Math.max(1, index - 1);
			activity.comicMenu.pageSeekBar.setMax(count - 1);
            //目前播放的进度 通过setSecondaryProgress来设置
			activity.comicMenu.pageSeekBar.setSecondaryProgress(p);
		}
	}

	@Override
	public void onFrameShown(FrameInfo fullRect, int chapterNo) {

	}

}
