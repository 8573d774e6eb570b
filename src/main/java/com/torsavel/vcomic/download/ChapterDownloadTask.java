/*
 * Downloads one comic chapter. It first gets the chapter config, either from a cached file whose
 * length must equal configSize or over the network, and parses it into a list of ImageTask pages.
 * In NORMAL mode the pages go into the all and downloading lists and are fetched one at a time in
 * index order: startNextTask, then processTask, then the HttpLoader callbacks onStatus, onData and
 * onComplete, then onFileComplete, which loops back to startNextTask until checkCompletion runs.
 * In AVAILABLE mode the page list is only checked against local files, and a retry dialog appears
 * if any page is missing or the wrong size. Chapter state changes go through setState, which saves
 * progress and tells the DownloadManager.
 */
package com.torsavel.vcomic.download;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsavel.play.comic.CustomDialog;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.image.HttpLoader;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.KeyValuePair;
import com.torsavel.vcomic.image.RequestCallback;
import com.torsavel.vcomic.model.CacheRecord;
import com.torsavel.vcomic.model.PagedResult;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.ReaderCallback;
import com.torsavel.vcomic.util.ResponseParser;
import com.torsavel.vcomic.util.ThemeResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 漫画章节下载任务
 */
public final class ChapterDownloadTask extends DownloadInfo implements
		View.OnClickListener, RequestCallback, ConfigListener,
		ReaderCallback {

	/** 章节任务监听 */
	private ChapterTaskListener listener;

	/** request */
	private HttpRequest httpRequest;

	/** 管理器对象 */
	public DownloadManager manager;

	/** context */
	public Context context;

	/** 漫画id */
	public String comicId2;

	/** 漫画名 */
	public String comicName2;

	/** 漫画封面 */
	public String comicCover;

	/** 作者id */
	public String authorId;

	/** 章节id */
	public String chapterId;

	/** 章节名 */
	public String chapterName;

	/** 章节位置 */
	public int chapterPosition;

	/** 已完成的任务数（已下载图片数，获取图片列表后加一） */
	public int taskCount;

	/** 任务总数（图片数加一） */
	public int progress;

	/** 章节是否已经获取图片列表 */
	public boolean listReceived;

	/** 图片计数 */
	public int pageCount;

	/** 阅读次数 */
	public int readNum = 0;

	/** 配置列表文件下载地址 */
	public String configLink;

	/** 配置文件地址 */
	public String configPath;

	/** 章节配置文件大小 */
	public int configSize;

	/** 章节总大小 */
	public long totalSize;

	/** 已下载大小 */
	public long receivedSize;

	/** 当前下载的图片任务 */
	public ImageTask currentTask;

	/** 当前任务地址 */
	public String currentUrl;

	/** 当前图片当前接收到的大小 */
	public long downloadedBytes;

	/** 当前图片大小 */
	public long totalBytes;

	/** 全部任务 */
	public Vector allTasks = new Vector();

	/** 下载任务 */
	public Vector downloadingTasks = new Vector();

	/** 已下载任务 */
	public Vector downloadedTasks = new Vector();

	/** 失败任务 */
	public Vector pendingTasks = new Vector();

	/** 是否暂停 */
	private boolean suspended = false;

	/** 弹窗类型：config文件需要重新下载 */
	private final int typeOne = 1;

	/** 弹窗类型：图片数据不完整 */
	private final int typeTwo = 2;

	/** 当前弹窗类型 */
	private int dialogKind = typeTwo;

	/** 下载器模块 */
	private final HttpLoader downloader;

	/** CacheFile */
	private File cacheFile;

	/** 缓存落地文件流 */
	private FileOutputStream cacheStream;

	/** 下载任务模式 */
	private DownloadMode mode = DownloadMode.NORMAL;

	/**
	 * Only autoStart is initialised to true; enabled keeps the Java default of false.
	 */
	public boolean enabled, autoStart = true;

	/**
	 * pool must not be null, because its connectionLimiter is read at once and becomes the loader
	 * for every image request.
	 */
	public ChapterDownloadTask(Context context, DownloadManager pool) {
		this.context = context;
		manager = pool;
		downloader = manager.connectionLimiter;
	}

	/**
	 * 按模式启动章节任务：优先读取本地config文件，否则联网下载
	 */
	public final void startWithMode(DownloadMode aMode) {
		// The storage check only gates NORMAL mode; AVAILABLE mode goes ahead even when the check
		// fails.
		if (getManager().checkStorage(false) || aMode != DownloadMode.NORMAL) {
			mode = aMode;
			// 判定config文件是否已经下载成功？
			boolean isFetchFromNet = false;
			StringBuffer printer = new StringBuffer(" 检查config文件并启动章节任务 >> ");

			configPath = ComicFileCache.getConfigPath(comicId2, chapterId);
			if (isFileValid(configPath)) {
				byte[] buffer = ComicFileCache.readFile(configPath);
				if (buffer != null && buffer.length != 0) {
					// A cached config counts as good only when its byte length equals the
					// configSize loaded from the database. A mismatched file is deleted so the
					// next fetch replaces it.
					if (buffer.length == configSize) {
						printer.append("读取本地缓存成功");
						parseConfig(buffer);
					} else {
						printer.append("读取本地缓存失败");
						ComicFileCache.deleteRecursive(configPath);
						isFetchFromNet = true;
					}
				} else {
					isFetchFromNet = true;
				}
			} else {
				isFetchFromNet = true;
			}

			if (isFetchFromNet) {
				printer.append(" 联网下载config文件 >>");
				// A missing config is downloaded in NORMAL mode, but in AVAILABLE mode the user is
				// asked first through a config-type dialog.
				if (aMode == DownloadMode.NORMAL) {
					startConfigDownload();
				} else if (aMode == DownloadMode.AVAILABLE) {
					Dialog dialog = buildRetryDialog(typeOne);
					dialog.show();
				}
			}
		} else {

			// A failed storage check moves the chapter to FAILED with notify false, so progress is
			// saved and the chapter leaves the queue, but the manager's listener is not called.
			setStateNoFlag(4, false);

		}

	}

	/**
	 * 启动AVAILABLE模式任务
	 */
	public final void startAvailable() {
		startWithMode(DownloadMode.AVAILABLE);
	}

	/**
	 * 启动normal模式任务
	 */
	public final void startNormal() {
		startWithMode(DownloadMode.NORMAL);
	}

	/**
	 * 状态更新
	 */
	public final void updateState(int aState) {
		setState(false, false, aState, true);
	}

	public final void setStateNoFlag(int aState, boolean notify) {
		setState(false, false, aState, notify);
	}

	/**
	 * 标记为删除
	 */
	public final void deleteTask(boolean notify) {
		setStateNoFlag(7, notify);
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean aPause) {
		suspended = aPause;
	}

	public void setContext(Context aContext) {
		if (aContext != null) {
			context = aContext;
		}
	}

	public void setListener(ChapterTaskListener aListener) {
		listener = aListener;
	}

	/**
	 * 从数据库记录读取章节信息
	 */
	public final void loadFromCursor(Cursor cursor) {
		// The state is written straight into the field here, bypassing setState, so loading a row
		// fires no callbacks. Numeric columns are read as strings and parsed, so a null or
		// non-numeric value throws NumberFormatException.
		comicId2 = cursor.getString(cursor.getColumnIndexOrThrow("comic_id"));
		comicName2 = cursor.getString(cursor.getColumnIndexOrThrow("comic_name"));
		authorId = cursor.getString(cursor.getColumnIndexOrThrow("author_id"));
		chapterId = cursor.getString(cursor.getColumnIndexOrThrow("chapter_id"));
		chapterName = cursor.getString(cursor.getColumnIndexOrThrow("chapter_name"));
		comicCover = cursor.getString(cursor.getColumnIndexOrThrow("comic_cover"));
		state = Integer.parseInt(cursor.getString(cursor.getColumnIndex("chapter_state")));
		readNum = Integer.parseInt(cursor.getString(cursor.getColumnIndex("chapter_readnum")));
		chapterPosition = Integer.parseInt(cursor.getString(cursor.getColumnIndex("chapter_position")));
		configLink = cursor.getString(cursor.getColumnIndexOrThrow("config_link"));
		configSize = Integer.parseInt(cursor.getString(cursor.getColumnIndex("config_size")));
		totalSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("total_size")));
		receivedSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("receive_size")));
	}

	/**
	 * 获取下载管理器，未设置时创建
	 */
	private DownloadManager getManager() {
		// The manager is fetched lazily from the DownloadManager singleton when the field is null.
		if (manager == null) {
			manager = DownloadManager.getInstance(context, null);
		}
		return manager;
	}

	/**
	 * 联网下载config文件
	 */
	private void startConfigDownload() {
		// The config manager is given this task both as the subject and as the listener, so the
		// result comes back through onRequestReady or onRequestError.
		DownloadConfigManager cfgManager = DownloadConfigManager.getInstance(
				context, this);
		cfgManager.setListener(this);
		cfgManager.download(this);
	}

	/**
	 * 解析下载的config文件
	 */
	private void parseConfig(byte[] data) {
		if (data != null && data.length != 0) {
			try {
				// The parser reports back through onStart, onProgress and onResult. Any exception
				// thrown while parsing marks the chapter as failed.
				new ResponseParser(data, 36, this)
						.dispatch();
			} catch (Exception e) {
				e.printStackTrace();
				onError();
			}
		} else {
			onError();
		}
	}

	/**
	 * config获取或解析失败，标记任务失败
	 */
	private void onError() {
		listReceived = false;
		updateState(4);
	}

	/**
	 * 是否为未在下载中的NORMAL模式任务，此时忽略解析结果
	 */
	private boolean canStart() {
		// Despite the name, true means the parse result must be ignored: a NORMAL-mode task that
		// is not in state 2 (DOWNLOADING).
		return state != 2
				&& mode == DownloadMode.NORMAL;
	}

	/*
	 * 解析开始
	 */
	@Override
	public void onStart() {
	}

	/*
	 * 读解析进度
	 */
	@Override
	public void onProgress(int size) {
		// Any progress report from the parser sends the chapter to FAILED.
		onError();
	}

	@Override
	public void initManagers() {
	}

	/*
	 * 解析结束
	 */
	@Override
	public void onResult(Object response, int resultCode) {
		// A config that arrives after a NORMAL task has left DOWNLOADING, for example after a
		// pause, is dropped.
		if (canStart()) {
			return;
		}

		if (response == null || !(response instanceof PagedResult)) {
			onError();
		} else {
			// NORMAL模式下重置大小统计与任务列表
			if (mode == DownloadMode.NORMAL) {
				// NORMAL mode rebuilds the page lists and size totals from scratch. AVAILABLE mode
				// only reads local files, so it keeps whatever is already present.
				totalSize = 0;
				receivedSize = 0;
				clearLists();
				pageCount = 0;
			}

			// 构造ImageTask对象
			PagedResult result = (PagedResult) response;
			if (result != null) {
				listReceived = true;
				notifyManager();

				int matched = 0, count = 0;
				StringBuffer buffer;
				pageCount = result.pageNo;
				for (int i = 0; i < pageCount; ++i) {
					buffer = new StringBuffer();
					ImageTask address = new ImageTask();
					address.comicId = comicId2;
					address.comicName = comicName2;

					// The entry's fields map by name as written: key becomes the URL, timestamp
					// becomes the expected byte size, and size becomes the page index.
					CacheRecord download = (CacheRecord) result.items.get(i);
					address.url = download.key;
					address.size = download.timestamp;
					address.index = download.size;

					if (mode == DownloadMode.NORMAL) {
						// 设置最终的全部文件大小
						totalSize += address.size;
						// Adding to both lists lets isAllPagesDownloaded compare the downloaded
						// count against the full page count.
						addTask(DownloadFilter.ALL, address);
						addTask(DownloadFilter.DOWNLOADING, address);
					} else if (mode == DownloadMode.AVAILABLE) {
						// Cache files are named from the URL with its query removed, so the same
						// image requested with different query strings maps to one file.
						String stripedUrl = stripQuery(address.url);
						String localPath = ComicFileCache.getComicFilePath(comicId2,
								chapterId, stripedUrl);

						boolean isPictureValid = isFileValid(localPath);
						if (isPictureValid) {
							byte[] data = ComicFileCache.readFile(localPath);
							if (data != null && data.length != 0) {
								if (data.length == address.size) {
									buffer.append("数据匹配");
									++matched;
								} else {
									buffer.append("数据不正确");
									count++;
									// The check stops at the first bad page, so count is at most 1
									// and matched stays below pageCount.
									break;
								}
							} else {
								buffer.append("空数据");
								count++;
								break;
							}
						} else {
							buffer.append("不存在");
							count++;
							break;
						}
					}

				}
				if (mode == DownloadMode.AVAILABLE) {
					// Example: with 10 pages all present at the right size, matched is 10 and
					// count is 0, so the listener hears onTaskFinished. If page 7 is missing,
					// matched is 6 and count is 1, so the retry dialog is shown.
					if ((count != 0) || matched != pageCount) {
						Dialog dialog = buildRetryDialog(typeTwo);
						dialog.show();
					} else {
						if (listener != null) {
							listener.onTaskFinished(this);
						}
					}
				}

			}
			// This is reached only while the chapter is DOWNLOADING, and it starts the first
			// waiting page.
			if (mode == DownloadMode.NORMAL && !canStart()) {
				startNextTask();
			}

		}

	}

	/*
	 * 请求出错
	 */
	@Override
	public void onError(HttpLoader agent, HttpRequest task, Throwable exc) {
		// A network error only fails the chapter while it is downloading. It goes through
		// changeState, which puts the current image back to waiting.
		if (state == 2) {
			setStatus(4);
		}
	}

	/**
	 * 开始下载
	 */
	private void markDownloading() {
		state = 2;
		notifyManager();
		// 开始执行文件下载
		startNormal();
	}

	/**
	 * 检测是否全部下载成功，成功后上报章节下载
	 */
	private void checkCompletion() {
		boolean isAllSegmentsDownloaded = isAllPagesDownloaded();
		if (isAllSegmentsDownloaded) {
			// skipNext is true, and the state change only happens if the chapter was not already
			// 0; that path runs onAllFilesComplete. Completion is then reported to the server with
			// the chapter id.
			setState(true, false, 0, true);
			ApiClient request = new ApiClient(context, null);
			request.setRequestType(1);
			request.setUrl("http://api.comics.example/tj/api/set_download");
			request.putParam("chapter_id", chapterId);
			request.requestDefault(false);

		} else {
			// state is set before the call, so finishWithState receives 4 as both the previous and
			// the new state and still saves progress.
			state = 4;
			StringBuffer buffer = new StringBuffer(
					"检查图片任务是否已经全部完成：失败");
			finishWithState(state, 4, true, "" + buffer);
		}
	}

	/**
	 * 全部图片下载完成
	 */
	private void onAllFilesComplete() {
		state = 0;
		notifyProgress("全部文件正确下载完成");
		resetTask("全部文件正确下载完成");
		// The comic's queue entry, looked up by comic id, records this chapter as downloaded.
		DownloadQueue downloadQueue = DownloadTaskList.getInstance()
				.findTaskById(comicId2);
		if (downloadQueue != null) {
			downloadQueue.markDownloaded(this);
		}
		finishTask(true, "全部文件正确下载完成");
	}

	/**
	 * 当前是否有未结束的图片请求
	 */
	private boolean isRequesting() {
		// A request counts as in flight whenever one exists and its state is not idle.
		return httpRequest != null
				&& httpRequest.getState() != HttpRequest.STATE_IDLE;
	}

	/**
	 * 根据过滤条件从任务列表中取出相应的List进行操作
	 * 
	 * @param filter
	 *            传入过滤条件
	 * @return 返回过滤条件对应的List
	 */
	public Vector getTaskList(DownloadFilter filter) {
		// The filter's ordinal is matched against the FILTER_* constants. A missing list is
		// recreated, and an ordinal that matches none of them returns null, which addTask and
		// removeTask treat as failure.
		int filterKind = filter.ordinal();
		Vector tasks = null;
		if (FILTER_ALL == filterKind) {
			if (allTasks == null) {
				allTasks = new Vector();
			}
			tasks = allTasks;
		} else if (FILTER_DOWNLOADING == filterKind) {
			if (downloadingTasks == null) {
				downloadingTasks = new Vector();
			}
			tasks = downloadingTasks;
		} else if (FILTER_DOWNLOADED == filterKind) {
			if (downloadedTasks == null) {
				downloadedTasks = new Vector();
			}
			tasks = downloadedTasks;
		} else if (FILTER_FAILED == filterKind) {
			if (pendingTasks == null) {
				pendingTasks = new Vector();
			}
			tasks = pendingTasks;
		}
		return tasks;
	}

	/**
	 * 按 ImageTask 对象的index属性升序插入到列表中，已存在相同index时不插入
	 * 
	 * @param filter
	 *            过滤条件
	 * @param task
	 *            ImageTask 对象
	 */
	public boolean addTask(DownloadFilter filter, ImageTask task) {
		// Example: inserting index 4 into a list with indexes [1,3,5] places it before 5. Index 6
		// is appended at the end, and index 3 is treated as already present, so true is returned
		// without adding.
		Vector list = getTaskList(filter);
		if (list != null && task != null) {
			int count = list.size();
			if (count == 0) {
				list.add(task);
				return true;
			} else {
				ImageTask temp = null;
				for (int index = 0; index < count; ++index) {
					temp = (ImageTask) list.get(index);
					if (temp != null) {
						if (temp.index == task.index) {
							return true;
						} else if (temp.index > task.index) {
							list.add(index, task);
							return true;
						} else if (index == count - 1) {
							list.add(task);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 从list删除相应的 ImageTask 对象，不在列表中时按index属性查找
	 * 
	 * @param filter
	 *            过滤条件
	 * @param task
	 *            ImageTask 对象
	 * @return 直接移除返回0，按index移除返回1，未移除返回-1
	 */
	public byte removeTask(DownloadFilter filter, ImageTask task) {
		Vector list = getTaskList(filter);
		if (list != null && task != null) {
			// The first match is found with equals. Only if that fails is an entry with the same
			// index looked for.
			if (list.contains(task)) {
				list.remove(task);
				return 0;
			}
			ImageTask temp = null;
			int count = list.size();
			for (int index = 0; index < count; ++index) {
				temp = (ImageTask) list.get(index);
				if (temp != null && temp.index == task.index) {
					list.remove(index);
					return 1;
				}
			}
		}
		return -1;
	}

	/**
	 * 清空全部、下载中和已下载List
	 */
	private void clearLists() {
		// pendingTasks is left untouched, so failed entries survive a reset.
		if (allTasks != null) {
			allTasks.clear();
		}
		if (downloadingTasks != null) {
			downloadingTasks.clear();
		}
		if (downloadedTasks != null) {
			downloadedTasks.clear();
		}
	}

	/**
	 * 组装数据不完整的提示Dialog
	 */
	private Dialog buildRetryDialog(int kind) {
		// Both dialog kinds show the same text; the stored kind only changes what onClick does.
		dialogKind = kind;
		return buildDialog("提示", "文件数据不完整，是否继续下载 ?");
	}

	/**
	 * 组装Dialog
	 */
	private Dialog buildDialog(String title, String content) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		View conentView = inflater.inflate(R.layout.dialog_with_content, null);
		TextView txtTitle = (TextView) conentView.findViewById(R.id.txt_title);
		TextView txtCContent = (TextView) conentView.findViewById(R.id.txt_content);
		txtTitle.setText(title);
		txtCContent.setText(content);

		ThemeResources theme = ThemeResources.getInstance(context);

		CustomDialog dialog = new CustomDialog(context, theme.dialogStyleRes);
		dialog.setDialogView(conentView);
		// With back and outside touches disabled, the dialog closes only through one of its two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Button btnStart = (Button) conentView.findViewById(R.id.btn_start);
		btnStart.setOnClickListener(this);
		Button btnCancel = (Button) conentView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		btnStart.setBackgroundResource(theme.btnStyle2Res);
		btnCancel.setBackgroundResource(theme.btnStyle2Res);

		// Each button carries its dialog as a tag, so onClick can dismiss the right one.
		btnStart.setTag(dialog);
		btnCancel.setTag(dialog);
		return dialog;
	}

	/**
	 * Button点击响应
	 */
	@Override
	public void onClick(View view) {

		boolean shouldRemove = false;
		// 重新下载config文件、或者重新下载章节任务开始下载
		int viewId = view.getId();
		switch (viewId) {
		// 继续下载（开启下载队列）
		case R.id.btn_start:
			// A config-type retry also clears listReceived, so the page list must be fetched again
			// and taskCount stops counting the list step.
			if (dialogKind == typeOne) {
				listReceived = false;
			}
			pageCount = 0;
			receivedSize = 0L;
			totalSize = 0L;
			clearLists();

			// State 0 means the chapter was counted as finished. It is moved back into the queue's
			// downloading set, and the queue's source and reader are cleared.
			if (state == 0) {
				state = 2;
				DownloadQueue downloadQueue = DownloadTaskList.getInstance()
						.findTaskById(comicId2);
				if (downloadQueue != null) {
					downloadQueue.markDownloading(this);
					notifyManager();
					downloadQueue.source = null;
					downloadQueue.reader = null;
				}
				shouldRemove = true;
			} else {
				shouldRemove = false;
			}

			// startNormal repeats the config check in NORMAL mode, so a missing config is
			// downloaded and a valid one is parsed into fresh lists.
			startNormal();
			getManager().notifyFinished();
			break;

		// 取消下载
		case R.id.btn_cancel:
			pageCount = 0;
			receivedSize = 0L;
			totalSize = 0L;
			clearLists();
			if (state == 0) {
				// Cancelling on a finished chapter sends it to 5 (FAILED_CONFIRM) and still moves
				// it to the queue's downloading set.
				updateState(5);
				DownloadQueue downloadQueue = DownloadTaskList.getInstance()
						.findTaskById(comicId2);
				if (downloadQueue != null) {
					downloadQueue.markDownloading(this);
					notifyManager();
					downloadQueue.source = null;
					downloadQueue.reader = null;
				}
				shouldRemove = true;
			}
			break;
		}

		notifyManager();
		Dialog dialog = (Dialog) view.getTag();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// The listener is told of cancellation only when the chapter was in state 0 at the time of
		// the click, whichever button was used.
		if (shouldRemove) {
			if (listener != null) {
				listener.onTaskCancelled();
			}
		}
	}

	/**
	 * config请求失败
	 */
	public void onRequestError(HttpRequest request) {
		onError();
	}

	/**
	 * config请求成功，解析返回数据
	 */
	public void onRequestReady(HttpRequest request) {
		if (request != null) {
			// A network config is parsed only in AVAILABLE mode or while DOWNLOADING; otherwise
			// the response is dropped.
			if (mode == DownloadMode.AVAILABLE
					|| state == 2) {
				parseConfig(request.getData());
			}
		} else {
			onError();
		}
	}

	/*
	 * 接收图片数据的回调
	 */
	@Override
	public synchronized void onData(HttpLoader loader, HttpRequest request,
			byte[] data, byte status) {
		if (currentTask == null)
			return;

		// Data for an image that is no longer downloading is discarded and the file stream is
		// closed.
		if (currentTask.state != 2) {
			closeStream();
			return;
		}

		if (status == 0) {
			// 正确写入文件
			int result = openCacheFile(currentTask, false);
			if (result == 0) {
				if (cacheStream == null) {
					setStatus(4);
				} else {
					try {
						if (data != null) {
							cacheStream.write(data);
						}
						if (data != null) {
							downloadedBytes += data.length;
						}
					} catch (IOException e) {
						setStatus(4);
					}
				}
			} else if (result == -1) {
				setStatus(4);
				// 文件新建失败会结束下载
			}
		} else {
			setStatus(4);
		}
	}

	/*
	 * 数据响应返回码
	 */
	@Override
	public synchronized boolean onStatus(HttpLoader loader,
			HttpRequest request, byte code) {
		if (request == null || request.isCancelled()) {
			return true;
		}

		if (code == 0) {
			// 从Content-Length读取文件大小
			KeyValuePair info = request
					.getResponseHeader("Content-Length");
			if (info != null) {
				String res = info.getValue();
				int len = res.length();
				// A value with a slash keeps only the part after the last slash, so "0-1023/2048"
				// gives 2048. A plain "2048" is parsed whole. Either way it replaces the size
				// taken from the config.
				int index = res.lastIndexOf("/");
				if (index != -1) {
					totalBytes = Long.parseLong(res
							.substring(index + 1, len));
				} else {
					totalBytes = Long.parseLong(res);
				}
			}
		}
		return true;
	}

	/*
	 * 请求结束回调
	 */
	@Override
	public synchronized boolean onComplete(HttpLoader agent,
			HttpRequest request, byte status, int size) {
		// The stream is closed first so the file on disk is complete before it is judged.
		closeStream();
		if (currentTask == null) {
			return false;
		}
		int count = downloadedTasks.size() + (listReceived ? 1 : 0);
		if (status == 0) {
			// Example: if totalBytes is 2048, receiving 2048 bytes completes the page, while 2000
			// bytes fails the chapter.
			if (downloadedBytes == totalBytes) {
				onFileComplete();
			} else {
				setStatus(4);
			}
		} else if (status == 2) {
			// Status 2 deletes the partial file and goes through changeState(3), which marks the
			// chapter CANCEL.
			ComicFileCache.deleteRecursive(getCachePath(stripQuery(currentUrl)));
			setStatus(3);
		} else {
			// Any other status fails the chapter unless the image is in state 3.
			if (currentTask.state != 3) {
				setStatus(4);
			}
		}
		return false;
	}

	/**
	 * 获取缓存文件路径
	 */
	private final String getCachePath(String url) {
		String absPath = null;
		if (url != null) {
			absPath = ComicFileCache.getComicFilePath(comicId2, chapterId, url);
		}
		return absPath;
	}

	/**
	 * 文件下载成功
	 */
	private void onFileComplete() {
		if (currentTask != null) {
			// The page is moved to the downloaded list before notifyProgress, so the saved
			// taskCount includes it. receivedSize only grows after the save.
			setCurrentState(0);
			addTask(DownloadFilter.DOWNLOADED, currentTask);
			removeTask(DownloadFilter.DOWNLOADING, currentTask);
			notifyProgress("图片任务[" + currentTask + "]完成");
			receivedSize += currentTask.size;
		}

		resetTask("图片文件下载完成");
		notifyManager();
		// Each finished page starts the next one; when none are left, startNextTask falls through
		// to checkCompletion.
		startNextTask();
	}

	private final void setCurrentState(int aState) {
		if (currentTask != null) {
			currentTask.state = aState;
		}
	}

	/**
	 * 开始下载图片,注意重复下载
	 */
	private void startRequest() {
		// 根据网络类型设置连接方式
		int aNetworkType = AppHelper.getNetworkKind(context);
		// Network kinds 4 and 0 leave the shared static AppConfig.channelType unchanged. Kind 3
		// selects proxy mode and any other kind selects default mode for this and later requests.
		if (aNetworkType != 4
				&& aNetworkType != 0) {
			if (aNetworkType == 3) {
				AppConfig.channelType = HttpRequest.MODE_PROXY;
			} else {
				AppConfig.channelType = HttpRequest.MODE_DEFAULT;
			}
		}

		httpRequest = new HttpRequest(currentUrl);
		httpRequest.setMethod("GET");
		httpRequest.setPriority(AppConfig.channelType);
		httpRequest.setUserAgent("10.0.0.172");
		httpRequest.setTimeout(80);
		httpRequest.setReferer("x-online-host");
		httpRequest.setAcceptGzip(false);
		// The body is streamed and not kept in memory; chunks arrive through onData and are
		// written straight to the cache file.
		httpRequest.setStreamBody(true);
		httpRequest.cacheInMemory = false;
		httpRequest.addListener(this);

		downloader.submit(httpRequest, false, true);
	}

	/**
	 * 停止下载当前图片资源
	 */
	public void cancelRequest() {
		if (httpRequest != null) {
			httpRequest.cancel();
		}
	}

	/**
	 * 状态更新
	 */
	public final void changeState(int aState, boolean listening,
			boolean isSuspended) {
		// The call does nothing without a current image. Otherwise it acts only when the image
		// state differs or isSuspended forces it.
		if (currentTask != null) {
			if (isSuspended || currentTask.state != aState) {
				switch (aState) {
				case 0:
					setCurrentState(0);
					if (!listening) {
						startNextTask();
					}
					break;

				case 1:
					setCurrentState(1);
					updateState(1);
					break;

				case 2:
					setCurrentState(2);
					if (!listening) {
						startNextTask();
					}
					break;

				case 3:
					// The image is put back to waiting (1) so findWaitingTask can pick it again.
					// The chapter gets a forced CANCEL, which does not overwrite its state field.
					setCurrentState(1);
					setStateWithLog(true, 6);
					break;

				case 4:
					setCurrentState(1);
					// A failed image is also reset to waiting, so a restart retries it first.
					updateState(4);
					break;

				default:
					break;
				}
				notifyManager();
			}
		}
	}

	/**
	 * 设置状态 ,有log标志
	 */
	public final void setStateWithLog(boolean listening, int aState) {
		setState(false, listening, aState, true);
	}

	/**
	 * 设置状态
	 */
	public final void setStatus(int status) {
		changeState(status, false, false);
	}

	/**
	 * 添加到下载队列，开始任务
	 */
	public final boolean tryStart(boolean autoInQueue, boolean fromBeginning) {
		// A finished chapter (state 0) is enqueued only when autoInQueue is set. If the manager
		// refuses it and fromBeginning is set, the chapter is set to WAIT.
		setSuspended(false);
		boolean available = false;
		if (autoInQueue || state != 0) {
			available = getManager().enqueue(this);
			if (available) {
				markDownloading();
			} else {
				if (fromBeginning) {
					notifyManager();
					updateState(1);
				}
			}
		}
		return available;
	}

	/**
	 * 添加到下载队列，开始任务
	 */
	public final boolean tryStartTask() {
		return tryStart(false, true);
	}

	/**
	 * 暂停
	 */
	public final void pauseTask(boolean isPause) {
		// isPause is passed as the notify flag, so a pause without it still saves and leaves the
		// queue but skips the manager's listener.
		setStateNoFlag(3, isPause);
	}

	/**
	 * 取消重置
	 */
	private void resetTask(String text) {
		// Closing the stream before clearing the image fields keeps a half-written file from
		// staying open.
		closeStream();
		currentTask = null;
		currentUrl = null;
		downloadedBytes = 0;
		totalBytes = 0;
	}

	/**
	 * 设置状态
	 * 
	 * @param skipNext
	 *            为下载状态时不启动下一个图片任务
	 * @param force
	 *            状态未改变时也处理
	 * @param aState
	 *            新状态
	 * @param notifyListener
	 *            结束时是否通知管理器监听
	 */
	public final void setState(boolean skipNext, boolean force,
			int aState, boolean notifyListener) {
		// State 6 (CANCEL) is handled without being stored in state, so the chapter keeps its
		// previous state.
		if (force || state != aState) {
			int prevState = state;
			// CANCEL 不覆盖当前状态
			if (aState != 6) {
				state = aState;
			}
			switch (aState) {
			case 0:
				onAllFilesComplete();
				break;
			case 1:
				finishWithState(prevState, aState, notifyListener, "WAIT");
				break;
			case 2:
				if (!skipNext) {
					startNextTask();
				}
				break;
			case 3:
			case 7:
				// If an image request is in flight, pausing or deleting cancels it and removes the
				// chapter from the queue. finishWithState is skipped in this branch, so no
				// progress is saved here.
				if (isRequesting()) {
					cancelRequest();
					getManager().removeFromQueue(this,
							"取消正在下载中的请求任务[" + toString() + "]");
					break;
				}
				finishWithState(prevState, aState, notifyListener, "PAUSE");
				break;
			case 4:
			case 5:
				finishWithState(prevState, aState, notifyListener, "FAILED");
				break;
			case 6:
				finishWithState(prevState, aState, notifyListener, "CANCEL");
				break;
			default:
				break;
			}
			notifyManager();
		}
	}

	/**
	 * 章节任务结束，并从下载队列移除
	 */
	private void finishTask(boolean isSuccess, String text) {
		notifyFinish(isSuccess, true, text);
	}

	/**
	 * 
	 * @param isSuccess
	 *            是否通知管理器监听
	 * @param changed
	 *            是否从下载队列移除
	 * @param text
	 *            日志信息
	 */
	private void notifyFinish(boolean isSuccess, boolean changed, String text) {
		// A chapter that finishes is removed from the manager's queue when changed is true; the
		// text only goes into the log message.
		if (changed) {
			StringBuffer printer = new StringBuffer();
			printer.append("移除章节任务(notifyDLChapterTaskFinish):[" + text + "] >> ");

			// DL队列移除
			printer.append("DL队列移除:" + toString());

			getManager().removeFromQueue(this, printer.toString());
		}
		notifyManager();
		// A suspended task never reaches the manager's listener, even on success.
		if (isSuccess && !isSuspended()) {
			getManager().notifyListener(this);
		}
	}

	/**
	 * 更新计数并保存章节进度
	 */
	private void notifyProgress(String text) {
		// Example: with 10 pages, 4 downloaded and the list received, progress is 11 and taskCount
		// is 5. The extra unit stands for fetching the page list.
		progress = pageCount + 1;
		int downloadedCount = downloadedTasks.size()
				+ (listReceived ? 1 : 0);
		taskCount = downloadedCount;
		getManager().saveChapter(this, text);
	}

	/**
	 * 通知管理器
	 */
	private void notifyManager() {
		// This uses the field directly rather than getManager, so notifying never creates a
		// manager.
		if (manager != null && manager.listener != null) {
			manager.listener.onChapterChanged(this);
		}
	}

	/**
	 * 检测所有图片是否已下载
	 */
	private boolean isAllPagesDownloaded() {
		// With zero pages both lists are empty, so the chapter counts as complete.
		return downloadedTasks.size() == allTasks.size();
	}

	private void startNextTask() {
		ImageTask task = findWaitingTask();
		if (task != null) {
			currentTask = task;
			currentUrl = task.url;
			// The expected size is seeded from the config; onStatus may replace it with the
			// server's Content-Length.
			totalBytes = task.size;
			downloadedBytes = 0;

			setCurrentState(2);
			processTask(task, true);
		} else {
			checkCompletion();
		}
	}

	/**
	 * 寻找等待下载的图片任务
	 */
	private ImageTask findWaitingTask() {
		ImageTask task = null;
		ImageTask temp = null;
		if (downloadingTasks == null) {
			downloadingTasks = new Vector();
		}
		int count = downloadingTasks.size();
		for (int i = 0; i < count; ++i) {
			temp = (ImageTask) downloadingTasks.get(i);
			// The first waiting image (state 1) is chosen. Because addTask keeps the list sorted,
			// images go in ascending index order.
			if (temp != null
					&& temp.state == 1) {
				task = temp;
				break;
			}
		}
		return task;
	}

	/**
	 * 打开文件
	 */
	private final int openCacheFile(ImageTask task, boolean deletePre) {
		// Returns 0 when a stream is open. It returns -1 without a task or path or when opening
		// fails, and -2 when the file could not be obtained.
		int res = -1;
		if (task != null) {
			String stripedUrl = stripQuery(task.url);
			String cachePath = ComicFileCache.getComicFilePath(comicId2,
					chapterId, stripedUrl);
			if (cachePath != null) {
				File file = ComicFileCache.getOrCreateFile(cachePath, deletePre);
				if (file != null && file.exists()) {
					// An already open stream is reused as is, so a page's writes continue into the
					// same file.
					if (cacheFile != null && cacheStream != null) {
						res = 0;
					} else {
						try {
							cacheFile = file;
							if (cacheFile != null) {
								// Append mode lets chunks from several onData calls build up in
								// one file.
								cacheStream = new FileOutputStream(
										cacheFile, true);
								res = 0;
							}
						} catch (IOException e) {
							e.printStackTrace();
							closeStream();
						}
					}
				} else {
					res = -2;
				}
			}
		}
		return res;
	}

	/**
	 * 处理图片任务
	 */
	public final void processTask(ImageTask task, boolean deletePre) {
		int result = openCacheFile(task, deletePre);
		// Both error codes return the image to waiting and fail the whole chapter.
		if (result < 0) {
			setCurrentState(1);
			updateState(4);
		} else {
			boolean requestStart = true;
			try {
				if (cacheFile != null) {
					// Example: if an existing file holds 2048 bytes and totalBytes is 2048, the
					// page completes with no request. If it holds 1000 bytes, the file is closed,
					// deleted, and downloaded again from zero.
					downloadedBytes = (int) ComicFileCache.getFileSize(cacheFile);
					// 本地文件完整时直接完成，否则删除残缺文件后重新下载
					if (downloadedBytes != 0) {
						if (downloadedBytes == totalBytes) {
							requestStart = false;
							onFileComplete();
						} else {
							downloadedBytes = 0;
							File tfile = cacheFile;
							String path = tfile.getAbsolutePath();
							closeStream();
							ComicFileCache.deleteRecursive(path);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				downloadedBytes = 0;
			}

			if (requestStart) {
				startRequest();
			}
		}
	}

	/**
	 * 关闭文件流
	 */
	private final synchronized void closeStream() {
		// This is synchronized together with onData and onComplete, so a chunk is never written
		// while the stream is being closed.
		if (cacheStream != null) {
			try {
				cacheStream.flush();
				cacheStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				cacheStream = null;
			}
		}
		// Clearing cacheFile makes the next openCacheFile open a fresh stream.
		cacheFile = null;
	}

	/**
	 * 移除URL末尾的query string
	 */
	private String stripQuery(String url) {
		String newUrl = null;
		if (url != null) {
			// Everything from the last "?" is removed, so "a/b.jpg?x=1" becomes "a/b.jpg". A null
			// URL gives null.
			int pos = url.lastIndexOf("?");
			if (pos != -1) {
				newUrl = url.substring(0, pos);
			} else {
				newUrl = url;
			}
		}
		return newUrl;
	}

	/**
	 * These names match the numeric states used by setState and changeState; any other number
	 * gives "NONE".
	 */
	public static String stateName(int stateNo) {
		String stateStr = "NONE";
		switch (stateNo) {
		case 0:
			stateStr = "IDLE";
			break;
		case 1:
			stateStr = "WAIT";
			break;
		case 2:
			stateStr = "DOWNLOADING";
			break;
		case 3:
			stateStr = "PAUSE";
			break;
		case 4:
			stateStr = "FAILED";
			break;
		case 5:
			stateStr = "FAILED_CONFIRM";
			break;
		case 6:
			stateStr = "CANCEL";
			break;
		case 7:
			stateStr = "DELETE";
			break;
		default:
			break;
		}
		return stateStr;
	}

	/**
	 * 判断给定路径文件是否存在且非空
	 */
	private boolean isFileValid(String path) {
		boolean exists = false;
		if (path != null) {
			File file = new File(path);
			// An empty file counts the same as a missing one.
			if (file != null && file.exists() && file.length() != 0) {
				exists = true;
			}
		}
		return exists;
	}

	@Override
	public String toString() {
		StringBuffer printer = new StringBuffer();
		printer.append("[").append(comicId2).append(",");
		printer.append(comicName2).append(",");
		printer.append(chapterId).append(",");
		printer.append(chapterName).append(", ");
		printer.append("(状态):").append(stateName(state)).append("]");
		return "" + printer;
	}

	/**
	 * 结束章节任务：保存进度、重置当前图片任务并通知管理器
	 */
	private void finishWithState(int prevState, int taskState,
			boolean changed, String status) {
		// Progress is not saved when either the previous or the new state is 7 (DELETE).
		if (prevState != 7
				&& taskState != 7) {
			notifyProgress(status + "[prevState:" + prevState
					+ ",taskState:" + taskState + ", (" + this + ")]");
		}
		resetTask(status);
		// A cancel (state 6) skips removal from the queue, but every other final state removes the
		// chapter.
		notifyFinish(changed, taskState != 6,
				status);
	}

}
