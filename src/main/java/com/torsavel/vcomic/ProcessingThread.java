package com.torsavel.vcomic;

import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.database.DbFileNames;
import com.torsavel.vcomic.database.TableNames;
import com.torsavel.vcomic.util.ComicFileCache;

/**
 * Clears the cache (cached pages, both image folders and the search history) off the UI thread,
 * then sends message 1 so AppSetActivity closes the progress dialog.
 */
class ProcessingThread extends Thread {

	final ProcessingDialogListener owner;

	ProcessingThread(ProcessingDialogListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ComicFileCache.getInstance(owner.activity).cleanCache(true);
		BookshelfStore keywords = new BookshelfStore(owner.activity,
				DbFileNames.keywordsDbName, TableNames.keywordsTable);
		keywords.clearTable(TableNames.keywordsTable);
		keywords.close();
		owner.activity.handler.sendEmptyMessage(1);
	}
}
