/*
 * Receives the player's callbacks for the comic screen: cache path, loading states, image requests
 * and errors. setLoading turns numeric flags into UI steps. At the last or first page it opens a
 * chapter dialog, reports progress, or starts a new ComicPlayActivity for the neighbouring
 * chapter. loadImage serves a page from the file cache or starts a download for it. The last-page
 * dialog is kept in a field, so this callback builds it only once.
 */
package com.torsavel.vcomic;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cyrolin.p2f.p2fplayer.PlayerCallback;
import com.torsavel.play.comic.ChapterLoadCallback;
import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.PlaySettings;
import com.torsavel.vcomic.util.ToastHelper;

import java.io.File;

import org.json.JSONException;

class ComicPlayCallback implements PlayerCallback {
	final ComicPlayActivity activity;
	//自定义对话框
	private Dialog dialog;

	ComicPlayCallback(ComicPlayActivity activity) {
		this.activity = activity;
	}

	//创建一个对话框
	private Dialog createDialog() {
		// 创建对话框
		Dialog dialog = DialogHelper.showLoadingDialog(activity.activity);
		//关闭对话框按钮
		View dismissBtn = dialog.findViewById(R.id.btn_dialog_close);
		// Each of the four buttons gets a listener that holds this callback and the dialog, so a
		// tap can dismiss the dialog and reach the activity.
		View nextChapterBtn = dialog.findViewById(R.id.btn_next_chapter);
		View cancelBtn = dialog.findViewById(R.id.btn_cancel);
		View confirmBtn = dialog.findViewById(R.id.btn_confirm);
		dismissBtn.setOnClickListener(new DismissClickListener(this, dialog));
		nextChapterBtn
				.setOnClickListener(new NextChapterClickListener(this, dialog));
		cancelBtn
				.setOnClickListener(new FeedbackCancelListener(this, dialog));
		confirmBtn
				.setOnClickListener(new FeedbackConfirmListener(this, dialog));
		return dialog;
	}
    //读取下一章节
	void loadNextChapter() {
		// Playback is stopped first. The summary copies the chapter list, so the next screen keeps
		// the same list.
		activity.activity.finishPlay();
		// 提示，加载下一集
		ToastHelper.getInstance(activity.activity).showText(
				"正在加载下一集...", true);
		//设置下一章节
		ComicSummary item = new ComicSummary(activity.comicId,
				activity.comicTitle, activity.nextChapterId,
				activity.nextChapterName, activity.coverUrl,
				activity.comicAuthor, "0", activity.totalCount,
				activity.nextJsonUrl);
		// 将列表设置到 comic
		item.setItems(activity.activity.chapterList);
		// The next chapter opens as a fresh ComicPlayActivity, which gets the summary under the
		// extra key "comic_play_info".
		Intent intent = new Intent();
		intent.setClass(activity.activity, ComicPlayActivity.class);
		//将item添加到intent
		intent.putExtra("comic_play_info", item);
		activity.startActivity(intent);
	}
	//获取缓存路径
	@Override
	public String getCachePath() {
		// dataUrl is also the value loadImage compares each image URL against to tell the config
		// file from page images.
		return activity.dataUrl;
	}

	@Override
	public void setLoading(int flag) {
		//状态
		switch (flag) {
		// Flag 0 posts message 1 to the activity's handler, and only in playWay 3.
		case 0:
			if (activity.playWay == 3) {
				activity.handler.sendEmptyMessage(1);
			}
			break;
		// Flag 1 shows the loading view only once firstLoaded is set.
		case 1:
			if (activity.firstLoaded) {
				activity.showLoading();
			}
			break;
		// Flag 2 acts only before firstLoaded. After onError has set isStarted on a JSON error,
		// the next flag 2 only clears it, and each later one posts message 1.
		case 2:
			if (!activity.firstLoaded) {
				if (activity.isStarted) {
					activity.isStarted = false;
				} else {
					activity.handler.sendEmptyMessage(1);
				}
			}
			break;
		// Flag 3 marks the last page. Both branches stop playing, clear the suspension and drop
		// any pending handler message 3.
		case 3:
			// 最后一页的情况.
			if (activity.playWay == 4 && activity.isLocal) {
				activity.activity.isPlaying = false;
				activity.activity.isSuspended = false;

				activity.activity.handler.removeMessages(3);

				// 显示toast提示，这是最后一页
				ToastHelper.getInstance(activity.activity).showText(
						"这是最后一页哦", true);
			} else {
				activity.activity.isPlaying = false;
				activity.activity.isSuspended = false;

				activity.activity.handler.removeMessages(3);

				// With a next chapter, a user setting decides between showing the dialog and
				// loading the chapter at once. Without one, the end screen appears only when
				// networkAllowed is set; otherwise message 6 is posted.
				if (activity.nextJsonUrl != null) {
					// 有下一集
					boolean needShowDialog = PlaySettings.getShowLastPageAlert(
							activity.activity, true);
					//对对话框进行初始化
					if (needShowDialog) {
						// pauseInnerPlayer runs only when the dialog is first built, so repeated
						// flag 3 calls do not pause the player again.
						if (dialog == null) {
							dialog = createDialog();
							//暂停内置播放器
							activity.pauseInnerPlayer();
						}
						//显示对话框
						if (!dialog.isShowing()) {
							// The isShowing check keeps a second flag 3 from calling show on an
							// already visible dialog.
							dialog.show();
						}
						activity.reportReadProgress();
					} else {
						//上报当前阅读进度
						activity.reportReadProgress();
						// Progress is reported before loadNextChapter, because that method ends
						// playback.
						loadNextChapter();
					}
				} else if (activity.networkAllowed) {
					//上报阅读进度
					activity.reportReadProgress();
					// 到了最后.
					activity.animatePlayerOut();
					
					if (activity.comicMenu != null) {
						activity.comicMenu.onLastPage();
					}
				} else {
					activity.handler.sendEmptyMessage(6);
				}
			}
			break;
		// Flag 4 marks the first page. With a previous chapter it mirrors loadNextChapter using
		// prevJsonUrl and the prev fields; without one it only shows a toast.
		case 4:
			// 第一页的情况:
			if (activity.prevJsonUrl != null) {
				activity.activity.isPlaying = false;
				activity.activity.isSuspended = false;

				//上报阅读进度
				activity.reportReadProgress();
				//停止播放
				activity.activity.finishPlay();

				// 提示，加载上一集
				ToastHelper.getInstance(activity.activity).showText(
						"正在加载上一集...", true);

				ComicSummary item = new ComicSummary(activity.comicId,
						activity.comicTitle, activity.prevChapterId,
						activity.prevChapterName, activity.coverUrl,
						activity.comicAuthor, "0", activity.totalCount,
						activity.prevJsonUrl);
				item.setItems(activity.activity.chapterList);
				
				Intent intent = new Intent();
				intent.setClass(activity.activity, ComicPlayActivity.class);
				intent.putExtra("comic_play_info", item);
				activity.startActivity(intent);
			} else {
				activity.activity.isPlaying = false;
				activity.activity.isSuspended = false;
				// 显示toast提示，这是第一页
				ToastHelper.getInstance(activity.activity).showText(
						"这是第一页哦", true);
			}
			break;
		// Any other flag value is ignored.
		default:
			break;
		}
	}

	/**
	 * retryTime is passed on unchanged to the ChapterLoadCallback when a download is needed.
	 */
	@Override
	public void loadImage(String imageUrl, int retryTime) {
		// A null URL posts message 4. Mode 4 reloads from dataUrl. Otherwise the cache is checked
		// by base name, and the page is downloaded into it on a miss.
		if (imageUrl == null) {
			activity.handler.sendEmptyMessage(4);
		} else if (activity.playWay == 4) {
			activity.activity.player.loadPagesFromDir(activity.dataUrl);
		} else {
			activity.isPaused = false;
			// The query string is cut off, so "p01.png?v=2" becomes "p01.png". The check index > 0
			// leaves a name that starts with '?' whole.
			String filename = ComicFileCache.getBaseName(imageUrl);
			//去除问号及之后的后缀字符
			int index = filename.indexOf('?');
			if (index > 0) {
				filename = filename.substring(0, index);
			}
			
			String imgName;
			// The data URL, when its name has no png, jpg, jpeg or gif extension, is read as
			// config.json and sets isPaused. Every other file keeps the name the downloader gives
			// it (ComicFileCache.getComicFilePath): "p01.png" maps to "p01", "p01.jpeg" and a 1.1
			// "p01.bin" or "bg.wav" stay as they are.
			if (filename == null
					|| (imageUrl.equals(activity.dataUrl) && filename.toLowerCase().endsWith(".png") == false
					&& filename.toLowerCase().endsWith(".jpg") == false
					&& filename.toLowerCase().endsWith(".gif") == false && filename
					.toLowerCase().endsWith(".jpeg") == false)) {
				// json文件
				imgName = "config.json";
				// isPaused goes to parseInfoJson together with the bytes: true for the config
				// file, and false (set at the start of this branch) for images.
				activity.isPaused = true;
			} else if (filename.endsWith(".png") || filename.endsWith(".jpg") || filename.endsWith(".gif")) {
				// Only these three lowercase extensions are cut, by a fixed length of 4. "P01.PNG"
				// passes the lowercase test above but keeps its full name here.
				imgName = filename.substring(0, filename.length() - 4);
			} else {
				imgName = filename;
			}
			// A chapter is cached in its comic directory, where downloaded chapters lie; a single
			// image (playWay 3) in the cache directory, where saving it looks.
			String cachePath = activity.playWay == 3 ? ComicFileCache.getCacheDir() + imgName
					: ComicFileCache.getComicDir(activity.activity.comicId, activity.activity.chapterId)
					+ "/" + imgName;
			// A null result or a missing file both lead to the download branch below.
			File file = ComicFileCache.getOrCreateFile(cachePath, false);
			if (file != null && file.exists()) {
				byte[] data = ComicFileCache.readFile(file);
				// The bytes go to parseInfoJson first and then to the player's onBytesReceived.
				activity.parseInfoJson(data, activity.isPaused);
				activity.activity.player.onBytesReceived(data);
			} else {
				// 本地没有缓存, 需要下载
				ChapterLoadCallback listener = new ChapterLoadCallback(
						activity.activity, retryTime);
				// The download is given the same cachePath that was checked above.
				listener.loadChapter(imageUrl, cachePath);
			}
		}
	}

	@Override
	public void onError(Throwable throwable, Object userObj) {
		// A JSONException sets isStarted before posting message 5, so the next flag 2 in
		// setLoading skips one message 1. Any other error ends playback.
		if (throwable != null && throwable instanceof JSONException) {
			// 解析json文件错误
			activity.isStarted = true;
			activity.handler.sendEmptyMessage(5);
		} else {
			activity.activity.finishPlay();
		}
	}

}
