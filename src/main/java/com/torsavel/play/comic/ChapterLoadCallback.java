package com.torsavel.play.comic;

import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.callback.DataCallback;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.RequestManager;
import com.torsavel.vcomic.model.RequestParams;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.ToastHelper;

import java.io.File;

/**
 * Request callback for chapter info. onProgress carries the error handling here, and onEvent
 * handles the response body.
 */
public class ChapterLoadCallback implements DataCallback{
	private ComicPlayActivity activity;
	private int retryMode;
	private String chapterId;
	private String cachePath;
	
	public ChapterLoadCallback(ComicPlayActivity comicPlayActivity, int mode) {
		activity = comicPlayActivity;
		retryMode = mode;
	}

	@Override
	public void onProgress(Object detail, int parts) {
		// In stream mode playback ends. The toast says the load failed when network use is
		// allowed, and otherwise shows the wifi message.
		if(activity.playWay == 3) {
			activity.finishPlay();
			if(activity.networkAllowed) {
				ToastHelper.getInstance(activity).showResId(R.string.error_stream_load, true);
			} else {
				ToastHelper.getInstance(activity).showResId(R.string.error_stream_wifi, true);
			}
		} else {
			// In other modes, retryMode 0 posts message 5 to the activity handler. Any other value
			// calls player.stopPlayback().
			if(retryMode == 0) {
				activity.handler.sendEmptyMessage(5);
			} else {
				activity.player.stopPlayback();
			}	
		}
	}

	@Override
	public void onComplete(Object result) {
	}

	@Override
	public void onEvent(RequestParams params, Object arg1) {
		// Only HttpRequest payloads are handled. The body is cached at the path the player looks
		// in first, then parsed and handed to the player, so loadChapter must have set cachePath
		// first.
		if(arg1 instanceof HttpRequest) {
			HttpRequest request = (HttpRequest)arg1;
			byte[] responseBody = request.getData();
			File infoFile = ComicFileCache.getOrCreateFile(cachePath, true);
			ComicFileCache.writeFile(infoFile, responseBody);
			activity.parseInfoJson(responseBody, activity.isPaused);	
			activity.player.onBytesReceived(responseBody);
		}
	}

	public void loadChapter(String cid, String path) {
		// Kept so onEvent can write the cache file for this chapter.
		chapterId = cid;
		cachePath = path;
		RequestParams params = new RequestParams(cid, null, this, 1, 1, true);
		RequestManager.getInstance(activity).sendRequest(params, null, false, false, true);
	}
}
