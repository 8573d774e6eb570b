/*
 * Tests DownloadQueue ordering and DownloadManager scheduling against a fresh process state built
 * in reset. The chapter helper builds tasks whose ids derive from the comic id and position, and
 * ids prints a queue's tasks with their states. The assertions use state 1 for a waiting chapter,
 * 3 for a paused one and 0 for one that has finished downloading.
 */
package com.torsavel.vcomic.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torsavel.vcomic.AppRun;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ComicServer;

/** The download queue's order, one chapter at a time, pause and resume, and the queue kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
	Context app;
	DownloadManager manager;

	/**
	 * Order matters: free space and the server are reset before AppRun.newProcess, and the manager
	 * is fetched only afterwards, so the test holds the instance of the new process state.
	 */
	@Before
	public void reset() throws Exception {
		AppRun.prepare();
		AppRun.freeSpace(100);
		ComicServer.reset();
		AppRun.newProcess();
		app = RuntimeEnvironment.getApplication();
		manager = DownloadManager.getInstance(app, null);
	}

	/**
	 * The chapter id is the comic id, then "0", then position + 1; for example, comic "102" at
	 * position 1 gives "10202", and the config link is built from that id.
	 */
	ChapterDownloadTask chapter(String comicId, int position, int state) {
		ChapterDownloadTask t = new ChapterDownloadTask(app, manager);
		t.comicId2 = comicId;
		t.comicName2 = "comic " + comicId;
		t.chapterId = comicId + "0" + (position + 1);
		t.chapterName = "第" + (position + 1) + "话";
		t.chapterPosition = position;
		t.authorId = "1001";
		t.configLink = "http://comics.example/p2f/" + t.chapterId + ".json";
		t.state = state;
		return t;
	}

	/**
	 * Lists each task as "chapterId:state" in vector order. The raw Vector is cast element by
	 * element, so anything other than a ChapterDownloadTask throws ClassCastException.
	 */
	static String ids(Vector tasks) {
		List<String> ids = new ArrayList<>();
		for (Object t : tasks) {
			ids.add(((ChapterDownloadTask) t).chapterId + ":" + ((ChapterDownloadTask) t).state);
		}
		return ids.toString();
	}

	@Test
	public void chaptersQueueInChapterOrderAndMoveOnWhenDone() {
		DownloadQueue queue = new DownloadQueue("102", "午后的猫");
		// Chapters are added at positions 2, 0 and 1, yet the list below comes out in position
		// order; a second add at position 1 is refused with false.
		assertTrue(queue.addToQueue(chapter("102", 2, 1)));
		assertTrue(queue.addToQueue(chapter("102", 0, 3)));
		assertTrue(queue.addToQueue(chapter("102", 1, 1)));
		assertFalse(queue.addToQueue(chapter("102", 1, 1)));
		assertEquals("[10201:3, 10202:1, 10203:1]", ids(queue.chapters));
		// the next to start is the first waiting one in chapter order
		assertEquals("10202", queue.getCurrentChapter().chapterId);
		// Index 1 is 10202. markDownloaded moves it from chapters into waitingTasks, while
		// allTasks still counts all three.
		queue.markDownloaded((ChapterDownloadTask) queue.chapters.get(1));
		assertEquals("[10201:3, 10203:1]", ids(queue.chapters));
		assertEquals("[10202:1]", ids(queue.waitingTasks));
		assertEquals(3, queue.allTasks.size());
	}

	@Test
	public void oneChapterDownloadsAtATime() {
		ChapterDownloadTask first = chapter("102", 0, 1);
		ChapterDownloadTask second = chapter("102", 1, 1);
		// The manager takes one chapter at a time: the second enqueue fails until the first is
		// removed, and removeFromQueue reports that removal with true.
		assertTrue(manager.enqueue(first));
		assertFalse(manager.enqueue(second));
		assertTrue(manager.removeFromQueue(first, "done"));
		assertTrue(manager.enqueue(second));
	}

	@Test
	public void theStatusIconPausesAWaitingChapterAndResumesAPausedOne() {
		ChapterDownloadTask running = chapter("102", 0, 1);
		ChapterDownloadTask waiting = chapter("102", 1, 1);
		assertTrue(manager.enqueue(running));
		// With another chapter running, downloadChapter leaves the new one waiting in state 1.
		manager.downloadChapter(null, waiting, false);
		assertEquals(1, waiting.state);
		manager.applyStatus(waiting, false);
		assertEquals(3, waiting.state);
		// Once the running chapter is removed, the second applyStatus resumes the paused one, and
		// its download then runs on another thread, hence the wait below.
		manager.removeFromQueue(running, "done");
		manager.applyStatus(waiting, false);
		// The download's thread sets the state before it moves the chapter to the downloaded list.
		DownloadQueue queue = DownloadTaskList.getInstance().findTaskById("102");
		AppRun.waitUntil("the resumed chapter downloaded", () -> queue.waitingTasks.contains(waiting));
		assertEquals(0, waiting.state);
		assertSame(waiting, queue.waitingTasks.get(0));
	}

	@Test
	public void aRestartRestoresTheQueueFromChapterDb() throws Exception {
		ChapterDatabase db = ChapterDatabase.getInstance(app);
		int[] states = { 0, 2, 3, 4 };
		// The chapters are saved from the last position down to the first, so the restored list
		// shows that the order does not come from insertion order.
		for (int i = states.length - 1; i >= 0; i--) {
			assertTrue(db.saveChapter(chapter("104", i, states[i])));
		}
		// A new process drops the in-memory queues, so getInstance must rebuild them from
		// ChapterDatabase, including the comic name saved with each chapter.
		AppRun.newProcess();
		DownloadManager.getInstance(app, null);
		DownloadQueue queue = DownloadTaskList.getInstance().findTaskById("104");
		assertEquals("comic 104", queue.comicName);
		assertEquals("[10401:0]", ids(queue.waitingTasks));
		// a chapter that was downloading or waiting for wifi waits again; a paused one stays paused
		assertEquals("[10402:1, 10403:3, 10404:1]", ids(queue.chapters));
	}
}
