/*
 * Fetches a chapter's configuration file over HTTP through the one HttpLoader owned by a
 * process-wide singleton. download tags each request with its ChapterDownloadTask, so the
 * callbacks can get the task back from the request. On an uncancelled completion with state 0, the
 * response bytes go to the task's configPath and the task gets onRequestReady. A non-zero state or
 * an onError call goes to handleError, which calls onRequestError instead. Both paths leave tasks
 * in state 6 or 7 untouched.
 */
package com.torsavel.vcomic.download;

import android.content.Context;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.image.HttpLoader;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.RequestCallback;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.ComicFileCache;

public class DownloadConfigManager implements RequestCallback {

	private ConfigListener listener;

	private Context context;

	private static DownloadConfigManager instance;

	private final HttpLoader downloader;

	private HttpRequest request;

	/**
	 * The first call creates the instance, and later calls return it and ignore their arguments,
	 * so the first context and listener stay in use.
	 */
	public static DownloadConfigManager getInstance(Context context,
			ConfigListener downloadListener) {
		if (instance == null) {
			instance = new DownloadConfigManager(context, downloadListener);
		}
		return instance;
	}

	private DownloadConfigManager(Context context,
			ConfigListener downloadListener) {
		this.context = context;
		this.listener = downloadListener;
		downloader = new HttpLoader(10, 1);
	}

	@Override
	public boolean onStatus(HttpLoader downloader, HttpRequest res, byte state) {
		return true;
	}

	@Override
	public boolean onComplete(HttpLoader downloader, HttpRequest req,
			byte state, int status) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("配置文件下载器 >> onResponseBody state" + state);
		ChapterDownloadTask chapter = (ChapterDownloadTask) req.getTag();
		if (chapter != null) {
			buffer.append(" 章节任务：" + chapter);
		}
		// Zero is taken as success here; any other value goes to the error path.
		if (state == 0) {
			if (req != null) {
				if (req.isCancelled()) {
					if (chapter != null) {
						buffer.append(" 章节任务：" + chapter);
					}
				} else if (chapter != null && chapter.state != 6
						&& chapter.state != 7) {
					byte[] data = req.getData();
					// An empty or missing body writes no file and leaves configSize unchanged, but
					// the task is still told it is ready.
					if (data != null && data.length != 0) {
						chapter.configSize = data.length;
						ComicFileCache.writeCacheFile(chapter.configPath, data);
					}
					chapter.onRequestReady(req);
				}
			}
		} else {
			handleError(req);
		}
		return false;
	}

	private void handleError(HttpRequest req) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DownloadConfig >> onError");
		ChapterDownloadTask chapter = (ChapterDownloadTask) req.getTag();
		if (chapter != null && chapter.state != 6 && chapter.state != 7) {
			buffer.append(" 章节任务：" + chapter);
			chapter.onRequestError(req);
		}
	}

	@Override
	public void onError(HttpLoader process, HttpRequest res, Throwable exception) {
		handleError(res);
	}

	@Override
	public void onData(HttpLoader downloader, HttpRequest req, byte[] data,
			byte status) {
	}

	/**
	 * 下载配置文件
	 * 
	 */
	public void download(ChapterDownloadTask chapter) {
		if (chapter != null) {
			int kind = AppHelper.getNetworkKind(context);
			// network kinds 4 and 0 leave the current channel type unchanged
			if (kind != 4 && kind != 0) {
				// Kind 3 selects the proxy mode, and every other kind except 4 and 0 selects the
				// default mode. The choice is kept in the shared AppConfig.channelType and also
				// becomes this request's priority.
				if (kind == 3) {
					AppConfig.channelType = HttpRequest.MODE_PROXY;
				} else {
					AppConfig.channelType = HttpRequest.MODE_DEFAULT;
				}
			}
			// Each call replaces this field, so it only refers to the latest submission.
			request = new HttpRequest(chapter.configLink);
			request.setTag(chapter);
			request.setMethod("GET");
			request.setPriority(AppConfig.channelType);
			// WAP gateway proxy settings
			request.setUserAgent("10.0.0.172");
			request.setTimeout(80);
			request.setReferer("x-online-host");
			request.setAcceptGzip(false);
			request.setStreamBody(true);
			request.cacheInMemory = true;
			request.addListener(this);
			downloader.submit(request, false, true);
		}
	}

	public void setListener(ConfigListener listener) {
		this.listener = listener;
	}
}
