/*
 * Background job that turns a comic's chapter index into per-chapter download tasks. It reads the
 * comic id, name and cover from the index's title map, finds or creates that comic's queue in the
 * shared DownloadTaskList, then builds one task per chapter entry. Entries the queue already holds
 * are skipped, and each new task goes to the manager to be enqueued and then persisted. An empty
 * chapter list only produces a toast, and only when the manager's context is a BaseActivity.
 */
package com.torsavel.vcomic.download;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.model.ChapterIndex;
import com.torsavel.vcomic.util.ToastHelper;

import java.util.HashMap;
import java.util.Vector;

class ChapterAddTask implements Runnable {

    final DownloadManager manager;
    private final ChapterIndex comicData;
    private final boolean fromBg;

    ChapterAddTask(DownloadManager manager, ChapterIndex comicData, boolean fromBg) {
        this.manager = manager;
        this.comicData = comicData;
        this.fromBg = fromBg;
    }

    @Override
    public void run() {
        Vector list = comicData.list;
        // Empty list queues nothing; the toast needs a BaseActivity, so any other context gets no
        // message.
        if (list.size() == 0) {
            if (manager.context != null && manager.context instanceof BaseActivity) {
                ToastHelper toastHelper = ToastHelper.getInstance((BaseActivity) manager.context);
                toastHelper.showText("无可下载的章节信息", false);
            }
        } else {
            int itemCount = list.size();
            HashMap comicIndex = comicData.titleMap;
            String comicId = (String) comicIndex.get("comic_id");
            String comicName = (String) comicIndex.get("name");
            String comicCover = (String) comicIndex.get("cover");
            DownloadTaskList queueMap = DownloadTaskList.getInstance();
            DownloadQueue parent = queueMap.findTaskById(comicId);
            // Creating and registering the queue here means every chapter below shares the same
            // parent.
            if (parent == null) {
                parent = new DownloadQueue(comicId, comicName);
                queueMap.addTask(parent);
            }
            for (int i = 0; i < itemCount; i++) {
                HashMap map = (HashMap) list.get(i);
                // A null entry is skipped but still uses up its index, so chapterPosition keeps
                // matching the list position.
                if (map == null) continue;
                String chapterId = (String) map.get("chapter_id");
                String chapterName = (String) map.get("chapter_name_q");
                ChapterDownloadTask child = new ChapterDownloadTask(manager.context, manager);
                child.chapterPosition = i;
                // The duplicate check runs when only the position is filled in, before any of the
                // other fields are set.
                if (parent.containsChapter(DownloadFilter.ALL, child)) {
                    continue;
                }
                child.comicId2 = comicId;
                child.comicName2 = comicName;
                child.chapterId = chapterId;
                child.chapterName = chapterName;
                child.comicCover = comicCover;
                child.configLink = (String) map.get("JsonUrl");
                child.authorId = (String) comicData.titleMap.get("sina_user_id");
                // fromBg becomes downloadChapter's autoStart flag: true only sets the task to
                // state 4, while false tries to start it at once.
                manager.downloadChapter(parent, child, fromBg);
                manager.saveChapter(child, child + "");
            }
        }
    }
}
