/*
 * Process-wide controller for comic chapter downloads. At first use it rebuilds queues in the
 * shared DownloadTaskList from the chapter database; after that it adds chapters after storage and
 * network checks, and it pauses, resumes, deletes and restarts tasks. Network gating keeps the
 * last DownloadRequest in pendingRequest, and when Wi-Fi-only mode meets another network it shows
 * a confirmation dialog whose buttons replay that request in onClick. The suspended flag mutes
 * notifyListener, which otherwise walks the queues starting current chapters; it is raised around
 * bulk removals and stops.
 */
package com.torsavel.vcomic.download;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavel.play.comic.CustomDialog;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.AppSettings;
import com.torsavel.vcomic.image.HttpLoader;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.RequestManager;
import com.torsavel.vcomic.model.ChapterIndex;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.ConnectivityListener;
import com.torsavel.vcomic.util.NetworkMonitor;
import com.torsavel.vcomic.util.ThemeResources;

import java.util.Vector;

public final class DownloadManager implements View.OnClickListener, ConnectivityListener {
    /**
     * Created only by getInstance, which is not synchronized.
     */
    private static DownloadManager instance;

    public final HttpLoader connectionLimiter;

    /**
     * Used for dialogs, toasts, database access and each new ChapterDownloadTask; setContext
     * replaces it.
     */
    Context context;

    public DownloadListener listener;

    private NetworkMonitor networkMonitor;

    /**
     * Last request that entered checkNetwork's gate; onClick replays it, so a newer check
     * overwrites one the user has not answered yet.
     */
    private DownloadRequest pendingRequest;

    /**
     * Tasks queued through addToQueue or enqueue; stopAll pauses every one of them and empties the
     * vector.
     */
    public Vector pendingItems = new Vector();

    /**
     * While true, notifyListener returns at once, so no queued chapter gets started.
     */
    private boolean suspended = false;

    private DownloadManager(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        this.connectionLimiter = new HttpLoader(3, 1);
    }

    /**
     * Builds the non-Wi-Fi warning with an empty title; confirmMsg finishes the sentence that says
     * what cancel does.
     */
    private Dialog createMobileNetworkDialog(String confirmMsg) {
        StringBuilder message = new StringBuilder("");
        message.append("检测到当前网络非WIFI，");
        message.append("选择“确定”继续下载，");
        message.append("选择“取消”");
        message.append(confirmMsg);
        return createDialog("", message.toString());
    }

    /**
     * Context and listener are used only on the first call; later calls return the existing
     * instance unchanged, so setContext and setListener are needed to swap them.
     */
    public static DownloadManager getInstance(Context context, DownloadListener listener) {
        if (instance == null) {
            instance = new DownloadManager(context, listener);
            instance.init();
        }

        return instance;
    }

    /**
     * Adds a chapter to its comic's queue. When parent is null it is looked up by comicId2, and a
     * new queue is created and registered if none exists. State changes only when addToQueue
     * reports the chapter was added: autoStart true just sets state 4, false asks the task to
     * start now.
     */
    void downloadChapter(DownloadQueue parent, ChapterDownloadTask chapter, boolean autoStart) {
        DownloadTaskList items = DownloadTaskList.getInstance();
        if (parent == null) {
            String id = chapter.comicId2;
            parent = items.findTaskById(id);
        }
        boolean added;
        if (parent != null) {
            added = parent.addToQueue(chapter);
        } else {
            parent = new DownloadQueue(chapter);
            added = parent.addToQueue(chapter);
            items.addTask(parent);
        }

        if (added) {
            if (autoStart) {
                chapter.updateState(4);
            } else {
                chapter.tryStartTask();
            }
        }
    }

    private void removeRecord(String s, String s1) {
        ChapterDatabase.getInstance(context).deleteChapter(s, s1);
    }

    /**
     * True unless the comic's queue already holds this chapter id in state 0 or 2. A missing queue
     * or chapter gives true. checkNetwork uses this to skip its prompts for such chapters.
     */
    private boolean needsDownload(String comicId, String chapterId) {
        boolean isDownload = true;

        DownloadQueue queue = DownloadTaskList.getInstance().findTaskById(comicId);
        if (queue != null) {
            ChapterDownloadTask task = queue.findByName(DownloadFilter.ALL, chapterId);
            if (task != null) {
                int status = task.state;
                if (status == 2
                        || status == 0) {
                    isDownload = false;
                }
            }
        }
        return isDownload;
    }

    private Dialog createDialog(String s, String s1) {
        // Inflates the shared two-button dialog; both buttons route to this object's onClick.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_with_content, null);
        TextView tv1 = (TextView) view.findViewById(R.id.txt_title);
        TextView tv2 = (TextView) view.findViewById(R.id.txt_content);
        tv1.setText(s);
        tv2.setText(s1);
        ThemeResources res = ThemeResources.getInstance(context);
        CustomDialog dialog = new CustomDialog(context, res.dialogStyleRes);
        dialog.setDialogView(view);
        // Neither back nor an outside touch closes it, so the user must press a button and onClick
        // always runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button btn1 = (Button) view.findViewById(R.id.btn_start);
        btn1.setOnClickListener(this);
        Button btn2 = (Button) view.findViewById(R.id.btn_cancel);
        btn2.setOnClickListener(this);
        btn1.setBackgroundResource(res.btnStyle2Res);
        btn2.setBackgroundResource(res.btnStyle2Res);
        // The dialog rides on each button's tag so onClick can dismiss it without keeping a field.
        btn1.setTag(dialog);
        btn2.setTag(dialog);
        return dialog;
    }

    /**
     * Runs once from getInstance: it hooks network changes and then rebuilds the queues from the
     * database.
     */
    private void init() {
        networkMonitor = NetworkMonitor.getInstance();
        networkMonitor.setListener(this);
        restoreTasks();
    }

    /**
     * Rebuilds one DownloadQueue per comic id from the grouped rows. Every chapter goes into ALL.
     * State 0 chapters also go into DOWNLOADED; all others go into DOWNLOADING, and any of those
     * not in state 3 is reset to state 1.
     */
    private final void restoreTasks() {
        ChapterDatabase chapterDatabase = ChapterDatabase.getInstance(context);
        Cursor cursor = chapterDatabase.queryGroupedChapters();
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                DownloadTaskList queueMap = DownloadTaskList.getInstance();
                if (cursor.moveToPosition(0)) {
                    do {
                        String s = cursor.getString(cursor.getColumnIndexOrThrow("comic_id"));
                        DownloadQueue queue = new DownloadQueue(s, null);
                        Cursor cursor2 = chapterDatabase.queryChapters(s);
                        if (cursor2.getCount() > 0) {
                            if (cursor2.moveToPosition(0)) {
                                ChapterDownloadTask task;
                                do {
                                    task = new ChapterDownloadTask(context, this);
                                    task.loadFromCursor(cursor2);
                                    // Each row overwrites the name, so the queue ends up with the
                                    // last row's comic name.
                                    queue.comicName = task.comicName2;
                                    queue.addSorted(DownloadFilter.ALL, task);
                                    if (task.state == 0) {
                                        queue.addSorted(DownloadFilter.DOWNLOADED, task);
                                        // continue in a do-while still evaluates moveToNext, so
                                        // the cursor keeps advancing.
                                        continue;
                                    }
                                    if (task.state != 3)
                                        task.state = 1;
                                    queue.addSorted(DownloadFilter.DOWNLOADING, task);
                                } while (cursor2.moveToNext());
                            }
                            // Only comics with at least one chapter row are registered.
                            queueMap.addTask(queue);
                        }
                        cursor2.close();
                    } while (cursor.moveToNext());
                }
            }


            cursor.close();
        }
    }

    private void ensureQueue() {
        if (pendingItems == null) pendingItems = new Vector();
    }

    /**
     * Pauses each pending task without saving and marks it suspended; finally then empties the
     * vector even if an index race throws. The bound is rechecked each step because the vector can
     * shrink during the loop.
     */
    private void stopPending() {
        ensureQueue();
        int size = pendingItems.size();
        try {
            for (int i = 0; i < size; i++) {
                if (i >= pendingItems.size())
                    continue;
                ChapterDownloadTask item

                        = (ChapterDownloadTask) pendingItems.get(i);
                item.setSuspended(true);
                setChapterPaused(item, false);
            }
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBounds) {
        } finally {
            pendingItems.clear();
        }
    }

    /**
     * Overload with no existing task, so the chapter is looked up or created by addNewChapter.
     */
    public void addChapter(int pos,
                           String comicName,
                           String comicId,
                           String comicCoverUrl,
                           String chapterName,
                           String chapterId,
                           String chapterConfigPath,
                           String authorId,
                           boolean fromBg) {
        addChapter(pos,
                comicName,
                comicId,
                comicCoverUrl,
                chapterName,
                chapterId,
                chapterConfigPath,
                authorId, fromBg, null);
    }

    /**
     * Acts only after checkNetwork lets the request through. A null chapter goes to addNewChapter
     * with fromBg forced to false; an existing one gets applyStatus with the caller's fromBg. When
     * the check fails nothing happens here, and the dialog may replay the stored request later
     * through onClick.
     */
    public void addChapter(int pos,
                           String comicName,
                           String comicId,
                           String comicCoverUrl,
                           String chapterName,
                           String chapterId,
                           String chapterConfigPath,
                           String authorId,
                           boolean fromBg,
                           ChapterDownloadTask chapter) {
        if (checkNetwork(false, new DownloadRequest(pos,
                comicName, comicId, comicCoverUrl, chapterName, chapterId, chapterConfigPath, authorId))) {
            if (chapter == null) {
                addNewChapter(pos,
                        comicName,
                        comicId,
                        comicCoverUrl,
                        chapterName,
                        chapterId,
                        chapterConfigPath,
                        authorId, false);
            } else {
                applyStatus(chapter, fromBg);
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Gate for batch adds: the callback runs now when the network passes, otherwise only if the
     * dialog's confirm button is pressed.
     */
    public void addChapters(ChapterIndex comicData, Callback callback) {
        if (comicData == null) return;
        if (checkNetwork(true, new DownloadRequest(comicData, callback))
                && callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Deletes one chapter completely: the task's own cleanup, its database row, its entry in the
     * comic's parentFilter list via removeByState, and its cache directory, then the listener
     * hears of it. With notify true, notifyListener then starts the next queued chapter. A null
     * task only triggers that notification.
     */
    public final void onChapterFinished(ChapterDownloadTask task, DownloadFilter parentFilter, boolean notify, boolean keepRecord) {
        if (task == null) {
            if (notify) notifyFinished();
        } else {
            task.deleteTask(false);
            removeRecord(task.comicId2, task.chapterId);
            DownloadTaskList queueMap = DownloadTaskList.getInstance();
            DownloadQueue queue = queueMap.findTaskById(task.comicId2);
            if (queue != null) {
                queue.removeByState(task, parentFilter, keepRecord);
            }
            String dirPath = ComicFileCache.getComicDir(task.comicId2, task.chapterId);
            if (dirPath != null) {
                ComicFileCache.deleteRecursive(dirPath);
            }
            if (listener != null) {
                listener.onChapterChanged(task);
            }
            if (notify) {
                notifyListener(task);
            }
        }
    }

    public final void saveChapter(ChapterDownloadTask task, String desc) {
        ChapterDatabase.getInstance(context).saveChapter(task);
    }

    /**
     * Unlocks the queue's source, if any, then pauses each DOWNLOADING task, passing saveToDb to
     * pauseTask. The size is read once and rechecked each step because pausing may shrink the
     * list; an index race ends the method.
     */
    public final void pauseComic(DownloadQueue task, boolean saveToDb) {
        if (task != null) {
            if (task.source != null)
                task.source.locked = false;
            Vector list = task.getOrCreateList(DownloadFilter.DOWNLOADING);
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    try {
                        if (i >= list.size()) continue;
                        ChapterDownloadTask t = (ChapterDownloadTask) list.get(i);
                        setChapterPaused(t, saveToDb);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        return;
                    }
                }
            }
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Same gate as addChapters but without a comic: the callback runs now if the network passes.
     */
    public void addFinishedCallback(Callback callback) {
        if (checkNetwork(true, new DownloadRequest(callback))
                && callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Removes every chapter in one of a comic's lists through onChapterFinished, then clears that
     * list. suspended stays true during the loop so removals start nothing, and finally resets it;
     * the listener then gets one null change and, if finishOnComplete, notifyFinished starts
     * queued work. A missing queue still gives both signals, and a null comicId gives only the
     * second.
     */
    public final void processQueue(String comicId, DownloadFilter listType, boolean finishOnComplete) {
        if (comicId == null) {
            if (finishOnComplete) notifyFinished();
        } else {
            setSuspended(true);
            DownloadTaskList queueMap = DownloadTaskList.getInstance();
            DownloadQueue queue = queueMap.findTaskById(comicId);
            if (queue != null) {
                Vector list = queue.getOrCreateList(listType);
                if (list != null) {
                    try {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            if (i >= list.size()) continue;
                            ChapterDownloadTask t = (ChapterDownloadTask) list.get(i);
                            // notify false because a single notification follows in finally;
                            // keepRecord false goes on to removeByState.
                            onChapterFinished(t, listType, false, false);
                        }
                        queue.clear(listType);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                    } finally {
                        setSuspended(false);
                        if (listener != null) {
                            listener.onChapterChanged(null);
                        }
                        if (finishOnComplete) {
                            notifyFinished();
                        }
                    }

                }

            } else {
                if (listener != null) {
                    listener.onChapterChanged(null);
                }
                if (finishOnComplete) {
                    notifyFinished();
                }
            }
        }
    }

    /**
     * Storage check that reports any problem to the listener.
     */
    public final boolean checkStorage() {
        return checkStorage(true);
    }

    /**
     * True means only that the background ChapterAddTask was started, not that any chapter was
     * queued. False if storage is short or the index lacks its title map or list.
     */
    public final boolean startComicDownload(ChapterIndex comicData, boolean fromBg) {
        if (!checkStorage() ||
                comicData == null
                || comicData.titleMap == null
                || comicData.list == null) return false;
        else {
            Thread th = new Thread(new ChapterAddTask(this, comicData, fromBg));
            th.start();
            return true;
        }
    }

    /**
     * Adds the chapter only while pendingItems is empty, returning true; if anything is already
     * pending it returns false. A null chapter returns true and changes nothing.
     */
    public synchronized boolean enqueue(ChapterDownloadTask chapter) {
        ensureQueue();
        boolean succeed = true;
        if (chapter != null) {
            int num = pendingItems.size();
            if (num < 1) {
                for (int i = 0; i < num; i++)
                    try {
                        ChapterDownloadTask item = (ChapterDownloadTask) pendingItems.get(i);
                        if (item != null) {
                            boolean flag = item.comicId2.equals(chapter.comicId2);
                            boolean flag1 = item.chapterId.equals(chapter.chapterId);
                            if (flag && flag1) {
                                succeed = false;
                                break;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
                        break;
                    }
                if (succeed)
                    addToQueue(chapter);
            } else
                succeed = false;
        }
        return succeed;
    }

    /**
     * Clears autoStart and enqueues the chapter on a new thread through DownloadTaskRunner, which
     * sets autoStart again afterwards. It returns false in every case, including after the thread
     * starts.
     */
    public final boolean startChapterDownload(ChapterDownloadTask chapter, boolean fromBg) {
        if (!checkStorage()) return false;
        if (chapter == null || chapter.comicId2 == null) return false;
        chapter.autoStart = false;
        new Thread(new DownloadTaskRunner(this, chapter, fromBg)).start();

        return false;
    }

    /**
     * getAvailableSize returning -1 is treated as no SD card, and under 10485760 bytes (10 MB) as
     * too little space. For example, 5 MB free returns false with the space message. Messages
     * reach the listener only when silent is true.
     */
    public final boolean checkStorage(boolean silent) {
        boolean ok = false;
        long p = ComicFileCache.getAvailableSize();
        if (p == -1L) {
            if (silent && this.listener != null) {
                this.listener.onBookStatusChanged("您的设备上没有检测到SD卡, 无法进行下载操作", false);
            }
            //low diskSpace error
        } else if (p < 10485760L) {// 10MB
            if (silent && this.listener != null) {
                this.listener.onBookStatusChanged("您的SD卡上剩余空间不足, 请清理后再继续下载", false);
            }
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * 检查网络，仅WIFI下载时在非WIFI网络下弹出确认框
     */
    public final boolean checkNetwork(boolean isWaitingForNetwork, DownloadRequest request) {
        // Starts true, so requests that skip the gate pass. The gate runs for waiting requests or
        // for chapters not already in state 0 or 2, and it stores the request for onClick. No
        // network gives a toast and false. Wi-Fi-only mode on another network returns false, and
        // for types 1001, 1002 and 1003 it also shows the confirm dialog.
        boolean isNet = true;

        // With isWaitingForNetwork true the short-circuit skips needsDownload, so batch requests
        // without chapter ids are fine here.
        if (isWaitingForNetwork || needsDownload(request.comicId, request.chapterId)) {
            pendingRequest = request;
            boolean onlyWifi = AppSettings.onlyWifiDownload;
            int network = RequestManager.getNetworkType(context);
            if (network == HttpRequest.MODE_DEFAULT) {
                Toast.makeText(context, context.getResources().getString(R.string.download_no_network), Toast.LENGTH_SHORT).show();
                isNet = false;
            } else if (onlyWifi && network != HttpRequest.MODE_TYPE_2) {
                if (request.type == 1001 ||
                        request.type == 1003) {
                    Dialog dialog = createMobileNetworkDialog("取消当前操作。");
                    dialog.show();
                } else if (request.type == 1002) {
                    Dialog dialog = createMobileNetworkDialog("");
                    dialog.show();
                }
                // False here hands the decision to the dialog's buttons and onClick.
                isNet = false;
            }
        }
        return isNet;
    }



    /**
     * Returns the live pendingItems vector itself, so stopAll can clear it through this call.
     */
    public Vector getQueue() {
        ensureQueue();
        return pendingItems;
    }

    /**
     * A task already in the comic's queue with this chapter id is reused through applyStatus.
     * Otherwise a new task is filled from the arguments and handed to startChapterDownload, which
     * enqueues it on another thread.
     */
    public void addNewChapter(int pos, String comicName,
                              String comicId,
                              String comicCoverUrl,
                              String chapterName,
                              String chapterId,
                              String chapterConfigPath,
                              String authorId,
                              boolean fromBg) {
        boolean shouldDownload = true;
        DownloadQueue queue = DownloadTaskList.getInstance().findTaskById(comicId);
        if (queue != null) {
            ChapterDownloadTask task = queue.findByName(DownloadFilter.ALL, chapterId);
            if (task != null) {
                applyStatus(task, fromBg);
                shouldDownload = false;
            }
        }
        if (shouldDownload) {
            ChapterDownloadTask newTask = new ChapterDownloadTask(context, this);
            newTask.chapterPosition = pos;
            newTask.comicId2 = comicId;
            newTask.comicName2 = comicName;
            newTask.chapterId = chapterId;
            newTask.chapterName = chapterName;
            newTask.comicCover = comicCoverUrl;
            newTask.configLink = chapterConfigPath;
            newTask.authorId = authorId;
            startChapterDownload(newTask, fromBg);
        }
    }

    /**
     * Appends only when not already present; Vector.contains compares with equals.
     */
    public void addToQueue(ChapterDownloadTask task) {
        if (task == null)
            return;
        ensureQueue();
        boolean contains = pendingItems.contains(task);
        if (!contains) {
            pendingItems.add(task);
        }
    }

    public final void setChapterPaused(ChapterDownloadTask task, boolean paused) {
        task.pauseTask(paused);
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Suspended tasks are never removed; others are taken out of pendingItems if present. The
     * result says whether a removal happened.
     */
    public boolean removeFromQueue(ChapterDownloadTask task, String parentName) {
        boolean removed = false;
        if (task != null) {
            Vector chapters = getQueue();
            if (!task.isSuspended()) {
                boolean contains = chapters.contains(task);
                if (contains) {
                    chapters.remove(task);
                    removed = true;
                }
            }
        }
        return removed;
    }

    protected final void notifyFinished() {
        notifyListener(null);
    }

    /**
     * Does nothing while suspended. For a given task it first works on that task's own comic,
     * fetching getCurrentChapter and starting each result until tryStartTask refuses; a refusal
     * ends the whole call.
     */
    protected final void notifyListener(ChapterDownloadTask task) {
        if (!this.suspended) {
            StringBuffer desc = new StringBuffer();
            desc.append("++下载管理器(IDownloadManafer) 通知等待中的项 ");
            if (task != null) {
                desc.append(task + "]");
            }
            desc.append("++");

            boolean done = false;
            DownloadTaskList queueMap = DownloadTaskList.getInstance();
            if (task != null) {
                DownloadQueue queue = queueMap.findTaskById(task.comicId2);
                if (queue != null) {

                    ChapterDownloadTask tmp;
                    for (tmp = queue.getCurrentChapter(); tmp != null; tmp = queue.getCurrentChapter()) {
                        if (!tmp.tryStartTask()) {
                            done = true;
                            break;
                        }
                    }
                    // Early return skips the global walk and the listener callback.
                    if (done) return;
                }
            }
            // For a null task, or when the task's own comic had nothing to refuse, every queue is
            // walked in order the same way, stopping at the first refusal, and then the listener
            // is told.
            Vector items = queueMap.getItems();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DownloadQueue queue = (DownloadQueue) items.get(i);
                if (queue != null) {
                    ChapterDownloadTask t;
                    for (t = queue.getCurrentChapter(); t != null; t = queue.getCurrentChapter()) {
                        if (!t.tryStartTask()) {
                            done = true;
                            break;
                        }
                    }
                }
                if (done) break;
            }
            if (listener != null) {
                listener.onChapterChanged(task);
            }
        }
    }

    /**
     * States 1 and 2 pause the task with pauseTask(true). States 3, 4 and 5 resume it: fromBg only
     * sets state 4, otherwise the task tries to start. State 0 and any other value are left alone.
     * For example, tapping a chapter in state 2 pauses it.
     */
    public void applyStatus(ChapterDownloadTask chapter, boolean fromBg) {
        switch (chapter.state) {
            case 1: {
                chapter.pauseTask(true);
                break;
            }

            case 2: {
                chapter.pauseTask(true);
                break;
            }

            case 3:
            case 4:
            case 5: {
                if (fromBg) {
                    chapter.updateState(4);
                } else {
                    chapter.tryStartTask();
                }
                break;
            }
        }
    }

    /**
     * 继续所有下载
     */
    public final void pauseAll() {
        // Clears suspended, then asks every DOWNLOADING task not in state 2 to start. Bounds are
        // rechecked because lists may shrink; an index race falls back to notifyFinished.
        setSuspended(false);
        DownloadTaskList queueMap = DownloadTaskList.getInstance();
        Vector items = queueMap.getItems();
        int count = items.size();
        try {
            for (int i = 0; i < count; i++) {
                if (i < items.size()) {
                    DownloadQueue queue = (DownloadQueue) items.get(i);
                    if (queue != null) {
                        Vector chapters = queue.getOrCreateList(DownloadFilter.DOWNLOADING);
                        if (chapters != null) {
                            int size = chapters.size();
                            for (int j = 0; j < size; j++) {
                                if (j >= chapters.size())
                                    continue;
                                ChapterDownloadTask task = (ChapterDownloadTask) chapters.get(j);
                                if (task.state != 2) {
                                    task.tryStartTask();
                                }
                            }
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException aio) {
            notifyFinished();
        }
    }

    /**
     * 停止所有
     */
    public final void stopAll() {
        // Holds suspended so pausing starts nothing new. It pauses the pending tasks and every
        // comic's DOWNLOADING tasks without saving, then finally clears pendingItems and lifts
        // suspended.
        setSuspended(true);
        stopPending();
        DownloadTaskList items = DownloadTaskList.getInstance();
        Vector queues = items.getItems();
        int size = queues.size();
        try {
            for (int i = 0; i < size; i++) {
                DownloadQueue queue = (DownloadQueue) queues.get(i);
                pauseComic(queue, false);
            }
        } catch (ArrayIndexOutOfBoundsException aio) {
        } finally {
            getQueue().clear();
            setSuspended(false);
        }
    }


    @Override
    public void onNetworkChanged() {
        boolean onlyWifi = AppSettings.onlyWifiDownload;
        int network = RequestManager.getNetworkType(context);
        // Allowed means any network other than MODE_DEFAULT when Wi-Fi-only is off, or MODE_TYPE_2
        // when it is on. For example, Wi-Fi-only on with another network type gives false and
        // nothing changes.
        if (!onlyWifi && network != HttpRequest.MODE_DEFAULT || onlyWifi && network == HttpRequest.MODE_TYPE_2) {
            try {
                DownloadTaskList queueMap = DownloadTaskList.getInstance();
                Vector items = queueMap.getItems();
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    DownloadQueue queue = (DownloadQueue) items.get(i);
                    if (queue != null) {
                        Vector list = queue.getOrCreateList(DownloadFilter.DOWNLOADING);
                        int littleSize = list.size();
                        for (int j = 0; j < littleSize; j++) {
                            ChapterDownloadTask t = (ChapterDownloadTask) list.get(j);
                            if (t != null && t.state == 4) {
                                t.state = 1;
                            }
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            notifyFinished();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start: {
                if (pendingRequest != null) {
                    if (pendingRequest.type == 1002)
                        addNewChapter(pendingRequest.position, pendingRequest.comicName,
                                pendingRequest.comicId, pendingRequest.comicCover,
                                pendingRequest.chapterName, pendingRequest.chapterId,
                                pendingRequest.configLink, pendingRequest.authorId, false);
                    else if (pendingRequest.type == 1001 ||
                            pendingRequest.type == 1003) {
                        if (pendingRequest.callback != null) {
                            pendingRequest.callback.onComplete();
                        }
                    }
                }
                break;
            }
            case R.id.btn_cancel: {
                if (pendingRequest != null && pendingRequest.type == 1002)
                    addNewChapter(pendingRequest.position, pendingRequest.comicName,
                            pendingRequest.comicId, pendingRequest.comicCover,
                            pendingRequest.chapterName, pendingRequest.chapterId,
                            pendingRequest.configLink, pendingRequest.authorId, true);
                break;
            }
        }
        // Either button closes the dialog stored in its tag; pendingRequest stays set afterwards.
        Dialog dialog = (Dialog) v.getTag();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


}
